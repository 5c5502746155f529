// Stand-in for the Fendelin scanner SDK's DecodeData (the device SDK is not served here): one decoded
// symbol, its code type, text and raw bytes.
package com.fendelin.autoid.sdk.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DecodeData implements Serializable, Parcelable {
	private final String mCodeType;
	private final String mData;
	private final byte[] mRawData;

	/** The empty entry: no code type, no data. */
	public DecodeData() {
		this("", "", new byte[0]);
	}

	public DecodeData(String codeType, String data, byte[] rawData) {
		mCodeType = codeType;
		mData = data;
		mRawData = rawData;
	}

	public DecodeData(DecodeData other) {
		this(other.mCodeType, other.mData, other.mRawData.clone());
	}

	public String getCodeType() {
		return mCodeType;
	}

	public String getData() {
		return mData;
	}

	public byte[] getRawData() {
		return mRawData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCodeType);
		dest.writeString(mData);
		dest.writeByteArray(mRawData);
	}

	public static final Creator<DecodeData> CREATOR = new Creator<DecodeData>() {
		public DecodeData createFromParcel(Parcel in) {
			return new DecodeData(in.readString(), in.readString(), in.createByteArray());
		}

		public DecodeData[] newArray(int size) {
			return new DecodeData[size];
		}
	};
}
