package com.ixlevik.xmlserialize;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/** Use below to persist a WebHostConfigGlobals to xml:
	Serializer serializer = new Persister();
	WebHostConfigGlobals example = new WebHostConfigGlobals();
	serializer.write(example, f);
 **/
@Root(name="widget")
@NamespaceList({@Namespace(reference="http://www.w3.org/ns/widgets"),
				@Namespace(reference="http://schemas.android.com/apk/res/android", prefix = "android"),
				@Namespace(reference="http://cordova.apache.org/ns/1.0", prefix = "cdv") })
public class WebHostConfigGlobals
{
 	/** Some public members just to create the xml documents.
 	 */
	@ElementMap(entry="preference", key="name", value="value", attribute=true, inline=true) public Map<String, String> map;
	// Both are required attributes when reading XML. The constructor supplies them when writing.
	@Attribute public String id;
	@Attribute public String version;

	// Unlike WebHostConfig, defaults are set directly in the constructor.
	public WebHostConfigGlobals()
	{
		map = new HashMap<String, String>();
		this.id = "com.ixlevik.connectbot";
		this.version = "1.0.0";
		
		map.put("Fullscreen","true"); 
		map.put("StatusBarStyle",""); 
		map.put("LogLevel","DEBUG"); 
		map.put("DefaultVolumeStream","");
		map.put("ClearCacheOnStartup","false"); 
		map.put("AcceptCookies","true"); 
		map.put("AcceptFileSchemeCookies","false"); 
	}
	
	// The reverse of getValues: the seven keys are set on a new WebHostConfigGlobals. Keys missing
	// from values are stored with null values, because getAsString returns null for them.
	public static WebHostConfigGlobals fromContentValues(ContentValues values)
	{
		WebHostConfigGlobals r = new WebHostConfigGlobals();
		r.map.put("Fullscreen", values.getAsString("Fullscreen"));
		r.map.put("StatusBarStyle", values.getAsString("StatusBarStyle"));
		r.map.put("LogLevel", values.getAsString("LogLevel"));
		r.map.put("DefaultVolumeStream", values.getAsString("DefaultVolumeStream"));
		r.map.put("ClearCacheOnStartup", values.getAsString("ClearCacheOnStartup"));
		r.map.put("AcceptCookies", values.getAsString("AcceptCookies"));
		r.map.put("AcceptFileSchemeCookies", values.getAsString("AcceptFileSchemeCookies"));
		return r;
	}
	
	// Copies exactly the seven global keys. A key missing from the map is put as a null value.
	public ContentValues getValues()
	{
		ContentValues values = new ContentValues();
		values.put("Fullscreen", map.get("Fullscreen"));
		values.put("StatusBarStyle", map.get("StatusBarStyle"));
		values.put("LogLevel", map.get("LogLevel"));
		values.put("DefaultVolumeStream", map.get("DefaultVolumeStream"));
		values.put("ClearCacheOnStartup", map.get("ClearCacheOnStartup"));
		values.put("AcceptCookies", map.get("AcceptCookies"));
		values.put("AcceptFileSchemeCookies", map.get("AcceptFileSchemeCookies"));
		return values;
	}
}
