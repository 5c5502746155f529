// Stand-in for the Fendelin scanner SDK's ScanManagerSetUtil (the device SDK is not served here):
// stores the given settings in the scan service. Groups that hold no settings have nothing to store.
// ScanManager checks the parameters (ScanManagerCheckUtil) before it calls these.
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.SdkStatus;
import com.fendelin.autoid.sdk.scan.IScanManagerService;
import com.fendelin.autoid.sdk.scan.scanparams.CodeType;
import com.fendelin.autoid.sdk.scan.scanparams.DataFormat;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;
import com.fendelin.autoid.sdk.scan.scanparams.ScanParams;
import com.fendelin.autoid.sdk.scan.scanparams.UserFeedback;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.*;

public class ScanManagerSetUtil {
	private IScanManagerService mService;

	public void setService(IScanManagerService service) {
		mService = service;
	}

	public SdkStatus setScanParams(ScanParams parameter) {
		setCodeType(parameter.codeType);
		return setDataOutput(parameter.dataOutput);
	}

	public SdkStatus setCodeType(CodeType parameter) {
		mService.setCodeType(parameter);
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setDataOutput(DataOutput parameter) {
		mService.setDataOutput(parameter);
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setDataFormat(DataFormat parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setUserFeedback(UserFeedback parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsUpcEanJan(UpcEanJan parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsCode128(Code128 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsCode39(Code39 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsItf(Itf parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsGs1Databar(Gs1Databar parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsDatamatrix(Datamatrix parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsQrCode(QrCode parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsPdf417(Pdf417 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsIndustrial2Of5(Industrial2Of5 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsCodabarNw7(CodabarNw7 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsCoop2Of5(Coop2Of5 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsCode93(Code93 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsCompositeGs1_128(CompositeGs1_128 parameter) {
		return SdkStatus.SUCCESS;
	}

	public SdkStatus setCodeParamsPostal(Postal parameter) {
		return SdkStatus.SUCCESS;
	}
}
