// Stand-in for the Cordova host's LOG (the Cordova framework is not served here).
package org.apache.cordova;

import android.util.Log;

public class LOG {
	public static void d(String tag, String message) {
		// Always logs; Cordova's LOG.d first checks its log level.
		Log.d(tag, message);
	}
}
