// Stand-in for the Honeywell scanner SDK's UnsupportedPropertyException (com.honeywell.aidc; no scanner here).
package com.honeywell.aidc;

/** The reader does not support this property or value. */
public class UnsupportedPropertyException extends Exception {
	public UnsupportedPropertyException(String message) {
		super(message);
	}
}
