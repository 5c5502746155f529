package com.fendelin.autoid.sdk.notification;

import android.content.Context;
import android.util.Log;

import com.fendelin.autoid.sdk.SdkStatus;
import com.fendelin.autoid.sdk.scan.IScanManagerService;
import com.fendelin.autoid.sdk.scan.util.ExecuteActionUtil;
import com.fendelin.autoid.sdk.scan.util.IScanManagerConnection;
import com.fendelin.autoid.sdk.scan.util.ScanManagerServiceConnection;

/**
 * Notification controller.
 *
 */
public class Notification {
    private static final String TAG = "Notification";

    private IScanManagerService mService;
    private IScanManagerConnection mConnect;
    private final ExecuteActionUtil mExecUtil = new ExecuteActionUtil();

    private Notification() {
    }

    /**
     * create the notification.
     *
     * @param context the context, must not be null
     *
     * @return Notification object or null (if cannot use it)
     */
    public static Notification createNotification(final Context context) {
        // The object is returned as soon as the connection is started, before any service is
        // reported, so calls may no-op or return false at first.
        Notification result = new Notification();
        SdkStatus status = result.initialize(context);
        if (status != SdkStatus.SUCCESS) {
            return null;
        }
        return result;
    }

    /**
     * Fails only on a null context; a successful result does not mean the scan manager service is
     * connected yet.
     */
    private SdkStatus initialize(final Context context) {
        if (context == null) {
            return SdkStatus.FAIL;
        }

        mConnect = new ScanManagerServiceConnection();
        mConnect.setListener(new ServiceConnectionHandler());
        mConnect.initialize();
        return SdkStatus.SUCCESS;
    }

    /**
     * The service is set only by the connection callback, so every public operation is a no-op
     * until that callback has run.
     */
    private boolean isEnabled() {
        return (mService != null);
    }

    /**
     * Keeps mExecUtil on the same service that isEnabled checks.
     */
    private void notifyStateChanged(final IScanManagerService service) {
        mExecUtil.setService(service);
    }

    private class ServiceConnectionHandler implements IScanManagerConnection.OnStateChangeListener {

        /**
         * The service is read back from the connection on every state change rather than cached
         * once.
         */
        @Override
        public void onStateChange() {
            mService = mConnect.getService();
            notifyStateChanged(mService);
        }
    }

    /**
     * release the object
     */
    public synchronized void releaseNotification() {
        // Releases nothing if no service has been reported yet.
        if (!isEnabled()) {
            Log.d(TAG, "ScanManager is not available.");
            return;
        }

        // release service
        mConnect.releaseService();
        // Detaches the handler after releasing, so this object no longer reacts to connection
        // state changes.
        mConnect.setListener(null);
    }

    /**
     * start buzzer.
     *
     * @param buzzerPattern Output pattern
     * @param buzzerDuration Sound duration(ms)
     * @param buzzerInterval Sound interval(ms)
     * @param count Output count
     *
     * @return true = success / false = fail
     */
    public synchronized boolean startBuzzer(final int buzzerPattern,
                                            final int buzzerDuration,
                                            final int buzzerInterval,
                                            final int count) {
        // Returns false, rather than throwing, while no service is available.
        if (!isEnabled()) {
            return false;
        }

        return mExecUtil.startBuzzer(buzzerPattern, buzzerDuration, buzzerInterval, count);
    }

    /**
     * Starts the LED.
     *
     * @param color led color
     * @param duration duration
     * @param interval interval
     * @param count count
     *
     * @return true=success / false=fail
     */
    public synchronized boolean startLed(final Led color,
                                         final int duration,
                                         final int interval,
                                         final int count) {
        // Returns false, rather than throwing, while no service is available.
        if (!isEnabled()) {
            return false;
        }

        return mExecUtil.startLed(color, duration, interval, count);
    }

    /**
     * stop buzzer.
     */
    public synchronized void stopBuzzer() {
        if (!isEnabled()) {
            return;
        }

        mExecUtil.stopBuzzer();
    }

    /**
     *  stop LED.
     */
    public synchronized void stopLed() {
        if (!isEnabled()) {
            return;
        }

        mExecUtil.stopLed();
    }

    /**
     * enum of LED color.
     */
    public enum Led {
        DISABLE,
        /**
         * Issues LED(Green) notification.
         */
        GREEN,
        /**
         * Issues LED(Red) notification.
         */
        RED,
        /**
         * Issues LED(Yellow) notification.
         */
        YELLOW,
        /**
         * Issues LED(Cyan) notification.
         */
        CYAN,
        /**
         * Issues LED(Magenta) notification.
         */
        MAGENTA,
        /**
         * Issues LED(Blue) notification.
         */
        BLUE,
        /**
         * Issues LED(White) notification.
         */
        WHITE
    }
}
