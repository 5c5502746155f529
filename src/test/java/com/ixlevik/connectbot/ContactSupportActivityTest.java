/*
 * Checks that the contact-support screen shows the bundled text asset unchanged. The activity is
 * built through its full Robolectric lifecycle, and its text view is compared with the asset
 * decoded as UTF-8.
 */
package com.ixlevik.connectbot;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ContactSupportActivityTest {

	@Test
	public void showsTheSupportText() throws Exception {
		ContactSupportActivity activity = Robolectric.buildActivity(ContactSupportActivity.class).setup().get();
		try (InputStream in = activity.getAssets().open("txt/contact-support.txt")) {
			assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8),
					((TextView) activity.findViewById(R.id.contact_support_text)).getText().toString());
		}
	}
}
