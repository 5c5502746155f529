/*
 * Hosts the EltaLia scanner plugin in a stubbed Cordova environment and checks initialize, the
 * trigger and claim actions, hide and show handling, and sharing of the one static reader between
 * plugin instances. Each call runs an action and idles the main looper, so results posted after
 * the decode service connects are delivered. It then renders the results as status, message and
 * keep flag. The device string given to host decides whether initialize finds a supported device,
 * and active reads the static reader through reflection.
 */
package com.ixlevik.plugins.gswcipherlabscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltalia.barcode.ReaderManager;
import com.ixlevik.run.PluginStart;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GSWEltaLiaScannerTest {
	private final List<CordovaPlugin> plugins = new ArrayList<>();

	@After
	public void destroy() {
		for (CordovaPlugin plugin : plugins) {
			plugin.onDestroy();
		}
	}

	private CordovaPlugin host(String device) throws Exception {
		plugins.add(PluginStart.host(GSWEltaLiaScanner.class.getName(), device));
		return plugins.get(plugins.size() - 1);
	}

	/** What the callback of the action received: status and message of each result. */
	private static String call(CordovaPlugin plugin, String action) throws Exception {
		CallbackContext callback = new CallbackContext();
		assertTrue(plugin.execute(action, new JSONArray(), callback));
		ShadowLooper.idleMainLooper();
		StringBuilder text = new StringBuilder();
		for (PluginResult r : callback.getResults()) {
			// For example, a kept NO_RESULT with no message followed by OK gives "NO_RESULT
			// kept;OK;".
			text.append(r.getStatus()).append(r.getMessage() != null ? " " + r.getMessage() : "").append(r.getKeepCallback() ? " kept;" : ";");
		}
		return text.toString();
	}

	private static boolean active() {
		// The reader is a static field, so this sees the state shared by all plugin instances.
		return ReflectionHelpers.<ReaderManager>getStaticField(GSWEltaLiaScanner.class, "mReaderManager").GetActive();
	}

	@Test
	public void initializeWaitsForTheServiceAndTheActionsSwitchTheReader() throws Exception {
		CordovaPlugin plugin = host("eltalia");
		// initialize first keeps the callback open, then answers OK once the decode service is
		// available.
		assertEquals("NO_RESULT kept;OK;", call(plugin, "initialize"));
		assertEquals("OK;", call(plugin, "softwareTriggerStart"));
		assertEquals("OK;", call(plugin, "disableTrigger"));
		assertFalse(active());
		call(plugin, "enableTrigger");
		assertTrue(active());
		assertEquals("OK;", call(plugin, "release"));
		assertFalse(active());
		assertEquals("OK;", call(plugin, "claim"));
		assertTrue(active());
	}

	@Test
	public void initializeNeedsAnEltaLiaWithItsServiceAndActionsNeedInitialize() throws Exception {
		CordovaPlugin plugin = host("honeywell");
		// Actions before a successful initialize are refused.
		assertEquals("ERROR Not initialized;", call(plugin, "claim"));
		assertEquals("ERROR EltaLia scanner decode service is unavailable on this device;", call(plugin, "initialize"));
		plugin = host("EltaLia Ltd");
		// A manufacturer string that only contains the name is refused as well.
		assertEquals("ERROR EltaLia scanner decode service is unavailable on this device;", call(plugin, "initialize"));
		// In the Turkish locale, lower-casing "I" yields a dotless i. This passes only if the
		// manufacturer is compared without relying on the default locale.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertEquals("NO_RESULT kept;OK;", call(host("ELTALIA"), "initialize"));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void showRestoresTheTriggerSettingAndOnlyTheLastDestroyReleasesTheSharedReader() throws Exception {
		CordovaPlugin first = host("eltalia");
		call(first, "initialize");
		first.onHide();
		assertFalse(active());
		first.onShow();
		assertTrue(active());
		call(first, "disableTrigger");
		// onShow puts back the trigger state last chosen by the actions, so after disableTrigger
		// the reader stays off.
		first.onShow();
		assertFalse(active());

		CordovaPlugin second = host("eltalia");
		assertEquals("OK;", call(second, "initialize"));
		assertTrue(active());
		host("eltalia").onDestroy(); // never initialized: takes nothing off the count
		// With the second plugin still initialized, the first destroy leaves the reader in place.
		// Only the last destroy clears the static field.
		first.onDestroy();
		assertEquals("OK;", call(second, "release"));
		second.onDestroy();
		assertNull(ReflectionHelpers.getStaticField(GSWEltaLiaScanner.class, "mReaderManager"));
		assertEquals("ERROR Not initialized;", call(second, "claim"));
		assertEquals("NO_RESULT kept;OK;", call(second, "initialize"));
	}
}
