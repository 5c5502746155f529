/*
 * Switches the calling thread's StrictMode policy to the permissive LAX policy.
 */
package com.ixlevik.connectbot;

import android.annotation.TargetApi;
import android.os.StrictMode;

@TargetApi(9)
public class StrictModeHelper {

    public static void relaxThreadPolicy() {
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
	}

}
