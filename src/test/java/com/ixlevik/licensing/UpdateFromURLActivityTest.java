/*
 * Drives the update-from-URL screen against an in-process HTTP server whose first path segment
 * picks the reply. It covers a found update, the install hand-off and each error message. press
 * types a URL, clicks a button and waits for the status view to fill. One activity instance is
 * reused across the presses in a test, so the permission request and the later install act on the
 * same screen.
 */
package com.ixlevik.licensing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateFromURLActivityTest {
	private HttpServer server;
	private String base;
	private final byte[] apk = "apk bytes".getBytes(StandardCharsets.US_ASCII);

	@Before
	public void startServer() throws Exception {
		// Binding loopback port 0 takes a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// For "/newer/output.json" the split gives "", "newer" and "output.json", so kind is
			// "newer". Any path ending in /app.apk gets the apk bytes, whatever its kind.
			String path = exchange.getRequestURI().getPath(), kind = path.split("/")[1];
			byte[] body = path.endsWith("/app.apk") ? apk
					: kind.equals("missing") ? null : json(kind).getBytes(StandardCharsets.US_ASCII);
			// A length of -1 sends no body, which matches the 404 given to the missing kind.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** The reply for /<kind>/output.json; /missing/... answers 404. */
	private static String json(String kind) {
		if (kind.equals("garbled")) return "not json";
		boolean enabled = !kind.equals("disabled");
		// The tests expect 27020 to be reported as the latest version and 27021 as an update. The
		// garbled kind returns non-JSON before this line is reached.
		int code = kind.equals("older") ? 27020 : 27021;
		return "[{\"apkInfo\":{\"enabled\":" + enabled + ",\"versionCode\":" + code
				+ ",\"versionName\":\"2.8\",\"outputFile\":\"app.apk\"}}]";
	}

	private UpdateFromURLActivity activity;

	private String press(String url, int buttonId) throws Exception {
		if (activity == null) activity = Robolectric.buildActivity(UpdateFromURLActivity.class).setup().get();
		TextView status = activity.findViewById(11);
		// Clearing the status first makes the wait loop below stop on the new answer, not on text
		// left by the previous press.
		status.setText("");
		((EditText) activity.findViewById(3)).setText(url);
		activity.findViewById(buttonId).performClick();
		long end = System.currentTimeMillis() + 10000;
		// The check finishes off the main thread. The loop idles the main looper so the posted
		// result reaches the view, and it gives up after ten seconds.
		while (status.getText().length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return status.getText().toString();
	}

	@Test
	public void checkFindsAnUpdateAndInstallHandsTheDownloadToTheInstaller() throws Exception {
		String status = press(base + "/newer", 10);
		assertTrue(status, status.contains("Update found! NWL ConnectBot ver. 2.8 is available for download."));
		Button install = activity.findViewById(12);
		assertTrue(install.isEnabled());

		// Without the storage permission, the first install click only requests it. The download
		// happens on the second press, after the permission is granted and storage reads as
		// mounted.
		install.performClick();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		status = press(base + "/newer", 12);
		assertTrue(status, status.contains("Update is being installed"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		// The downloaded apk is handed to the installer through a content URI that carries a read
		// grant.
		assertEquals("content://com.ixlevik.connectbot.provider/external_files/app.apk", started.getData().toString());
		assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "app.apk").toPath()));
	}

	@Test
	public void checkReportsLatestDisabledUnreadableAndHttpErrors() throws Exception {
		assertTrue(press(base + "/older", 10).contains("You are running the latest available version"));
		assertFalse(activity.findViewById(12).isEnabled());
		assertTrue(press(base + "/disabled", 10).contains("You are running the latest available version"));
		assertTrue(press(base + "/garbled", 10).contains("Unable to parse server's response"));
		assertTrue(press(base + "/missing", 10).contains("Error checking for updates: Server returned HTTP 404"));
		// An empty URL is answered at once, so the whole status equals this text.
		assertEquals("Please enter the URL hosting updates first.", press("", 10));
	}
}
