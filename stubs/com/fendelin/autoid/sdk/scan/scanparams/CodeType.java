// Stand-in for the Fendelin scanner SDK's CodeType settings (the device SDK is not served here): the
// names of the code types the reader decodes.
package com.fendelin.autoid.sdk.scan.scanparams;

import java.util.Arrays;
import java.util.HashSet;

public class CodeType {
	public final HashSet<String> enabled = new HashSet<String>();

	/** Enables every code type this reader knows. */
	public void setDefault() {
		enabled.clear();
		enabled.addAll(Arrays.asList("UPC_EAN_JAN", "CODE128", "CODE39", "ITF", "GS1_DATABAR", "DATAMATRIX",
				"QRCODE", "PDF417", "INDUSTRIAL_2OF5", "CODABAR_NW7", "COOP_2OF5", "CODE93", "COMPOSITE_GS1_128",
				"POSTAL"));
	}
}
