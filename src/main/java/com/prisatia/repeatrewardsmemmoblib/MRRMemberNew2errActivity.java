/*
 * Shows an explanation after a member lookup fails, choosing the text from the RRMemberNew2Result
 * extra, then offers a return home or a new attempt via MRRMemberNew1Activity. The analytics page
 * name is recorded before base setup, as on the sibling screens.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class MRRMemberNew2errActivity extends MRRMenuNonActivity {

	private final static String theGAPageName = "RRA_MemberNew2err";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membernew2err);		
		
		// The intent must carry extras; only the result code itself may be missing.
		String resultCode = getIntent().getExtras().getString("RRMemberNew2Result");
		String displayMessage = "";
		
		// A missing code is treated as "3". Only "3" gives the no-match text; any other value,
		// e.g. "4", gives the too-many-matches text.
		if (resultCode == null){
			resultCode = "3";
		}
		
		if (resultCode.equals("3")){
			displayMessage = "We were unable to find matching information.\nPlease visit us to enroll in our loyalty program.\nIf you think you entered in the wrong information, \nplease try again.";
		}else{
			displayMessage = "Unfortunately we found too many matches\nfor what you entered and will be unable to create this account.\nPlease try again, or come into our store to enroll in our loyalty program.";
		}
		
		((TextView) findViewById(R.id.membernew2err_message)).setText(displayMessage);
	}
	
	public void goReturnHome(View v){
		// CLEAR_TOP plus NEW_TASK returns to an existing home instance and drops this error screen
		// from the stack.
		Intent intent = new Intent(this, MRRHomeActivity.class);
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
