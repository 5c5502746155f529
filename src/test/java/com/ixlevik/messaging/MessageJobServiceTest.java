/*
 * Runs message jobs the way JobScheduler would and checks what arrives at a local LadsServer. It
 * covers the fields of a start message and of a text message carrying a location, and shows that
 * both come over one cached connection. It also checks how missing or bad server settings, and a
 * stopped server, end the job. Each test points the "ip" and "port" settings at the server. run
 * picks the pending job by its messageId extra and returns the shadow, so the reschedule flag can
 * be checked.
 */
package com.ixlevik.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.ixlevik.connectbot.ApplicationWithData;

import com.ixlevik.run.AppStart;

import lads.LadsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageJobServiceTest {
	private final ApplicationWithData app = (ApplicationWithData) RuntimeEnvironment.getApplication();
	/**
	 * Port 0 lets the server pick a free port, and the settings are filled from getPort after
	 * start.
	 */
	private final LadsServer lads = new LadsServer(0, Paths.get("target"), 0);

	@Before
	public void setUp() throws Exception {
		lads.start();
		// A device always has an Android id; Robolectric's has none until set.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		setServer("127.0.0.1", Integer.toString(lads.getPort()));
	}

	@After
	public void tearDown() {
		lads.stop();
	}

	private void setServer(String ip, String port) {
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("ip", ip).putString("port", port).commit();
	}

	/** Runs the pending job carrying this message id as JobScheduler would; the shadow once jobFinished was called. */
	private ShadowJobService run(int id) throws Exception {
		JobInfo job = null;
		for (JobInfo pending : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
			// Keeps the last pending job whose extras carry this id.
			job = pending.getExtras().getInt("messageId") == id ? pending : job;
		}
		ShadowJobService shadow = AppStart.runJob(job);
		assertTrue(shadow.getIsJobFinished());
		return shadow;
	}

	@Test
	public void messagesArriveAtLadsOverTheCachedConnection() throws Exception {
		// The 3000 job is not scheduled by this test. Running it sends the first message the
		// server sees.
		assertFalse(run(3000).getIsRescheduleNeeded());
		Location location = new Location("gps");
		location.setLatitude(52.1);
		location.setLongitude(4.3);
		location.setAccuracy(3f);
		// The location is left in the application globals, where the message job reads it into
		// fields 3 to 5.
		app.putGlobal("location_info", location);
		MessagingHelper.sendMessage(app, 5001, "hello", "p1");
		Locale.setDefault(Locale.GERMANY); // a decimal comma; the payload keeps dots
		try {
			assertFalse(run(5001).getIsRescheduleNeeded());
		} finally {
			Locale.setDefault(Locale.US);
		}

		List<LadsServer.Message> got = lads.getMessages();
		assertEquals(3000, got.get(0).id);
		// Fields 3 to 13 of the 3000 message hold the ANDROID_ID set in setUp, the client id and
		// the package name, with the location fields left empty.
		assertEquals(Arrays.asList("", "", "", "9774d56d682e549c", got.get(0).clientId, "com.ixlevik.connectbot", "29115",
				"com.ixlevik.connectbot", "", "", ""), got.get(0).fields.subList(3, 14));
		assertEquals(5001, got.get(1).id);
		// The same client id on both messages shows that the second send reused the connection
		// cached by the first.
		assertEquals(got.get(0).clientId, got.get(1).clientId);
		// Latitude and longitude are written with six decimals, and accuracy with two.
		assertEquals(Arrays.asList("52.100000", "4.300000", "3.00"), got.get(1).fields.subList(3, 6));
		assertEquals(Arrays.asList("hello", "p1", "", ""), got.get(1).fields.subList(10, 14));
	}

	@Test
	public void badSettingsEndTheJobAndAFailedSendAsksForARetry() throws Exception {
		setServer("127.0.0.1", "");
		// An empty or non-numeric port finishes the job without a retry and sends nothing.
		assertFalse(run(3000).getIsRescheduleNeeded());
		setServer("127.0.0.1", "port");
		assertFalse(run(3000).getIsRescheduleNeeded());
		assertTrue(lads.getMessages().isEmpty());

		setServer("127.0.0.1", Integer.toString(lads.getPort()));
		run(3000);
		assertTrue(app.containsGlobal("LADS-HP-Connection"));
		lads.stop();
		// With the server gone, the send fails, the job asks to be rescheduled, and the cached
		// connection is removed from the globals.
		assertTrue(run(3000).getIsRescheduleNeeded());
		assertFalse(app.containsGlobal("LADS-HP-Connection"));
		lads.start();
	}
}
