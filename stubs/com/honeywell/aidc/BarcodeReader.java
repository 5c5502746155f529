// Stand-in for the Honeywell scanner SDK's BarcodeReader (com.honeywell.aidc; no scanner here).
// A run or a test puts a barcode in front of the scanner with BarcodeReader.scan(...).
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {
	public interface BarcodeListener {
		void onBarcodeEvent(BarcodeReadEvent event);

		void onFailureEvent(BarcodeFailureEvent event);
	}

	/** The readers not closed; one at a time may claim the scanner. */
	private static final List<BarcodeReader> openReaders = new CopyOnWriteArrayList<>();

	private final List<BarcodeListener> listeners = new ArrayList<>();
	/** TRIG_CONTROL_MODE: "autoControl" (the scan key reads) or "disable" (only the software trigger reads). */
	private String triggerControlMode = "autoControl";
	private boolean claimed = false;
	private boolean triggered = false;

	BarcodeReader() {
		openReaders.add(this);
	}

	/**
	 * A barcode in front of the scanner, with the scan key pressed: a claimed reader whose scan key
	 * is enabled, or whose software trigger is on, decodes it and hands it to its listeners. A null
	 * data is a label that cannot be decoded: the listeners get a failure event. True when a reader
	 * took it.
	 */
	public static boolean scan(String data, String codeId, String aimId) {
		boolean taken = false;
		for (BarcodeReader reader : openReaders) {
			if (reader.claimed && (reader.triggered || reader.triggerControlMode.equals("autoControl"))) {
				taken = true;
				// Listeners run on the thread that called scan. The SDK's reader calls them on a
				// thread of its own, so listener code that touches views must still post to the
				// main thread.
				for (BarcodeListener listener : new ArrayList<>(reader.listeners)) {
					if (data == null) {
						listener.onFailureEvent(new BarcodeFailureEvent());
					} else {
						listener.onBarcodeEvent(new BarcodeReadEvent(data, codeId, aimId));
					}
				}
			}
		}
		return taken;
	}

	public void setProperty(String name, String value) throws UnsupportedPropertyException {
		// Only TRIG_CONTROL_MODE with autoControl or disable is accepted here. The SDK's reader
		// also takes clientControl and many other properties, so a setting this stub refuses can
		// succeed on a device.
		if (!name.equals("TRIG_CONTROL_MODE") || !(value.equals("autoControl") || value.equals("disable"))) {
			throw new UnsupportedPropertyException(name + " = " + value);
		}
		triggerControlMode = value;
	}

	public void addBarcodeListener(BarcodeListener listener) {
		listeners.add(listener);
	}

	public void claim() throws ScannerUnavailableException {
		for (BarcodeReader reader : openReaders) {
			if (reader != this && reader.claimed) {
				throw new ScannerUnavailableException("The scanner is claimed by another reader");
			}
		}
		if (!openReaders.contains(this)) {
			throw new ScannerUnavailableException("The reader is closed");
		}
		claimed = true;
	}

	/** Gives the scanner up; a software trigger stops with it. */
	public void release() {
		claimed = false;
		triggered = false;
	}

	/** Starts (true) or stops (false) reading without the scan key; either needs a claim. */
	public void softwareTrigger(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		if (!openReaders.contains(this)) {
			throw new ScannerUnavailableException("The reader is closed");
		}
		if (!claimed) {
			throw new ScannerNotClaimedException("The reader is not claimed");
		}
		triggered = on;
	}

	public void close() {
		release();
		openReaders.remove(this);
	}
}
