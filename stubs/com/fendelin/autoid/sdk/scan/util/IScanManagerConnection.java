// Stand-in for the Fendelin scanner SDK's IScanManagerConnection (the device SDK is not served here):
// a connection to the scan service that reports each change of its state to one listener.
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.scan.IScanManagerService;

public interface IScanManagerConnection {
	interface OnStateChangeListener {
		void onStateChange();
	}

	void setListener(OnStateChangeListener listener);

	void initialize();

	/** The connected service, or null while not connected. */
	IScanManagerService getService();

	void releaseService();
}
