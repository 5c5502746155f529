// Stand-in for the EltaLia scanner SDK's KeyboardEmulationType (com.eltalia.barcode; no scanner here).
package com.eltalia.barcode.decoder;

/** How decoded data is typed into the focused app; None: it is not, the reader broadcasts it. */
public enum KeyboardEmulationType {
	None
}
