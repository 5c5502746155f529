/*
 * Builds the settings screen from R.xml.preferences. VolumePreference dialogs come from
 * PreferenceDialogFactory; every other preference uses the default dialog handling.
 */
package com.ixlevik.connectbot;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.ixlevik.connectbot.util.VolumePreference;
import com.ixlevik.connectbot.util.PreferenceDialogFactory;

public class SettingsFragment extends com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat {
	@Override
	public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.preferences, rootKey);
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		if (preference instanceof VolumePreference) {
			android.support.v4.app.DialogFragment dialog = PreferenceDialogFactory.createDialog(preference);
			// The target fragment lets the dialog report back to this fragment. The tag matches
			// the support library's own preference dialog tag.
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}
}
