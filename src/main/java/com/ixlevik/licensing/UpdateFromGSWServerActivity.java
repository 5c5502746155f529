/*
 * Overrides the URL load and save hooks of UpdateFromURLActivity. The field is filled from the
 * server settings, and nothing is written back.
 */
package com.ixlevik.licensing;

import android.content.SharedPreferences;

/**
 * UpdateFromURLActivity pointed at the Licensing and Deployment Server: the address is
 * http://<ip>:<port> from the "settings" preferences that the server licensing screen saves.
 */
public class UpdateFromGSWServerActivity extends UpdateFromURLActivity {
	/**
	 * With no server ip saved the field stays empty, so the check asks for an address first.
	 * The port falls back to the server screen's default.
	 */
	@Override
	protected void loadSavedUrl() {
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		String ip = prefs.getString("ip", "");
		// Only the ip decides. A saved port without an ip is ignored.
		if (!ip.isEmpty())
			urlField.setText("http://" + ip + ":" + prefs.getString("port", "12574"));
	}

	/**
	 * The address belongs to the server settings, so no update_url is saved here.
	 */
	@Override
	protected void saveUrl() {
	}
}
