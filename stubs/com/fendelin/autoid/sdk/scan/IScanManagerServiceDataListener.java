// Stand-in for the Fendelin scanner SDK's IScanManagerServiceDataListener (the device SDK is not
// served here): the callback through which the scan service hands over decode results.
package com.fendelin.autoid.sdk.scan;

import android.os.RemoteException;

public interface IScanManagerServiceDataListener {
	void onDataReceived(DecodeResult result) throws RemoteException;

	/** Base class for client-side listeners; the service is in-process, so there is no binder. */
	abstract class Stub implements IScanManagerServiceDataListener {
	}
}
