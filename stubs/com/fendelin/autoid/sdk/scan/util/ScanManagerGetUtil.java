// Stand-in for the Fendelin scanner SDK's ScanManagerGetUtil (the device SDK is not served here):
// copies the settings stored in the scan service into the given parameter objects. Groups that hold
// no settings have nothing to copy. A null parameter fails.
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.scan.IScanManagerService;
import com.fendelin.autoid.sdk.scan.scanparams.CodeType;
import com.fendelin.autoid.sdk.scan.scanparams.DataFormat;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;
import com.fendelin.autoid.sdk.scan.scanparams.ScanParams;
import com.fendelin.autoid.sdk.scan.scanparams.UserFeedback;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.*;

public class ScanManagerGetUtil {
	private IScanManagerService mService;

	public void setService(IScanManagerService service) {
		mService = service;
	}

	public boolean getScanParams(ScanParams parameter) {
		return parameter != null && getCodeType(parameter.codeType) && getDataOutput(parameter.dataOutput);
	}

	public boolean getCodeType(CodeType parameter) {
		if (parameter == null) return false;
		mService.getCodeType(parameter);
		return true;
	}

	public boolean getDataOutput(DataOutput parameter) {
		if (parameter == null) return false;
		mService.getDataOutput(parameter);
		return true;
	}

	public boolean getDataFormat(DataFormat parameter) {
		return parameter != null;
	}

	public boolean getUserFeedback(UserFeedback parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsUpcEanJan(UpcEanJan parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsCode128(Code128 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsCode39(Code39 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsItf(Itf parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsGs1Databar(Gs1Databar parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsDatamatrix(Datamatrix parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsQrCode(QrCode parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsPdf417(Pdf417 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsIndustrial2Of5(Industrial2Of5 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsCodabarNw7(CodabarNw7 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsCoop2Of5(Coop2Of5 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsCode93(Code93 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsCompositeGs1_128(CompositeGs1_128 parameter) {
		return parameter != null;
	}

	public boolean getCodeParamsPostal(Postal parameter) {
		return parameter != null;
	}
}
