/*
 * Base activity that locks the screen to portrait and sends one analytics screen view while it is
 * being created. A subclass puts its page name into the shared DEFAULT_GOOGLEANALYTICS_PAGENAME
 * constant before calling super.onCreate; onCreate reads that name and then resets it to empty, so
 * a later screen that sets no name sends no view. The class also holds the key strings that
 * screens share for preferences and intent extras, and a helper that hides the soft keyboard.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class MRRActivity extends Activity
{	
	/**
	 * Keys shared across screens: MYINFORMATION names a private preferences file, and the CalEvent
	 * keys name intent extras passed to the calendar detail screen.
	 */
	public static final String // persistent data common
    
    RRUID = "RRUIDD",
    MYINFORMATION ="RRInfoSaved",
    
    MemberNew2Type = "RRMemberNew2Type",
    MemberNew2Value = "RRMemberNew2Value",
    MemberNew2MemNum = "RRMemberNew2MemNum",
    MemberNew2MemNumD = "RRMemberNew2MemNumD",
    MemberNew2Result = "RRMemberNew2Result",
    
    CALEventHDR = "RRCALeventHDR",
    CalEventDTL = "RRCALeventDTL",
    CalEventDate = "RRCALeventDate",
    CalEventID = "RRCALeventID",
    
    LOCATION_AWARE_NOTIFY_KEY = "RRLocationAwarePreference",
    
    BEACON_ALERT_LIST = "RRBeaconALERTList",
    
    LOOKUP_KEY="RRKeyToLookUp",
    LOOKUP_SRC="RRKeyToLookUpSource",

    PRODUCT1_NAME="Product1NameUsed",
    PRODUCT1_ID="Product1IDUsed";
    
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";	
	
	// Google Analytics
	//
    private static final int GA_DISPATCH_PERIOD = 600;
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    
	    try {
	    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.value.trim();
	    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.value.trim();
	    	
			// only track when analytics is on and both a tracking code and a page name are set
			if( Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.value.trim().equals("Y") &&
				!Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.value.trim().equals("")  &&
				!Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.value.trim().equals("") ) 
			{
					GoogleAnalytics analy = GoogleAnalytics.getInstance(this);
					Tracker t = analy.newTracker( Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.value.trim() );
					SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					userPrefs.getBoolean(TRACKING_PREF_KEY, true);
					// The preference defaults to true, so a user who never set it is not opted
					// out; a stored false opts the app out.
					analy.setAppOptOut( userPrefs.getBoolean(TRACKING_PREF_KEY, true) ? false : true );					
					// If the seconds text is not an integer, the exception skips the dispatch
					// period and the screen view and is swallowed below.
					int dispatchPeriod = Integer.parseInt( Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.value().trim() );
			        analy.setLocalDispatchPeriod(dispatchPeriod);
			        t.setScreenName ( Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.value().trim() );
			        t.send(new HitBuilders.ScreenViewBuilder().build());
			}			
		} catch (Exception e) {}
	    
		// now clear it
		//
	    try {
	    	// Done in its own try so the name is cleared even when the analytics block failed.
	    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue("");
		} catch (Exception e) {}
	}
    
	protected void hideKeyboard(View view)
	{
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	List<RRBeaconLoc> mBeaconLocs;

}
