// Stand-in for the Honeywell scanner SDK's ScannerUnavailableException (com.honeywell.aidc; no scanner here).
package com.honeywell.aidc;

/** The scanner is closed or held by another reader. */
public class ScannerUnavailableException extends Exception {
	public ScannerUnavailableException(String message) {
		super(message);
	}
}
