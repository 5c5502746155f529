/*
 * Turns a KeyEvent into the text it types.
 */
package com.ixlevik.connectbot.service;

import android.view.KeyEvent;

public class KeyHelper {
	/**
	 * The text the event carries: its characters for ACTION_MULTIPLE, else its Unicode character.
	 */
	public static String getKeyString(int keyCode, KeyEvent event, boolean flag) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return event.getCharacters();
		}
		// The char cast keeps the low 16 bits. An event with no character (getUnicodeChar 0)
		// yields a one-character string holding U+0000, not an empty string.
		return String.valueOf((char) event.getUnicodeChar());
	}
}
