/*
 * Callback that hands a TerminalManager2 instance to its implementer.
 */
package com.ixlevik.connectbot.service;

public interface StringsCallback {
	void deliver(TerminalManager2 terminalManager);
}
