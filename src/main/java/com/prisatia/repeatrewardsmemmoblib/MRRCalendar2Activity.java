/*
 * Shows one calendar event whose header, detail text and date arrive as intent extras. The
 * screen's analytics page name is set before creation goes on. The date is reformatted when it has
 * eight characters, null extras become empty text, and a marker string in the detail is turned
 * into line breaks before the three text views are filled.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MRRCalendar2Activity extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_Calendar2";
	
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue( theGAPageName );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar2);
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
	    	// this is gb honey comb + this will work...
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
	    }

	    String myCALEventHDR = "";
	    String myCalEventDTL = "";
	    String myCalEventDate = "";
	    String myCalEventDate2 = "";
	    String myCalEventID = "";
	    
	    // The starting intent must carry an extras bundle; a missing key yields null, which is
	    // replaced with "" below.
	    myCALEventHDR = getIntent().getExtras().getString(MRRActivity.CALEventHDR);
	    myCalEventDTL = getIntent().getExtras().getString(MRRActivity.CalEventDTL);
	    myCalEventDate = getIntent().getExtras().getString(MRRActivity.CalEventDate);
	    myCalEventID = getIntent().getExtras().getString(MRRActivity.CalEventID);
	    
	    if (myCalEventDate == null) { myCalEventDate = "";}
	    // Only an eight-character value is parsed as yyyyMMdd and reshown as MM/dd/yyyy; any other
	    // length leaves the date line blank.
	    if (myCalEventDate.length() == 8) {
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    	ParsePosition pos = new ParsePosition(0);
			Date eventDate = sdf.parse(myCalEventDate, pos);
			sdf = new SimpleDateFormat("MM/dd/yyyy");
			myCalEventDate2 = sdf.format(eventDate);
	    }
	    // Defaults are applied before the replace and setText calls, which need non-null strings.
	    if (myCALEventHDR == null) {myCALEventHDR = "";}
	    if (myCalEventDTL == null) {myCalEventDTL = "";}
	    
	    // the line-break marker in the detail text becomes a real newline
	    myCalEventDTL = myCalEventDTL.replace("ttttthhddyyyRR;", "\n");

	    ((TextView)findViewById(R.id.calendar2_date)).setText(myCalEventDate2);
	    ((TextView)findViewById(R.id.calendar2_hdr)).setText(myCALEventHDR);
	    ((TextView)findViewById(R.id.calendar2_dtl)).setText(myCalEventDTL);
	    
	    
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated main menu visible on this screen.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
