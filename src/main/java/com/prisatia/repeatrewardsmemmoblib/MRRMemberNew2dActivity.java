/*
 * Shows the static membernew2d screen after recording its analytics page name ahead of base setup.
 * goReturnHome opens the home screen as a fresh task top, clearing screens above it, and
 * goMembernew1 opens MRRMemberNew1Activity normally.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class MRRMemberNew2dActivity extends MRRMenuNonActivity {
	
	private final static String theGAPageName = "RRA_MemberNew2d";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membernew2d);
	}
	
	public void goReturnHome(View v){
		Intent intent = new Intent(this, MRRHomeActivity.class);
	    // With CLEAR_TOP, an existing home instance is brought forward and every screen above it
	    // is removed, so back won't return here.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
	public void goMembernew1(View v){
		startActivity(new Intent(this, MRRMemberNew1Activity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
