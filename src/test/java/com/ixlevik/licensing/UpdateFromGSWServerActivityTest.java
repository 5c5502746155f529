/*
 * Runs the update check against a local LadsServer and checks three things: that the screen reads
 * the server address from saved settings, that it reports the offered version, and that it enables
 * installing. The server serves a temporary folder holding one output.json, whose only entry
 * offers version code 30000. The activity builds its address from the "ip" and "port" settings.
 * The check button posts its result to the status view, and the test polls that view while
 * draining the main looper.
 */
package com.ixlevik.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;

import lads.LadsServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateFromGSWServerActivityTest {

	@Test
	public void checkAsksTheLadsServerFromTheSettings() throws Exception {
		Path folder = Files.createTempDirectory("lads");
		Files.write(folder.resolve("output.json"), ("[{\"apkInfo\":{\"enabled\":true,\"versionCode\":30000,"
				+ "\"versionName\":\"3.0\",\"outputFile\":\"app.apk\"}}]").getBytes("US-ASCII"));
		// Port 0 lets the server pick a free port. getPort reads that port back, both for the
		// settings and for the expected URL.
		LadsServer lads = new LadsServer(0, folder, 0);
		lads.start();
		try {
			SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
			settings.edit().putString("ip", "127.0.0.1").putString("port", "" + lads.getPort()).commit();
			UpdateFromGSWServerActivity activity = Robolectric.buildActivity(UpdateFromGSWServerActivity.class).setup().get();
			assertEquals("http://127.0.0.1:" + lads.getPort(), ((EditText) activity.findViewById(3)).getText().toString());

			TextView status = activity.findViewById(11);
			activity.findViewById(10).performClick();
			long end = System.currentTimeMillis() + 10000;
			// The check finishes off the main thread. This loop idles the main looper so the
			// posted result can reach the status view, and it gives up after ten seconds.
			while (status.getText().length() == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(status.getText().toString(), status.getText().toString().contains("NWL ConnectBot ver. 3.0 is available"));
			assertTrue(activity.findViewById(12).isEnabled());
			// Checking against the configured server leaves no "update_url" entry in the settings.
			assertFalse(settings.contains("update_url"));
		} finally {
			lads.stop();
		}
	}
}
