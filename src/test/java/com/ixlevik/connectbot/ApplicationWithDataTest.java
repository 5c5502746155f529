/*
 * Robolectric tests of ApplicationWithData's start-up and broadcast handling. They check the jobs
 * MessagingHelper schedules, found by their messageId extra, together with the events posted on
 * EventBus, the globals and the shared preferences. In the tests that register it, the test
 * instance receives every event type through onEvent(Object), and tearDown unregisters it. jobs
 * polls the pending jobs for up to 7 s rather than reading them once.
 */
package com.ixlevik.connectbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PersistableBundle;

import app.common.events.BatteryEvent;
import app.common.events.WifiStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationWithDataTest {
	/**
	 * The application Robolectric created for the test, whose onCreate has already run once before
	 * each test.
	 */
	private final ApplicationWithData app = (ApplicationWithData) RuntimeEnvironment.getApplication();
	private final List<Object> events = new ArrayList<>();

	@Subscribe
	public void onEvent(Object event) {
		events.add(event);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/** The extras of the pending jobs carrying this message id, waiting up to 7 s for count of them. */
	private List<PersistableBundle> jobs(int id, int count) throws InterruptedException {
		// With count 0 the body runs once and returns what is there at once. Otherwise it polls
		// every 50 ms until count matches are found or 7 s pass, and it may return fewer.
		long end = System.currentTimeMillis() + 7000;
		List<PersistableBundle> found = new ArrayList<>();
		do {
			found.clear();
			for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
				if (job.getExtras().getInt("messageId") == id) {
					found.add(job.getExtras());
				}
			}
		} while (found.size() < count && System.currentTimeMillis() < end && sleep());
		return found;
	}

	private static boolean sleep() throws InterruptedException {
		Thread.sleep(50);
		return true;
	}

	private static List<String> fields(PersistableBundle extras) {
		return Arrays.asList(extras.getString("message"), extras.getString("param1"), extras.getString("param2"), extras.getString("param3"));
	}

	@Test
	public void startSendsLaunchWifiAndActivityMessages() throws Exception {
		// The start-up run must have scheduled message 3000 carrying the package name, and a 2100
		// message whose param1 is "false".
		assertEquals(Arrays.asList("com.ixlevik.connectbot", "", "", ""), fields(jobs(3000, 1).get(0)));
		assertEquals("false", jobs(2100, 1).get(0).getString("param1"));
		SharedPreferences cached = app.getSharedPreferences("cached_settings", Context.MODE_PRIVATE);
		assertEquals(29115, cached.getInt("gswLastVersion", 0));
		assertFalse(cached.getBoolean("lads_preset_found", true));

		// Creating and destroying an activity must schedule 3002 and 3003, each carrying the
		// simple class name "Activity".
		Robolectric.buildActivity(Activity.class).setup().destroy();
		assertEquals(Arrays.asList("Activity", "", "", ""), fields(jobs(3002, 1).get(0)));
		assertEquals(Arrays.asList("Activity", "", "", ""), fields(jobs(3003, 1).get(0)));
	}

	@Test
	public void batteryIsReportedWhenItsLevelChanges() throws Exception {
		EventBus.getDefault().register(this);
		// Level 45 of scale 50 is 45 * 100 / 50 = 90 percent, which becomes the message, and the
		// low flag becomes param1.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra("level", 45).putExtra("scale", 50).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
				.putExtra(BatteryManager.EXTRA_BATTERY_LOW, true);
		app.sendBroadcast(battery);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("90", "true", "", ""), fields(jobs(2000, 1).get(0)));
		assertTrue(((BatteryEvent) events.get(0)).batteryLow);
		assertEquals(45, ((Map<?, ?>) app.getGlobal("battery_info")).get("level"));

		// Same percentage: no message or event, but the stored map is rebuilt.
		app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra("level", 90).putExtra("scale", 100));
		ShadowLooper.idleMainLooper();
		// count 0 means one scan with no waiting, so this checks that still only one 2000 job
		// exists.
		assertEquals(1, jobs(2000, 0).size());
		assertEquals(1, events.size());
		assertEquals(90, ((Map<?, ?>) app.getGlobal("battery_info")).get("level"));

		// A broadcast with no extras empties the stored map and sends nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		ShadowLooper.idleMainLooper();
		assertTrue(((Map<?, ?>) app.getGlobal("battery_info")).isEmpty());
		assertEquals(1, jobs(2000, 0).size());
	}

	@Test
	public void wifiIsReportedWhenItsStateChanges() throws Exception {
		EventBus.getDefault().register(this);
		// Waits for the start-up Wi-Fi job first, so a count of 2 below means a second job was
		// scheduled for the new connection info.
		jobs(2100, 1);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		Shadows.shadowOf(info).setRssi(-45);
		Shadows.shadowOf(info).setBSSID("02:00:00:00:00:01");
		Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		List<String> report = null;
		for (PersistableBundle extras : jobs(2100, 2)) {
			// Keeps the last job whose param1 is "true". With rssi -45 the test expects "4" as the
			// message and the BSSID as param2.
			report = extras.getString("param1").equals("true") ? fields(extras) : report;
		}
		assertEquals(Arrays.asList("4", "true", "02:00:00:00:00:01", ""), report);
		WifiStateEvent event = (WifiStateEvent) events.get(events.size() - 1);
		assertEquals(SupplicantState.COMPLETED, event.supplicantState);
		assertEquals(-45, event.rssi);
	}

	@Test
	public void restartLoadsTheFilterAndImportsConfigXml() throws Exception {
		File dir = new File(app.getFilesDir(), "serialization");
		dir.mkdirs();
		// Puts the filter in the file the restart is expected to load, as a serialized queue
		// holding 3002.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "message_filter.srl")))) {
			out.writeObject(new ConcurrentLinkedQueue<>(Arrays.asList(3002)));
		}
		File config = new File(app.getExternalFilesDir(null), "config.xml");
		writeConfig(config, "<entry key=\"lads_ip\">127.0.0.1</entry><entry key=\"lads_port\">12574</entry>"
				+ "<entry key=\"lads_config\">shop</entry><entry key=\"auto_erase\">true</entry>");
		SharedPreferences cached = app.getSharedPreferences("cached_settings", Context.MODE_PRIVATE);
		// gswLastVersion 1 differs from the value start-up stores. The restart is therefore
		// expected to run asset extraction, clear demo_start and store the new version.
		cached.edit().putString("demo_start", "1").putInt("gswLastVersion", 1).commit();
		ShadowLog.clear();

		// onCreate runs a second time on the same instance and reads the files prepared above.
		app.onCreate();
		assertTrue(((ConcurrentLinkedQueue<?>) app.getGlobal("message_filter")).contains(3002));
		SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		assertEquals("127.0.0.1", settings.getString("ip", null));
		assertEquals("12574", settings.getString("port", null));
		assertEquals("shop", cached.getString("downloadtag", null));
		assertTrue(cached.getBoolean("lads_preset_found", false));
		// auto_erase true means the config file is deleted after the import.
		assertFalse(config.exists());
		assertNull(cached.getString("demo_start", null));
		assertEquals(29115, cached.getInt("gswLastVersion", 0));
		assertFalse(ShadowLog.getLogsForTag("AssetExtractor").isEmpty());

		// Without a port nothing is imported, and without auto_erase the file stays; same version: no extraction.
		writeConfig(config, "<entry key=\"lads_ip\">10.0.0.9</entry>");
		ShadowLog.clear();
		app.onCreate();
		// An entry without lads_port leaves the stored ip unchanged and resets lads_preset_found
		// to false.
		assertEquals("127.0.0.1", settings.getString("ip", null));
		assertFalse(cached.getBoolean("lads_preset_found", true));
		assertTrue(config.exists());
		assertTrue(ShadowLog.getLogsForTag("AssetExtractor").isEmpty());
	}

	/**
	 * Writes the entries in java.util.Properties XML form, whose format includes the DOCTYPE line.
	 */
	private static void writeConfig(File config, String entries) throws Exception {
		config.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(config)) {
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
					+ "<properties>" + entries + "</properties>").getBytes("UTF-8"));
		}
	}
}
