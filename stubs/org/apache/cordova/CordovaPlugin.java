// Stand-in for the Cordova host's CordovaPlugin (the Cordova framework is not served here).
// A host (a runner or a test) sets preferences, calls initialize, execute and the lifecycle calls.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;
	public CordovaPreferences preferences = new CordovaPreferences();

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** False: the action is unknown to this plug-in. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	public void onDestroy() {
	}

	/** The app went to the background. */
	public void onHide() {
	}

	/** The app came back to the foreground. */
	public void onShow() {
	}
}
