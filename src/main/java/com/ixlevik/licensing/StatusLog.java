/*
 * Process-wide text buffer shared by a worker thread and the main thread. Every method locks on
 * the class, so appends, reads and clears never interleave.
 */
package com.ixlevik.licensing;

/**
 * The status lines a worker thread collects during one request, read back on the main thread
 * for the result message. Callers clear it before each request.
 */
public class StatusLog {
	private static final StringBuilder text = new StringBuilder();

	/**
	 * Adds the line and a line break.
	 */
	public static synchronized void append(String line) {
		text.append(line).append('\n');
	}

	public static synchronized String getText() {
		return text.toString();
	}

	public static synchronized void clear() {
		text.setLength(0);
	}
}
