/*
 * Checks that WebHostConfig and WebHostConfigGlobals survive each form they are stored in: Simple
 * XML through a Persister, an Android Parcel, and ContentValues. The written XML carries every
 * field, so comparing the XML of two objects serves as a deep equality check throughout. config
 * builds one sample whose CSS and JS injections differ in flags and separator. distinctValues
 * gives every map key its own value, so a swapped or shifted entry shows in a comparison.
 */
package com.ixlevik.xmlserialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.os.Parcel;

import java.io.StringWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class WebHostConfigTest {
	private final Serializer serializer = new Persister();

	private static WebHostConfig config() {
		WebHostConfig c = new WebHostConfig();
		// Initialize supplies what the tests rely on: the KeepRunning preference, an access origin
		// "*" without subdomains as the first origin, and the known map keys such as Nickname.
		c.Initialize();
		c.content.src = "index.html";
		c.cssInjectionList.add(new DOMInjectionElement("a.css", "p1", "c1", true, false, ";"));
		c.jsInjectionList.add(new DOMInjectionElement("b.js", "p2", "c2", false, true, "|"));
		return c;
	}

	private String write(Object o) throws Exception {
		StringWriter w = new StringWriter();
		serializer.write(o, w);
		return w.toString();
	}

	private static void distinctValues(Map<String, String> map) {
		// Every existing value becomes its key plus "!"; for example, LogLevel gets "LogLevel!".
		for (String key : map.keySet())
			map.put(key, key + "!");
	}

	@Test
	public void writtenConfigReadsBack() throws Exception {
		WebHostConfig c = config();
		String xml = write(c);
		assertTrue(xml, xml.contains("<preference name=\"KeepRunning\" value=\"true\"/>"));
		assertTrue(xml, xml.contains("<access origin=\"*\" subdomains=\"false\"/>"));
		// Read back and written again, the config must give identical XML text.
		assertEquals(xml, write(serializer.read(WebHostConfig.class, xml)));

		WebHostConfigGlobals g = new WebHostConfigGlobals();
		g.map.put("LogLevel", "INFO");
		WebHostConfigGlobals back = serializer.read(WebHostConfigGlobals.class, write(g));
		assertEquals(g.map, back.map);
	}

	@Test
	public void loadingChecksRequiredAndOptionalParts() throws Exception {
		String xml = write(config());
		// A content without src, or an access without subdomains, fails to load.
		for (String attribute : new String[] { " src=\"index.html\"", " subdomains=\"false\"" }) {
			// fail throws an AssertionError, which is not an Exception, so the empty catch absorbs
			// only a failed load.
			try {
				serializer.read(WebHostConfig.class, xml.replace(attribute, ""));
				fail("loaded without" + attribute);
			} catch (Exception expected) {
			}
		}
		// Without injection lists it loads; a missing separator stays "|".
		WebHostConfig c = serializer.read(WebHostConfig.class,
				xml.replaceAll("<js-injection[^>]*/>", "").replace(" conditions_separator=\";\"", ""));
		// The regex removed every self-closing js-injection element, and only the CSS entry had
		// the ";" separator, so removing that attribute brings out the "|" default.
		assertTrue(c.jsInjectionList.isEmpty());
		assertEquals("|", c.cssInjectionList.get(0).getConditionsSeparator());
	}

	@Test
	public void parcelRoundTrip() throws Exception {
		WebHostConfig c = config();
		// true is not the default, so the flag must really travel through the parcel.
		c.originList.get(0).setAllowSubdomains(true);
		distinctValues(c.map);
		// Extra is an unknown key and Nickname is a known key taken out, to see how the parcel
		// treats each.
		c.map.put("Extra", "x");
		c.map.remove("Nickname");
		Parcel p = Parcel.obtain();
		c.writeToParcel(p, 0);
		// Reading has to start from the beginning of the written data.
		p.setDataPosition(0);
		WebHostConfig back = (WebHostConfig) WebHostConfig.CREATOR.createFromParcel(p);
		p.recycle();

		// Only the fourteen known preferences travel; a missing one comes back as null.
		assertFalse(back.map.containsKey("Extra"));
		assertTrue(back.map.containsKey("Nickname"));
		// remove both checks for the null and drops the key, so back then matches c, which lacks
		// Nickname.
		assertNull(back.map.remove("Nickname"));
		c.map.remove("Extra");
		assertEquals(write(c), write(back)); // every field is in the XML
	}

	@Test
	public void contentValuesCarryTheSevenGlobals() throws Exception {
		WebHostConfigGlobals g = new WebHostConfigGlobals();
		distinctValues(g.map);
		g.map.put("Other", "x");
		ContentValues values = g.getValues();
		// Other is left out: only the seven known keys go into the ContentValues.
		assertEquals(7, values.size());
		g.map.remove("Other");
		// Rebuilt from the values, the globals must write the same XML.
		assertEquals(write(g), write(WebHostConfigGlobals.fromContentValues(values)));

		ContentValues partial = new ContentValues();
		partial.put("Fullscreen", "false");
		Map<String, String> map = WebHostConfigGlobals.fromContentValues(partial).map;
		// Keys missing from the values are still present, mapped to null.
		assertEquals(7, map.size());
		assertEquals("false", map.get("Fullscreen"));
		assertTrue(map.containsKey("AcceptCookies"));
		assertNull(map.get("AcceptCookies"));
	}

	@Test
	public void addMissingFieldsFillsOnlyAbsentOrNullKeys() {
		// A fresh WebHostConfig without Initialize is used, so the map holds only what the test
		// puts in.
		WebHostConfig c = new WebHostConfig();
		c.map.put("AcceptThirdPartyCookies", "");
		c.map.put("ZoomLevel", null);
		c.map.put("ITSMobileSkin", "Mine");
		c.addMissingFields();
		// TreeMap sorts the keys for a stable string. The empty string counts as present and
		// stays, the null ZoomLevel gets its default, the preset ITSMobileSkin is kept, and the
		// remaining keys are added with defaults.
		assertEquals("{AcceptThirdPartyCookies=, AllowZoomControls=false, EnableHomeButton=true, ITSMobileEnhancements=false, "
				+ "ITSMobileSkin=Mine, LogAllBrowserKeys=false, ZoomLevel=-1.0}", new java.util.TreeMap<String, String>(c.map).toString());
	}
}
