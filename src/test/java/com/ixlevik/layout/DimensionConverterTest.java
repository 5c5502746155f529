/*
 * Tests DimensionConverter, which parses strings such as "10dp" into pixels for given
 * DisplayMetrics and caches each parsed string in the static dimensionCache. Percentages resolve
 * against the parent's measured width or height.
 */
package com.ixlevik.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DimensionConverterTest {
	private final DisplayMetrics metrics = new DisplayMetrics();

	@Before
	public void setUp() {
		// The cache is static and keyed by the string, so it is emptied before each test to keep
		// out values computed with earlier metrics.
		DimensionConverter.dimensionCache.clear();
		metrics.density = 2f;
		metrics.scaledDensity = 3f;
		// Density 2 scales dp, scaledDensity 3 scales sp, and xdpi 144 serves the physical units:
		// 1in is 144 px, 36pt is 144*36/72 = 72, and 10mm is 144*10/25.4 ≈ 56.7, which rounds to
		// 57.
		metrics.xdpi = 144f;
	}

	@Test
	public void dpBecomePixels() {
		assertEquals(20, DimensionConverter.toPixels("10dp", metrics));
	}

	@Test
	public void unitsAndRounding() {
		String[] dims = { "10px", "10dip", " 12.5 DP ", "10sp", "36pt", "1in", "10mm", "2.5px", "2.4px", "0.3px", "0px" };
		// Fractions round to nearest with halves up (2.5 gives 3, 2.4 gives 2), yet 0.3px gives 1,
		// so a non-zero size never becomes 0 pixels.
		int[] pixels = { 10, 20, 25, 30, 72, 144, 57, 3, 2, 1, 0 };
		for (int i = 0; i < dims.length; i++)
			assertEquals(dims[i], pixels[i], DimensionConverter.toPixels(dims[i], metrics));
		assertEquals(2.5f, DimensionConverter.toPixelsFloat("1.25dp", metrics), 0f);

		// The first metrics used for a string fix its value.
		metrics.density = 3f;
		assertEquals(20, DimensionConverter.toPixels("10dip", metrics));
		assertEquals(2.5f, DimensionConverter.toPixelsFloat("1.25dp", metrics), 0f);
		// "10.0dip" is a new cache key, so it is parsed with the new density 3 and gives 30.
		assertEquals(30, DimensionConverter.toPixels("10.0dip", metrics));
	}

	@Test
	public void percentagesTakeTheParentSize() {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// 50% of the 300 px width is 150 and of the 200 px height is 100. 99.9% of 300 is 299.7,
		// which becomes 299 here, truncated rather than rounded.
		assertEquals(150, DimensionConverter.toPixelsInParent("50%", metrics, parent, true));
		assertEquals(100, DimensionConverter.toPixelsInParent("50%", metrics, parent, false));
		assertEquals(299, DimensionConverter.toPixelsInParent("99.9%", metrics, parent, true));
		assertEquals(20, DimensionConverter.toPixelsInParent("10dp", metrics, parent, true));
	}

	@Test
	public void invalidFormatsThrow() {
		// Neither a negative value nor an unknown unit parses; both throw NumberFormatException.
		for (String dim : new String[] { "-4dp", "12xx" }) {
			try {
				DimensionConverter.toPixels(dim, metrics);
				fail(dim);
			} catch (NumberFormatException expected) {
			}
		}
	}
}
