/*
 * Offers a choice between two update sources and opens the activity for the selected one. onCreate
 * builds a title, a radio group with two options that defaults to the first, and a Continue
 * button. The button maps the checked radio id to a class name and passes it to launchActivity,
 * which sets the target's static fromParent flag before starting it.
 */
package com.ixlevik.licensing;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class UpdatingActivity extends Activity {
	/**
	 * Starts the named activity within this application's package. First it sets a public static
	 * boolean fromParent on that class by reflection, passing null as the instance because the
	 * field is static. A class without the field, or any other reflection failure, is ignored and
	 * the activity is still started.
	 */
	private void launchActivity(String activityName) {
		Intent intent;

		intent = new Intent();
		intent.setClassName(getApplication(), activityName);
		Class<?> targetClass;
		try {
			targetClass = Class.forName(activityName);
			Field field = targetClass.getField("fromParent");
			field.setBoolean(null, true);
		} catch (Exception e) {
			// the target activity may not have the field
		}
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Tells the backup service that this app's data changed each time this screen is created.
		BackupManager bm = new BackupManager(this);
	    bm.dataChanged();

	    RelativeLayout formLayout = new RelativeLayout(this);
		super.setContentView(formLayout);
		ViewStyler.applyBorderedLayout(formLayout);

	    TextView titleView = new TextView(this);
		titleView.setText(HtmlText.fromHtml("<u><b>Northwind Labs Software Update</b></u><br><br>"));
		titleView.append("If you have a Northwind Labs Licensing and Deployment Server installed on your network, select the ");
		titleView.append(HtmlText.fromHtml("<b>Use Northwind Labs Licensing and Deployment Server</b> option below. "));
		titleView.append(HtmlText.fromHtml("Otherwise, select <b>Use URL</b>."));
	    titleView.setId(1);

		RelativeLayout.LayoutParams titleViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewLayout.leftMargin = 20;
		titleViewLayout.topMargin = 10;
		titleViewLayout.rightMargin = 20;

		final RadioGroup group = new RadioGroup(getApplicationContext());
		group.setId(2);
		final RadioButton gswServerRadioButton = new RadioButton(this);
		gswServerRadioButton.setText("Use Northwind Labs Licensing and Deployment Server");
		gswServerRadioButton.setId(3);
		gswServerRadioButton.setChecked(true);
		ViewStyler.styleRadioButton(gswServerRadioButton);

	    RadioGroup.LayoutParams radio1Layout = new RadioGroup.LayoutParams(getApplicationContext(), null);
	    radio1Layout.setMargins(0, 10, 0, 10);
	    gswServerRadioButton.setLayoutParams(radio1Layout);

		final RadioButton specifyUrlButton = new RadioButton(this);
		specifyUrlButton.setText("Use URL");
		specifyUrlButton.setId(4);
		ViewStyler.styleRadioButton(specifyUrlButton);

	    RadioGroup.LayoutParams radio2Layout = new RadioGroup.LayoutParams(getApplicationContext(), null);
	    radio2Layout.setMargins(0, 10, 0, 10);
	    specifyUrlButton.setLayoutParams(radio2Layout);

	    group.addView(gswServerRadioButton);
	    group.addView(specifyUrlButton);

		RelativeLayout.LayoutParams groupLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		groupLayout.topMargin = 10;
		groupLayout.leftMargin = 20;
		groupLayout.addRule(RelativeLayout.BELOW, 1);

		Button continueButton = new Button(this);
		continueButton.setText("Continue");
		ViewStyler.styleButton(continueButton);

	    RelativeLayout.LayoutParams continueBtnLayout = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    continueBtnLayout.topMargin = 2;
		// Ids 1 and 2 on the title and the group place the group below the title and the button
		// below the group.
		continueBtnLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    continueBtnLayout.addRule(RelativeLayout.BELOW, 2);

		formLayout.addView(titleView, titleViewLayout);
	    formLayout.addView(group, groupLayout);
	    formLayout.addView(continueButton, continueBtnLayout);

	    continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int id = group.getCheckedRadioButtonId();
				// Ids 3 and 4 identify the two radio buttons. With neither checked,
				// getCheckedRadioButtonId returns -1 and nothing is launched.
				if (id == gswServerRadioButton.getId())
					launchActivity("com.ixlevik.licensing.UpdateFromGSWServerActivity");
				else if (id == specifyUrlButton.getId())
					launchActivity("com.ixlevik.licensing.UpdateFromURLActivity");
			}
	    });
	}
}
