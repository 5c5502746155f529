/*
 * Collects device, build, display, configuration, license and network details into an
 * insertion-ordered map of string keys to string values. The constructor runs populate once, then
 * adds status_code "0" on success or "1" if any step threw, so with "1" the map may hold only the
 * entries put before the failure. Minimal mode skips the configuration date and name and all four
 * license entries. Callers read the result through getValues.
 */
package com.ixlevik.connectbot.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixlevik.licensing.core.LicenseInfo;
import com.ixlevik.licensing.core.LicenseManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class ClientStrings {
	private Context context;
	/**
	 * When true, populate omits gswcb_config_download_date, gswcb_config_name and every license_*
	 * key.
	 */
	private boolean minimal = false;
	private LinkedHashMap<String, String> values;

	public ClientStrings(Context context, boolean minimal) {
		this.context = context;
		this.minimal = minimal;
		values = new LinkedHashMap<String, String>();
		try {
			populate();
			// Put after populate, so status_code is always the last key in iteration order.
			values.put("status_code", "0");
		} catch (Exception ex) {
			Log.d("CB.ClientStrings", "Unable to get client strings.");
			values.put("status_code", "1");
		}
	}

	/**
	 * Only exact densityDpi matches are recognised; intermediate densities such as DENSITY_420
	 * fall through to "unknown".
	 */
	public static String densityBucket(DisplayMetrics displayMetrics) {
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_XXXHIGH:
			return "xxxhdpi";
		case DisplayMetrics.DENSITY_XXHIGH:
			return "xxhdpi";
		case DisplayMetrics.DENSITY_XHIGH:
			return "xhdpi";
		case DisplayMetrics.DENSITY_HIGH:
			return "hdpi";
		case DisplayMetrics.DENSITY_TV:
			return "tvdpi";
		case DisplayMetrics.DENSITY_MEDIUM:
			return "mdpi";
		case DisplayMetrics.DENSITY_LOW:
			return "ldpi";
		default:
			return "unknown";
		}
	}

	private void populate() {
		SharedPreferences sp = context.getSharedPreferences("cached_settings", Context.MODE_PRIVATE);

		values.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		values.put("build_brand", Build.BRAND);
		values.put("build_device", Build.DEVICE);
		values.put("build_display", Build.DISPLAY);
		values.put("build_hardware", Build.HARDWARE);
		values.put("build_host", Build.HOST);
		values.put("build_id", Build.ID);
		values.put("build_manufacturer", Build.MANUFACTURER);
		values.put("build_model", Build.MODEL);
		values.put("build_product", Build.PRODUCT);
		// Build.SERIAL is only read below API 26; later versions store "UNKNOWN".
		values.put("build_serial",
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Build.SERIAL : "UNKNOWN"));

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		values.put("display_density", densityBucket(metrics));
		// Height comes first, e.g. a 1080-wide portrait screen gives "1920x1080".
		values.put("display_dimensions", Integer.toString(metrics.heightPixels) + "x" + Integer.toString(metrics.widthPixels));
		values.put("gswcb_build_type", "release");

		// Zero means no recorded download, whether sp is null or the key is absent.
		Long lastDownload = 0L;
		if (sp != null)
			lastDownload = sp.getLong("successful_config_download_date", 0L);
		if (lastDownload == 0L) {
			if(!minimal)
				values.put("gswcb_config_download_date", "0000-00-00");
		}
		else {
			// The stored value is epoch milliseconds, formatted in the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date(lastDownload);
			if(!minimal)
				values.put("gswcb_config_download_date", sdf.format(d));
		}
		if(!minimal)
			values.put("gswcb_config_name", (sp != null ? sp.getString("successful_downloadtag", "none") : "none"));
		values.put("gswcb_version", "2.7.020");

		LicenseManager licMan = new LicenseManager();
		LicenseInfo lInfo = licMan.loadLicenseState(context);
		// Without license state, no license keys are added, even in full mode.
		if (lInfo != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (!minimal)
				values.put("license_expiration_date", (lInfo.expiryDate == null ? "0000-00-00" : sdf.format(lInfo.expiryDate)));
			if (!minimal) {
				String processType;
				// A trial license reports "Trial" even when it also came from the server.
				if (lInfo.trial)
					processType = "Trial";
				else if (lInfo.fromServer)
					processType = "LADS";
				else
					processType = "Manual";
				values.put("license_process", processType);
			}
			if (!minimal)
				values.put("license_subscription_until", (lInfo.cutoffDate == null ? "0000-00-00" : sdf.format(lInfo.cutoffDate)));
			if (!minimal) {
				String licType;
				// Trial is checked first; otherwise a missing expiry date marks the license
				// permanent.
				if (lInfo.trial)
					licType = "Trial";
				else if (lInfo.expiryDate == null)
					licType = "Permanent";
				else
					licType = "Temporary";
				values.put("license_type", licType);
			}
		}
		if (sp != null) {
			// Falls back to the same placeholder MAC used when no preferences exist.
			values.put("network_mac", sp.getString("MAC", "02-00-00-00-00-00"));
			values.put("network_clnt_side_ip", sp.getString("localIP", "UNKNOWN"));
		}
		else {
			values.put("network_mac", "02-00-00-00-00-00");
			values.put("network_clnt_side_ip", "UNKNOWN");
		}

		values.put("version_codename", Build.VERSION.CODENAME);
		values.put("version_release", Build.VERSION.RELEASE);
		values.put("version_sdk", Integer.toString(Build.VERSION.SDK_INT));
		// SECURITY_PATCH exists only from API 23, so older versions store "UNKNOWN".
		values.put("version_security_patch", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				Build.VERSION.SECURITY_PATCH : "UNKNOWN"));
	}

	public LinkedHashMap<String, String> getValues() {
		return values;
	}
}
