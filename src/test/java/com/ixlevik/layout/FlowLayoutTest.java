/*
 * Tests FlowLayout, which places children left to right and wraps to a new row when the next child
 * would not fit the width. Each test measures at an exact width of 250 under some height mode,
 * then lays out and checks child positions. The numbers show a 20 px gap after each child and row,
 * with each row's pitch set by its tallest child, plus 5 px added to the measured height.
 */
package com.ixlevik.layout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Space;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	/**
	 * Builds a layout of Space children from width/height pairs; a Space measures to its minimum
	 * size, so each pair is that child's size.
	 */
	private static FlowLayout flow(int... sizes) {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < sizes.length; i += 2) {
			Space child = new Space(flow.getContext());
			child.setMinimumWidth(sizes[i]);
			child.setMinimumHeight(sizes[i + 1]);
			flow.addView(child);
		}
		return flow;
	}

	private static int height(FlowLayout flow, int mode, int size) {
		// The width is always exactly 250; only the height mode and size vary.
		flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, mode));
		return flow.getMeasuredHeight();
	}

	@Test
	public void childrenWrapIntoRows() {
		FlowLayout flow = flow(100, 40, 100, 40, 100, 40);
		// Two rows of 40 + 20 give 120, plus 5 gives 125. The third child wraps because 240 + 100
		// exceeds 250.
		assertEquals(125, height(flow, MeasureSpec.UNSPECIFIED, 0));
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
		View third = flow.getChildAt(2);
		assertEquals(120, flow.getChildAt(1).getLeft());
		assertEquals(0, third.getLeft());
		assertEquals(60, third.getTop());
		assertEquals(100, third.getBottom());
	}

	@Test
	public void measuredHeightUnderEachMode() {
		FlowLayout flow = flow(100, 40, 100, 40, 100, 40);
		// Under AT_MOST 100 the height is capped at 100 and then 5 is added, giving 105. AT_MOST
		// 500 keeps the natural 125, and EXACTLY 500 gives 505.
		assertEquals(105, height(flow, MeasureSpec.AT_MOST, 100));
		assertEquals(125, height(flow, MeasureSpec.AT_MOST, 500));
		assertEquals(505, height(flow, MeasureSpec.EXACTLY, 500));
		assertEquals(250, flow.getMeasuredWidth());

		// A gone child takes no room; a child that just fits stays in the row.
		flow.getChildAt(1).setVisibility(View.GONE);
		// With the middle child gone, the two visible children fit in one row (100 + 20 + 100 =
		// 220), so the height is 40 + 20 + 5 = 65.
		assertEquals(65, height(flow, MeasureSpec.UNSPECIFIED, 0));
		FlowLayout fits = flow(110, 40, 120, 40);
		// 110 + 20 + 120 = 250 fills the width exactly, and the second child stays in the first
		// row.
		assertEquals(65, height(fits, MeasureSpec.UNSPECIFIED, 0));
		fits.layout(0, 0, 250, 65);
		assertEquals(130, fits.getChildAt(1).getLeft());
		assertEquals(0, fits.getChildAt(1).getTop());
	}

	@Test
	public void everyRowHasThePitchOfTheTallestChild() {
		FlowLayout flow = flow(200, 40, 200, 40, 200, 100);
		int height = height(flow, MeasureSpec.UNSPECIFIED, 0);
		flow.layout(0, 0, flow.getMeasuredWidth(), height);
		assertEquals(120, flow.getChildAt(1).getTop());
		assertEquals(240, flow.getChildAt(2).getTop());
		// Each 200-wide child takes its own row. Every row's pitch is the tallest child, 100, plus
		// 20, so three rows give 360 + 5.
		assertEquals(3 * 120 + 5, height);
	}
}
