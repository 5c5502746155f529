/*
 * Lets the user check a server URL for a newer build, then download it and launch its
 * installation. The check button starts CheckUpdateThread, which fetches output.json from the
 * entered URL and parses the apkInfo fields of the first entry. When the update is enabled and
 * newer, it records the file name in outputFileName. The install button then starts
 * DownloadUpdateThread, which saves that file to external storage and hands it to the package
 * installer. Both threads report through an UpdateHandler on the main looper, and static fields
 * keep status and notice state so a recreated activity can restore them in onCreate.
 */
package com.ixlevik.licensing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevik.layout.FlowLayout;
import com.ixlevik.util.OrientationLocker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateFromURLActivity extends Activity {
	private Button checkButton = null;
	private Button installButton = null;
	private RelativeLayout contentLayout = null;
	private ProgressDialog progressDialog = null;
	private TextView statusView;
	protected EditText urlField = null;

	/**
	 * Static so they outlive the activity instance: the worker threads and the handler set them,
	 * and onCreate reads them back after recreation. outputFileName stays empty unless the last
	 * check found an enabled, newer version, and it decides whether the install button is enabled.
	 */
	private static String outputFileName = "";
	private static boolean firstRun = true;
	private static boolean updateAvailable = false;
	private static boolean updateFailed = false;
	private static boolean noticePending = false;
	private static String statusMessage = "";

	/**
	 * Downloads host + "/" + fileName into memory and returns it as a string, throwing with the
	 * status code and message on any response other than 200. The dialog maximum is the server's
	 * content length and progress advances by bytes read, so a 2048-byte body read 1024 bytes at a
	 * time steps to 1024 and then 2048.
	 */
	private String fetchText(String host, String fileName, final UpdateHandler handler) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		URL url = new URL(host + "/" + fileName);
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setRequestMethod("GET");
		httpConnection.connect(); 
		int responseCode = httpConnection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK)
			throw new Exception("Server returned HTTP " + responseCode + " " + httpConnection.getResponseMessage()); 
		int filesize = httpConnection.getContentLength();
		// Posting runs the dialog text change on the handler's looper, which is the main looper
		// for both worker threads.
		handler.post(new ProgressMessageRunnable("Downloading file " + fileName));
		progressDialog.setMax(filesize);				
		progressDialog.setProgress(0);

		InputStream inputStream = httpConnection.getInputStream();
		byte[] buffer = new byte[1024];
		int len, byteCount = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				// The bytes are decoded once at the end, so a character split across reads stays whole.
				output.write(buffer, 0, len);
		        byteCount += len;
		        progressDialog.setProgress(byteCount);				
			}
		} finally {
			inputStream.close();
		}
		return output.toString();
	}

	/**
	 * Uses the same request and progress handling as fetchText, but streams the body into fileName
	 * under the external storage directory and returns that file's path. Both streams are closed
	 * in finally even when a read or write throws.
	 */
	private String downloadToFile(String host, String fileName, final UpdateHandler handler) throws Exception {
		URL url = new URL(host + "/" + fileName);
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setRequestMethod("GET");
		httpConnection.connect(); 
		int responseCode = httpConnection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK)
			throw new Exception("Server returned HTTP " + responseCode + " " + httpConnection.getResponseMessage()); 
		int filesize = httpConnection.getContentLength();
		handler.post(new ProgressMessageRunnable("Downloading file " + fileName));
		progressDialog.setMax(filesize);				
		progressDialog.setProgress(0);

		// getStoragePath returns null when storage is not mounted, and resolveInDirectory then
		// resolves against the working directory.
		String path = getStoragePath();
		File file = resolveInDirectory(path, fileName);
		InputStream inputStream = httpConnection.getInputStream();
		OutputStream writer = new FileOutputStream(file);
		byte[] buffer = new byte[2048];
		int len, byteCount = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
	        	writer.write(buffer, 0, len);
		        byteCount += len;
		        progressDialog.setProgress(byteCount);				
			}
		} finally {
			inputStream.close();
			writer.close();
		}
		return file.getPath();
	}

	/**
	 * Resolves fileName against base canonically and throws unless the result lies inside the
	 * canonical base, so a name like "../x" that climbs out of it is rejected. A null base
	 * resolves as the current directory on both sides of the comparison.
	 */
	private static File resolveInDirectory(String base, String fileName) throws Exception {
		File baseDir = new File(base == null ? "" : base).getCanonicalFile();
		File file = new File(base, fileName).getCanonicalFile();
		String prefix = baseDir.getPath();
		// The trailing separator keeps out a sibling that shares the prefix: for base /a/b, the
		// path /a/bc/f starts with "/a/b" but not with "/a/b/".
		if (!prefix.endsWith(File.separator))
			prefix += File.separator;
		if (!file.getPath().startsWith(prefix))
			throw new Exception("Invalid file name " + fileName);
		return file;
	}

	/**
	 * Locks orientation, shows a non-cancelable horizontal dialog and disables both buttons while
	 * a worker runs. hideProgress undoes all three, and each worker sends exactly one message, so
	 * the handler calls it once per run.
	 */
	private void showProgress() {
		OrientationLocker.lockOrientation(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
        progressDialog.setMessage("Loading...");
        progressDialog.setTitle("Download in progress");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        progressDialog.setCancelable(false);
		disableButtons();
	}

	private void hideProgress() {
		progressDialog.dismiss();
		enableButtons();
		OrientationLocker.unlockOrientation(this);
	}

	/**
	 * Request code 1 is the storage permission asked for by the install button. When it is now
	 * granted, the click is replayed so the download starts without a second press; a denial
	 * changes nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				boolean permissionGranted = ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED;

				if (permissionGranted) {
					installButton.performClick();
				}

				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns the external storage root path, or null when the storage state is not mounted or
	 * reading it throws.
	 */
	private String getStoragePath() {
		String storage = null;

		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File externalStorageDir = Environment.getExternalStorageDirectory();
				storage = externalStorageDir.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return storage;
	}

	/**
	 * Each worker builds one on the main looper, so handleMessage runs on the UI thread. The what
	 * value 1 means an update was found, 2 a check that found none or failed, 3 an install that
	 * was launched and 4 a download that failed; obj carries the text shown in statusView.
	 */
	public class UpdateHandler extends Handler {
		public UpdateHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message appReceivedMsg) {
			super.handleMessage(appReceivedMsg);
			// The dialog is hidden first, so enableButtons sees the outputFileName the worker has
			// just set.
			hideProgress();
			switch(appReceivedMsg.what) {
			case 1:
	    		statusMessage = (String)appReceivedMsg.obj;
	    		statusView.setText(statusMessage);
				// Together with noticePending, these flags let onCreate show the matching dialog
				// again if the activity is recreated before OK is pressed.
				updateAvailable = true;
				updateFailed = false;
				showNotice();
				break;
			case 2:
	    		statusMessage = (String)appReceivedMsg.obj;
	    		statusView.setText(statusMessage);
				updateAvailable = false;
				updateFailed = false;
				break;
			case 3:
	    		statusMessage = (String)appReceivedMsg.obj;
	    		statusView.setText(statusMessage);
				updateAvailable = false;
				updateFailed = false;
				break;
			case 4:
	    		statusMessage = (String)appReceivedMsg.obj;
	    		statusView.setText(statusMessage);
				updateAvailable = false;
				updateFailed = true;
				showInstallNotice();
				break;
			}
		}
	};

	public class ProgressMessageRunnable implements Runnable {
		private String message=null;

		public ProgressMessageRunnable(String text) {
			message = text;
		}

		public void run() {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * noticePending is set before showing and cleared only by OK, so a dialog lost to recreation
	 * is shown again from onCreate. The dialog displays the full StatusLog text.
	 */
	private void showNotice() {
		noticePending = true;
		new AlertDialog.Builder(this)
		.setTitle("NWL LADS notification")
		.setMessage(StatusLog.getText())
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				noticePending = false;
			}
		})
		.show();
	}

	/**
	 * Shown for what 4; onCreate calls it again when updateFailed is still set.
	 */
	private void showInstallNotice() {
		noticePending = true;
		new AlertDialog.Builder(this)
		.setTitle("NWL LADS notification")
		.setMessage(StatusLog.getText())
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				noticePending = false;
			}
		})
		.show();
	}

	/**
	 * Fetches output.json from url, decides whether an update applies and always ends with exactly
	 * one message: what 1 when a newer enabled version is found, otherwise what 2 with the
	 * accumulated StatusLog text.
	 */
	class CheckUpdateThread extends Thread {
		final String url;

		CheckUpdateThread(String address) {
			url = address;
		}

		public void run() {
			String content; int newVersion=0;

			UpdateHandler handler = new UpdateHandler(Looper.getMainLooper());
			try {
				content = fetchText(url, "output.json", handler);
				// An empty body appends nothing to the log, so the what 2 message carries only its
				// header.
				if (!content.isEmpty()) {
					String errorMessage = "";
					boolean foundError = false, enabled=false;
					// version code of this build
					int myVersionCode = 27020;
					int versionCode = -1;
					String versionName = "";
					// Cleared up front so that a failed or negative check leaves the install
					// button disabled.
					outputFileName = "";

					try {
						// enabled is read first, and the version and file fields are parsed only
						// when it is true. The first parse error stops the later steps and becomes
						// the logged message.
						enabled = parseEnabled(content);
					} catch (Exception e) {
						foundError = true;
						errorMessage = "Unable to parse server's response " + e.getMessage();
						outputFileName = "";
					}

					if (enabled && !foundError) {
						try {
							versionCode = parseVersionCode(content);
						} catch (Exception e) {
							foundError = true;
							errorMessage = "Unable to parse server's response " + e.getMessage();
							outputFileName = "";
						}
					}

					if (enabled && !foundError) {
						try {
							versionName = parseVersionName(content);
							outputFileName = parseOutputFile(content);
						} catch (Exception e) {
							foundError = true;
							errorMessage = "Unable to parse server's response " + e.getMessage();
							outputFileName = "";
						}
					}

					if (!foundError) {
						// The server code must be strictly greater than the build's own. An equal
						// or lower code, or a disabled entry, reports the current version as the
						// latest and clears outputFileName.
						if (enabled && (versionCode > myVersionCode)) {
							StatusLog.append(String.format("Update found! NWL ConnectBot ver. %s is available for download.", versionName));
							newVersion = 1;
						} else {
							StatusLog.append("You are running the latest available version: ");
							outputFileName = "";
						}
					} else 
						StatusLog.append(errorMessage);
				}
			}
			catch (Exception e) {
				StatusLog.append("Error checking for updates: " + e.getMessage());
			}

			// Only what 1 makes the handler open the notice dialog; what 2 only updates the status
			// text.
			if (newVersion == 1)
				handler.sendMessage(handler.obtainMessage(1, 1, 1, StatusLog.getText()));
			else
				handler.sendMessage(handler.obtainMessage(2, 1, 1, "Check for updates failed, detailed information as follows:" + "\n\n" + StatusLog.getText()));
		}
	}

	/**
	 * Downloads outputFileName from url, then launches the package installer on the saved file. It
	 * sends what 3 when the install activity was started and what 4 otherwise.
	 */
	class DownloadUpdateThread extends Thread {
		final String url;

		DownloadUpdateThread(String address) {
			url = address;
		}

		public void run() {
			String downloadedPath; int installStarted=0;

			UpdateHandler handler = new UpdateHandler(Looper.getMainLooper());
			try {
				downloadedPath = downloadToFile(url, outputFileName, handler);
				if (downloadedPath != null) {
					updateAvailable = false;
					updateFailed = false;
					Intent install = new Intent(Intent.ACTION_VIEW);
					Uri apkUri;

					// From Android N on, a content URI from FileProvider with authority
					// packageName + ".provider" is handed over instead of a file URI. The
					// read-grant flag added below lets the installer open it.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						String authority = getApplicationContext().getPackageName() + ".provider";
						apkUri = FileProvider.getUriForFile(
								UpdateFromURLActivity.this, authority, new File(downloadedPath));
					} else
						apkUri = Uri.fromFile(new File(downloadedPath));
					install.setDataAndType(apkUri, "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(install);
					installStarted = 1;
					StatusLog.append("Update is being installed");
				} else {
					StatusLog.append(String.format("Unable to download %s.", outputFileName));
				}
			}
			catch (Exception e) {
				StatusLog.append("Error downloading updates: " + e.getMessage());
			}

			if (installStarted == 1)
				handler.sendMessage(handler.obtainMessage(3, 1, 1, StatusLog.getText()));
			else
				handler.sendMessage(handler.obtainMessage(4, 1, 1, "Download of updates failed, detailed information as follows:" + "\n\n" + StatusLog.getText()));
		}
	}

	/**
	 * Fills urlField from the "settings" preferences, or from a built-in default URL when none was
	 * saved.
	 */
	protected void loadSavedUrl() {
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		if (prefs == null) return;

		String savedUrl = prefs.getString("update_url", "https://www.vendor.example/connectbot");
		urlField.setText(savedUrl);
	}

	/**
	 * Persists the field text synchronously with commit, then tells BackupManager that the
	 * settings changed. Both buttons call this before acting, so the saved URL is the one used.
	 */
	protected void saveUrl() {
		String url = urlField.getText().toString();
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("update_url", url);
		editor.commit();
		new BackupManager(this).dataChanged();
	}

	private void disableButtons() {
		checkButton.setEnabled(false);
		installButton.setEnabled(false);
	}

	/**
	 * The install button is usable only when a check has left a file name to download.
	 */
	private void enableButtons() {
		checkButton.setEnabled(true);
		installButton.setEnabled(!outputFileName.isEmpty());
	}

	private void startUpdateCheck(String updateUrl) {
		showProgress(); 
		new CheckUpdateThread(updateUrl).start();
	}

	private void startDownload(String updateUrl) {
		showProgress(); 
		new DownloadUpdateThread(updateUrl).start();
	}

	/**
	 * Each parse method parses the whole body again and reads one field from apkInfo in the first
	 * element of the top-level array. A missing array, element, object or field throws, and
	 * CheckUpdateThread logs that as a parse error.
	 */
	public int parseVersionCode(String jsonBody) {
		JsonElement jse = new JsonParser().parse(jsonBody);
		JsonArray array = jse.getAsJsonArray();
		JsonObject o = array.get(0).getAsJsonObject();
		return o.getAsJsonObject("apkInfo").get("versionCode").getAsInt();
	}

	public String parseVersionName(String jsonBody) {
		JsonElement jse = new JsonParser().parse(jsonBody);
		JsonArray array = jse.getAsJsonArray();
		JsonObject o = array.get(0).getAsJsonObject();
		return o.getAsJsonObject("apkInfo").get("versionName").getAsString();
	}

	public String parseOutputFile(String jsonBody) {
		JsonElement jse = new JsonParser().parse(jsonBody);
		JsonArray array = jse.getAsJsonArray();
		JsonObject o = array.get(0).getAsJsonObject();
		return o.getAsJsonObject("apkInfo").get("outputFile").getAsString();
	}

	public boolean parseEnabled(String jsonBody) {
		JsonElement jse = new JsonParser().parse(jsonBody);
		JsonArray array = jse.getAsJsonArray();
		JsonObject o = array.get(0).getAsJsonObject();
		return o.getAsJsonObject("apkInfo").get("enabled").getAsBoolean();
	}

	/**
	 * Builds the form in code. The numeric view ids let RelativeLayout rules place views below or
	 * beside each other: 1 is the title, 2 the label, 3 the field and 13 the button panel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		contentLayout = new RelativeLayout(this);
		ScrollView sView = new ScrollView(this);
		sView.setFillViewport(true);
		RelativeLayout.LayoutParams sViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		sView.addView(contentLayout);
		sView.setLayoutParams(sViewParams);
		super.setContentView(sView);
		ViewStyler.applyBorderedLayout(sView);

		TextView titleView = new TextView(this);
		titleView.setText(HtmlText.fromHtml("<u><b>Northwind Labs Software Update</b></u><br><br>"));
		titleView.setId(1);
		RelativeLayout.LayoutParams titleViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewLayout.leftMargin = 20;
		titleViewLayout.topMargin = 10;

		TextView urlLabel = new TextView(this);
		urlLabel.setText("URL:");
		urlLabel.setId(2);
		RelativeLayout.LayoutParams urlLabelViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		urlLabelViewLayout.leftMargin = 20;
		urlLabelViewLayout.addRule(RelativeLayout.BELOW, 1);

		urlField = new EditText(this);
		urlField.setHint("http://a_host_name_here/connectbot/update");
		urlField.setId(3);
		urlField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		urlField.setSingleLine();
		urlField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		RelativeLayout.LayoutParams urlFieldLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		urlFieldLayout.leftMargin = 20;
		urlFieldLayout.addRule(RelativeLayout.BELOW, 1);
		urlFieldLayout.addRule(RelativeLayout.RIGHT_OF, 2);
		urlFieldLayout.addRule(RelativeLayout.ALIGN_BASELINE, 2);

		checkButton = new Button(this);
		checkButton.setText("Check for Updates");
		checkButton.setId(10);
		ViewStyler.styleButton(checkButton);
		LinearLayout.LayoutParams btnLayout1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		btnLayout1.leftMargin = 10;
		
		installButton = new Button(this);
		installButton.setText("Install Update");
		installButton.setId(12);
		ViewStyler.styleButton(installButton);
		LinearLayout.LayoutParams btnLayout2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		btnLayout2.leftMargin = 10;
		btnLayout2.rightMargin = 20;
		// Reads the static outputFileName, so an update found before recreation keeps the button
		// enabled.
		installButton.setEnabled(!outputFileName.isEmpty());

		FlowLayout buttonPanel = new FlowLayout(this);
		ViewGroup.LayoutParams btnPanelLayout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonPanel.setLayoutParams(btnPanelLayout);
		buttonPanel.addView(checkButton, btnLayout1);
		buttonPanel.addView(installButton, btnLayout2);
		buttonPanel.setId(13);
		RelativeLayout.LayoutParams buttonPanelViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonPanelViewLayout.topMargin = 15;
		buttonPanelViewLayout.leftMargin = 20;
		buttonPanelViewLayout.addRule(RelativeLayout.BELOW, 3);
		buttonPanelViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

		statusView = new TextView(this);
		statusView.setId(11);
		RelativeLayout.LayoutParams statusViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		statusViewLayout.topMargin = 10;
		statusViewLayout.leftMargin = 20;
		statusViewLayout.addRule(RelativeLayout.BELOW, 13);
		statusViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		statusView.setMovementMethod(new ScrollingMovementMethod());

		contentLayout.addView(titleView, titleViewLayout);
		contentLayout.addView(urlLabel, urlLabelViewLayout);
		contentLayout.addView(urlField, urlFieldLayout);
		contentLayout.addView(buttonPanel, buttonPanelViewLayout);
		contentLayout.addView(statusView, statusViewLayout);
		loadSavedUrl();

		// Because firstRun is static, only the first creation in the process starts blank. Later
		// creations, such as after a rotation, restore the status text and any notice still
		// waiting for OK.
		if (firstRun) {
			firstRun = false;
		} else {
    		statusView.setText(statusMessage);
			if (noticePending) {
				if (updateAvailable)
					showNotice();
				if (updateFailed)
					showInstallNotice();
			}
		}

		checkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The log and status are reset before each check, so the handler's message holds
				// only this run's entries.
				saveUrl();
				StatusLog.clear();
				statusMessage = ""; 
	    		statusView.setText(statusMessage);
	    		String updateUrl = urlField.getText().toString();
				if (updateUrl.isEmpty()) {
		    		statusMessage = "Please enter the URL hosting updates first.";
		    		statusView.setText(statusMessage);
				} else {
					updateUrl = updateUrl.trim();					
					startUpdateCheck(updateUrl);
				}
			}
		});

		installButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveUrl();
				boolean permissionGranted = ContextCompat.checkSelfPermission(
						UpdateFromURLActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED;

				// Without storage permission, the request is made with code 1 and nothing else
				// happens here; onRequestPermissionsResult replays this click once the permission
				// is granted.
				if (!permissionGranted) {
					ActivityCompat.requestPermissions(UpdateFromURLActivity.this,
							new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				} else {
					StatusLog.clear();
					statusMessage = "";
					statusView.setText(statusMessage);
					String updateUrl = urlField.getText().toString();
					if (updateUrl.isEmpty()) {
						statusMessage = "Please input the IP address or host name first.";
						statusView.setText(statusMessage);
					} else {
						updateUrl = updateUrl.trim();
						startDownload(updateUrl);
					}
				}
			}
		});
	}
}
