// Stand-in for the EltaLia scanner SDK's ReaderManager (com.eltalia.barcode; no scanner here): the
// client of the device's barcode service. The plug-in turns keyboard emulation off and takes no
// decoded data, so no barcode can reach it: this reader hands out none.
package com.eltalia.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.eltalia.barcode.decoderparams.ReaderOutputConfiguration;

public class ReaderManager {
	private static ReaderManager instance = null;

	private boolean active = true;
	private final ReaderOutputConfiguration outputConfiguration = new ReaderOutputConfiguration();

	private ReaderManager() {
	}

	/**
	 * Binds to the barcode service; as a binding does, it connects after this returns: the
	 * broadcast com.eltalia.barcodebaseapi.SERVICE_CONNECTED is posted to the main thread.
	 */
	public static ReaderManager InitInstance(Context context) {
		if (instance == null) {
			instance = new ReaderManager();
		}
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(new Intent("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")));
		return instance;
	}

	/** The reader's model (no models to tell apart here). */
	public void GetReaderType() {
	}

	public void Get_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
		configuration.enableKeyboardEmulation = outputConfiguration.enableKeyboardEmulation;
	}

	public void Set_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
		outputConfiguration.enableKeyboardEmulation = configuration.enableKeyboardEmulation;
	}

	/** Active: the reader reads when triggered (by the scan key or SoftScanTrigger). */
	public boolean GetActive() {
		return active;
	}

	public void SetActive(boolean active) {
		this.active = active;
	}

	/** A read started by software (there is no label to read here). */
	public void SoftScanTrigger() {
	}

	/** Unbinds from the service. */
	public void Release() {
		active = false;
		instance = null;
	}
}
