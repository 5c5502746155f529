/*
 * Builds a scrolling license status screen in code, with no layout XML. It first asks
 * LicenseManager for the saved license state and, only if that is null, for the license itself; a
 * non-null state result sets wasTrial. With no data from either call it shows one red error line.
 * Otherwise it fills one card with license type, licensing process, expiration date and
 * subscription date, and a second card with the device ANDROID_ID and fixed build details.
 * Placement depends on the numeric view ids, because the RelativeLayout rules refer to sibling
 * views by these ids.
 */
package com.ixlevik.licensing;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlevik.layout.FlowLayout;
import com.ixlevik.licensing.core.LicenseInfo;
import com.ixlevik.licensing.core.LicenseManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LicenseInfoActivity extends Activity 
{	
	/**
	 * Hex RGB string passed to Color.parseColor for each label and for the "(Free updates)" note;
	 * a malformed value would make parseColor throw IllegalArgumentException and end onCreate.
	 */
	final String accentColor = "#4492CD";

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

		// This RelativeLayout holds every row and card. Wrapping it in a ScrollView lets long
		// content scroll, and setFillViewport(true) stretches it to at least the screen height
		// when the content is short.
		RelativeLayout layout = new RelativeLayout(this);
		ScrollView parent = new ScrollView(this);
		parent.setFillViewport(true);
		RelativeLayout.LayoutParams scrollLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parent.addView(layout);
		parent.setLayoutParams(scrollLayout);
		super.setContentView(parent);
		ViewStyler.applyBorderedLayout(parent);	
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
	
		TextView hdr1 = new TextView(this);
		hdr1.setText(HtmlText.fromHtml("<u><b>"+
				"Bluepeak Labs License Information</b></u>"+"<br><br>"));
		// Id 1 is the anchor that the error line, the expiry notice and, when wasTrial is true,
		// the first card are placed BELOW.
		hdr1.setId(1);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are raw pixels, so these gaps look smaller on denser screens.
		textParams.leftMargin = 20;
		textParams.topMargin = 10;
		layout.addView(hdr1, textParams);
		
		
		
		LicenseManager lm = new LicenseManager();
		// loadLicenseState is tried first. A null result falls back to loadLicense and leaves
		// wasTrial false, while any non-null result sets wasTrial true and skips loadLicense.
		LicenseInfo dbgInfo = lm.loadLicenseState(getApplicationContext());
		boolean wasTrial = false;
		if (dbgInfo == null)
			dbgInfo = lm.loadLicense(getApplicationContext());
		else
			wasTrial = true;
		
		lm.getLastErrorCode();
		
		// Both lookups returned null, so only this error line is shown. It can reuse id 2 because
		// the card rows that also use id 2 are built only in the else branch.
		if (dbgInfo == null)
		{
			TextView licInfo = new TextView(this);
			licInfo.setId(2);
			textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			textParams.leftMargin = 20;
			textParams.topMargin = 5;
			textParams.bottomMargin = 20;
			textParams.addRule(RelativeLayout.BELOW, 1);
			licInfo.setText("Error retrieving license data");
			licInfo.setTextColor(Color.RED);
			layout.addView(licInfo, textParams);
		}
		else
		{
			TextView lbl;
			TextView txt;
			RelativeLayout.LayoutParams p1;
			RelativeLayout.LayoutParams p2;
			FlowLayout fl;
			
			
			// Shown when the data came from loadLicense rather than loadLicenseState. Its id 26 is
			// the anchor the first card is placed under in that case.
			if (wasTrial == false)
			{
				TextView err = new TextView(this);
				err.setId(26);				
				p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				p1.leftMargin = 20;
				p1.topMargin = 5;
				p1.bottomMargin = 20;
				p1.addRule(RelativeLayout.BELOW, 1);
				err.setText("Your free trial expired and no valid license has been found.");
				err.setTextColor(Color.RED);
				layout.addView(err, p1);								
			}

			// Content of the first card. Each row is a FlowLayout holding a label and a value. The
			// rows stack by BELOW rules on the previous row's id: 11, then 12, 13 and 14, with the
			// closing note under 14.
			RelativeLayout cardLayout = new RelativeLayout(this);
						
			lbl = new TextView(this);
			// Every label in both cards is padded with spaces to 20 characters and drawn in bold
			// monospace, so the values after the labels start in the same column.
			lbl.setText("License type:       ");
			lbl.setId(2);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			String lictype = "";
			// The trial flag takes precedence over the dates: a trial reads "Trial " even if an
			// expiry date is set. Otherwise a null expiryDate gives "Permanent " and a set one
			// gives "Temporary ".
			if (dbgInfo.trial)
				lictype = "Trial ";
			else
			{
				if (dbgInfo.expiryDate == null)
					lictype = "Permanent ";
				else
					lictype = "Temporary ";
			}
			txt.setText(lictype);			
			txt.setId(9);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 2);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 2);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(11);
			// p1 is reused here for the row's own placement inside cardLayout. The first row has
			// no BELOW rule, so it starts at the top of the card.
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			cardLayout.addView(fl,p1);
						
			lbl = new TextView(this);
			lbl.setText("License process:    ");
			lbl.setId(3);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			String licproc = "";
			// As with the type row, trial takes precedence. Otherwise fromServer true gives "LADS
			// " and false gives "Manual ".
			if (dbgInfo.trial)
				licproc = "Trial ";
			else
			{
				if (dbgInfo.fromServer)
					licproc = "LADS ";
				else
					licproc = "Manual ";
			}
			txt.setText(licproc);			
			txt.setId(4);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 3);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 3);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(12);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			p1.addRule(RelativeLayout.BELOW, 11);
			cardLayout.addView(fl,p1);

			lbl = new TextView(this);
			lbl.setText("Expiration date:    ");
			lbl.setId(5);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			String exptext = "";
			// A null expiryDate reads "Not set ". Any other value is formatted in the medium US
			// date style, which gives a three-letter month, the day, a comma and a four-digit
			// year.
			if (dbgInfo.expiryDate == null)
				exptext = "Not set ";
			else
				exptext =DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(dbgInfo.expiryDate) + " ";

			txt.setText(exptext);			
			txt.setId(6);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 5);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 5);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(13);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			p1.addRule(RelativeLayout.BELOW, 12);
			cardLayout.addView(fl,p1);

			
			lbl = new TextView(this);
			lbl.setText("Subscription until: ");
			lbl.setId(7);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			String cuttext = "";
			// Same rule as the expiration row, applied to cutoffDate.
			if (dbgInfo.cutoffDate == null)
				cuttext = "Not set ";
			else
				cuttext =DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(dbgInfo.cutoffDate) + " ";

			txt.setText(cuttext);			
			txt.setId(8);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 7);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 7);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(14);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			p1.addRule(RelativeLayout.BELOW, 13);
			cardLayout.addView(fl,p1);

						
			// This note is added whenever license data exists and does not depend on cutoffDate.
			// It sits under the subscription row, id 14.
			txt = new TextView(this);
			txt.setText("(Free updates)");
			txt.setId(10);
			txt.setTextColor(Color.parseColor(accentColor));
			txt.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			p1.addRule(RelativeLayout.BELOW,14);	
				
			cardLayout.addView(txt,p1);
			
			// cardLayout fills the card's width. The card's own cardViewParams are replaced when
			// layout.addView is called with cardLayoutParams, so only the latter place the card.
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			LayoutParams cardViewParams = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);            

			CardView cardView = new CardView(this);     
			cardView.setLayoutParams( cardViewParams );
			float cardRadius = 9f;
			cardView.setRadius(cardRadius);
			// Radius, padding and elevations are pixel values. The second card repeats the same
			// values so the two cards match.
			cardView.setContentPadding(15, 15, 15, 15);
			cardView.setMaxCardElevation(15f);
			cardView.setCardElevation(9f);
			cardView.setId(15);
			
			cardView.addView(cardLayout, lp);
			RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			cardLayoutParams.leftMargin = 20;
			cardLayoutParams.rightMargin = 20;
			// Places the card under the header when wasTrial is true and under the expiry notice
			// otherwise, so the card never overlaps that notice.
			cardLayoutParams.addRule(RelativeLayout.BELOW, wasTrial ? 1 : 26);
			layout.addView(cardView, cardLayoutParams);
			
			// A new RelativeLayout for the second card. Its rows chain by BELOW rules on ids 18
			// and 21.
			cardLayout = new RelativeLayout(this);

			lbl = new TextView(this);
			lbl.setText("ANDROID_ID:         ");
			lbl.setId(16);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			
			// Read from the secure settings provider. If the call returns null, the string
			// concatenation shows the text "null".
			String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			txt.setText(aid+" ");			
			txt.setId(17);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 2);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 2);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(18);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			
			cardLayout.addView(fl,p1);
						

			lbl = new TextView(this);
			lbl.setText("BPL CB version:     ");
			lbl.setId(19);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			
			
			txt.setText("2.7.020 ");			
			txt.setId(20);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 2);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 2);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(21);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			p1.addRule(RelativeLayout.BELOW, 18);
			cardLayout.addView(fl,p1);
						
			lbl = new TextView(this);
			lbl.setText("BPL CB build date:  ");
			lbl.setId(22);
			lbl.setTextColor(Color.parseColor(accentColor));
			lbl.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			p1 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
			p1.leftMargin = 20;
			

			txt = new TextView(this);
			// The build date is a fixed string parsed with a two-digit-year pattern and shown
			// again in the medium US style. A ParseException sets the row to "invalid" instead of
			// ending the screen.
			String date = null;
			
			try 
			{
			   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
			   Date d = sdf.parse("06/12/2020");
			   date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(d);
			} 
			catch (ParseException e) 
			{
			   date = "invalid";
			}
			txt.setText(date+" ");			
			txt.setId(23);
			ViewStyler.styleTextView(txt);

			p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			p2.leftMargin = 20;
			p2.addRule(RelativeLayout.RIGHT_OF, 2);
			p2.addRule(RelativeLayout.ALIGN_BASELINE, 2);

			fl = new FlowLayout( this );
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
			fl.addView(lbl, p1);		
			fl.addView(txt, p2);
			fl.setId(24);
			p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);									
			p1.leftMargin = 20;
			p1.addRule(RelativeLayout.BELOW, 21);

			cardLayout.addView(fl,p1);
						
			lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			cardViewParams = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);            

			cardView = new CardView(this);     
			cardView.setLayoutParams( cardViewParams );
			cardRadius = 9f;
			cardView.setRadius(cardRadius);
			cardView.setContentPadding(15, 15, 15, 15);
			cardView.setMaxCardElevation(15f);
			cardView.setCardElevation(9f);
			cardView.setId(25);
		
			cardView.addView(cardLayout, lp);
			cardLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			cardLayoutParams.leftMargin = 20;
			cardLayoutParams.rightMargin = 20;
			cardLayoutParams.topMargin = 10;
			// The second card is placed BELOW the first card's id 15, with a 10-pixel top gap.
			cardLayoutParams.addRule(RelativeLayout.BELOW, 15);
			layout.addView(cardView, cardLayoutParams);

		}
    }

}
