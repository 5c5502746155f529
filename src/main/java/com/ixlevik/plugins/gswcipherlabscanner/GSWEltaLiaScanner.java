/*
 * Exposes the EltaLia barcode reader to Cordova JavaScript through the actions initialize,
 * softwareTriggerStart, claim, release, disableTrigger and enableTrigger. The first initialize
 * creates the shared ReaderManager but answers only later, when the SERVICE_CONNECTED broadcast
 * arrives and the receiver configures the reader and completes the kept callback. Later
 * initializes find the reader and answer at once. Every other action needs an existing reader and
 * otherwise fails with "Not initialized". Hiding the page switches the reader off, and showing it
 * again restores this instance's last trigger state.
 */
package com.ixlevik.plugins.gswcipherlabscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.eltalia.barcode.ReaderManager;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.decoderparams.ReaderOutputConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Cordova plugin for the EltaLia scanner. The reader and refcnt are static, so all plugin
 * instances share them. Each accepted initialize adds one to refcnt, the onDestroy of an instance
 * that added removes one, and the last one releases the reader.
 */
public class GSWEltaLiaScanner extends CordovaPlugin {

    private final static String TAG = "GSWEltaLiaScanner";
    private static ReaderManager mReaderManager = null;
    /**
     * Set by initialize, the connect broadcast and claim, and cleared by release.
     */
    private boolean claimed = false;
    /**
     * Per instance while the reader is shared; onShow uses it to decide whether the reader becomes
     * active again.
     */
    private boolean triggerEnabled = true;
    private static int refcnt = 0;
    /** True once this instance's initialize has added to refcnt. */
    private boolean counted = false;

    /**
     * Reads the reader's current output configuration, sets keyboard emulation to None and writes
     * it back, leaving the other settings as they were read. It returns true on every path.
     */
    private Boolean configScanner() {
        mReaderManager.GetReaderType();
        ReaderOutputConfiguration mReaderOutputConfiguration = new ReaderOutputConfiguration();
        mReaderManager.Get_ReaderOutputConfiguration(mReaderOutputConfiguration);
        mReaderOutputConfiguration.enableKeyboardEmulation = KeyboardEmulationType.None;
        mReaderManager.Set_ReaderOutputConfiguration(mReaderOutputConfiguration);
        return true;
    }

    /**
     * Holds the pending initialize callback between registering the receiver and the connect
     * broadcast; while it is non-null, onDestroy knows the receiver is still registered.
     */
    private CallbackContext callbackContextInitialize = null;

    /**
     * Handles only the first SERVICE_CONNECTED broadcast: it unregisters itself from the
     * application context, the same context it was registered on in execute.
     */
    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")) {

                configScanner();
                claimed = true;
                callbackContextInitialize.success();
                callbackContextInitialize = null;
                LOG.d(TAG, "EltaLia scanner connected");
                cordova.getActivity().getApplicationContext().unregisterReceiver(myDataReceiver);
            }
        }
    };

    /**
     * Reports msg as an error to JavaScript and also writes it to the log.
     */
    private void writeNotification(CallbackContext cb, String msg) {
        cb.error(msg);
        LOG.d(TAG, msg);
    }

    /**
     * Appends data plus CRLF as UTF-8 to a file in the app's external files directory; any
     * exception is printed and swallowed.
     */
    private void writeToLogFile(String tag, String data) {
        File file = new File(this.cordova.getActivity().getApplicationContext()
                .getExternalFilesDir(null), "Fendelin.txt");

        try {

            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            bw.write(data + "\r\n");
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true for every known action, even when it fails through the callback, and false for
     * an unknown one, which Cordova treats as an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {
        LOG.d(TAG, action);
        if (action.equals("initialize")) {
            // Reuse path: the reader already exists, so it is reactivated if needed and the call
            // succeeds at once without waiting for a broadcast.
            if (mReaderManager != null) {
                if(!mReaderManager.GetActive()) {
                    mReaderManager.SetActive(true);
                    triggerEnabled = true;
                    LOG.d(TAG, "Trigger enabled by re-init");
                }

                callbackContext.success();
                claimed = true;
                refcnt++;
                counted = true;
                return true;
            }
            // Lowercasing with Locale.ROOT keeps the match independent of the device locale, where
            // a Turkish locale, for example, would change how "I" lowercases.
            String mfr = Build.MANUFACTURER.toLowerCase(Locale.ROOT);

            if(!mfr.contains("eltalia")) {
                callbackContext
                        .error("EltaLia scanner decode service is unavailable on this device");
                return true;
            }

            if(!isPackageAvailable("com.eltalia.clbarcodeservice" )) {
                callbackContext
                        .error("EltaLia scanner decode service is unavailable on this device");
                LOG.d(TAG, "com.eltalia.clbarcodeservice missing");
                return true;
            }

            Context context = this.cordova.getActivity().getApplicationContext();
            mReaderManager = ReaderManager.InitInstance(context);

            // The static field stays null here, so a later initialize tries again.
            if (mReaderManager == null) {
                callbackContext.error("Unable to create EltaLia Scan Manager");
                return true;
            }

            this.callbackContextInitialize = callbackContext;
            // NO_RESULT with keepCallback leaves the JavaScript callback open so the receiver can
            // send success later.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.eltalia.barcodebaseapi.SERVICE_CONNECTED");
            context.registerReceiver(myDataReceiver, filter);
            // The instance is counted now, before the service has connected.
            refcnt++;
            counted = true;
            return true;
        }

        // After the last counted onDestroy has released the shared reader, every action except
        // initialize ends up here.
        if(mReaderManager == null) {
            callbackContext.error("Not initialized");
            return true;
        }

        // The numeric prefix in each error names the failing action: 1 trigger, 4 claim, 5
        // release, 6 disableTrigger, 7 enableTrigger.
        if (action.equals("softwareTriggerStart")) {
            try {
                mReaderManager.SoftScanTrigger();
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("1->" + e.getMessage());
            }
            return true;

        } else if (action.equals("claim")) {
            try {
                if(!mReaderManager.GetActive())
                {
                    mReaderManager.SetActive(true);
                }
                triggerEnabled = true;
                claimed = true;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("4->" + e.getMessage());
            }
            return true;

        } else if (action.equals("release")) {
            try {
                if(mReaderManager.GetActive()) {
                    mReaderManager.SetActive(false);
                }
                triggerEnabled = false;
                claimed = false;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("5->" + e.getMessage());
            }
            return true;

        } else if ("disableTrigger".equals(action)) {
            try {
                if(mReaderManager.GetActive()) {
                    mReaderManager.SetActive(false);
                }
                triggerEnabled = false;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("6->" + e.getMessage());
            }
            return true;

        } else if ("enableTrigger".equals(action)) {
            try {
                if(!mReaderManager.GetActive())
                {
                    mReaderManager.SetActive(true);
                }
                triggerEnabled = true;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("7->" + e.getMessage());
            }
            return true;
        }

        // Unknown action.
        return false;

    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Only delegates; the reader is created by the initialize action in execute.
        super.initialize(cordova, webView);
    }

    /**
     * Scans all installed applications and returns true at the first exact package name match.
     */
    public boolean isPackageAvailable(String packageName)
    {
        final PackageManager packageManager = this.cordova.getActivity().getPackageManager();
        List<ApplicationInfo> installedPackages = packageManager.getInstalledApplications(0);

        for (ApplicationInfo pkg : installedPackages)
        {
            if(pkg.packageName.equals(packageName))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still waiting for the service: the receiver is registered on the application context.
        if(callbackContextInitialize != null) {
            cordova.getActivity().getApplicationContext().unregisterReceiver(myDataReceiver);
        }
        // Nickname comes from the Cordova preferences and defaults to "???"; it is used only in
        // the log. Example: two instances initialize, so refcnt is 2; the first onDestroy leaves 1
        // and keeps the reader, and the second brings it to 0 and releases it.
        if(mReaderManager != null && counted) {
            String nickname = preferences.getString("Nickname", "???");
            LOG.d(TAG, String.format("plugin: onDestroy for %s", nickname));
            // Only an instance that added to refcnt takes one off, and only the last releases the
            // shared reader. Setting it to null makes the next initialize create a new one.
            if(--refcnt == 0)
            {
                mReaderManager.Release();
                mReaderManager = null;
            }
        }
    }

    @Override
    public void onHide() {
        if(mReaderManager != null) {
            String nickname = preferences.getString("Nickname", "???");
            LOG.d(TAG, String.format("plugin: onHide for %s", nickname));
            if(mReaderManager.GetActive()) {
                mReaderManager.SetActive(false);
            }
        }
    }

    @Override
    public void onShow() {
        if(mReaderManager != null) {
            String nickname = preferences.getString("Nickname", "???");
            LOG.d(TAG, String.format("plugin: onShow for %s", nickname));
            if(!configScanner()) {
                LOG.d(TAG, "Unable to configure scanner");
            }
            mReaderManager.SetActive(triggerEnabled);
            LOG.d(TAG, String.format("Scanner will be %s for %s", triggerEnabled ? "enabled" : "disabled", nickname));
        }
    }
}
