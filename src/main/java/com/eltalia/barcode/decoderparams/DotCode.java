/*
 * Holds the DotCode decoder settings (enable, mirror handling, inverse handling and priority) and
 * carries them across Android parcels. A new instance starts disabled, never mirrored,
 * regular-only and not prioritized, while SetIneffective marks all four as NotSupport.
 * writeToParcel and readFromParcel handle the same four fields in the same order, because parcel
 * values are read back by position.
 */
package com.eltalia.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.InverseType;
import com.eltalia.barcode.decoder.MirrorImage;
import com.eltalia.barcode.decoder.SymbologyType;

public class DotCode implements SymbologyInterface, Parcelable
{
	public DotCode()
	{
		this.enable=Enable_State.FALSE;
		this.mirrorImage=MirrorImage.Never;
		this.inverseType=InverseType.RegularOnly;
		this.prioritize=Enable_State.FALSE;
	}
	public Enable_State enable;

	public MirrorImage mirrorImage;
	public InverseType inverseType;
	public Enable_State prioritize;

	public boolean Compare(DotCode obj)
	{
		// Fields are compared by reference; a null obj throws NullPointerException.
		return (obj.enable==this.enable)&&(obj.mirrorImage==this.mirrorImage)&&(obj.inverseType==this.inverseType)&&(obj.prioritize==this.prioritize);
	}
	@Override
	public SymbologyType GetSymbologyType()
	{
		return SymbologyType.DotCode;
	}
	@Override
	public void SetIneffective()
	{
		this.enable=Enable_State.NotSupport;
		this.mirrorImage=MirrorImage.NotSupport;
		this.inverseType=InverseType.NotSupport;
		this.prioritize=Enable_State.NotSupport;
	}
	@Override
	public int describeContents() {		
		// Zero reports that the parcel holds no file descriptors.
		return 0;
	}

	public void readFromParcel(Parcel in) {
		// Reads mirror the write order; a different order would cast values to the wrong types.
		this.enable=(Enable_State) in.readSerializable();
		this.mirrorImage=(MirrorImage) in.readSerializable();
		this.inverseType=(InverseType) in.readSerializable();
		this.prioritize=(Enable_State) in.readSerializable();
    }
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enable);
		dest.writeSerializable(this.mirrorImage);
		dest.writeSerializable(this.inverseType);
		dest.writeSerializable(this.prioritize);
	}
	/**
	 * Used by CREATOR to rebuild an instance from a parcel.
	 */
	public DotCode(Parcel in) {
		readFromParcel(in);
    }
    public static final Parcelable.Creator<DotCode> CREATOR = new Parcelable.Creator<DotCode>() {
        public DotCode createFromParcel(Parcel in) {
            return new DotCode(in);
        }        
        public DotCode[] newArray(int size) {       
            return new DotCode[size];
        }        
    };

}
