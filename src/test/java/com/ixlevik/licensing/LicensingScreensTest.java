/*
 * Drives the licensing screens end to end in Robolectric: the choice screen, the licence-info
 * screen, the per-device serial screen with its file browser, and the server screens, which talk
 * to a LadsServer run in-process on a temporary folder. Trial state is set through the install
 * time in the package info, and settings are committed to SharedPreferences before each activity
 * starts. Server calls finish off the main thread, so waitFor polls a condition while running the
 * main looper, for up to 15 seconds. Views are found by their visible text or by small numeric
 * ids.
 */
package com.ixlevik.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlevik.licensing.core.LicenseManager;
import com.ixlevik.run.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import lads.LadsServer;

@RunWith(RobolectricTestRunner.class)
public class LicensingScreensTest {
	private static final long DAY = 86400000L;
	/**
	 * Text the choice screen is expected to show once the trial has run out with no licence.
	 */
	private static final String WARNING = "a valid license was not found";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The install time Android records for the app; the app starts its trial from it. */
	private long installedDaysAgo(int days) {
		// The trial runs 30 days from this time: 31 days ago means it has ended, 10 days ago means
		// it is still running.
		long time = System.currentTimeMillis() - days * DAY;
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = time;
		return time;
	}

	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Depth-first search for the first TextView, which includes buttons and radio buttons, whose
	 * text equals the given string; returns null if there is none.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Button button(Activity activity, String text) {
		return (Button) find(activity.getWindow().getDecorView(), text);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Stops as soon as the condition holds or 15 seconds pass. A timeout simply returns and
		// leaves the assertion that follows to fail.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private static String dialogMessage() {
		// Message of the most recent alert dialog that Robolectric has recorded.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void continueOpensTheCheckedChoiceAndWarnsOnlyWithoutTrial() {
		installedDaysAgo(31);
		LicensingActivity activity = start(LicensingActivity.class);
		assertTrue(AppStart.screenText(activity).contains(WARNING));
		String[][] choices = {{"Check License Info", "LicenseInfoActivity"}, {"Serial Number", "PerDeviceLicenseActivity"},
				{"Use Bluepeak Labs Licensing and Deployment Server", "LicenseFromGSWServerActivity"}};
		// Each radio choice followed by Continue must start its own activity.
		// getNextStartedActivity consumes the intent, so each turn sees only its own start.
		for (String[] choice : choices) {
			((RadioButton) find(activity.getWindow().getDecorView(), choice[0])).setChecked(true);
			button(activity, "Continue").performClick();
			assertEquals("com.ixlevik.licensing." + choice[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// A fresh install means a running trial, so a newly started screen leaves out the warning.
		installedDaysAgo(0);
		assertFalse(AppStart.screenText(start(LicensingActivity.class)).contains(WARNING));
	}

	@Test
	public void licenseInfoShowsTheTrialAndDeviceCardsOrTheErrorLine() {
		// ANDROID_ID is set so the device card shows a known value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		Calendar expiry = Calendar.getInstance();
		expiry.setTimeInMillis(installedDaysAgo(10));
		// The expected expiry is install time plus 30 days, shown in the US medium date format.
		expiry.add(Calendar.DAY_OF_MONTH, 30);
		String text = AppStart.screenText(start(LicenseInfoActivity.class));
		assertTrue(text.contains("License type:       \nTrial \nLicense process:    \nTrial \nExpiration date:    \n"
				+ DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(expiry.getTime()) + " \nSubscription until: \nNot set \n"));
		assertTrue(text.contains("ANDROID_ID:         \na1b2 \nBPL CB version:     \n2.7.020 \nBPL CB build date:  \nJun 12, 2020 \n"));

		installedDaysAgo(31);
		// Past the trial, and with a stored Serial the screen cannot turn into licence data, only
		// the error line appears and no cards are shown.
		app.getSharedPreferences("licensing", 0).edit().putString("Serial", "00112233445566778899AABBCCDDEEFF00112233").commit();
		text = AppStart.screenText(start(LicenseInfoActivity.class));
		assertTrue(text.contains("Error retrieving license data") && !text.contains("License type:"));
	}

	@Test
	public void serialScreenCreatesProductIdAndAppliesSerialsFromFieldAndFileBrowser() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		// Mounted external storage gives the Product ID file and the browser a root directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		PerDeviceLicenseActivity activity = start(PerDeviceLicenseActivity.class);

		// Without the permission the click only asks for it; granting it replays the click.
		button(activity, "Create Product ID").performClick();
		File request = new File(root, "request.c2g");
		assertFalse(request.exists());
		// After the grant, delivering the result for request code 1 replays the click, which
		// writes the Product ID shown in view 5 to request.c2g.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		String id = ((TextView) activity.findViewById(5)).getText().toString();
		assertEquals(id, new String(Files.readAllBytes(request.toPath()), StandardCharsets.UTF_8));
		LicenseManager lm = new LicenseManager();
		// The Product ID decrypts to bar-separated fields that start with the package name, the
		// app version and the ANDROID_ID.
		assertTrue(lm.decryptSerial(id).startsWith("com.ixlevik.connectbot|2.7.020|a1b2|"));

		EditText field = (EditText) activity.findViewById(7);
		// Apply with an empty field must open no dialog, so the latest dialog stays the same
		// object.
		AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		button(activity, "Apply").performClick();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		String otherApp = lm.encryptSerial("org.other.app|2.7.020|a1b2|x|01/01/2030|01/01/2030|x");
		// The spaces and newline around the serial do not stop it from decrypting; it is then
		// rejected because its package name differs.
		field.setText(" " + otherApp + "\n");
		button(activity, "Apply").performClick();
		assertEquals("Apply Serial Number: This serial number is for a different app\n", dialogMessage());
		// Text that does not decrypt gives the decrypt error instead.
		field.setText("ABCD EF01 2345 6789 ABCD EF01 2345 6789");
		button(activity, "Apply").performClick();
		assertEquals("Apply Serial Number: Unable to decrypt serial number\n", dialogMessage());

		File sub = new File(root, "my serials");
		assertTrue(sub.mkdir());
		Files.write(new File(sub, "serial.g2c").toPath(), otherApp.getBytes());
		// The file route starts FileBrowser for a result; the recorded intent is used to build a
		// real FileBrowser.
		button(activity, "Apply Serial Number From File...").performClick();
		Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
		ListView list = (ListView) browser.findViewById(2);
		// At the storage root only the folder is listed, with a trailing slash; request.c2g at the
		// root does not appear. Opening the folder adds rows for the root and the parent before
		// the file.
		assertEquals(Arrays.asList("my serials/"), rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("/ (storage root)", "../ (up one level)", "serial.g2c"), rows(list));
		list.performItemClick(null, 2, 2);
		assertTrue(browser.isFinishing());
		// The browser's result intent is handed back to the serial screen, which applies the
		// file's serial and rejects it in the same way as the field.
		shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		assertEquals("Apply Serial Number: This serial number is for a different app\n", dialogMessage());
		// No rejected serial was stored as a valid licence.
		assertFalse(lm.isLicenseValid(app));
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	@Test
	public void serverScreenLocatesTheStandInWhichRefusesALicence() throws Exception {
		// Discovery goes to the app's fixed UDP port 10010, on this machine alone.
		LadsServer lads = new LadsServer(0, folder.getRoot().toPath(), 10010);
		// The server's own port is read back with getPort, so the test never fixes it.
		lads.start();
		try {
			app.getSharedPreferences("settings", 0).edit().putString("discovery_address", "127.0.0.1").commit();
			LicenseFromGSWServerActivity activity = start(LicenseFromGSWServerActivity.class);
			EditText host = (EditText) activity.findViewById(3);
			EditText port = (EditText) activity.findViewById(5);
			TextView status = (TextView) activity.findViewById(11);
			// With an empty host the check fails before any network call, so the status is set at
			// once.
			button(activity, "Get License").performClick();
			assertEquals("Please enter the IP address or host name first.", status.getText().toString());

			button(activity, "Locate EC LADS").performClick();
			// Locating runs in the background; the host field fills once the server answers the
			// discovery request.
			waitFor(() -> host.length() > 0);
			assertEquals("127.0.0.1:" + lads.getPort(), host.getText() + ":" + port.getText());

			button(activity, "Get License").performClick();
			waitFor(() -> status.length() > 0);
			// After a refusal, Get License stays enabled while Renew and Return stay disabled.
			assertTrue(status.getText().toString().endsWith("License not issued: Server refused to issue license\n"));
			assertTrue(button(activity, "Get License").isEnabled());
			assertFalse(button(activity, "Renew License").isEnabled() || button(activity, "Return License").isEnabled());
			// With the port cleared, the port check is the one that fires.
			port.setText("");
			button(activity, "Get License").performClick();
			assertEquals("Please enter the port.", status.getText().toString());

			// With a server licence on record, Renew and Return are the enabled ones; the stand-in
			// refuses the release too.
			app.getSharedPreferences("licensing", 0).edit().putBoolean("LicenseIsFromServer", true).commit();
			// With the server-licence flag and a saved port, a new screen starts in the obtained
			// state: Get License is disabled and Renew is enabled.
			app.getSharedPreferences("settings", 0).edit().putString("port", "" + lads.getPort()).commit();
			activity = start(LicenseFromGSWServerActivity.class);
			TextView status2 = (TextView) activity.findViewById(11);
			assertEquals("License already obtained but is expired", status2.getText().toString());
			assertFalse(button(activity, "Get License").isEnabled());
			assertTrue(button(activity, "Renew License").isEnabled());
			button(activity, "Return License").performClick();
			waitFor(() -> status2.length() > 0);
			assertTrue(status2.getText().toString().endsWith("Operation failed because of a server side error\n"));
		} finally {
			lads.stop();
		}
	}

	@Test
	public void pushedConfigXmlMakesTheLauncherLicenseFromTheServerOnItsOwn() throws Exception {
		// Past the trial, launching with no config.xml starts no activity.
		installedDaysAgo(31);
		LadsServer lads = new LadsServer(0, folder.getRoot().toPath(), 10010);
		lads.start();
		try {
			app.getSharedPreferences("settings", 0).edit().putString("discovery_address", "127.0.0.1").commit();
			assertNull(shadowOf(AppStart.launch("")).getNextStartedActivity());

			// A properties XML in the app's external files directory holds lads_ip, lads_port and
			// lads_config. Running the application's onCreate again reads it, after which launch
			// goes to the server screen with autoRun set.
			File config = new File(app.getExternalFilesDir(null), "config.xml");
			Files.write(config.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
					+ "<properties><entry key=\"lads_ip\">127.0.0.1</entry><entry key=\"lads_port\">" + lads.getPort()
					+ "</entry><entry key=\"lads_config\">north-dock</entry></properties>").getBytes(StandardCharsets.UTF_8));
			app.onCreate();
			Intent next = shadowOf(AppStart.launch("")).getNextStartedActivity();
			assertEquals(LicenseFromGSWServerActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(LicenseFromGSWServerActivity.autoRun);

			LicenseFromGSWServerActivity activity = Robolectric.buildActivity(LicenseFromGSWServerActivity.class, next).setup().get();
			TextView status = (TextView) activity.findViewById(11);
			// autoRun makes the screen fill host and port from the config and request a licence by
			// itself; the flag is cleared once it has been used.
			waitFor(() -> status.getText().toString().endsWith("License not issued: Server refused to issue license\n"));
			assertTrue(status.getText().toString().endsWith("License not issued: Server refused to issue license\n"));
			assertEquals("127.0.0.1:" + lads.getPort(), ((EditText) activity.findViewById(3)).getText() + ":"
					+ ((EditText) activity.findViewById(5)).getText());
			assertFalse(LicenseFromGSWServerActivity.autoRun);
		} finally {
			// autoRun is static, so it is reset even when the test fails, to keep later tests from
			// starting in auto mode.
			LicenseFromGSWServerActivity.autoRun = false;
			lads.stop();
		}
	}

	@Test
	public void configDownloadSavesTheTaggedFileFromTheServer() throws Exception {
		File config = folder.newFolder("config");
		// The server serves the file named by the download tag from the config folder under its
		// root.
		Files.write(new File(config, "shop1").toPath(), "volume=3".getBytes());
		LadsServer lads = new LadsServer(0, folder.getRoot().toPath(), 0);
		lads.start();
		// A static flag that makes the screen finish after the download, so the test can wait on
		// isFinishing; it is reset in finally.
		DownloadConfigFromGSWServerActivity.exitAfterDownload = true;
		try {
			app.getSharedPreferences("settings", 0).edit().putString("ip", "127.0.0.1").putString("port", "" + lads.getPort()).commit();
			app.getSharedPreferences("cached_settings", 0).edit().putString("downloadtag", "shop1").commit();
			DownloadConfigFromGSWServerActivity activity = start(DownloadConfigFromGSWServerActivity.class);
			waitFor(activity::isFinishing);
			assertTrue(AppStart.screenText(activity).contains("Configuration shop1 downloaded."));
			// The file is saved under the tag's name in the app's files directory, and the tag and
			// a download date are recorded as the last successful download.
			assertEquals("volume=3", new String(Files.readAllBytes(new File(app.getFilesDir(), "shop1").toPath())));
			assertEquals("shop1", app.getSharedPreferences("cached_settings", 0).getString("successful_downloadtag", null));
			assertNotNull(app.getSharedPreferences("cached_settings", 0).getAll().get("successful_config_download_date"));
		} finally {
			DownloadConfigFromGSWServerActivity.exitAfterDownload = false;
			lads.stop();
		}
	}
}
