/*
 * Dialog preference holding a float volume. The dialog reads it through getVolume and writes it
 * back through setVolume, which updates the field and persists it in one step.
 */
package com.ixlevik.connectbot.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A volume from 0 to 1, persisted as a float. PreferenceDialogFactory supplies its dialog.
 */
public class VolumePreference extends DialogPreference {
	private float volume;

	public VolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		persistFloat(volume);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getFloat(index, 0f);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current field is the fallback if nothing is persisted; it is 0
		// before anything is set. Otherwise the XML default is applied and persisted.
		setVolume(restorePersistedValue ? getPersistedFloat(volume) : (Float) defaultValue);
	}
}
