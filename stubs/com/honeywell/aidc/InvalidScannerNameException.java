// Stand-in for the Honeywell scanner SDK's InvalidScannerNameException (com.honeywell.aidc; no scanner here).
package com.honeywell.aidc;

/** The named scanner does not exist. */
public class InvalidScannerNameException extends Exception {
	public InvalidScannerNameException(String message) {
		super(message);
	}
}
