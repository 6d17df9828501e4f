/*
 * Splash activity entry point that loads merchant settings and the launching class into the shared
 * library constants, then hands control to the library splash screen.
 */
package com.prisatia.bcbonuscash;

import android.os.Bundle;

import com.prisatia.repeatrewardsmemmoblib.Constants;
import com.prisatia.repeatrewardsmemmoblib.Constants2;
import com.prisatia.repeatrewardsmemmoblib.MRRSplashActivity;

public class Reward extends MRRSplashActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.MERCHANT_ACCESSCODE.setThisValue("MERCHANT_ACCESS_CODE_PLACEHOLDER");
		
		Constants.StringConstant.MERCHANT_ID.setThisValue("32679");
		Constants.StringConstant.MERCHANT_APPDESIGNTYPE.setThisValue("C");
		Constants.StringConstant.MERCHANT_DEBUG_STATE.setThisValue("N");
		Constants2.objConstant.callclass.setThisValue(this.getClass());
		
		// The constants are set before the superclass runs so that its startup reads these values.
		super.onCreate(savedInstanceState);
		
	}
}
