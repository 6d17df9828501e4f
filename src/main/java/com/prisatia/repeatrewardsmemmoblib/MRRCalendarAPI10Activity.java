/*
 * Shows a merchant's calendar events for one day picked on a DatePicker, and opens a detail screen
 * for a tapped event. onCreate fetches today's events at once. Each later change in the picker
 * starts a fresh InfoDownLoadTask for that date, given as a yyyyMMdd string. The task posts an XML
 * request built from the merchant id and the date off the UI thread. Back on the UI thread it
 * parses the reply, writes the date as MM/dd/yyyy into the header text, and either fills the list
 * or hides it. Each task keeps its own date, so the last task to finish decides what the screen
 * shows.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRCalendarAPI10Activity extends MRRMenuNonActivity {

	private static final String theGAPageName = "RRA_Calendar1";
	
	/**
	 * Resolved once when the class loads; every task posts to this address.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL
			.value();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Stored before super.onCreate, so the shared page-name value already names this screen
		// while the superclass sets up.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendarapi10);

		// getActionBar exists only from API 11, so older devices skip the Up arrow.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		
		ListView myEventList= (ListView) findViewById(R.id.calendarapi10_listview);
		
		// Kept hidden until loadThisPage finds at least one event. It is hidden again when a later
		// date has none or the reply is rejected.
		myEventList.setVisibility(View.GONE);
				
		final DatePicker myDatePicker = (DatePicker) findViewById(R.id.calendar2_datepicker);
		
		// yyyyMMdd is the form the request builder receives and the form loadThisPage parses back;
		// for example, 5 March 2024 gives "20240305".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");		
		String currentDateandTime = sdf.format(new Date());		
		
		Calendar endDate = Calendar.getInstance(); 	
		Calendar today = Calendar.getInstance(); 
		
		Date newendDate = new Date();
		try {
			newendDate = sdf.parse(currentDateandTime);
			endDate.setTime(sdf.parse(currentDateandTime));				
			endDate.add(Calendar.DAY_OF_MONTH, 45);
		} catch (ParseException e) {			
			
		}	
		 
		newendDate = new Date(endDate.getTimeInMillis());
			
		
		// The same date goes in as both request arguments and as the task's own date for the
		// header.
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(
				MRRCalendarAPI10Activity.this, currentDateandTime); // Execute the
																// download for
																// the events
		getDataInfo.execute(new String[] { currentDateandTime,
				currentDateandTime });
		
		// Starts the picker on today's date. Today's events come from the task started above, not
		// from this call.
		myDatePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) ,  dateSetListener);		
		
				
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	/**
	 * Turns each picked date into the yyyyMMdd string the task expects, then starts a new download
	 * for it.
	 */
	private DatePicker.OnDateChangedListener dateSetListener = new DatePicker.OnDateChangedListener(){
	    public void onDateChanged(DatePicker view, int year, int month, int day) {	        
	    			    	
	    	String theYear = String.valueOf(year).trim();
	    	// DatePicker months run 0 to 11, so one is added: month 2 is March and becomes "3".
	    	String theMonth = String.valueOf(month + 1).trim();
	    	String theDayOfMonth = String.valueOf(day).trim();	    	
	    	
	    	// Pads to two digits so the string keeps a fixed width: day 5 becomes "05", and with
	    	// year 2024 and month 2 the result is "20240305".
	    	if (theDayOfMonth.length() < 2) {
				theDayOfMonth = String.format("0%s", theDayOfMonth);
			}

			if (theMonth.length() < 2) {
				theMonth = String.format("0%s", theMonth);
			}

			// Only a year shorter than two digits gets the "20" prefix; a four-digit year from the
			// picker is left as is.
			if (theYear.length() < 2) {
				theYear = String.format("20%s", theYear);
			}
    	
	    	String theYearMonthDay = String.format("%s%s%s", theYear, theMonth, theDayOfMonth);
	    	    	
	    	// A new task is needed each time, since an AsyncTask instance can run only once.
	    	InfoDownLoadTask getDataInfo = new InfoDownLoadTask(
					MRRCalendarAPI10Activity.this, theYearMonthDay); // Execute the
																	// download for
																	// the events
			getDataInfo.execute(new String[] { theYearMonthDay,
					theYearMonthDay });

	    	
	    }
	};

	
	/**
	 * Runs one events request for the date given to the constructor. It shows a spinner in
	 * onPreExecute, makes the network call in doInBackground, and parses the reply and updates the
	 * list in onPostExecute.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		ProgressDialog mDialog;

		Activity activity;

		/**
		 * The yyyyMMdd date this task asks for; loadThisPage parses it to show the header date.
		 */
		String calendarChooseDate;

		public InfoDownLoadTask(Activity activity, String theCurrentDateForCal) {
			this.activity = activity;
			calendarChooseDate = theCurrentDateForCal;
		}

		@Override
		protected void onPreExecute() {
			// show progress dialog

			mDialog = new ProgressDialog(activity);

			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss it while the request runs; only
			// onPostExecute closes it.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {
			// Code to download
			MRRConnection myWebConn = new MRRConnection();

			// urls[0] and urls[1] are the two dates passed to execute; both callers pass the same
			// date twice.
			String myXML = MRRXMLGenerate.generateXMLForgetCEvents(Constants.StringConstant.MERCHANT_ID.value(), urls[0], urls[1]);
													
			try {

				// downloadUrl turns most failures into returned message text instead of throwing.
				// A non-XML string can therefore reach onPostExecute, where loadThisPage or its
				// exception handler deals with it.
				return myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// Closed before parsing, so an exception in loadThisPage still leaves the dialog
				// gone.
				if (mDialog.isShowing())
					mDialog.dismiss();
				// start process to load page
				loadThisPage(result);

			} catch (Exception e) {
				// Any exception while building the page ends here with one toast. One example is a
				// calendarChooseDate that fails to parse: parse returns null and format then
				// throws.
				Toast.makeText(
						MRRCalendarAPI10Activity.this.getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Collects each corpEvent into four parallel lists kept in step by index, so row n in the
		 * visible list maps to entry n of every array used on click.
		 */
		private void loadThisPage(String result) {

			ArrayList<String> eventHDR = new ArrayList<String>();
			ArrayList<String> eventDTL = new ArrayList<String>();
			ArrayList<String> eventDate = new ArrayList<String>();
			ArrayList<String> eventID = new ArrayList<String>();
			
			ListView eventList = (ListView) activity
					.findViewById(R.id.calendarapi10_listview);
			
			// Format to yyyymmdd
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdfMMDDYYYY = new SimpleDateFormat("MM/dd/yyyy");
			// The ParsePosition form returns null instead of throwing on a bad string. For
			// example, "20240305" is shown as "03/05/2024".
			Date sdfthisdate = sdf.parse(calendarChooseDate, new ParsePosition(0));
			String myCalEventDate2 = sdfMMDDYYYY.format(sdfthisdate);
			((TextView) activity.findViewById(R.id.calendarapi10_date)).setText(myCalEventDate2);
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);

			// Empty defaults keep the equals checks below working when there is no document or no
			// GetCEventsResult element.
			String validMerch = "";
			String hadErr = "";
			NodeList nl = doc == null ? null : doc.getElementsByTagName("GetCEventsResult");

			// If several result elements exist, the last one's flags win.
			for (int i = 0; nl != null && i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				RRHash<String, String> map = new RRHash<String, String>();
				validMerch = parser.getValue(e, "validMerch");
				hadErr = parser.getValue(e, "hadErr");
			}

			// Events are read only when the merchant flag is "Y" and the error flag is not "Y".
			// Any other value, including the empty defaults, counts as failure.
			if (validMerch.equals("Y") && !hadErr.equals("Y")) {

				// doc cannot be null here, since validMerch can only be "Y" after the loop above
				// read it from a non-null doc.
				nl = doc.getElementsByTagName("corpEvent");

				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);					
					eventHDR.add(parser.getValue(e, "eventHDR"));
					eventDTL.add(parser.getValue(e, "eventDTL"));
					eventDate.add(parser.getValue(e, "eventDate"));
					eventID.add(parser.getValue(e, "eventID"));
				}

				if (eventHDR.size() > 0) {
					
					// Copied into final arrays that the click listener below captures.
					final String[] eventHDR2 = eventHDR.toArray(new String[0]);
					final String[] eventDTL2 = eventDTL.toArray(new String[0]);
					final String[] eventDate2 = eventDate.toArray(new String[0]);
					final String[] eventID2 = eventID.toArray(new String[0]);
					
					activity.findViewById(R.id.calendarapi10_listview).setVisibility(View.VISIBLE);

					ArrayAdapter<String> adapt = new ArrayAdapter<String>(
							activity, android.R.layout.simple_list_item_1,
							eventHDR);

					eventList.setAdapter(adapt);		
					
					eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    @Override
					    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
					       
					        Intent i = new Intent(activity,
									MRRCalendar2Activity.class);
							// For an ArrayAdapter the row id equals its position, so id indexes
							// the same entry in each array as the tapped header.
							i.putExtra("RRCALeventHDR", eventHDR2[(int) id]);
							i.putExtra("RRCALeventDTL", eventDTL2[(int) id]);
							i.putExtra("RRCALeventDate", eventDate2[(int) id]);
							i.putExtra("RRCALeventID", eventID2[(int) id]);
							startActivity(i);
					    }
					});

				} else {
					// No Events found
					activity.findViewById(R.id.calendarapi10_listview).setVisibility(View.GONE);

					// The list is hidden so rows from an earlier date don't stay on screen.
					Toast.makeText(activity, "No Events Found", Toast.LENGTH_LONG).show();
				}

			} else {
				// Message to user saying we can't find any information

				activity.findViewById(R.id.calendarapi10_listview).setVisibility(View.GONE);
				
				Toast.makeText(activity, "Unable to get events.",
						Toast.LENGTH_LONG).show();

			}

		}

	}
	
}
