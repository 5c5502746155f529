/*
 * Checks, through AppStart's helpers, that the launcher activity is LicensingActivity and that its
 * screen shows the licensing choices; the trailing newline in each expected string requires that
 * string to end a view's text.
 */
package com.ixlevik.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixlevik.licensing.LicensingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsTheLicensingChoices() throws Exception {
		Activity activity = AppStart.launch("");

		assertEquals(LicensingActivity.class, activity.getClass());
		String text = AppStart.screenText(activity);
		assertTrue(text.contains("Use Bluepeak Labs Licensing and Deployment Server\n"));
		assertTrue(text.contains("Serial Number\n"));
		assertTrue(text.contains("Check License Info\n"));
	}
}
