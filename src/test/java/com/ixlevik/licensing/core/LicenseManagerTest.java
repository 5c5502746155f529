/*
 * Checks LicenseManager's rejection codes for malformed, mismatched or refused serials, the
 * release answer that clears a server licence, and the 30-day trial window. Serials go through
 * encryptSerial first so that each case reaches the field checks. getLastErrorCode reports the
 * reason for the last false returned by storeSerial or resetLicense. The trial tests move the
 * package's first-install time in the shadow package manager and, for the reinstall case, the
 * stored FirstRunDate.
 */
package com.ixlevik.licensing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
	private static final long DAY = 86400000L;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences licensing = app.getSharedPreferences("licensing", 0);
	private final LicenseManager lm = new LicenseManager();

	private long installedDaysAgo(int days) {
		long time = System.currentTimeMillis() - days * DAY;
		// Writing into the shadow's package info changes what the licence code reads as the
		// first-install time.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = time;
		return time;
	}

	private int storeError(String plainSerial, boolean fromServer) {
		// Encrypting first lets malformed content get past decryption, so the returned code
		// reflects the field checks and not a decryption failure.
		assertFalse(plainSerial, lm.storeSerial(lm.encryptSerial(plainSerial), app, fromServer, 5L));
		return lm.getLastErrorCode();
	}

	@Test
	public void badSerialsAndServerRefusalsAreRejectedWithTheirCodes() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		// A hex string not produced by encryptSerial gets 107.
		assertFalse(lm.storeSerial("00112233445566778899AABBCCDDEEFF00112233", app, false, 0L));
		assertEquals(107, lm.getLastErrorCode());
		// Three fields instead of seven gives 100. A different first field gives 101, and a third
		// field that differs from the ANDROID_ID set above gives 102.
		assertEquals(100, storeError("com.ixlevik.connectbot|2.7.020|a1b2", false));
		assertEquals(101, storeError("org.other.app|2.7.020|a1b2|x|01/01/2030|01/01/2030|x", false));
		assertEquals(102, storeError("com.ixlevik.connectbot|2.7.020|ffff|x|01/01/2030|01/01/2030|x", false));
		// Server answers: "<code>|<reason>" with a code other than 2000 is a refusal.
		assertEquals(109, storeError("2001|refused", true));
		assertEquals(100, storeError("2000", true));
		assertNull(licensing.getString("Serial", null));
		assertFalse(lm.isLicenseValid(app));

		// Release answers: one token, 2000 clears the server licence on record.
		licensing.edit().putString("Serial", "00").putBoolean("LicenseIsFromServer", true).commit();
		assertFalse(lm.resetLicense(lm.encryptSerial("2001"), app));
		assertEquals(111, lm.getLastErrorCode());
		// A release answer with more than one token is refused with 100, and the stored flags stay
		// as they were.
		assertFalse(lm.resetLicense(lm.encryptSerial("2000|ok"), app));
		assertEquals(100, lm.getLastErrorCode());
		assertTrue(licensing.getBoolean("LicenseIsFromServer", false));
		assertTrue(lm.resetLicense(lm.encryptSerial("2000"), app));
		assertFalse(licensing.contains("Serial") || licensing.getBoolean("LicenseIsFromServer", false));
	}

	@Test
	public void trialLastsThirtyDaysFromTheEarliestKnownDate() {
		long installed = installedDaysAgo(30);
		assertTrue(lm.isTrialActive(app));
		LicenseInfo info = lm.loadLicenseState(app);
		assertTrue(info.trial);
		assertEquals(installed, info.installDate.getTime());
		// The expiry falls 30 days after the install time, so day 30 is still inside the trial and
		// day 31 is not.
		assertEquals(30, Math.round((info.expiryDate.getTime() - installed) / (double) DAY));

		installedDaysAgo(31);
		assertFalse(lm.isTrialActive(app));
		assertNull(lm.loadLicenseState(app));
		// Once the trial is over, loadLicenseState gives null, while loadLicense still returns an
		// info marked as trial.
		assertTrue(lm.loadLicense(app).trial);

		// A first run recorded earlier than the install (a reinstall) does not start a new trial.
		installedDaysAgo(0);
		assertTrue(lm.isTrialActive(app));
		licensing.edit().putLong("FirstRunDate", System.currentTimeMillis() - 31 * DAY).commit();
		assertFalse(lm.isTrialActive(app));
	}
}
