// Stand-in for the Fendelin scanner SDK's ScanParams (the device SDK is not served here): the
// settings groups read and written together; only the groups that hold settings here.
package com.fendelin.autoid.sdk.scan.scanparams;

public class ScanParams {
	public final CodeType codeType = new CodeType();
	public final DataOutput dataOutput = new DataOutput();
}
