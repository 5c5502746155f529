// Stand-in for the Honeywell scanner SDK's ScannerNotClaimedException (com.honeywell.aidc; no scanner here).
package com.honeywell.aidc;

/** The reader must be claimed first. */
public class ScannerNotClaimedException extends Exception {
	public ScannerNotClaimedException(String message) {
		super(message);
	}
}
