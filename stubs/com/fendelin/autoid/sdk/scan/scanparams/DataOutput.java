// Stand-in for the Fendelin scanner SDK's DataOutput settings (the device SDK is not served here):
// where decoded data goes; here only keystroke output.
package com.fendelin.autoid.sdk.scan.scanparams;

import com.fendelin.autoid.sdk.scan.scanparams.dataoutput.KeyStrokeOutput;

public class DataOutput {
	public final KeyStrokeOutput keyStrokeOutput = new KeyStrokeOutput();
}
