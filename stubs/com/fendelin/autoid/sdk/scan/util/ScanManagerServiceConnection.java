// Stand-in for the Fendelin scanner SDK's ScanManagerServiceConnection (the device SDK is not served
// here): connects to the in-process ScanManagerService at once instead of binding a device service.
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.scan.IScanManagerService;
import com.fendelin.autoid.sdk.scan.ScanManagerService;

public class ScanManagerServiceConnection implements IScanManagerConnection {
	private OnStateChangeListener mListener;
	private IScanManagerService mService;

	@Override
	public void setListener(OnStateChangeListener listener) {
		mListener = listener;
	}

	/** Connects and reports the state change before returning, in place of a bound service's onServiceConnected. */
	@Override
	public void initialize() {
		mService = ScanManagerService.getInstance();
		mListener.onStateChange();
	}

	@Override
	public IScanManagerService getService() {
		return mService;
	}

	/** Drops the service; as with unbinding a service, no state change is reported. */
	@Override
	public void releaseService() {
		mService = null;
	}
}
