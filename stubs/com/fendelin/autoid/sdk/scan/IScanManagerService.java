// Stand-in for the Fendelin scanner SDK's IScanManagerService (the device SDK is not served here):
// the scan service interface; ScanManagerService is its in-process implementation.
package com.fendelin.autoid.sdk.scan;

import android.os.RemoteException;

import com.fendelin.autoid.sdk.scan.scanparams.CodeType;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;

public interface IScanManagerService {
	int addDataListener(IScanManagerServiceDataListener listener) throws RemoteException;

	int removeDataListener(IScanManagerServiceDataListener listener) throws RemoteException;

	boolean isReading() throws RemoteException;

	int lockTrigger() throws RemoteException;

	int unlockTrigger() throws RemoteException;

	int read() throws RemoteException;

	void cancelRead() throws RemoteException;

	/** Copies the stored code type settings into out. */
	void getCodeType(CodeType out);

	void setCodeType(CodeType in);

	/** Copies the stored data output settings into out. */
	void getDataOutput(DataOutput out);

	void setDataOutput(DataOutput in);
}
