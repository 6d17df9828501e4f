package com.prisatia.bcbonuscash;

import android.os.Bundle;

import com.prisatia.repeatrewardsmemmoblib.Constants;
import com.prisatia.repeatrewardsmemmoblib.Constants2;
import com.prisatia.repeatrewardsmemmoblib.MRRSplashActivity;

public class Reward extends MRRSplashActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These constants must be set before super.onCreate, because the splash activity reads
		// them while it starts up.
		Constants.StringConstant.MERCHANT_ACCESSCODE.setthisvlaue("MERCHANT_ACCESS_CODE_PLACEHOLDER");
		
		Constants.StringConstant.MERCHANT_ID.setthisvlaue("32679");
		Constants.StringConstant.MERCHANT_APPDESIGNTYPE.setthisvlaue("C");
		Constants.StringConstant.MERCHANT_DEBUG_STATE.setthisvlaue("N");
		// Tells the shared library which activity class to return to after the splash.
		Constants2.objConstant.callclass.setthisvlaue(this.getClass());
		
		super.onCreate(savedInstanceState);
		
	}
}
