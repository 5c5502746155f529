// Stand-in for the Cordova host's PluginResult (the Cordova framework is not served here).
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {
	public enum Status { NO_RESULT, OK, ERROR }

	private final Status status;
	private final Object message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		// Message stays null here; Cordova uses the status's own text.
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	/** True keeps the JS callback open for later results. */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public Status getStatus() {
		return status;
	}

	/** A String, a JSONObject, or null. */
	public Object getMessage() {
		return message;
	}
}
