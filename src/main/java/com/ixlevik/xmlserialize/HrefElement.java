/*
 * Wraps one required href attribute, the element type of WebHostConfig's allow-intent and
 * allow-navigation lists. getUrl and setUrl read and write that field, and the Parcel form is just
 * the one string.
 */
package com.ixlevik.xmlserialize;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;

public class HrefElement implements Parcelable
{
	@Attribute
	public String href;
	
	/**
	 * Leaves href null until setUrl, the String constructor or Simple XML assigns it.
	 */
	public HrefElement()
	{
	}

    public HrefElement(String href)
    {
        this.href = href;
    }

	private void readFromParcel(Parcel in)
	{
        this.href = in.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public String getUrl()
	{
		return href;
	}

	public void setUrl(String href)
	{
		this.href = href;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.href);
	}
	
	public HrefElement(Parcel in)
	{
		readFromParcel(in);
	}
	
	/**
	 * Lets Parcel rebuild an HrefElement, which is how WebHostConfig restores its href arrays.
	 */
	public static final Parcelable.Creator CREATOR
		= new Parcelable.Creator() {
			public HrefElement createFromParcel(Parcel in) {
				return new HrefElement(in);
			}

			public HrefElement[] newArray(int size) {
				return new HrefElement[size];
			}
		};
}
