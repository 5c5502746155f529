// Stand-in for the Cordova host's CordovaInterface (the Cordova framework is not served here).
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
