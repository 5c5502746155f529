// Stand-in for the Fendelin scanner SDK's ScanManagerCheckUtil (the device SDK is not served here):
// lists the parameters a setting would reject. The settings held here are plain flags, so only a
// missing (null) parameter is rejected.
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.scan.IScanManagerService;
import com.fendelin.autoid.sdk.scan.scanparams.DataFormat;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;
import com.fendelin.autoid.sdk.scan.scanparams.ScanParams;
import com.fendelin.autoid.sdk.scan.scanparams.UserFeedback;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.*;

import java.util.ArrayList;

public class ScanManagerCheckUtil {
	// Set like the other utils' service; no check here needs to ask the service.
	private IScanManagerService mService;

	public void setService(IScanManagerService service) {
		mService = service;
	}

	private static ArrayList<String> check(Object parameter, String name) {
		ArrayList<String> rejected = new ArrayList<String>();
		if (parameter == null) rejected.add(name);
		return rejected;
	}

	public ArrayList<String> checkScanParams(ScanParams parameter) {
		return check(parameter, "ScanParams");
	}

	public ArrayList<String> checkDataFormat(DataFormat parameter) {
		return check(parameter, "DataFormat");
	}

	public ArrayList<String> checkDataOutput(DataOutput parameter) {
		return check(parameter, "DataOutput");
	}

	public ArrayList<String> checkUserFeedback(UserFeedback parameter) {
		return check(parameter, "UserFeedback");
	}

	public ArrayList<String> checkCodeParamsUpcEanJan(UpcEanJan parameter) {
		return check(parameter, "UpcEanJan");
	}

	public ArrayList<String> checkCodeParamsCode128(Code128 parameter) {
		return check(parameter, "Code128");
	}

	public ArrayList<String> checkCodeParamsCode39(Code39 parameter) {
		return check(parameter, "Code39");
	}

	public ArrayList<String> checkCodeParamsItf(Itf parameter) {
		return check(parameter, "Itf");
	}

	public ArrayList<String> checkCodeParamsGs1Databar(Gs1Databar parameter) {
		return check(parameter, "Gs1Databar");
	}

	public ArrayList<String> checkCodeParamsDatamatrix(Datamatrix parameter) {
		return check(parameter, "Datamatrix");
	}

	public ArrayList<String> checkCodeParamsQrCode(QrCode parameter) {
		return check(parameter, "QrCode");
	}

	public ArrayList<String> checkCodeParamsPdf417(Pdf417 parameter) {
		return check(parameter, "Pdf417");
	}

	public ArrayList<String> checkCodeParamsIndustrial2Of5(Industrial2Of5 parameter) {
		return check(parameter, "Industrial2Of5");
	}

	public ArrayList<String> checkCodeParamsCodabarNw7(CodabarNw7 parameter) {
		return check(parameter, "CodabarNw7");
	}

	public ArrayList<String> checkCodeParamsCoop2Of5(Coop2Of5 parameter) {
		return check(parameter, "Coop2Of5");
	}

	public ArrayList<String> checkCodeParamsCode93(Code93 parameter) {
		return check(parameter, "Code93");
	}

	public ArrayList<String> checkCodeParamsCompositeGs1_128(CompositeGs1_128 parameter) {
		return check(parameter, "CompositeGs1_128");
	}

	public ArrayList<String> checkCodeParamsPostal(Postal parameter) {
		return check(parameter, "Postal");
	}
}
