// Stand-in for the Honeywell scanner SDK's AidcManager (com.honeywell.aidc; no scanner here):
// the connection to the device's decode service, which hands out barcode readers.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AidcManager {
	public interface CreatedCallback {
		void onCreated(AidcManager aidcManager);
	}

	private final List<BarcodeReader> readers = new ArrayList<>();

	private AidcManager() {
	}

	/** Connects to the decode service; as a service binding, the callback comes later, on the main thread. */
	public static void create(Context context, CreatedCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
	}

	/** A reader of the device's one scanner (there is no other name to be invalid here). */
	public BarcodeReader createBarcodeReader() throws InvalidScannerNameException {
		BarcodeReader reader = new BarcodeReader();
		readers.add(reader);
		return reader;
	}

	/** Disconnects: the readers handed out are closed. */
	public void close() {
		for (BarcodeReader reader : readers) {
			reader.close();
		}
		readers.clear();
	}
}
