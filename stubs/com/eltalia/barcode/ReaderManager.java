// Stand-in for the EltaLia scanner SDK's ReaderManager (com.eltalia.barcode; no scanner here): the
// client of the device's barcode service. A run or a test puts a barcode in front of the reader
// with ReaderManager.scan(data); the reader broadcasts what it decodes (ACTION_DECODED_DATA).
package com.eltalia.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.eltalia.barcode.decoderparams.ReaderOutputConfiguration;

public class ReaderManager {
	/** The broadcast of decoded data, its text in EXTRA_DATA (this stand-in's names). */
	public static final String ACTION_DECODED_DATA = "com.eltalia.barcodebaseapi.DECODED_DATA";
	public static final String EXTRA_DATA = "data";

	private static ReaderManager instance = null;
	/** The label in front of the reader, null when none. */
	private static String inFront = null;

	private final Context context;
	private boolean active = true;
	private final ReaderOutputConfiguration outputConfiguration = new ReaderOutputConfiguration();

	private ReaderManager(Context context) {
		this.context = context;
	}

	/**
	 * Binds to the barcode service; as a binding does, it connects after this returns: the
	 * broadcast com.eltalia.barcodebaseapi.SERVICE_CONNECTED is posted to the main thread.
	 */
	public static ReaderManager InitInstance(Context context) {
		if (instance == null) {
			instance = new ReaderManager(context);
		}
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(new Intent("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")));
		return instance;
	}

	/**
	 * Puts a label in front of the reader, and the scan key is pressed: an active reader decodes it.
	 * It stays there for later triggers until another one is put.
	 */
	public static void scan(String data) {
		inFront = data;
		if (instance != null) {
			instance.decode();
		}
	}

	private void decode() {
		if (active && inFront != null) {
			context.sendBroadcast(new Intent(ACTION_DECODED_DATA).putExtra(EXTRA_DATA, inFront));
		}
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

	/** A read started by software: an active reader decodes the label in front of it. */
	public void SoftScanTrigger() {
		decode();
	}

	/** Unbinds from the service. */
	public void Release() {
		active = false;
		instance = null;
	}
}
