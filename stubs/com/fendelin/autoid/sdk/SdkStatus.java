// Stand-in for the Fendelin scanner SDK's SdkStatus (the device SDK is not served here): the status
// codes the in-process scan service returns; zero is success, failures are negative.
package com.fendelin.autoid.sdk;

public enum SdkStatus {
	SUCCESS(0),
	FAIL(-1),
	NOT_PERMIT(-2),
	INVALID_PARAM(-3),
	ALREADY_EXIST(-4);

	private final int mCode;

	SdkStatus(int code) {
		mCode = code;
	}

	public int toInt() {
		return mCode;
	}

	/** An unknown code counts as FAIL. */
	public static SdkStatus fromInt(int code) {
		for (SdkStatus status : values()) {
			if (status.mCode == code) return status;
		}
		return FAIL;
	}
}
