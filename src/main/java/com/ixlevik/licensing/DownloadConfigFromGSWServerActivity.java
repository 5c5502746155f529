/*
 * Shows a title and a status line, then fetches a named configuration over HTTP on a background
 * thread. The result is stored under a file-name-safe form of the name. onCreate reads the server
 * address from "settings" and the tag from "cached_settings", locks orientation and starts
 * DownloadThread. The thread does all network and file work and reports back through runOnUiThread
 * to showResult. showResult writes the message, unlocks orientation and may finish the screen. The
 * success keys are written only after the whole body has been saved.
 */
package com.ixlevik.licensing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevik.util.FileNames;
import com.ixlevik.util.OrientationLocker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Status screen that downloads the configuration named by cached_settings "downloadtag" from the
 * Licensing and Deployment Server (GET /config/<tag>) and saves it in the files dir. A success is
 * recorded in cached_settings as "successful_downloadtag" and "successful_config_download_date".
 */
public class DownloadConfigFromGSWServerActivity extends Activity {
	/**
	 * Set by LicenseFromGSWServerActivity's automatic run: the screen closes itself once the
	 * download has succeeded.
	 */
	public static boolean exitAfterDownload;

	private TextView statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		super.setContentView(layout);
		ViewStyler.applyBorderedLayout(layout);

		TextView titleView = new TextView(this);
		titleView.setText(HtmlText.fromHtml("<u><b>Configuration Download</b></u><br><br>"));
		// The id lets the status view be placed BELOW the title through the RelativeLayout rule.
		titleView.setId(1);
		RelativeLayout.LayoutParams titleViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewLayout.leftMargin = 20;
		titleViewLayout.topMargin = 10;

		statusView = new TextView(this);
		RelativeLayout.LayoutParams statusViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		statusViewLayout.leftMargin = 20;
		statusViewLayout.rightMargin = 20;
		statusViewLayout.addRule(RelativeLayout.BELOW, 1);

		layout.addView(titleView, titleViewLayout);
		layout.addView(statusView, statusViewLayout);

		SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		String server = "http://" + settings.getString("ip", "") + ":" + settings.getString("port", "");
		// With no stored tag the request goes to /config/default, and the file is named after
		// "default".
		String tag = getSharedPreferences("cached_settings", Context.MODE_PRIVATE).getString("downloadtag", "default");
		statusView.setText("Downloading configuration " + tag + " from " + server + " ...");
		// Orientation stays locked until the result is shown, so the download is not started twice.
		OrientationLocker.lockOrientation(this);
		// The thread receives only the values read here and touches views only through
		// runOnUiThread.
		new DownloadThread(server, tag).start();
	}

	/**
	 * Runs on the main thread with the outcome of DownloadThread.
	 */
	private void showResult(boolean success, String message) {
		statusView.setText(message);
		OrientationLocker.unlockOrientation(this);
		// A failed download always stays on screen, even in the automatic run, so its message can
		// be read.
		if (success && exitAfterDownload)
			finish();
	}

	class DownloadThread extends Thread {
		final String server;
		final String tag;

		DownloadThread(String server, String tag) {
			this.server = server;
			this.tag = tag;
		}

		public void run() {
			boolean success = false;
			String message;
			try {
				HttpURLConnection httpConnection = (HttpURLConnection) new URL(server + "/config/" + tag).openConnection();
				httpConnection.setRequestMethod("GET");
				// getResponseCode performs the request. Any status other than 200 becomes an
				// exception, so the single catch builds the text, e.g. "Configuration download
				// failed: Server returned HTTP 404 Not Found".
				int responseCode = httpConnection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK)
					throw new Exception("Server returned HTTP " + responseCode + " " + httpConnection.getResponseMessage());

				// The file is named after the tag, with the characters a file name cannot hold replaced.
				InputStream inputStream = httpConnection.getInputStream();
				// MODE_PRIVATE replaces an existing file of the same name.
				OutputStream writer = openFileOutput(FileNames.sanitizeFileName(tag), Context.MODE_PRIVATE);
				byte[] buffer = new byte[2048];
				int len;
				while ((len = inputStream.read(buffer)) != -1)
					writer.write(buffer, 0, len);
				inputStream.close();
				writer.close();

				SharedPreferences.Editor editor = getSharedPreferences("cached_settings", Context.MODE_PRIVATE).edit();
				editor.putString("successful_downloadtag", tag);
				editor.putLong("successful_config_download_date", System.currentTimeMillis());
				// commit writes to disk before returning, and it runs on this worker thread.
				// success is set only after it.
				editor.commit();
				success = true;
				message = "Configuration " + tag + " downloaded.";
			} catch (Exception e) {
				// Any exception ends here with success still false. A null exception message gives
				// "Configuration download failed: null".
				message = "Configuration download failed: " + e.getMessage();
			}

			// Copied into finals so the anonymous Runnable can capture them.
			final boolean result = success;
			final String text = message;
			runOnUiThread(new Runnable() {
				public void run() {
					showResult(result, text);
				}
			});
		}
	}
}
