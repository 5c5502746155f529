/*
 * Shows the text of the bundled asset txt/contact-support.txt in the screen's text view.
 */
package com.ixlevik.connectbot;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ContactSupportActivity extends BaseActivity{
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_support);
        
        BufferedReader bReader = null;
        StringBuilder text = new StringBuilder();
        String line;
        try {
        
            // Each line is appended with '\n' so line breaks survive readLine. If reading fails, a
            // toast appears, and the finally block still shows whatever text was read before the
            // error.
            bReader = new BufferedReader(new InputStreamReader(getAssets().open("txt/contact-support.txt")));
            while((line = bReader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),"Error reading file txt/contact-support.txt!", Toast.LENGTH_LONG).show();;
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(),"Error closing file txt/contact-support.txt!", Toast.LENGTH_LONG).show();;
                    e.printStackTrace();
                }
            }
            
            ((TextView)findViewById(R.id.contact_support_text)).setText(text);
        }
    }
   



}
