/*
 * Single entry point for HTML-to-Spanned conversion. It picks the flag-taking overload on API 24
 * and later and the one-argument overload below that.
 */
package com.ixlevik.licensing;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns the small HTML snippets of the licensing screens (bold, underline, colour, links, line
 * breaks) into styled text for a TextView.
 */
public class HtmlText {
	/**
	 * Html.fromHtml(String) is deprecated from API 24 on, where the legacy mode gives the same
	 * result.
	 */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		return Html.fromHtml(html);
	}
}
