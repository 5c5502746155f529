/*
 * Converts dimension strings such as "12dp" or "1.5in" into pixels for the given display metrics.
 * parseDimension checks the string against a pattern, looks up its unit in unitCodes and hands
 * value and unit code to TypedValue.applyDimension. toPixels and toPixelsFloat share one static
 * cache of float results, keyed by the string alone. toPixelsInParent also accepts percentages of
 * the parent's measured size.
 */
package com.ixlevik.layout;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DimensionConverter {
	/**
	 * Filled by toPixels and toPixelsFloat, so a string converted once by either method returns
	 * the stored float on later calls without parsing again.
	 */
	public static Map<String, Float> dimensionCache = new HashMap<String, Float>();

    public static int toPixels(String dim, DisplayMetrics displayMetrics) {
        float dimF;
        if (dimensionCache.containsKey(dim)) {
            dimF = dimensionCache.get(dim);
        }
        else {
            ParsedDimension parsedDimension = parseDimension(dim);
            dimF = TypedValue.applyDimension(parsedDimension.unit, parsedDimension.value, displayMetrics);
            dimensionCache.put(dim, dimF);
        }

        // Rounds half up by adding 0.5 and truncating, e.g. 2.6 becomes 3.1 and then 3. A small
        // positive size such as 0.3 rounds to 0 here, so the check below returns 1 and the size
        // never vanishes.
        int dimI = (int) (dimF + 0.5f);
        if (dimI != 0) return dimI;
        if (dimF == 0) return 0;
        if (dimF > 0) return 1;
        return -1;
    }

    public static int toPixelsInParent(String dim, DisplayMetrics displayMetrics, ViewGroup parent, boolean isWidth) {
        if (dim.endsWith("%")) {
            // "50%" gives 0.5, multiplied by the parent's measured width or height and truncated.
            // The parent must already be measured for this to mean anything.
            float fraction = Float.parseFloat(dim.substring(0, dim.length() - 1)) / 100;
            return (int) (fraction * (isWidth?parent.getMeasuredWidth():parent.getMeasuredHeight()));
        } else {
            return toPixels(dim, displayMetrics);
        }
    }


    private static class ParsedDimension {
        public ParsedDimension(float dim, int unit) {
            this.value = dim;
            this.unit = unit;
        }
        float value;
        int unit;
    }

    /**
     * Digits with optional dotted fractions, then letters, with optional whitespace around them.
     * There is no sign, so "-4dp" does not match.
     */
    private static final Pattern dimensionPattern =
            Pattern.compile("^\\s*(\\d+(\\.\\d+)*)\\s*([a-zA-Z]+)\\s*$");

    private static ParsedDimension parseDimension(String sValue) {

        Matcher matcher = dimensionPattern.matcher(sValue);

        // Nothing is cached for a string that fails here, because the exception leaves toPixels
        // before the put.
        if (!matcher.matches()) {
            Log.e("DimensionConverter", "Invalid number format: " + sValue);
            throw new NumberFormatException();
        }

        float val = Float.valueOf(matcher.group(1));

        // Lower-casing lets "DP" or "Px" find the same entries as "dp" and "px".
        String units = matcher.group(3).toLowerCase();
        Integer unit = unitCodes.get(units);
        if (unit == null) {
            throw new NumberFormatException();
        }

        return new ParsedDimension(val, unit);
    }


    public static final Map<String, Integer> unitCodes = buildUnitCodes();

    private static Map<String, Integer> buildUnitCodes() {
        Map<String, Integer> unitCodes = new HashMap<String, Integer>();
        unitCodes.put("px", TypedValue.COMPLEX_UNIT_PX);
        unitCodes.put("dip", TypedValue.COMPLEX_UNIT_DIP);
        unitCodes.put("dp", TypedValue.COMPLEX_UNIT_DIP);
        unitCodes.put("sp", TypedValue.COMPLEX_UNIT_SP);
        unitCodes.put("pt", TypedValue.COMPLEX_UNIT_PT);
        unitCodes.put("in", TypedValue.COMPLEX_UNIT_IN);
        unitCodes.put("mm", TypedValue.COMPLEX_UNIT_MM);
        return Collections.unmodifiableMap(unitCodes);
    }

    /**
     * Same lookup and cache as toPixels, but returns the unrounded float.
     */
    public static float toPixelsFloat(String dim, DisplayMetrics displayMetrics) {
        float dimF;
        if (dimensionCache.containsKey(dim)) {
            dimF = dimensionCache.get(dim);
            return dimF;
        }
        else {
            ParsedDimension parsedDimension = parseDimension(dim);
            dimF = TypedValue.applyDimension(parsedDimension.unit, parsedDimension.value, displayMetrics);
            dimensionCache.put(dim, dimF);
            return dimF;
        }
    }
}
