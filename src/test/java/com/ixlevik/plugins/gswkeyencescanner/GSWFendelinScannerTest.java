/*
 * Checks GSWFendelinScanner in the same way as GSWHoneywellScannerTest, with two differences: call
 * does not idle the main looper, while the local scan does, and a successful initialize answers a
 * plain OK. Barcodes go in through ScanManagerService via PluginStart.scan, whose boolean tells
 * whether the reader decoded the data at all. A locked trigger therefore shows as false, not only
 * as a missing result.
 */
package com.ixlevik.plugins.gswkeyencescanner;

import static com.ixlevik.run.PluginStart.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendelin.autoid.sdk.scan.ScanManagerService;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;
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

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GSWFendelinScannerTest {
	private CordovaPlugin plugin;

	@After
	public void destroy() {
		plugin.onDestroy();
	}

	private CallbackContext call(String action) throws Exception {
		CallbackContext callback = new CallbackContext();
		assertTrue(plugin.execute(action, new JSONArray(), callback));
		// The results of actions checked right after call are asserted without idling, so those
		// actions answer on the calling thread.
		return callback;
	}

	/** Scans and lets the result reach the main thread; true when the reader decoded it. */
	private static boolean scan(String data) {
		boolean read = PluginStart.scan("fendelin", data);
		ShadowLooper.idleMainLooper();
		return read;
	}

	private CallbackContext initialize() throws Exception {
		plugin = PluginStart.host(GSWFendelinScanner.class.getName(), "fendelin");
		assertEquals("OK;", all(call("initialize")));
		return call("listen");
	}

	@Test
	public void aBarcodeReachesListenOrTheRunningSoftwareTrigger() throws Exception {
		CallbackContext listen = initialize();
		DataOutput output = new DataOutput();
		// The settings copied out of the service show that initialize left keystroke output
		// disabled.
		ScanManagerService.getInstance().getDataOutput(output);
		assertFalse(output.keyStrokeOutput.enabled);
		scan("12345");
		// The symbology given to scan comes back as code_type in the listen result.
		assertEquals("CODE128", ((JSONObject) listen.getResults().get(1).getMessage()).getString("code_type"));
		CallbackContext trigger = call("softwareTriggerStart");
		scan("777");
		call("softwareTriggerStop");
		scan("888");
		assertEquals("NO_RESULT kept;12345 kept;888 kept;", all(listen));
		assertEquals("NO_RESULT kept;777 kept;NO_RESULT;", all(trigger));
	}

	@Test
	public void initializeNeedsAFendelinAndActionsNeedInitialize() throws Exception {
		plugin = PluginStart.host(GSWFendelinScanner.class.getName(), "zebra");
		assertEquals("ERROR Not initialized;", all(call("softwareTriggerStart")));
		assertEquals("ERROR Fendelin scanner decode service is unavailable on this device;", all(call("initialize")));
		// Under a Turkish default locale, lower-casing "FENDELIN" yields a dotless i, so a
		// successful initialize here shows that the maker check does not depend on the default
		// locale. The finally block resets the locale to US so later tests do not run in Turkish.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			plugin = PluginStart.host(GSWFendelinScanner.class.getName(), "FENDELIN");
			assertEquals("OK;", all(call("initialize")));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void triggerSettingsReleaseHideAndShowGateTheScans() throws Exception {
		CallbackContext listen = initialize();
		call("disableTrigger");
		// With the trigger disabled the reader decodes nothing, and a software read is refused
		// with status -2, which SdkStatus lists as NOT_PERMIT.
		assertFalse(scan("1"));
		assertEquals("ERROR Unable to start read, error -2;", all(call("softwareTriggerStart")));
		// Hiding and showing keep the trigger disabled, so scan 2 is still not decoded.
		plugin.onHide();
		plugin.onShow();
		assertFalse(scan("2"));
		call("enableTrigger");
		plugin.onHide();
		scan("3");
		plugin.onShow();
		scan("4");

		CallbackContext trigger = call("softwareTriggerStart");
		// After release the reader decodes nothing. After claim, scan 6 reaches neither callback,
		// since both were closed with a NO_RESULT that is not kept.
		assertEquals("OK;", all(call("release")));
		assertFalse(scan("5"));
		call("claim");
		scan("6");
		assertEquals("NO_RESULT kept;4 kept;NO_RESULT;", all(listen));
		assertEquals("NO_RESULT kept;NO_RESULT;", all(trigger));
		plugin.onDestroy();
		assertEquals("ERROR Not initialized;", all(call("listen")));
	}
}
