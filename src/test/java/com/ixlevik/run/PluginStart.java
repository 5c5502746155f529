/*
 * Hosts one CordovaPlugin on a device of a chosen maker and feeds it actions, both from the
 * command line through main and for the plug-in tests through host, all and scan. host sets the
 * maker and installs what that maker needs, then constructs and initializes the plug-in. start
 * parses -Dcalls, executes each action with its own CallbackContext, and after each step prints
 * whatever results arrived since the last print. all condenses a callback's results into the one
 * string the tests compare, and scan hands a barcode to the maker's reader class.
 */
package com.ixlevik.run;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.fendelin.autoid.sdk.scan.ScanManagerService;
import com.honeywell.aidc.BarcodeReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Cordova host's part for one plug-in, under Robolectric: -Dplugin=<class> -Dcalls="action
 * [json array args]; ..." runs initialize, then each execute, and prints what each callback
 * received. -Ddevice=<maker> makes the device one of that maker (honeywell, fendelin, eltalia)
 * with its scanner service installed; the call "scan <data>" puts a barcode in front of its
 * reader. Not a test: the suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(PluginStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String device = System.getProperty("device", "");
		CordovaPlugin plugin = host(System.getProperty("plugin"), device);
		List<String> labels = new ArrayList<>();
		List<CallbackContext> callbacks = new ArrayList<>();
		List<Integer> printed = new ArrayList<>();
		// A ';' ends a call, so arguments cannot contain one. Each call is an action, whitespace,
		// then its arguments; for example "initialize; listen; scan 123" executes two actions and
		// then scans 123.
		for (String call : System.getProperty("calls", "").split(";")) {
			call = call.trim();
			if (call.isEmpty()) {
				continue;
			}
			String[] parts = call.split("\\s+", 2);
			String rest = parts.length > 1 ? parts[1] : "";
			// scan is a keyword of this runner, not a plug-in action, and it only has an effect
			// when the device property names a maker that scan knows.
			if (parts[0].equals("scan")) {
				System.out.println("scan " + rest + " -> " + scan(device, rest));
			} else {
				CallbackContext callback = new CallbackContext();
				// The arguments must parse as a JSON array; a parse error throws and fails the
				// run.
				boolean handled = plugin.execute(parts[0], new JSONArray(rest.isEmpty() ? "[]" : rest), callback);
				System.out.println(parts[0] + " -> " + (handled ? "handled" : "not handled"));
				labels.add(parts[0]);
				callbacks.add(callback);
				// The three lists stay parallel: entry i of each holds the label, the callback and
				// how many of its results have been printed for the i-th action.
				printed.add(0);
			}
			// Every callback so far is checked after each step, because a scan can add a result to
			// a listen callback opened several calls earlier.
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < callbacks.size(); i++) {
				List<PluginResult> results = callbacks.get(i).getResults();
				for (int j = printed.get(i); j < results.size(); j++) {
					PluginResult r = results.get(j);
					System.out.println("  " + labels.get(i) + " callback: " + r.getStatus()
							+ (r.getMessage() != null ? " " + r.getMessage() : "") + (r.getKeepCallback() ? " (kept)" : ""));
				}
				printed.set(i, results.size());
			}
		}
		plugin.onDestroy();
	}

	/** Builds the plug-in as a Cordova host does, on a device of the given maker (or none). */
	public static CordovaPlugin host(String pluginClass, String device) throws Exception {
		// An empty maker leaves Build.MANUFACTURER unchanged and installs nothing, so a test can
		// set the manufacturer on its own without any service.
		if (!device.isEmpty()) {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", device);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// equalsIgnoreCase does not depend on the default locale, so any casing of the maker
		// matches.
		if (device.equalsIgnoreCase("honeywell")) {
			ComponentName service = new ComponentName("com.honeywell.decode", "com.honeywell.decode.DecodeService");
			// The service is registered with an intent filter whose action is its own class name,
			// so resolving that action finds it.
			shadowOf(activity.getPackageManager()).addOrUpdateService(new android.content.pm.ServiceInfo() {{
				packageName = service.getPackageName();
				name = service.getClassName();
			}});
			shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.honeywell.decode.DecodeService"));
		} else if (device.equalsIgnoreCase("eltalia")) {
			// For this maker, only a package with this name is installed; no service component is
			// registered.
			PackageInfo info = new PackageInfo();
			info.packageName = "com.eltalia.clbarcodeservice";
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		// The plug-in class needs a no-argument constructor.
		CordovaPlugin plugin = Class.forName(pluginClass).asSubclass(CordovaPlugin.class).getDeclaredConstructor().newInstance();
		// Both lambdas supply the same activity.
		plugin.initialize(() -> activity, () -> activity);
		return plugin;
	}

	/** What the callback received: a scan's data, else the status and message, of each result. */
	public static String all(CallbackContext callback) throws Exception {
		String text = "";
		for (PluginResult r : callback.getResults()) {
			// For example, a kept NO_RESULT without a message followed by OK gives "NO_RESULT
			// kept;OK;". A JSONObject message is shown only by its "data" string, and getString
			// throws when that key is missing.
			text += (r.getMessage() instanceof JSONObject ? ((JSONObject) r.getMessage()).getString("data")
					: r.getStatus() + (r.getMessage() != null ? " " + r.getMessage() : "")) + (r.getKeepCallback() ? " kept;" : ";");
		}
		return text;
	}

	/**
	 * Puts a barcode in front of the reader of the given maker; true when the stand-in took it. The
	 * EltaLia plug-in takes no decoded data, so its reader takes none.
	 */
	public static boolean scan(String device, String data) {
		// Unlike host, this matches the maker after toLowerCase, which follows the default locale.
		switch (device.toLowerCase()) {
			case "honeywell":
				// The third argument comes back as aim_id in the listen result.
				return BarcodeReader.scan(data, "j", "]C0");
			case "fendelin":
				// The first argument comes back as code_type in the result.
				return ScanManagerService.scan("CODE128", data);
			default:
				// Any other maker, eltalia included, receives no barcode and gives false.
				return false;
		}
	}
}
