/*
 * Models one per-host configuration document whose root is a widget element. It holds a content
 * src, a preference map, allow-intent, allow-navigation and access lists, optional css and js
 * injection lists, and id and version attributes. The constructor only creates empty collections.
 * Initialize adds the default entries, and addMissingFields fills some absent preferences without
 * touching present ones. For Parcel transfer it writes the src, fourteen named preferences in a
 * fixed order and then five element arrays. Preferences outside those fourteen keys are not
 * carried through a Parcel.
 */
package com.ixlevik.xmlserialize;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/** Use below to persist a WebHostConfig to xml:
	Serializer serializer = new Persister();
	WebHostConfig example = new WebHostConfig();
	serializer.write(example, f);
 **/
@Root(name="widget")
@NamespaceList({@Namespace(reference="http://www.w3.org/ns/widgets"),
				@Namespace(reference="http://schemas.android.com/apk/res/android", prefix = "android"),
				@Namespace(reference="http://cordova.apache.org/ns/1.0", prefix = "cdv") })
public class WebHostConfig implements Parcelable
{
 	/** Some public members just to create the xml documents.
 	 */
	@Element public Content content;
	// Each entry becomes an inline preference element with name and value attributes and no
	// wrapping element.
	@ElementMap(entry="preference", key="name", value="value", attribute=true, inline=true) public Map<String, String> map;
	@ElementList(entry="allow-intent", inline=true) public List<HrefElement> allowIntentList;
	@ElementList(entry="allow-navigation", inline=true) public List<HrefElement> allowNavigationList;
	@ElementList(entry="access", inline=true) public List<OriginElement> originList;
	// The two injection lists are optional in the XML; the map and the other three lists are
	// required.
	@ElementList(entry="css-injection", inline=true,required=false) public List<DOMInjectionElement> cssInjectionList;
	@ElementList(entry="js-injection", inline=true,required=false) public List<DOMInjectionElement> jsInjectionList;
	@Attribute public String id;
	@Attribute public String version;

	// Every collection starts empty, so the Parcel constructor and XML loading build on a blank
	// config; the default origin, navigation, intent and preference entries come only from
	// Initialize.
	public WebHostConfig()
	{
		content = new Content();
		map = new HashMap<String, String>();
		allowIntentList = new ArrayList<HrefElement>();
		allowNavigationList = new ArrayList<HrefElement>();
		originList = new ArrayList<OriginElement>();
		cssInjectionList = new ArrayList<DOMInjectionElement>();
		jsInjectionList = new ArrayList<DOMInjectionElement>();
		this.id = "com.ixlevik.connectbot";
		this.version = "1.0.0";
	}

	// Appends to the lists, so a second call adds duplicate entries; the map puts just overwrite.
	// One call adds one access origin "*", one navigation "*", seven intent patterns and fourteen
	// preferences. The Throwable passed to Log.d records the caller's stack trace in the debug
	// log.
	public void Initialize()
	{
	    Log.d("WebHostConfig", "WebHostConfig() constructor called", new Throwable());
		// default settings
		// 1) allow all origins
		OriginElement origin = new OriginElement();
		origin.setUrl("*");
		originList.add(origin);
		// 2) allow all navigation
		HrefElement navigation = new HrefElement();
		navigation.setUrl("*");
		allowNavigationList.add(navigation);
		HrefElement httpIntent = new HrefElement();
		httpIntent.setUrl("http://*/*");
		allowIntentList.add(httpIntent);
		HrefElement httpsIntent = new HrefElement();
		httpsIntent.setUrl("https://*/*");
		allowIntentList.add(httpsIntent);
		HrefElement telIntent = new HrefElement();
		telIntent.setUrl("tel:*");
		allowIntentList.add(telIntent);
		HrefElement smsIntent = new HrefElement();
		smsIntent.setUrl("sms:*");
		allowIntentList.add(smsIntent);
		HrefElement mailtoIntent = new HrefElement();
		mailtoIntent.setUrl("mailto:*");
		allowIntentList.add(mailtoIntent);
		HrefElement geoIntent = new HrefElement();
		geoIntent.setUrl("geo:*");
		allowIntentList.add(geoIntent);
		HrefElement marketIntent = new HrefElement();
		marketIntent.setUrl("market:*");
		allowIntentList.add(marketIntent);
		
		// 3) populate preference values
		map.put("InjectCordova", "false");
		map.put("DisallowOverscroll", "false");
		map.put("KeepRunning", "true");
		map.put("AcceptThirdPartyCookies", "true");
		map.put("EnableHomeButton", "true");
		map.put("LogAllBrowserKeys", "false");
		map.put("AllowZoomControls", "false");
		map.put("AllowRemoteDebugging", "false");
		map.put("LoadUrlTimeoutValue", "60000");
		map.put("AppendUserAgent", "");
		map.put("Nickname", "");
		map.put("ITSMobileEnhancements", "false");
		map.put("ZoomLevel", "-1.0");
		map.put("ITSMobileSkin", "SAP Default");
	}

	// Must read in exactly the order writeToParcel writes: src, the fourteen preferences, then
	// origins, navigation, intents, css and js injections. The arrays are appended onto the empty
	// lists the constructor created.
	private void readFromParcel(Parcel in)
	{
		this.content.src = in.readString();
		this.map.put("InjectCordova", in.readString());
		this.map.put("DisallowOverscroll", in.readString());
		this.map.put("KeepRunning", in.readString());
		this.map.put("AcceptThirdPartyCookies", in.readString());
		this.map.put("EnableHomeButton", in.readString());
		this.map.put("LogAllBrowserKeys", in.readString());
		this.map.put("AllowZoomControls", in.readString());
		this.map.put("AllowRemoteDebugging", in.readString());
		this.map.put("LoadUrlTimeoutValue", in.readString());
		this.map.put("AppendUserAgent", in.readString());
		this.map.put("Nickname", in.readString());
		this.map.put("ITSMobileEnhancements", in.readString());
		this.map.put("ZoomLevel", in.readString());
		this.map.put("ITSMobileSkin", in.readString());
		// The element class's loader lets Parcel resolve each element's CREATOR.
		Parcelable[] tmpOrigins = in.readParcelableArray(OriginElement.class.getClassLoader());
		for (Parcelable tmpOrigin : tmpOrigins)
			this.originList.add((OriginElement)tmpOrigin);
		Parcelable[] tmpNavigation = in.readParcelableArray(HrefElement.class.getClassLoader());
		for (Parcelable tmpHref : tmpNavigation)
			this.allowNavigationList.add((HrefElement)tmpHref);
		Parcelable[] tmpIntents = in.readParcelableArray(HrefElement.class.getClassLoader());
		for (Parcelable tmpHref : tmpIntents)
			this.allowIntentList.add((HrefElement)tmpHref);
		Parcelable[] tmpCSSInjections = in.readParcelableArray(DOMInjectionElement.class.getClassLoader());
		for (Parcelable tmpInjection : tmpCSSInjections)
			this.cssInjectionList.add((DOMInjectionElement)tmpInjection);
		Parcelable[] tmpJSInjections = in.readParcelableArray(DOMInjectionElement.class.getClassLoader());
		for (Parcelable tmpInjection : tmpJSInjections)
			this.jsInjectionList.add((DOMInjectionElement)tmpInjection);
			
		Log.d("WebHostConfig", "readFromParcel");
	}

	// Fills only seven keys and only when map.get returns null. A key that is present but mapped
	// to null is replaced too. Keys such as InjectCordova or KeepRunning are left unset. For
	// example, a map holding ZoomLevel "2.0" but no ITSMobileSkin keeps "2.0" and gains "SAP
	// Default".
	public void addMissingFields()
	{
		if (map.get("AcceptThirdPartyCookies") == null)
			map.put("AcceptThirdPartyCookies", "true");
		if (map.get("EnableHomeButton") == null)
			map.put("EnableHomeButton", "true");
		if (map.get("LogAllBrowserKeys") == null)
			map.put("LogAllBrowserKeys", "false");
		if (map.get("AllowZoomControls") == null)
			map.put("AllowZoomControls", "false");
		if (map.get("ITSMobileEnhancements") == null)
			map.put("ITSMobileEnhancements", "false");
		if (map.get("ZoomLevel") == null)
			map.put("ZoomLevel", "-1.0");
		if (map.get("ITSMobileSkin") == null)
			map.put("ITSMobileSkin", "SAP Default");
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// A preference missing from the map is written as null, so the positions of the later
		// values stay fixed.
		dest.writeString(this.content.src);
		dest.writeString(this.map.get("InjectCordova"));
		dest.writeString(this.map.get("DisallowOverscroll"));
		dest.writeString(this.map.get("KeepRunning"));
		dest.writeString(this.map.get("AcceptThirdPartyCookies"));
		dest.writeString(this.map.get("EnableHomeButton"));
		dest.writeString(this.map.get("LogAllBrowserKeys"));
		dest.writeString(this.map.get("AllowZoomControls"));
		dest.writeString(this.map.get("AllowRemoteDebugging"));
		dest.writeString(this.map.get("LoadUrlTimeoutValue"));
		dest.writeString(this.map.get("AppendUserAgent"));
		dest.writeString(this.map.get("Nickname"));
		dest.writeString(this.map.get("ITSMobileEnhancements"));
		dest.writeString(this.map.get("ZoomLevel"));
		dest.writeString(this.map.get("ITSMobileSkin"));
		// The sized arrays have the element types, and writeParcelableArray records each element's
		// class so readParcelableArray can rebuild it.
		dest.writeParcelableArray(
			this.originList.toArray(new OriginElement[this.originList.size()]), flags);
		dest.writeParcelableArray(
			this.allowNavigationList.toArray(new HrefElement[this.allowNavigationList.size()]), flags);
		dest.writeParcelableArray(
			this.allowIntentList.toArray(new HrefElement[this.allowIntentList.size()]), flags);
		dest.writeParcelableArray(
			this.cssInjectionList.toArray(new DOMInjectionElement[this.cssInjectionList.size()]), flags);
		dest.writeParcelableArray(
			this.jsInjectionList.toArray(new DOMInjectionElement[this.jsInjectionList.size()]), flags);
		Log.d("WebHostConfig", "writeToParcel");
	}
	
    // this() runs first so content, map and all five lists exist before readFromParcel writes into
    // them.
    public WebHostConfig(Parcel in)
    {
        this();
        readFromParcel(in);
    }
    
    // createFromParcel goes through the Parcel constructor, so a received config has exactly the
    // transferred entries and none of the Initialize defaults.
    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {
            public WebHostConfig createFromParcel(Parcel in) {
                return new WebHostConfig(in);
            }

            public WebHostConfig[] newArray(int size) {
                return new WebHostConfig[size];
            }
        };
}
