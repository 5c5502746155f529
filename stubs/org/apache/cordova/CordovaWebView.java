// Stand-in for the Cordova host's CordovaWebView (the Cordova framework is not served here).
package org.apache.cordova;

import android.content.Context;

public interface CordovaWebView {
	Context getContext();
}
