// Stand-in for the Fendelin device's scan service (the device and its SDK are not served here): one
// in-process service that keeps the settings it is given, the trigger lock and the data listeners,
// and decodes a barcode put in front of the reader through scan().
package com.fendelin.autoid.sdk.scan;

import android.os.RemoteException;

import com.fendelin.autoid.sdk.SdkStatus;
import com.fendelin.autoid.sdk.scan.scanparams.CodeType;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ScanManagerService implements IScanManagerService {
	private static final ScanManagerService sInstance = new ScanManagerService();

	private final ArrayList<IScanManagerServiceDataListener> mListeners = new ArrayList<IScanManagerServiceDataListener>();
	private final CodeType mCodeType = new CodeType();
	private final DataOutput mDataOutput = new DataOutput();
	private boolean mLocked;
	private boolean mReading;

	private ScanManagerService() {
		// Device defaults: every code type decoded, decoded data also typed as keystrokes.
		mCodeType.setDefault();
		mDataOutput.keyStrokeOutput.enabled = true;
	}

	public static ScanManagerService getInstance() {
		return sInstance;
	}

	/**
	 * Puts a barcode in front of the reader with its trigger pulled (the hardware trigger, or a read
	 * started through read()). An unlocked reader decodes it when its code type is enabled and hands
	 * a SUCCESS result to every data listener; this ends a running read. Returns whether it was decoded.
	 */
	public static boolean scan(String codeType, String data) {
		return sInstance.decode(codeType, data);
	}

	private synchronized boolean decode(String codeType, String data) {
		if (mLocked || !mCodeType.enabled.contains(codeType)) {
			return false;
		}
		mReading = false;
		ArrayList<DecodeData> dataArray = new ArrayList<DecodeData>();
		dataArray.add(new DecodeData(codeType, data, data.getBytes(StandardCharsets.UTF_8)));
		DecodeResult result = new DecodeResult(DecodeResult.Result.SUCCESS, dataArray);
		for (IScanManagerServiceDataListener listener : mListeners) {
			try {
				listener.onDataReceived(result);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public synchronized int addDataListener(IScanManagerServiceDataListener listener) {
		if (mListeners.contains(listener)) {
			return SdkStatus.ALREADY_EXIST.toInt();
		}
		mListeners.add(listener);
		return SdkStatus.SUCCESS.toInt();
	}

	@Override
	public synchronized int removeDataListener(IScanManagerServiceDataListener listener) {
		return mListeners.remove(listener) ? SdkStatus.SUCCESS.toInt() : SdkStatus.INVALID_PARAM.toInt();
	}

	@Override
	public synchronized boolean isReading() {
		return mReading;
	}

	@Override
	public synchronized int lockTrigger() {
		mLocked = true;
		return SdkStatus.SUCCESS.toInt();
	}

	@Override
	public synchronized int unlockTrigger() {
		mLocked = false;
		return SdkStatus.SUCCESS.toInt();
	}

	/** Starts a read; a locked trigger starts none. */
	@Override
	public synchronized int read() {
		if (mLocked) {
			return SdkStatus.NOT_PERMIT.toInt();
		}
		mReading = true;
		return SdkStatus.SUCCESS.toInt();
	}

	@Override
	public synchronized void cancelRead() {
		mReading = false;
	}

	@Override
	public synchronized void getCodeType(CodeType out) {
		out.enabled.clear();
		out.enabled.addAll(mCodeType.enabled);
	}

	@Override
	public synchronized void setCodeType(CodeType in) {
		mCodeType.enabled.clear();
		mCodeType.enabled.addAll(in.enabled);
	}

	@Override
	public synchronized void getDataOutput(DataOutput out) {
		out.keyStrokeOutput.enabled = mDataOutput.keyStrokeOutput.enabled;
	}

	@Override
	public synchronized void setDataOutput(DataOutput in) {
		mDataOutput.keyStrokeOutput.enabled = in.keyStrokeOutput.enabled;
	}
}
