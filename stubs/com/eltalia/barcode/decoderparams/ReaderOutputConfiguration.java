// Stand-in for the EltaLia scanner SDK's ReaderOutputConfiguration (com.eltalia.barcode; no scanner here).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.KeyboardEmulationType;

/** How the reader hands out what it decodes. */
public class ReaderOutputConfiguration {
	public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.None;
}
