/*
 * Shows the static membernew2c screen after recording its analytics page name ahead of base setup.
 * goMembernew1 and goMemberEnroll take a View so they can serve as click handlers; each starts
 * MRRMemberNew1Activity or MRRMemberEnrollActivity on top of this screen, with no flags.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class MRRMemberNew2cActivity extends MRRMenuNonActivity {

	private final static String theGAPageName = "RRA_MemberNew2c";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membernew2c);
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void goMembernew1(View v) {
		startActivity(new Intent(this, MRRMemberNew1Activity.class));
	}

	public void goMemberEnroll(View v) {
		startActivity(new Intent(this, MRRMemberEnrollActivity.class));
	}

}
