// Stand-in for the takisoft preference-fix library's PreferenceFragmentCompat (that library is not
// served here): the support library's PreferenceFragmentCompat, handing onCreatePreferences on to
// onCreatePreferencesFix.
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends android.support.v7.preference.PreferenceFragmentCompat {
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		onCreatePreferencesFix(savedInstanceState, rootKey);
	}

	public abstract void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey);
}
