package com.fendelin.autoid.sdk.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Have decode result information.
 */
public class DecodeResult implements Serializable, Parcelable {
    /**
     * One shared empty DecodeData, so the getters never return null for an empty or out-of-range
     * result.
     */
    private static final DecodeData mNullResult = new DecodeData();

    /**
     * result.
     */
    private final Result mDecodeResult;
    /**
     * result list.
     */
    private final ArrayList<DecodeData> mDecodeDataArray;

    /**
     * Constructor.
     * @param result decode result
     * @param dataArray decode data array
     */
    public DecodeResult(final Result result, final ArrayList<DecodeData> dataArray) {
        mDecodeResult = result;
        // Each element is copied, so later changes to the caller's list do not affect this result;
        // a null list gives an empty result.
        mDecodeDataArray = new ArrayList<>();
        if (dataArray != null) {
            for (int i = 0; i < dataArray.size(); i++) {
                mDecodeDataArray.add(new DecodeData(dataArray.get(i)));
            }
        }
    }

    /**
     * get CodeType.
     * <p>
     *     when mDecodeDataArray does not have data,
     *     return the value of an empty DecodeData.
     * </p>
     *
     * @return CodeType result
     */

    public String getCodeType() {
        return getDecodeData().getCodeType();
    }

    /**
     * get decoded data.
     * <p>
     *     when mDecodeDataArray does not have data,
     *     return the value of an empty DecodeData.
     * </p>
     *
     * @return decoded result
     */
    public String getData() {
        return getDecodeData().getData();
    }

    protected DecodeData getDecodeData() {
        return getDecodeData(0);
    }

    /**
     * Any index outside 0..count-1 yields the shared empty entry: with 2 entries, index 2 or -1
     * returns mNullResult.
     */
    protected DecodeData getDecodeData(final int index) {
        if (0 <= index && getDecodeDataCount() > index) {
            return mDecodeDataArray.get(index);
        } else {
            return mNullResult;
        }
    }

    protected int getDecodeDataCount() {
        return mDecodeDataArray.size();
    }

    /**
     * Returns the internal list itself, so changes to it change this result.
     */
    protected ArrayList<DecodeData> getDecodeDataList() {
        return mDecodeDataArray;
    }

    /**
     * get raw data.
     * <p>
     *     when mDecodeDataArray does not have data,
     *     return the value of an empty DecodeData.
     * </p>
     *
     * @return raw data result
     */
    public byte[] getRawData() {
        return getDecodeData().getRawData();
    }

    /**
     * get result.
     *
     * @return result
     */
    public Result getResult() {
        return mDecodeResult;
    }

    /**
     * result of scan code.
     * <p> Return an enum.
     */
    public enum Result {
        SUCCESS,
        WARNING,
        TIMEOUT,
        CANCELED,
        FAILED
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order, result then list, must match the read order in DecodeResult(Parcel).
        dest.writeSerializable(mDecodeResult);
        dest.writeTypedList(mDecodeDataArray);
    }

    protected DecodeResult(final Parcel in) {
        mDecodeResult = (Result) in.readSerializable();
        // Entries are rebuilt through DecodeData.CREATOR, not through the copying constructor.
        mDecodeDataArray = in.createTypedArrayList(DecodeData.CREATOR);
    }

    public static final Creator<DecodeResult> CREATOR = new Creator<DecodeResult>() {
        public DecodeResult createFromParcel(final Parcel in) {
            return new DecodeResult(in);
        }

        public DecodeResult[] newArray(final int size) {
            return new DecodeResult[size];
        }
    };
}
