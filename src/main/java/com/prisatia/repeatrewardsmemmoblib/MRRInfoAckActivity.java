package com.prisatia.repeatrewardsmemmoblib;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

/**
 * Terms and conditions screen. All of its content comes from the infoack layout, so it loads
 * nothing.
 */
public class MRRInfoAckActivity extends MRRMenuNonActivity {
	private final static String theGAPageName = "RRA_TermsConditions";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// google analytics
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.infoack);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// API 11 or higher
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true); // back button.

		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
