/*
 * Static helpers that give code-built views a shared look. applyBorderedLayout goes through
 * setBackgroundCompat so it works on every API level. The text styles are all black and differ
 * only in size: 16 for buttons and radio buttons, 14 for plain text.
 */
package com.ixlevik.licensing;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * The plain look shared by the licensing screens, which build their views in code: padding and a
 * thin border around the screen, and the text size and colour of buttons, radio buttons and values.
 */
public class ViewStyler {
	/**
	 * Gives the screen's root view a white background with a grey border, and pads it so the
	 * content stays clear of the border.
	 */
	public static void applyBorderedLayout(View view) {
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		// A 2 px grey stroke. The 10 px padding below keeps content 8 px inside it.
		border.setStroke(2, Color.GRAY);
		setBackgroundCompat(view, border);
		view.setPadding(10, 10, 10, 10);
	}

	public static void styleButton(Button button) {
		// setTextSize(float) uses scaled sp units, so the size follows the user's font scale.
		button.setTextSize(16);
		button.setTextColor(Color.BLACK);
	}

	public static void styleRadioButton(RadioButton button) {
		button.setTextSize(16);
		button.setTextColor(Color.BLACK);
	}

	public static void styleTextView(TextView view) {
		view.setTextSize(14);
		view.setTextColor(Color.BLACK);
	}

	/**
	 * setBackground exists from API 16 on; older versions only have setBackgroundDrawable.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}
}
