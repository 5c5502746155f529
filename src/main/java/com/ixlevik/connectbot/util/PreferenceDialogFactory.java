/*
 * Builds the dialog fragment for a VolumePreference, which edits the volume as a whole percentage.
 */
package com.ixlevik.connectbot.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.SeekBar;

public class PreferenceDialogFactory {
	/**
	 * The dialog of a VolumePreference: a SeekBar from 0 to 100.
	 */
	public static PreferenceDialogFragmentCompat createDialog(Preference preference) {
		VolumeDialogFragment dialog = new VolumeDialogFragment();
		Bundle args = new Bundle();
		// PreferenceDialogFragmentCompat finds its preference through the "key" argument, and
		// getPreference below relies on that.
		args.putString("key", preference.getKey());
		dialog.setArguments(args);
		return dialog;
	}

	public static class VolumeDialogFragment extends PreferenceDialogFragmentCompat {
		private SeekBar seekBar;

		@Override
		protected View onCreateDialogView(Context context) {
			seekBar = new SeekBar(context);
			seekBar.setMax(100);
			// Maps 0..1 to 0..100 with rounding, so a volume of 0.456 shows as 46.
			seekBar.setProgress(Math.round(((VolumePreference) getPreference()).getVolume() * 100));
			return seekBar;
		}

		@Override
		public void onDialogClosed(boolean positiveResult) {
			// Only a positive close stores the value. Progress 46 becomes 0.46f, so a round trip
			// keeps two decimals.
			if (positiveResult) {
				((VolumePreference) getPreference()).setVolume(seekBar.getProgress() / 100f);
			}
		}
	}
}
