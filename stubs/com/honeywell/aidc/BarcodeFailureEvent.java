// Stand-in for the Honeywell scanner SDK's BarcodeFailureEvent (com.honeywell.aidc; no scanner here).
package com.honeywell.aidc;

/** A scan that decoded nothing. */
public class BarcodeFailureEvent {
	BarcodeFailureEvent() {
	}
}
