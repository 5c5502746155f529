// Stand-in for the Cordova host's CordovaPreferences (the Cordova framework is not served here):
// the <preference> name/value pairs of the app's configuration, set by the host.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {
	private final Map<String, String> values = new HashMap<>();

	public void set(String name, String value) {
		// Case-sensitive here; Cordova lowercases names.
		values.put(name, value);
	}

	public String getString(String name, String defaultValue) {
		String value = values.get(name);
		return value != null ? value : defaultValue;
	}
}
