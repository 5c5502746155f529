/*
 * Tests ClientStrings, which gathers an ordered map of device, build, display, network and licence
 * strings, ending in status_code. Key order is checked as a space-joined string. MINIMAL is the
 * short form, FULL adds the config-download keys, and licence keys appear only while a trial runs.
 * Install time, first-run date and cached settings are written to the package info and
 * SharedPreferences before each build, because ClientStrings reads its values from there.
 */
package com.ixlevik.connectbot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientStringsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Key order of the short form; a failure partway keeps a prefix of this list and still ends in
	 * status_code.
	 */
	private static final String MINIMAL = "android_id build_brand build_device build_display build_hardware build_host build_id "
			+ "build_manufacturer build_model build_product build_serial display_density display_dimensions gswcb_build_type "
			+ "gswcb_version network_mac network_clnt_side_ip version_codename version_release version_sdk version_security_patch status_code";
	/**
	 * The full form inserts the config download date and name directly before gswcb_version.
	 */
	private static final String FULL = MINIMAL.replace("gswcb_version", "gswcb_config_download_date gswcb_config_name gswcb_version");

	private static String keys(LinkedHashMap<String, String> values) {
		return String.join(" ", values.keySet());
	}

	/**
	 * Now minus the given days at the same clock time; for example, 10 gives ten days earlier.
	 */
	private static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	// The trial counts from the earliest of first run, install time and apk date; the app is installed now.
	@Before
	public void installedNow() {
		// With the install time set to now, the first-run date a test writes is the earliest
		// source and so decides the trial.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
				System.currentTimeMillis();
	}

	/**
	 * Uses commit rather than apply, so the date is written before ClientStrings reads it.
	 */
	private void firstRun(Calendar date) {
		context.getSharedPreferences("licensing", Context.MODE_PRIVATE).edit()
				.putLong("FirstRunDate", date.getTimeInMillis()).commit();
	}

	@Test
	public void minimalStrings() {
		// A cached download date exists, yet the short form (second argument true) still leaves
		// the config keys out.
		context.getSharedPreferences("cached_settings", Context.MODE_PRIVATE).edit()
				.putLong("successful_config_download_date", daysAgo(1).getTimeInMillis()).commit();
		LinkedHashMap<String, String> values = new ClientStrings(context, true).getValues();
		assertEquals(MINIMAL, keys(values));
		// A status_code of 0 marks a run where every value was gathered.
		assertEquals("0", values.get("status_code"));
		// With Robolectric's default display, the density bucket is mdpi and the dimensions read
		// 470x320.
		assertEquals("mdpi", values.get("display_density"));
		assertEquals("470x320", values.get("display_dimensions"));
	}

	@Test
	public void fullStringsWithAndWithoutTrial() {
		// A first run 40 days ago is past the 30-day trial, so no licence keys appear. Missing
		// cached values fall back to a zero date, none, a default MAC and UNKNOWN.
		firstRun(daysAgo(40));
		LinkedHashMap<String, String> values = new ClientStrings(context, false).getValues();
		assertEquals(FULL, keys(values));
		assertTrue(values.toString(), values.toString().contains("gswcb_config_download_date=0000-00-00, gswcb_config_name=none, "
				+ "gswcb_version=2.7.020, network_mac=02-00-00-00-00-00, network_clnt_side_ip=UNKNOWN,"));

		Calendar download = Calendar.getInstance();
		download.set(2024, Calendar.MARCH, 5, 12, 0);
		context.getSharedPreferences("cached_settings", Context.MODE_PRIVATE).edit()
				.putLong("successful_config_download_date", download.getTimeInMillis())
				.putString("successful_downloadtag", "tag1").putString("MAC", "AA-BB").putString("localIP", "10.0.0.5").commit();
		// Ten days in, the trial is running. The expected expiration is the first-run date plus 30
		// days, formatted yyyy-MM-dd by %tF.
		Calendar started = daysAgo(10);
		firstRun(started);
		values = new ClientStrings(context, false).getValues();
		started.add(Calendar.DAY_OF_MONTH, 30);
		assertTrue(values.toString(), values.toString().contains("gswcb_config_download_date=2024-03-05, gswcb_config_name=tag1, "
				+ "gswcb_version=2.7.020, license_expiration_date=" + String.format("%tF", started) + ", license_process=Trial, "
				+ "license_subscription_until=0000-00-00, license_type=Trial, network_mac=AA-BB, network_clnt_side_ip=10.0.0.5,"));
	}

	@Test
	public void failurePartwayKeepsEarlierKeys() {
		// Every system service lookup returns null, so reading the window metrics fails. The keys
		// gathered before display_density are kept and status_code becomes 1.
		Context noWindows = new ContextWrapper(context) {
			@Override
			public Object getSystemService(String name) {
				return null;
			}
		};
		LinkedHashMap<String, String> values = new ClientStrings(noWindows, false).getValues();
		assertEquals(MINIMAL.substring(0, MINIMAL.indexOf(" display_density")) + " status_code", keys(values));
		assertEquals("1", values.get("status_code"));
	}

	@Test
	public void densityBuckets() {
		// Standard densities map to their bucket names; 400 dpi has no entry here and yields
		// unknown.
		int[] dpi = { 640, 480, 320, 240, 213, 160, 120, 400 };
		String[] buckets = { "xxxhdpi", "xxhdpi", "xhdpi", "hdpi", "tvdpi", "mdpi", "ldpi", "unknown" };
		DisplayMetrics metrics = new DisplayMetrics();
		for (int i = 0; i < dpi.length; i++) {
			metrics.densityDpi = dpi[i];
			assertEquals(buckets[i], ClientStrings.densityBucket(metrics));
		}
	}
}
