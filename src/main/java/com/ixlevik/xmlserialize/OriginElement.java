/*
 * Holds one access entry of WebHostConfig: an origin string and a subdomains flag, both required
 * XML attributes. getUrl/setUrl and getAllowSubdomains/setAllowSubdomains expose them.
 * writeToParcel sends the origin and then the flag as the text "true" or "false", and
 * readFromParcel reads them back in that order.
 */
package com.ixlevik.xmlserialize;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;

public class OriginElement implements Parcelable
{
	@Attribute
	public String origin;
	
	@Attribute
	public boolean subdomains;
	
	/**
	 * Starts with an empty origin and subdomains off; WebHostConfig.Initialize then sets the
	 * origin to "*".
	 */
	public OriginElement()
	{
		this.subdomains = false;
		this.origin = "";
	}

    public OriginElement(String origin, boolean subdomains)
    {
        this.origin = origin;
        this.subdomains = subdomains;
    }

	private void readFromParcel(Parcel in)
	{
        this.origin = in.readString();
        // Only the exact string "true" restores true; any other text gives false.
        this.subdomains = in.readString().equals("true");
	}

	public int describeContents()
	{
		return 0;
	}

	public boolean getAllowSubdomains()
	{
		return subdomains;
	}

	public String getUrl()
	{
		return origin;
	}

	public void setAllowSubdomains(boolean allowSubdomains)
	{
		this.subdomains = allowSubdomains;
	}

	public void setUrl(String origin)
	{
		this.origin = origin;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.origin);
		dest.writeString(this.subdomains==true?"true":"false");
	}
	
	public OriginElement(Parcel in)
	{
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator CREATOR
		= new Parcelable.Creator() {
			public OriginElement createFromParcel(Parcel in) {
				return new OriginElement(in);
			}

			public OriginElement[] newArray(int size) {
				return new OriginElement[size];
			}
		};
}
