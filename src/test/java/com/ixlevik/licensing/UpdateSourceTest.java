/*
 * Checks that the continue button of the update-source screen opens the activity matching the
 * checked radio button. By default it opens the server option, and it opens the URL option once
 * the radio with id 4 is checked.
 */
package com.ixlevik.licensing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateSourceTest {

	@Test
	public void continueOpensTheCheckedUpdateSource() {
		UpdatingActivity activity = Robolectric.buildActivity(UpdatingActivity.class).setup().get();
		ViewGroup form = activity.findViewById(android.R.id.content);
		ViewGroup screen = (ViewGroup) form.getChildAt(0);

		// The continue button is reached by position, as the third child of the layout set as
		// content.
		screen.getChildAt(2).performClick();
		assertEquals(UpdateFromGSWServerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		((RadioButton) activity.findViewById(4)).setChecked(true);
		screen.getChildAt(2).performClick();
		assertEquals(UpdateFromURLActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
