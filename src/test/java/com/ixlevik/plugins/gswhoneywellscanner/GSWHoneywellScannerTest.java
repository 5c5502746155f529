/*
 * Checks GSWHoneywellScanner through its Cordova execute entry point on a device that
 * PluginStart.host prepares, feeding barcodes in with PluginStart.scan and turning each callback's
 * results into one string with PluginStart.all. Every test first assigns a fresh plug-in to the
 * field plugin, which the @After method destroys, so a test must assign it before anything else
 * can fail. The tests pin down where a barcode goes: to the kept listen callback, or instead to a
 * running softwareTriggerStart, and to neither while the trigger is disabled, the activity is
 * hidden or the scanner is released.
 */
package com.ixlevik.plugins.gswhoneywellscanner;

import static com.ixlevik.run.PluginStart.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ixlevik.run.PluginStart;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GSWHoneywellScannerTest {
	private CordovaPlugin plugin;

	@After
	public void destroy() {
		// The third test has already destroyed its plug-in, and this second onDestroy still runs
		// after it.
		plugin.onDestroy();
	}

	private CallbackContext call(String action) throws Exception {
		CallbackContext callback = new CallbackContext();
		assertTrue(plugin.execute(action, new JSONArray(), callback));
		// Results the plug-in posts to the main thread arrive only once the paused main looper
		// runs, so every action is followed by idling it before its callback is read.
		ShadowLooper.idleMainLooper();
		return callback;
	}

	private CallbackContext initialize() throws Exception {
		plugin = PluginStart.host(GSWHoneywellScanner.class.getName(), "honeywell");
		// A successful initialize sends a kept NO_RESULT and then OK. The listen callback likewise
		// opens with a kept NO_RESULT, which is why the first barcode is result 1.
		assertEquals("NO_RESULT kept;OK;", all(call("initialize")));
		return call("listen");
	}

	@Test
	public void aBarcodeReachesListenOrTheRunningSoftwareTrigger() throws Exception {
		CallbackContext listen = initialize();
		PluginStart.scan("honeywell", "12345");
		assertEquals("]C0", ((JSONObject) listen.getResults().get(1).getMessage()).getString("aim_id"));
		// While a software trigger runs, its callback takes the barcode instead of listen.
		// softwareTriggerStop closes that callback with a NO_RESULT that is not kept, and later
		// barcodes go back to listen.
		CallbackContext trigger = call("softwareTriggerStart");
		PluginStart.scan("honeywell", "777");
		call("softwareTriggerStop");
		PluginStart.scan("honeywell", "888");
		assertEquals("NO_RESULT kept;12345 kept;888 kept;", all(listen));
		assertEquals("NO_RESULT kept;777 kept;NO_RESULT;", all(trigger));
	}

	@Test
	public void initializeNeedsAHoneywellWithItsServiceAndActionsNeedInitialize() throws Exception {
		plugin = PluginStart.host(GSWHoneywellScanner.class.getName(), "samsung");
		// Every action other than initialize is refused until initialize has succeeded.
		assertEquals("ERROR Not initialized;", all(call("listen")));
		assertEquals("ERROR Honeywell scanner decode service is unavailable on this device;", all(call("initialize")));
		// host leaves MANUFACTURER alone for an empty maker and registers no decode service. This
		// device therefore passes the maker check but fails the service lookup, which runs only
		// after the maker check.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Honeywell");
		plugin = PluginStart.host(GSWHoneywellScanner.class.getName(), "");
		assertEquals("ERROR Honeywell scanner decode service was not found on this device;", all(call("initialize")));
	}

	@Test
	public void triggerSettingsReleaseHideAndShowGateTheScans() throws Exception {
		CallbackContext listen = initialize();
		// A disabled trigger keeps scan 1 away from listen, yet a software trigger started
		// meanwhile still receives scan 2.
		call("disableTrigger");
		PluginStart.scan("honeywell", "1");
		CallbackContext trigger = call("softwareTriggerStart");
		PluginStart.scan("honeywell", "2");
		call("softwareTriggerStop");
		call("enableTrigger");
		// While the activity is hidden, scan 3 reaches nobody; after onShow, scan 4 reaches listen
		// again.
		plugin.onHide();
		PluginStart.scan("honeywell", "3");
		plugin.onShow();
		PluginStart.scan("honeywell", "4");
		assertEquals("NO_RESULT kept;2 kept;NO_RESULT;", all(trigger));

		trigger = call("softwareTriggerStart");
		assertEquals("OK;", all(call("release")));
		call("claim");
		// By the time claim returns, both trigger and listen have had a closing NO_RESULT that is
		// not kept, so scan 5 reaches neither; a fresh listen would be needed.
		PluginStart.scan("honeywell", "5");
		assertEquals("NO_RESULT kept;4 kept;NO_RESULT;", all(listen));
		assertEquals("NO_RESULT kept;NO_RESULT;", all(trigger));
		plugin.onDestroy();
		// onDestroy undoes initialize.
		assertEquals("ERROR Not initialized;", all(call("listen")));
	}

	@Test
	public void aTriggerDroppedByAFailedShowLeavesTheScansToListen() throws Exception {
		CallbackContext listen = initialize();
		CallbackContext trigger = call("softwareTriggerStart");
		// Hiding leaves the trigger running. A second instance then takes the scanner, so this
		// instance's onShow fails, which ends the trigger with an ERROR naming
		// ScannerUnavailableException while listen stays kept. Once the other instance is gone,
		// claim takes the scanner back and scan 9 reaches listen.
		plugin.onHide();
		CordovaPlugin other = PluginStart.host(GSWHoneywellScanner.class.getName(), "honeywell");
		// The other instance's result is not checked; idling lets its initialize complete before
		// onShow.
		other.execute("initialize", new JSONArray(), new CallbackContext());
		ShadowLooper.idleMainLooper();
		plugin.onShow(); // the other instance holds the scanner
		other.onDestroy();
		call("claim");
		PluginStart.scan("honeywell", "9");
		assertEquals("NO_RESULT kept;ERROR ScannerUnavailableException;", all(trigger));
		assertEquals("NO_RESULT kept;9 kept;", all(listen));
	}
}
