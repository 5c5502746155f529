// Stand-in for the Fendelin scanner SDK's KeyStrokeOutput settings (the device SDK is not served
// here): whether decoded data is typed as keystrokes.
package com.fendelin.autoid.sdk.scan.scanparams.dataoutput;

public class KeyStrokeOutput {
	public boolean enabled;
}
