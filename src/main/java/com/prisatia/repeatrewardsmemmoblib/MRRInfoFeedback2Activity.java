/*
 * Shows the app feedback screen and makes its e-mail text clickable. A click builds a send intent
 * with a fixed recipient, a subject ending in the merchant id and an empty body, then hands it to
 * the system chooser.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class MRRInfoFeedback2Activity extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_FeedbackApp"; 

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Stored before super.onCreate so the page name is in place while the base class creates
    	// itself.
    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);


    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infofeedback2);
    	
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    	    getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
    	
    	TextView theEmail = (TextView) findViewById(R.id.infofeedback2_email);
    	theEmail.setOnClickListener(new View.OnClickListener() {  // open an e-mail chooser when the address is clicked
    	
		     public void onClick(View v) {
		    	 

		         Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
		         emailintent.setType("plain/text");
		         emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, 
		         new String[] { "feedback@loyalty-app.example" });
		         emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
		         "Android Device Feedback - " + Constants.StringConstant.MERCHANT_ID.value());
		         emailintent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		         // createChooser lets the user pick a mail app each time instead of going straight
		         // to a default one.
		         startActivity(Intent.createChooser(emailintent, "Send mail..."));
				 
		     } 
    	}); 

    	
    }   
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}              	
}
