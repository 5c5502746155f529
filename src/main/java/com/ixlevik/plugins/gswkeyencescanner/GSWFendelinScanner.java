/*
 * Bridges a barcode scanner SDK to Cordova JavaScript. execute dispatches named actions that
 * create and configure the scan manager, lock or unlock the scanner, and start or stop reads
 * started by a software trigger. Decoded barcodes arrive through onDataReceived, because this
 * plugin is the registered data listener, and are sent as JSON to the kept-alive callback that is
 * current: the soft-trigger one while a soft read is active, otherwise the listen one. initialize
 * must run first, since every other action answers an error until the scan manager exists. onHide,
 * onShow and onDestroy detach, restore or free the listener and manager, and triggerEnabled lets
 * onShow restore the lock state.
 */
package com.ixlevik.plugins.gswkeyencescanner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.fendelin.autoid.sdk.SdkStatus;
import com.fendelin.autoid.sdk.scan.DecodeResult;
import com.fendelin.autoid.sdk.scan.ScanManager;
import com.fendelin.autoid.sdk.scan.scanparams.CodeType;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;
import com.fendelin.autoid.sdk.scan.scanparams.dataoutput.KeyStrokeOutput;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the Cordova plugin and as the SDK's data listener, so JavaScript actions and decode
 * results share the instance fields below.
 */
public class GSWFendelinScanner extends CordovaPlugin implements ScanManager.DataListener {

    private static final String TAG = "GSWFendelinScanner";
    /**
     * Reused buffer that configScanner fills from getConfig and writes back with setConfig after
     * switching keystroke output off.
     */
    private final DataOutput dataOutput = new DataOutput();
    private ScanManager _scanManager;
    /**
     * Overwritten with the keystroke setting read on each successful getConfig, just before
     * configScanner disables it.
     */
    private boolean _defaultKeyStrokeEnabled = true;
    private final CodeType _defaultCodeType = new CodeType();

    /**
     * Callbacks stored here are kept open with keepCallback so that onDataReceived can send
     * results to them later, one JSON result per scan.
     */
    private CallbackContext callbackContextListen = null;
    private CallbackContext callbackContextSoftTrigger = null;
    /**
     * Set by initialize and claim and cleared by release.
     */
    private boolean claimed = false;
    private boolean triggerEnabled = true; // triggerEnabled means we have unlocked the scanner for soft triggers
    private boolean softwareTrigger = false; // softwareTrigger means we have started a read with the soft trigger

    /**
     * Returns true as soon as getConfig succeeds, even when the following setConfig fails, which
     * is only logged; false means the configuration could not be read at all.
     */
    private Boolean configScanner() {
        SdkStatus sdkStatus = _scanManager.getConfig(dataOutput);
        if (sdkStatus == SdkStatus.SUCCESS) {
            // disable keystroke (so we do not also keypress)
            KeyStrokeOutput keyStrokeOutput = dataOutput.keyStrokeOutput;
            _defaultKeyStrokeEnabled = keyStrokeOutput.enabled;
            keyStrokeOutput.enabled = false;
            // set config by DataOutput object
            sdkStatus = _scanManager.setConfig(dataOutput);
            if (sdkStatus != SdkStatus.SUCCESS) {
                LOG.d(TAG, String.format("setConfig failed with error code %d", sdkStatus.toInt()));
            }
            return true;
        } else {
            LOG.d(TAG, String.format("getConfig failed with error code %d", sdkStatus.toInt()));
        }
        return false;
    }

    /**
     * True when the package manager resolves at least one service for the given intent action; no
     * resolve flags are passed.
     */
    private boolean isServiceAvailable(String targetActionName) {
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        Intent checkIntent = new Intent();
        checkIntent.setAction(targetActionName);
        ResolveInfo resolveInfo = packageManager.resolveService(checkIntent, 0);
        return (resolveInfo != null);
    }

    /**
     * error() completes the JavaScript callback with a failure, so a callback that was kept open
     * receives nothing further after this.
     */
    private void writeNotification(CallbackContext callbackContext, String message) {
        callbackContext.error(message);
        LOG.d(TAG, message);
    }

    /**
     * Appends one CRLF-terminated line to Fendelin.txt in the app's external files directory. Any
     * I/O failure is printed and swallowed.
     */
    private void writeToLogFile(String tag, String message) {
        File file = new File(cordova.getActivity().getApplicationContext().getExternalFilesDir(null), "Fendelin.txt");

        try {
            // Opening the stream in append mode makes each call add one line instead of replacing
            // the file.
            BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            buf.write(message + "\r\n");
            buf.flush();
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String MANUFACTURER_FILTER = "fendelin";

    /**
     * Returning true tells Cordova the action was handled, even when the callback received an
     * error; each catch block prefixes its message with a distinct number so the failing action
     * can be told apart.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        LOG.d(TAG, action);
        if (action.equals("initialize")) {
            // Repeated initialize calls take this path: they unlock and reconfigure the existing
            // manager instead of creating a second one.
            if (_scanManager != null) {
                // already initialized
                if (!_scanManager.unlockScanner()) {
                    LOG.d(TAG, "Unable to unlock scanner");
                }
                if (!configScanner()) {
                    LOG.d(TAG, "Unable to configure scanner");
                }
                SdkStatus sdkStatus = _scanManager.addDataListener(this);
                // ALREADY_EXIST is tolerated here because an earlier initialize or onShow may have
                // left this listener registered.
                if (sdkStatus != SdkStatus.SUCCESS && sdkStatus != SdkStatus.ALREADY_EXIST) {
                    LOG.d(TAG, String.format("Unable to add data listener, error %d", sdkStatus.toInt()));
                }
                triggerEnabled = true;
                claimed = true;
                callbackContext.success();
                return true;
            }

            // check system is manufactured by Fendelin
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            if (!manufacturer.contains(MANUFACTURER_FILTER)) {
                callbackContext.error("Fendelin scanner decode service is unavailable on this device");
                return true;
            }

            // create a Scan manager of Scan SDK with CreateScanManager().
            _scanManager = ScanManager.createScanManager(cordova.getActivity().getApplicationContext());
            // On failure _scanManager stays null, so a later initialize call will try the device
            // check and creation again.
            if (_scanManager == null) {
                callbackContext.error("Unable to create Fendelin Scan manager");
                return true;
            }

            // set default code type
            _defaultCodeType.setDefault();

            // unlock the scanner so we can transfer the configuration
            if (!_scanManager.unlockScanner()) {
                LOG.d(TAG, "Unable to unlock scanner");
            }

            // read the configuration and disable keystroke output
            if (!configScanner()) {
                LOG.d(TAG, "Unable to configure scanner");
            }

            // hook up the main data listener method
            SdkStatus sdkStatus = _scanManager.addDataListener(this);
            if (sdkStatus != SdkStatus.SUCCESS) {
                LOG.d(TAG, String.format("Unable to add data listener, error %d", sdkStatus.toInt()));
            }

            claimed = true;
            callbackContext.success();
            return true;
        }

        // not initialized yet
        if (_scanManager == null) {
            callbackContext.error("Not initialized");
            return true;
        }

        if (action.equals("softwareTriggerStart")) {
            try {
                // The callback is stored only after the read starts successfully, so a failed
                // start leaves any earlier soft-trigger callback in place.
                SdkStatus sdkStatus = _scanManager.startRead();
                if (sdkStatus != SdkStatus.SUCCESS) {
                    callbackContext.error(String.format("Unable to start read, error %d", sdkStatus.toInt()));
                    return true;
                }
                this.callbackContextSoftTrigger = callbackContext;
                // NO_RESULT with keepCallback leaves the JavaScript callback open without
                // delivering anything, so onDataReceived can send scans to it.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                this.callbackContextSoftTrigger.sendPluginResult(pluginResult);
                this.softwareTrigger = true; // stops onDataReceived sending results through listen
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("1->" + e.getMessage());
            }
            return true;
        }

        if (action.equals("softwareTriggerStop")) {
            try {
                // The read is stopped even when no soft-trigger callback is stored.
                _scanManager.stopRead();
                if (this.callbackContextSoftTrigger != null) {
                    // Sending NO_RESULT without keepCallback lets Cordova close the soft-trigger
                    // callback on the JavaScript side.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                    this.callbackContextSoftTrigger.sendPluginResult(pluginResult);
                    // Cleared before the callback, because onDataReceived dereferences it while set.
                    this.softwareTrigger = false; // allows onDataReceived sending results through listen
                    this.callbackContextSoftTrigger = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("2->" + e.getMessage());
            }
            return true;
        }

        if (action.equals("listen")) {
            try {
                // Replaces any earlier listen callback, so only the most recent listen call
                // receives scans.
                this.callbackContextListen = callbackContext;
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                this.callbackContextListen.sendPluginResult(pluginResult);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("3->" + e.getMessage());
            }
            return true;
        }

        if (action.equals("claim")) {
            try {
                // Only unlocks and sets flags; it does not reconfigure the scanner or re-add the
                // data listener.
                if (!_scanManager.unlockScanner()) {
                    LOG.d(TAG, "Unable to unlock scanner");
                }
                this.triggerEnabled = true;
                this.claimed = true;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("4->" + e.getMessage());
            }
            return true;
        }

        if (action.equals("release")) {
            try {
                // Stops any read, locks the scanner and clears every flag, then closes both stored
                // callbacks with a final result that has no keepCallback.
                _scanManager.stopRead();
                if (!_scanManager.lockScanner()) {
                    LOG.d(TAG, "Unable to lock scanner");
                }
                this.softwareTrigger = false;
                this.triggerEnabled = false;
                this.claimed = false;
                callbackContext.success();
                // The listen callback is closed after the release callback has already succeeded,
                // so JavaScript stops getting scans until listen is called again.
                if (this.callbackContextListen != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                    this.callbackContextListen.sendPluginResult(pluginResult);
                    this.callbackContextListen = null;
                }
                if (this.callbackContextSoftTrigger != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                    this.callbackContextSoftTrigger.sendPluginResult(pluginResult);
                    this.callbackContextSoftTrigger = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("5->" + e.getMessage());
            }
            return true;
        }

        if ("disableTrigger".equals(action)) {
            try {
                // Locks the hardware but leaves claimed and both stored callbacks untouched;
                // onShow reads triggerEnabled to lock the scanner again after reconfiguring.
                _scanManager.stopRead();
                if (!_scanManager.lockScanner()) {
                    LOG.d(TAG, "Unable to lock scanner");
                }
                this.triggerEnabled = false;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("6->" + e.getMessage());
            }
            return true;
        }

        if ("enableTrigger".equals(action)) {
            try {
                // Any read in progress is stopped before the scanner is unlocked again.
                _scanManager.stopRead();
                if (!_scanManager.unlockScanner()) {
                    LOG.d(TAG, "Unable to unlock scanner");
                }
                this.triggerEnabled = true;
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("7->" + e.getMessage());
            }
            return true;
        }

        // False makes Cordova report the action name as invalid.
        return false;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onDataReceived(DecodeResult decodeResult) {

        // Results are dropped when no callback could receive them. The soft-trigger branch needs
        // both the flag and the callback, because the soft-trigger flag is set only after its
        // callback is stored.
        if (this.callbackContextListen != null || (this.softwareTrigger && this.callbackContextSoftTrigger != null)) {
            // Any result other than SUCCESS is ignored without notifying JavaScript.
            if (decodeResult.getResult().equals(DecodeResult.Result.SUCCESS)) {
                try {
                    JSONObject scanData = new JSONObject();
                    // Only data, code_type and timestamp carry scan values; the four fields that
                    // follow are always empty strings.
                    scanData.put("data", decodeResult.getData());
                    scanData.put("code_type", decodeResult.getCodeType());
                    // add some fields for the sake of compatibility (but not actually support them right now)
                    scanData.put("character_set", "");
                    scanData.put("code_id", "");
                    scanData.put("aim_id", "");
                    scanData.put("label_type", "");

                    // add the date/time
                    TimeZone tz = TimeZone.getTimeZone("UTC");
                    // The pattern gives millisecond precision, and with the UTC zone set below the
                    // literal Z matches the time that is written.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
                    df.setTimeZone(tz);
                    String nowAsISO = df.format(new Date());
                    scanData.put("timestamp", nowAsISO);

                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, scanData);
                    // Keeping the callback open lets every later scan reach the same JavaScript
                    // handler.
                    pluginResult.setKeepCallback(true);
                    // While a soft read is active, scans go only to the soft-trigger callback,
                    // even if a listen callback is also stored.
                    if (this.softwareTrigger) {
                        this.callbackContextSoftTrigger.sendPluginResult(pluginResult); // send the data to the soft trigger callback if trigger was used
                    } else {
                        this.callbackContextListen.sendPluginResult(pluginResult); // send the data to the listener if trigger was not used to start read
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // error() without keepCallback ends whichever callback receives it, so scans
                    // after a JSON failure need a new listen or softwareTriggerStart call.
                    if (this.softwareTrigger) {
                        this.callbackContextSoftTrigger.error(e.getMessage());
                    } else {
                        this.callbackContextListen.error(e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_scanManager != null) {
            // release DataListener
            SdkStatus sdkStatus = _scanManager.removeDataListener(this);
            if (sdkStatus != SdkStatus.SUCCESS) {
                LOG.d(TAG, String.format("removeDataListener failed with error code %d", sdkStatus.toInt()));
            }
            // release scan manager instance
            _scanManager.releaseScanManager();
            // Nulling the field puts the plugin back into the "Not initialized" state for every
            // action except initialize.
            _scanManager = null;
        }
    }

    @Override
    public void onHide() {
        if (_scanManager != null) {
            // The Nickname preference is used only in this log line; "???" appears when it is not
            // set.
            LOG.d(TAG, String.format("plugin: onHide for %s", this.preferences.getString("Nickname", "???")));
            // unhook the data listener while hidden
            _scanManager.removeDataListener(this);
        }
    }

    @Override
    public void onShow() {
        if (_scanManager != null) {
            LOG.d(TAG, String.format("plugin: onShow for %s", this.preferences.getString("Nickname", "???")));
            // Unlocking first is required for configScanner to transfer the configuration, even
            // when the trigger was disabled before the app was hidden.
            if (!_scanManager.unlockScanner()) {
                LOG.d(TAG, "Unable to unlock scanner to set config");
            }
            // make sure we have our required configuration
            if (!configScanner()) {
                LOG.d(TAG, "Unable to configure scanner");
            }
            // lock the scanner again if the trigger was disabled
            if (!this.triggerEnabled && !_scanManager.lockScanner()) {
                LOG.d(TAG, "Unable to lock scanner");
            }
            // hook up the main data listener method
            SdkStatus sdkStatus = _scanManager.addDataListener(this);
            if (sdkStatus != SdkStatus.SUCCESS) {
                LOG.d(TAG, String.format("addDataListener failed with error code %d", sdkStatus.toInt()));
            }
        }
    }
}
