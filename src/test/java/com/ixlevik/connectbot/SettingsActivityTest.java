/*
 * Exercises the settings screen's preference dialogs. Tapping the "bellVolume" preference must
 * open the volume dialog from PreferenceDialogFactory, whose seek bar edits a stored float, while
 * an ordinary EditTextPreference still gets the stock text dialog. The open helper taps a
 * preference and then runs the main looper, so the dialog fragment is committed before it is
 * fetched as the newest fragment.
 */
package com.ixlevik.connectbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixlevik.connectbot.util.PreferenceDialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Taps the preference; the dialog it opened is the newest fragment. */
	private static Fragment open(SettingsFragment fragment, String key) {
		fragment.findPreference(key).performClick();
		// Fragment transactions are posted, so the dialog is in the fragment list only after the
		// looper has run.
		ShadowLooper.idleMainLooper();
		List<Fragment> shown = fragment.getFragmentManager().getFragments();
		return shown.get(shown.size() - 1);
	}

	@Test
	public void volumeDialogStoresTheMovedBarOnOkOnly() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
		// Cancel runs first, so the OK pass starts again from the untouched stored value; each
		// pass opens a fresh dialog.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			PreferenceDialogFragmentCompat dialog = (PreferenceDialogFragmentCompat) open(fragment, "bellVolume");
			assertTrue(dialog instanceof PreferenceDialogFactory.VolumeDialogFragment);
			SeekBar bar = (SeekBar) ((ViewGroup) dialog.getDialog().findViewById(R.id.custom)).getChildAt(0);
			// The bar shows the stored volume times 100, so a starting 25 reflects a stored volume
			// of 0.25.
			assertEquals(25, bar.getProgress());
			bar.setProgress(60);
			((AlertDialog) dialog.getDialog()).getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			// Progress 60 is stored as 0.6 only after OK; after Cancel the stored value stays
			// 0.25. The -1 default would show if the key were missing altogether.
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 0.6f : 0.25f,
					PreferenceManager.getDefaultSharedPreferences(activity).getFloat("bellVolume", -1), 0.001f);
		}

		// A preference added at runtime under another key confirms that the factory leaves other
		// keys to the default text dialog.
		EditTextPreference other = new EditTextPreference(fragment.getPreferenceManager().getContext());
		other.setKey("other");
		fragment.getPreferenceScreen().addPreference(other);
		assertTrue(open(fragment, "other") instanceof EditTextPreferenceDialogFragmentCompat);
	}
}
