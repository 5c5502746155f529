/*
 * Carries one css-injection or js-injection entry: a file, a pages string, a conditions string,
 * two flags and a conditions separator. Simple XML fills the public fields from attributes of the
 * same names; file, pages and conditions are required attributes, and the two flags and the
 * separator are optional. The same six fields also travel through an Android Parcel. writeToParcel
 * writes them and the Parcel constructor reads them back in the same order, with the booleans sent
 * as the strings "true" or "false".
 */
package com.ixlevik.xmlserialize;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;

/** Configuration for the css-injection and js-injection elements
 */
public class DOMInjectionElement implements Parcelable
{
	@Attribute
	public String			file;

	@Attribute
	public String			pages;

	@Attribute
	public String			conditions;

	/**
	 * Optional in the XML, like the next two attributes; the no-arg constructor sets these three
	 * to false, false and "|".
	 */
	@Attribute(required=false)
	public boolean			pages_uses_regex;

	@Attribute(required=false)
	public boolean			conditions_uses_selector;

	@Attribute(required=false)
	public String			conditions_separator;

	public DOMInjectionElement(
		String file,
		String pages,
		String conditions,
		boolean pages_uses_regex,
		boolean conditions_uses_selector,
		String conditions_separator)
	{
	    this.file = file;
	    this.pages = pages;
	    this.conditions = conditions;
	    this.pages_uses_regex = pages_uses_regex;
	    this.conditions_uses_selector = conditions_uses_selector;
	    this.conditions_separator = conditions_separator;
	}

	/**
	 * Used when Simple XML or other code needs an empty instance: empty strings, both flags false
	 * and "|" as separator.
	 */
	public DOMInjectionElement()
	{
	    this.file = "";
	    this.pages = "";
	    this.conditions = "";
	    this.pages_uses_regex = false;
	    this.conditions_uses_selector = false;
	    this.conditions_separator = "|";
	}

	/**
	 * Reads in exactly the order writeToParcel writes (file, pages, conditions, two flags,
	 * separator); swapping any two reads would load values into the wrong fields.
	 */
	private void readFromParcel(Parcel in)
	{
		this.file = in.readString();
		this.pages = in.readString();
		this.conditions = in.readString();
		// Only the exact text "true" becomes true; any other string reads as false.
		this.pages_uses_regex = in.readString().equals("true");
		this.conditions_uses_selector = in.readString().equals("true");
		this.conditions_separator = in.readString();
	}

	public String getConditions()
	{
		return conditions;
	}

	public String getConditionsSeparator()
	{
		return conditions_separator;
	}

	public boolean getConditionsUsesSelector()
	{
		return conditions_uses_selector;
	}

	public String getFile()
	{
		return file;
	}

	public String getPages()
	{
		return pages;
	}

	public boolean getPagesUsesRegex()
	{
		return pages_uses_regex;
	}

	public void setConditions(String conditions)
	{
		this.conditions = conditions;
	}

	public void setConditionsSeparator(String conditions_separator)
	{
		this.conditions_separator = conditions_separator;
	}

	public void setConditionsUsesSelector(boolean conditions_uses_selector)
	{
		this.conditions_uses_selector = conditions_uses_selector;
	}

	public void setFile(String file)
	{
		this.file = file;
	}

	public void setPages(String pages)
	{
		this.pages = pages;
	}

	public void setPagesUsesRegex(boolean pages_uses_regex)
	{
		this.pages_uses_regex = pages_uses_regex;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.file);
		dest.writeString(this.pages);
		dest.writeString(this.conditions);
		// Booleans are sent as text so readFromParcel can restore them with a plain string
		// comparison.
		dest.writeString(this.pages_uses_regex==true?"true":"false");
		dest.writeString(this.conditions_uses_selector==true?"true":"false");
		dest.writeString(this.conditions_separator);
	}
	
    public DOMInjectionElement(Parcel in)
    {
        readFromParcel(in);
    }
    
    /**
     * Parcel looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {
            public DOMInjectionElement createFromParcel(Parcel in) {
                return new DOMInjectionElement(in);
            }

            public DOMInjectionElement[] newArray(int size) {
                return new DOMInjectionElement[size];
            }
        };
}
