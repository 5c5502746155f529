// Stand-in for the EltaLia scanner SDK's KeyboardEmulationType (com.eltalia.barcode; no scanner here).
package com.eltalia.barcode.decoder;

/** How decoded data is typed into the focused app; None: it is not. */
public enum KeyboardEmulationType {
	None
}
