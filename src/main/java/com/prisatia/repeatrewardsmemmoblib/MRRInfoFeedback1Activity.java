/*
 * Shows the feedback screen. It records its analytics page name and builds the layout. It then
 * fills in a thank-you statement, a phone number and an e-mail address from the shared Merchant
 * instance, hiding the phone or e-mail line when there is no value.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class MRRInfoFeedback1Activity extends MRRMenuNonActivity {
    
	private static final String theGAPageName = "RRA_Feedback"; 
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

    
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
    	
    	// Set before super.onCreate, so the shared page-name value already names this screen while
    	// the base class creates itself.
    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);


    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infofeedback);

    	
    	// getActionBar exists only from Honeycomb on, so the up arrow is enabled only on those
    	// versions.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    	    getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
    	
      	
    	
    	
    	// --------------------------
    	// fill in the text with merchant info
    	TextView theStatement = (TextView) findViewById(R.id.infofeedback_statement);
    	// For a locationFriendlyName of "Main St" the text reads "...your last experience at Main
    	// St." followed by a blank line and the contact prompt.
    	String fullStatement = String.format("We would appreciate hearing about your last experience at %s.\n\nUse the below information to contact us or stop in.", Merchant.getInstance().locationFriendlyName);
    	theStatement.setText(fullStatement);

    	TextView thePhone = (TextView) findViewById(R.id.infofeedback_phone);
    	// The phone line is hidden in three cases: an empty string, null, or an exception while
    	// setting the text.
    	if ("".equals(Merchant.getInstance().feedbackmerchantphone)) {
        	thePhone.setVisibility(View.GONE);
        } else if (Merchant.getInstance().feedbackmerchantphone != null) {
        	try {
        		thePhone.setText(Merchant.getInstance().feedbackmerchantphone);
        	} catch (Exception e) {
        		thePhone.setVisibility(View.GONE);
        	}
        } else {
        	thePhone.setVisibility(View.GONE);
        }

    	TextView theEmail = (TextView) findViewById(R.id.infofeedback_email);
        if (Merchant.getInstance().feedbackmerchantaddress.equals("")) {
        	theEmail.setVisibility(View.GONE);
        } else {
        	theEmail.setText(Merchant.getInstance().feedbackmerchantaddress);
        }
        
    }   
    
	
	   @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}      	
}
