/*
 * Activity that only inflates activity_settings, so the screen's content comes from that layout.
 */
package com.ixlevik.connectbot;

import android.os.Bundle;

public class SettingsActivity extends android.support.v7.app.AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
	}
}
