/*
 * Sets up process-wide services when the application starts. It keeps a concurrent key-value store
 * that other code reads and writes through getGlobal, putGlobal and removeGlobal. It registers a
 * battery broadcast receiver and a 5-second wifi poll; both remember the last reported value and
 * forward only changes through MessagingHelper and EventBus. An ActivityTracker sends a message
 * when any activity resumes or is destroyed. onCreate also runs one-time steps: loading a saved
 * message filter, extracting keyboard assets, and importing settings from config.xml.
 */
package com.ixlevik.connectbot;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.ixlevik.messaging.MessagingHelper;
import app.common.events.BatteryEvent;
import app.common.events.WifiStateEvent;
import app.common.assets.AssetExtractor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ApplicationWithData extends Application{
	
	private BroadcastReceiver batteryReceiver;
	/**
	 * Starts at -1 so the first real reading counts as a change. For example, a first reading of
	 * 80 is reported, and a repeat of 80 is skipped.
	 */
	private int lastBatteryLevel = -1;
	/**
	 * calculateSignalLevel never returns -1, so together with the INVALID supplicant state below,
	 * the first wifi poll always reports.
	 */
	private int lastSignalLevel = -1;
	private SupplicantState lastSupplicantState = SupplicantState.INVALID;
	/**
	 * Written from the battery receiver and the loaders, and read elsewhere. ConcurrentHashMap
	 * throws NullPointerException on a null key or value, so putGlobal cannot store null.
	 */
	private ConcurrentHashMap<Object, Object> globalStore = new ConcurrentHashMap<Object, Object>();
	private WifiManager wifiManager = null;
	/**
	 * Null until onCreate runs; getAppContext returns whatever is stored here.
	 */
	private static Context appContext;  //access using getAppContext

    private final ActivityTracker lifecycleTracker = new ActivityTracker();  //for tracking activities

	public boolean containsGlobal(Object key) {
		return globalStore.containsKey(key);
	}

	public Object getGlobal(Object key) {
		return globalStore.get(key);
	}

	public void putGlobal(Object key, Object value) {
		globalStore.put(key, value);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getAppContext is usable by everything onCreate calls afterwards.
		appContext = getApplicationContext();
		com.ixlevik.licensing.core.LicenseManager.setDeviceKey(com.ixlevik.licensing.LicensingActivity.class.getName());  //activity started after licensing succeeds

        loadMessageFilter();  //load global message filter (if there is one)

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  //get the wifi manager

        registerActivityLifecycleCallbacks(this.lifecycleTracker);

        MessagingHelper.sendMessage(getApplicationContext(), 3000, this.getPackageName());  //send message for app launch

        registerBatteryReceiver();  //register the broadcast listener that will send battery info

        startWifiMonitor();  //start the task that monitors the wifi connection and sends updates at a regular interval

        extractKeyboardsIfNeeded();

        importPushedSettings();

        // Runs after importPushedSettings, which also writes to cached_settings; this step drops
        // demo_start on every launch.
        SharedPreferences settings = getSharedPreferences("cached_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("demo_start");
        editor.commit();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
        MessagingHelper.sendMessage(getApplicationContext(), 3001, this.getPackageName());  //send message for app termination
        unregisterActivityLifecycleCallbacks(lifecycleTracker);
	}

    /**
     * Only resume and destroy send messages, each carrying the activity's simple class name; start
     * only logs.
     */
    public static class ActivityTracker implements ActivityLifecycleCallbacks{    //to track activity state in this application

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            MessagingHelper.sendMessage(activity.getApplicationContext(), 3003, activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            MessagingHelper.sendMessage(activity.getApplicationContext(), 3002, activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(activity.getClass().getSimpleName(), "onStart()");
        }

        @Override
        public void onActivityStopped(Activity activity) {}
    }

	public static Context getAppContext() {
		return appContext;
	}

	private void registerBatteryReceiver(){

        batteryReceiver = new BroadcastReceiver(){  //register for battery level updates

            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, Object> battDat = new HashMap<String, Object>();  //build map with the battery data

                boolean batteryPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

                if (batteryPresent) {
                    // Missing extras default to -1. If the level is negative or the scale is not
                    // positive, value stays -1.
                    int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int value = -1;
                    if (rawlevel >= 0 && scale > 0) {
                        // Converts the level to a percentage with integer division; for example,
                        // level 45 on scale 50 gives 4500 / 50 = 90.
                        value = (rawlevel * 100) / scale;
                    }


                    // The message and event fire only when the percentage changes; the extras map
                    // below is refreshed on every broadcast.
                    if (value != lastBatteryLevel){

                        lastBatteryLevel = value;

                        // Any nonzero plug type is sent as "true".
                        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);  // 0 == unplugged

                        MessagingHelper.sendMessage(getApplicationContext(), 2000, Integer.toString(value), plugged != 0 ? "true" : "false");

                        BatteryEvent mBatteryEvent = new BatteryEvent();
                        // The event carries only the low-battery flag, not the level.
                        mBatteryEvent.batteryLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
                        EventBus.getDefault().post(mBatteryEvent);  //send an event to the messaging system in case anyone's interested
                    }

                    // Copies every extra of the broadcast into the map stored under battery_info.
                    Bundle extras = intent.getExtras();
                    for (String key: extras.keySet()){
                        battDat.put(key, extras.get(key));
                    }
                } else {
                    Log.d("batteryLevelUpdater", "battery not present");
                }

                // Also runs when no battery is present, in which case an empty map replaces the
                // previous one.
                putGlobal("battery_info", battDat);//putting the battery info map into the ApplicationWithData class
            }
        };
        IntentFilter ifilt = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, ifilt);
    }
	
	private void startWifiMonitor(){

        // run executes on the Timer's own thread, starting at once and repeating every 5000 ms, so
        // the last-state fields are written off the main thread.
        Timer timer = new Timer();//start a timer for keeping track of wifi connection info
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {


                WifiInfo wifiInfo = wifiManager.getConnectionInfo();  //get wifi connection info
                SupplicantState supState = wifiInfo.getSupplicantState();
                int currentRssi = wifiInfo.getRssi();
                // Buckets the RSSI into a level from 0 to 4.
                int currentNormedlevel = WifiManager.calculateSignalLevel(currentRssi, 5);  // get level calculated out of 5

                // Either a level change or a supplicant state change triggers a report.
                if ((currentNormedlevel != lastSignalLevel) || (supState != lastSupplicantState)){  //check if things have changed
                    String ap = wifiInfo.getBSSID();  //get the AP it's connected to
                    if (ap == null){
                        // Keeps the message argument non-null.
                        ap = "";  //set to an empty string in case it's null
                    }

                    Log.d("WiFiStrengthUpdater", String.format("Level=%d, completed=%b, AP=%s", currentNormedlevel, supState == SupplicantState.COMPLETED, ap));
                    lastSignalLevel = currentNormedlevel;  //update the last signal level
                    lastSupplicantState = supState;
                    // Sends the level, whether the supplicant state is COMPLETED, and the access
                    // point BSSID.
                    MessagingHelper.sendMessage(getApplicationContext(), 2100, Integer.toString(currentNormedlevel),
                            Boolean.toString(supState == SupplicantState.COMPLETED), ap);

                    WifiStateEvent mWifiStateEvent = new WifiStateEvent();
                    mWifiStateEvent.supplicantState = supState;
                    mWifiStateEvent.rssi = currentRssi;

                    EventBus.getDefault().post(mWifiStateEvent);
                }
            }
        }, 0, 5000);
    }
	
	/**
	 * Reads one serialized object from serialization/message_filter.srl under the files directory.
	 * A missing file is ignored silently. Any other failure is only logged, and nothing is stored:
	 * this includes an object that is not a ConcurrentLinkedQueue, which fails the cast with
	 * ClassCastException.
	 */
	void loadMessageFilter(){

        try {//try to load the global filter from a file on disk, if there is one, otherwise just keep going
            File file = new File(getFilesDir().getAbsolutePath() + File.separator + "serialization");
            // Creates the serialization directory on first run, even though no filter file can
            // exist yet.
            if(!file.exists())file.mkdirs();

            // Read from disk using FileInputStream
            FileInputStream f_in = new FileInputStream(file + File.separator + "message_filter.srl");
            Object obj;
            try {
                // Read object using ObjectInputStream
                ObjectInputStream obj_in = new ObjectInputStream(f_in);
                // Read an object
                obj = obj_in.readObject();
                // Closing obj_in also closes the underlying stream.
                obj_in.close();
            } finally {
                // The finally block still closes the file stream if the ObjectInputStream
                // constructor or readObject throws.
                f_in.close();
            }

            ConcurrentLinkedQueue<?> messageFilter = (ConcurrentLinkedQueue<?>)obj;
            putGlobal("message_filter", messageFilter);  //put the loaded message filter into the globals area
            Log.d("CB.ApplicationWithData", String.format("Message filter with %d entries found", messageFilter.size()));

        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            Log.d("CB.ApplicationWithData", String.valueOf(e.getMessage()));  // IOException, ClassNotFoundException, etc
        }
    }
	
    public void removeGlobal(Object key) {
        // key.toString() throws on a null key before anything is removed.
        Log.d("CB.ApplicationWithData", "removeFromGlobalStore " + key.toString());
        this.globalStore.remove(key);
    }

    private void extractKeyboardsIfNeeded(){  // extract keyboard files after an update or new install

        SharedPreferences settings = getSharedPreferences("cached_settings", MODE_PRIVATE);
        if (settings == null){
            Log.d("CB.ApplicationWithData", "getSharedPreferences failed");
            return;
        }

        // Defaults to 0, so a fresh install always extracts, as does any launch where the stored
        // value differs from 29115.
        int lastRunVersion = settings.getInt("gswLastVersion", 0);
        Log.d("CB.ApplicationWithData", String.format("lastRunVersion=%d, BuildConfig version %d", lastRunVersion, 29115));
        if (lastRunVersion != 29115){
            SharedPreferences.Editor prefEditor = settings.edit();
            // The new value is committed before extraction runs, so later launches skip extraction
            // whatever the outcome of extractAssets.
            prefEditor.putInt("gswLastVersion", 29115);  //save the exact version code
            prefEditor.commit();
            AssetExtractor.extractAssets(this, "files/keyboardsdir", true);
        } else {
            Log.d("CB.ApplicationWithData", String.format("No need to extract keyboards for version %d", 29115));
        }
    }

    private void importPushedSettings(){  // check config.xml for settings to be imported (if it exists)

        SharedPreferences cached_settings = getSharedPreferences("cached_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = cached_settings.edit();
        // Reset on every launch, so the flag is true only when this launch imported an ip and
        // port.
        editor.putBoolean("lads_preset_found", false);  //initialize this to false
        editor.commit();

        String config_filename = "config.xml";
        File extfilesdir = getExternalFilesDir(null);

        File f = new File(extfilesdir, config_filename);
        if(!f.exists())return;

        Properties properties = new Properties();
        try {
            FileInputStream fi = new FileInputStream(f);
            try {
                // Expects the java.util.Properties XML format.
                properties.loadFromXML(fi);
            } finally {
                fi.close();
            }

            String ip = properties.getProperty("lads_ip");
            String port = properties.getProperty("lads_port");
            String downloadtag = properties.getProperty("lads_config", "default");
            String autoerase = properties.getProperty("auto_erase", "false");

            // ip and port must both be present; the download tag and the preset flag are saved
            // only in that case, and downloadtag falls back to "default".
            if ((ip != null) && (port != null)){

                SharedPreferences shared_settings = getSharedPreferences("settings", MODE_PRIVATE);  //get preferences
                if (shared_settings != null) {
                    SharedPreferences.Editor sharedSettingsEditor = shared_settings.edit();  //get a preferences editor
                    sharedSettingsEditor.putString("ip", ip);
                    sharedSettingsEditor.putString("port", port);
                    sharedSettingsEditor.commit();  //save ip and port
                }

                SharedPreferences settings = getSharedPreferences("cached_settings", MODE_PRIVATE);
                if (settings != null) {
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putString("downloadtag", downloadtag);
                    prefEditor.putBoolean("lads_preset_found", true);
                    prefEditor.commit();
                }

                Log.d("extractPushedSettings", "LADS ip and port imported from config.xml");
            }

            // Only the exact string "true" deletes the file, and it does so whether or not ip and
            // port were found.
            if (autoerase.equals("true")){
                f.delete();
                Log.d("extractPushedSettings", "Deleted config.xml");
            } else {
                Log.d("extractPushedSettings", "Keeping config.xml");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
