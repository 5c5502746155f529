/*
 * Wraps children into rows. onMeasure measures each visible child no wider than the content width,
 * counts rows with a left-to-right wrap test and records rowHeight. onLayout then repeats the same
 * walk and places the children using that stored pitch, so it depends on onMeasure having run
 * first. Both passes skip GONE children, so those take neither space nor a gap.
 */
package com.ixlevik.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places children left to right and starts a new row when the next child would pass the width.
 * Each child is followed by a 20 px gap, and each row has 20 px below it.
 */
public class FlowLayout extends ViewGroup { 
    /**
     * The tallest child plus 20, taken over all children. onMeasure sets it and onLayout reuses
     * it, so every row has the same pitch.
     */
    private int rowHeight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { 
       // The width of the view's own bounds, used as the wrap limit.
       int width = r - l; 
       int xpos = getPaddingLeft(); 
       int ypos = getPaddingTop(); 
       for (int i = 0; i < getChildCount(); i++) { 
            final View child = getChildAt(i); 
            if (child.getVisibility() != GONE) { 
                final int childw = child.getMeasuredWidth(); 
                final int childh = child.getMeasuredHeight(); 
                // Same wrap test as onMeasure, so the rows placed here match the measured height.
                if (xpos + childw > width) { 
                    xpos = getPaddingLeft(); 
                    // Rows advance by the shared pitch, not by the tallest child of the current
                    // row. A short row therefore sits in a slot as tall as the tallest child
                    // anywhere.
                    ypos += rowHeight; 
                } 
                child.layout(xpos, ypos, xpos + childw, ypos + childh); 
                xpos += childw + 20; 
            } 
        } 
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) { 

        assert (MeasureSpec.getMode (widthMeasureSpec) != MeasureSpec.UNSPECIFIED); 

        // Also used as the measured width, so the view takes the full spec size minus its
        // horizontal padding.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(); 
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(); 
        final int count = getChildCount(); 
        int xpos = getPaddingLeft(); 
        // Counts wraps only, so a single row leaves rows at 0. The final height adds one more
        // rowHeight for the last row.
        int rows = 0; 

        int childHeightMeasureSpec;
        if (MeasureSpec.getMode(heightMeasureSpec) ==  MeasureSpec.AT_MOST){ 
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST); 
        } 
        else{ 
            // For EXACTLY and UNSPECIFIED heights, children are measured without a height bound.
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); 
        } 

        rowHeight = 0; 

        for (int i = 0; i < count; i++) { 
            View child = getChildAt(i); 
            if (child.getVisibility() != GONE) { 

                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),    childHeightMeasureSpec);

                final int childw = child.getMeasuredWidth(); 
                // The 20 px row gap is folded into rowHeight here. Children 40 and 30 tall give a
                // pitch of 60.
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + 20); 

                // With width 300 and no padding, children 100 px wide go to x 0 and 120. The third
                // would end at 240+100 = 340 > 300, so it wraps to a second row.
                if (xpos + childw > width) { 
                    xpos = getPaddingLeft(); 
                    rows++; 
                } 

                xpos += childw + 20; 
            } 
        } 
        int ypos = getPaddingTop() + rows * rowHeight; // every row has the final pitch, as in onLayout
        // UNSPECIFIED takes the content height, AT_MOST the smaller of content and limit, and
        // EXACTLY keeps the spec size minus padding. With no padding and two rows of pitch 60, the
        // height is 60+60+5 = 125.
        if (MeasureSpec.getMode (heightMeasureSpec) == MeasureSpec.UNSPECIFIED){ 
            height = ypos + rowHeight; 
        } 
        else if (MeasureSpec.getMode (heightMeasureSpec) == MeasureSpec.AT_MOST){ 
            if (ypos + rowHeight < height){ 
                height = ypos + rowHeight; 
            } 
        } 
        // The extra 5 px is added in every mode, including an EXACTLY height.
        height = height + 5;
        setMeasuredDimension (width, height); 
    } 

}
