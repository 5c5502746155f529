/*
 * Shows the licensing menu: a header, three radio choices and a Continue button that opens the
 * server screen, the serial-number screen or the license info screen by class name. On creation it
 * tells BackupManager that app data changed. When LicenseManager reports no active trial, it adds
 * a red warning, and if the cached_settings flag lads_preset_found is set it starts the server
 * screen at once with autoRun on. All three screens are started through launchActivity, which
 * first tries to set a fromParent flag on the target class.
 */
package com.ixlevik.licensing;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlevik.licensing.core.LicenseManager;

import java.lang.reflect.Field;

public class LicensingActivity extends Activity 
{	
	/**
	 * Starts an activity by its fully qualified class name within this application. Before
	 * starting, it uses reflection to set the target's public static boolean field fromParent to
	 * true. getField finds only public fields. Any failure is ignored, including a missing class,
	 * a missing field, a wrong field type, or an instance field (the null receiver then throws).
	 * The activity still starts in every case.
	 */
	private void launchActivity(String activityName)
	{
		Intent intent = new Intent();
		intent.setClassName(this.getApplication(), activityName);
		try 
		{    
			Class<?> targetClass = Class.forName(activityName);			
			Field fromParentField = targetClass.getField("fromParent");
			fromParentField.setBoolean(null, true);
		} 
		catch (Exception e) 
		{}
		
	    startActivity(intent);
	}
	    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        
        // tell the backup service that the app's data has changed
        BackupManager bm = new BackupManager(this);
        bm.dataChanged();
		
		RelativeLayout layout = new RelativeLayout(this);
		ScrollView parent = new ScrollView(this);
		parent.setFillViewport(true);
		RelativeLayout.LayoutParams scrollLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parent.addView(layout);
		parent.setLayoutParams(scrollLayout);
		super.setContentView(parent);
		ViewStyler.applyBorderedLayout(parent);	

		TextView hdr1 = new TextView(this);
		hdr1.setText(HtmlText.fromHtml("<u><b>"+
				"Bluepeak Labs Licensing</b></u>"+"<br><br>"));
		Context c = getApplicationContext();
		LicenseManager lm = new LicenseManager();
		// The red warning is added only when no trial is active.
		// A pushed config.xml that named a server (lads_preset_found) then licenses from it on its own.
		if (!lm.isTrialActive(c))		
		{
			hdr1.append(HtmlText.fromHtml("<font color=\"red\">If this screen " +
						"is displayed at launch, a valid license was not found, " +
						"or your trial period has expired. You must license the product to continue using it.</font><br/><br/>"));				
			if (getSharedPreferences("cached_settings", MODE_PRIVATE).getBoolean("lads_preset_found", false))
			{
				// The static flag is set on the class before the launch. This menu is still built
				// afterwards and remains behind the launched screen on the back stack.
				LicenseFromGSWServerActivity.autoRun = true;
				launchActivity("com.ixlevik.licensing.LicenseFromGSWServerActivity");
			}
		}
		hdr1.append("If you have a Bluepeak Labs Licensing and Deployment Server installed on your network, " +
				    "select the ");
		hdr1.append(HtmlText.fromHtml("<b>Use Bluepeak Labs Licensing and Deployment Server</b> option below. "));
		hdr1.append(HtmlText.fromHtml("Otherwise, select <b>Serial Number</b> to apply a serial number. "));
		hdr1.append(HtmlText.fromHtml("Select <b>Check License Info</b> to find out the details of your licensing status."));
		
		// Id 1 anchors the radio group, which is placed BELOW the header.
		hdr1.setId(1);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		headerParams.leftMargin = 20;
		headerParams.topMargin = 10;
		headerParams.rightMargin = 20;
		headerParams.bottomMargin = 20;
		
		

		// The Continue handler compares against button ids 3, 4 and 5, so changing any of these
		// ids requires the same change in onClick.
		final RadioGroup radioGroup = new RadioGroup(getApplicationContext());
		radioGroup.setId(2);
        RadioButton rdBtnServer = new RadioButton(this);
        rdBtnServer.setText("Use Bluepeak Labs Licensing and Deployment Server");
        rdBtnServer.setId(3);
        ViewStyler.styleRadioButton(rdBtnServer);

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(getApplicationContext(), null);
        lp.setMargins(0,10,0,10);
        rdBtnServer.setLayoutParams(lp);
        
        RadioButton rdBtnSerial = new RadioButton(this);
        rdBtnSerial.setText("Serial Number");
        rdBtnSerial.setId(4);
        ViewStyler.styleRadioButton(rdBtnSerial);

        lp = new RadioGroup.LayoutParams(getApplicationContext(), null);
        lp.setMargins(0,10,0,10);
        rdBtnSerial.setLayoutParams(lp);
        
        final RadioButton rdBtnInfo = new RadioButton(this);
        rdBtnInfo.setText("Check License Info");
        rdBtnInfo.setId(5);
        // Check License Info is selected from the start, so Continue has a checked choice unless
        // the group is cleared.
        rdBtnInfo.setChecked(true);
        ViewStyler.styleRadioButton(rdBtnInfo);

        lp = new RadioGroup.LayoutParams(getApplicationContext(), null);
        lp.setMargins(0,10,0,10);
        rdBtnInfo.setLayoutParams(lp);
        
        radioGroup.addView(rdBtnServer);
        radioGroup.addView(rdBtnSerial);
        radioGroup.addView(rdBtnInfo);        
        

		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		groupParams.topMargin = 10;
		groupParams.leftMargin = 20;
		groupParams.addRule(RelativeLayout.BELOW, 1);		
		
		final Button continueButton = new Button(this);
		continueButton.setText("Continue");
		ViewStyler.styleButton(continueButton);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParams.topMargin = 2;
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Centers the button under the radio group, which has id 2.
		btnParams.addRule(RelativeLayout.BELOW, 2);
		
		layout.addView(hdr1, headerParams);
		layout.addView(radioGroup, groupParams);		
		layout.addView(continueButton, btnParams);		
		
    	continueButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{		        				
				// Id 3 opens the server screen and id 4 the serial-number screen. Any other id,
				// including -1 when nothing is checked, opens the license info screen.
				int selectedId = radioGroup.getCheckedRadioButtonId();
				
				if (selectedId==3)
					launchActivity("com.ixlevik.licensing.LicenseFromGSWServerActivity");
					
				else if (selectedId==4)
					 launchActivity("com.ixlevik.licensing.PerDeviceLicenseActivity");				
				else
					 launchActivity("com.ixlevik.licensing.LicenseInfoActivity");
				
			}
    	});
    }    
}
