// Stand-in for the Cordova host's CallbackContext (the Cordova framework is not served here).
// It records every result it is sent, in order, for the host to read.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallbackContext {
	private final List<PluginResult> results = new ArrayList<>();

	/**
	 * Every result is kept, unlike Cordova, which ignores results after one without keepCallback.
	 */
	public void sendPluginResult(PluginResult pluginResult) {
		results.add(pluginResult);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

	public List<PluginResult> getResults() {
		return results;
	}
}
