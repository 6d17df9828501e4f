/*
 * Shows a merchant's events for one day picked on a CalendarView, with rows in white text, and
 * opens a detail screen for a tapped event. Today's events load as soon as the screen is created.
 * On API 11 and later, each day selection starts a new InfoDownLoadTask for that date as yyyyMMdd.
 * The task posts an XML request built from the merchant id and the date in the background. It then
 * parses the reply on the UI thread, writes the date as MM/dd/yyyy into the header text, and
 * either fills the list or hides it with a toast. Every task carries its own date, so the last
 * task to finish decides what the screen shows.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRCalendarActivity extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_Calendar1";

	/**
	 * Read once at class load and shared by every request this screen makes.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL
			.value();

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate, so the shared page name is this screen's while the superclass
		// initialises.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.calendar);

		// getActionBar needs API 11, so the Up arrow is enabled only there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		
		ListView myEventList= (ListView) findViewById(R.id.calendar_listview);
		
		// Shown only once a reply holds at least one event.
		myEventList.setVisibility(View.GONE);
				
		CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView1);

		// Today as yyyyMMdd, for example "20240305" for 5 March 2024; loadThisPage parses the same
		// form for the header.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDateandTime = sdf.format(new Date());

		
		// Today's date serves as both request arguments and as the header date.
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(
				MRRCalendarActivity.this, currentDateandTime); // Execute the
																// download for
																// the events
		getDataInfo.execute(new String[] { currentDateandTime,
				currentDateandTime });
		
		// Below API 11 no selection handler is set, so only today's events are ever loaded.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						
			calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener(){

				@Override
				public void onSelectedDayChange(CalendarView view, int year,
						int month, int dayOfMonth) {
					String theYear = String.valueOf(year).trim();
			    	// CalendarView months are zero-based, so month 11 becomes "12".
			    	String theMonth = String.valueOf(month + 1).trim();
			    	String theDayOfMonth = String.valueOf(dayOfMonth).trim();	    	
			    	
			    	// Two-digit padding keeps the string at yyyyMMdd width: day 7 becomes "07", so
			    	// 2024, month 0, day 7 gives "20240107".
			    	if (theDayOfMonth.length() < 2) {
						theDayOfMonth = String.format("0%s", theDayOfMonth);
					}

					if (theMonth.length() < 2) {
						theMonth = String.format("0%s", theMonth);
					}

					// Only one-digit years get the "20" prefix; normal four-digit years pass
					// through unchanged.
					if (theYear.length() < 2) {
						theYear = String.format("20%s", theYear);
					}
			    	
			    	String theYearMonthDay = String.format("%s%s%s", theYear, theMonth, theDayOfMonth);
			    	
			    	// A fresh task is made for each selection, as an AsyncTask runs only once.
			    	InfoDownLoadTask getDataInfo = new InfoDownLoadTask(
							MRRCalendarActivity.this, theYearMonthDay); // Execute the
																			// download for
																			// the events
					getDataInfo.execute(new String[] { theYearMonthDay,
							theYearMonthDay });

			    	
				}
			});
		}		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Handles one date per instance. It shows a spinner first, makes the network request off the
	 * UI thread, then parses the reply and updates the list back on it.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		ProgressDialog mDialog;

		Activity activity;

		/**
		 * The yyyyMMdd date fixed at construction; it drives the header text.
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
			// Cannot be dismissed by the user; onPostExecute is the only place it closes.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {
			// Code to download
			MRRConnection myWebConn = new MRRConnection();

			// urls[0] and urls[1] are the two dates passed to execute; each caller passes the same
			// day for both.
			String myXML = MRRXMLGenerate.generateXMLForgetCEvents(Constants.StringConstant.MERCHANT_ID.value(), urls[0], urls[1]);
													
			try {

				// Most failures inside downloadUrl come back as message text rather than an
				// IOException, so the result may not be XML. loadThisPage or the handler in
				// onPostExecute deals with that.
				return myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// Dismissed first, so an exception thrown while loading the page cannot leave the
				// spinner up.
				if (mDialog.isShowing())
					mDialog.dismiss();
				// start process to load page
				loadThisPage(result);

			} catch (Exception e) {
				// Catches everything from loadThisPage, including the NullPointerException raised
				// when calendarChooseDate fails to parse.
				Toast.makeText(
						MRRCalendarActivity.this.getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Builds four parallel lists with one entry per corpEvent in document order, so index n
		 * refers to the same event in each.
		 */
		private void loadThisPage(String result) {

			ArrayList<String> eventHDR = new ArrayList<String>();
			ArrayList<String> eventDTL = new ArrayList<String>();
			ArrayList<String> eventDate = new ArrayList<String>();
			ArrayList<String> eventID = new ArrayList<String>();
			
			ListView eventList = (ListView) activity
					.findViewById(R.id.calendar_listview);
			
			// Format to yyyymmdd
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdfMMDDYYYY = new SimpleDateFormat("MM/dd/yyyy");
			// A bad string yields null here rather than an exception, and format then throws. For
			// example, "20240107" is shown as "01/07/2024".
			Date sdfthisdate = sdf.parse(calendarChooseDate, new ParsePosition(0));
			String myCalEventDate2 = sdfMMDDYYYY.format(sdfthisdate);
			((TextView) activity.findViewById(R.id.calendar_date)).setText(myCalEventDate2);
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);

			// Start empty so the flag checks work when there is no document or no GetCEventsResult
			// element.
			String validMerch = "";
			String hadErr = "";
			NodeList nl = doc == null ? null : doc.getElementsByTagName("GetCEventsResult");

			// With more than one result element, the flags from the last one are kept.
			for (int i = 0; nl != null && i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				RRHash<String, String> map = new RRHash<String, String>();
				validMerch = parser.getValue(e, "validMerch");
				hadErr = parser.getValue(e, "hadErr");
			}

			// Events are read only when the merchant flag is "Y" and the error flag is not "Y";
			// empty or other values go to the failure branch.
			if (validMerch.equals("Y") && !hadErr.equals("Y")) {

				// doc is non-null here, because validMerch can only be "Y" after the loop above
				// read it from the document.
				nl = doc.getElementsByTagName("corpEvent");

				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);					
					eventHDR.add(parser.getValue(e, "eventHDR"));
					eventDTL.add(parser.getValue(e, "eventDTL"));
					eventDate.add(parser.getValue(e, "eventDate"));
					eventID.add(parser.getValue(e, "eventID"));
				}

				if (eventHDR.size() > 0) {
					
					// Final copies that the click listener below captures.
					final String[] eventHDR2 = eventHDR.toArray(new String[0]);
					final String[] eventDTL2 = eventDTL.toArray(new String[0]);
					final String[] eventDate2 = eventDate.toArray(new String[0]);
					final String[] eventID2 = eventID.toArray(new String[0]);
					
					activity.findViewById(R.id.calendar_listview).setVisibility(View.VISIBLE);

					// getView is overridden only to colour each row's text white.
					// simple_list_item_1 places its text in android.R.id.text1.
					ArrayAdapter<String> adapt = new ArrayAdapter<String>(
							activity, android.R.layout.simple_list_item_1,
							eventHDR) {

						@Override
					    public View getView(int position, View convertView, ViewGroup parent) {
					        // Get the Item from ListView
					        View view = super.getView(position, convertView, parent);
					 
					        // Initialize a TextView for ListView each Item
					        TextView tv = (TextView) view.findViewById(android.R.id.text1);
					        tv.setTextColor(Color.WHITE);
					 
					        // Return the view
					        return view;
					    }
						
					};

					eventList.setAdapter(adapt);		
					
					eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    @Override
					    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
					       
					        Intent i = new Intent(activity,
									MRRCalendar2Activity.class);
							// ArrayAdapter uses the position as the row id, so id picks the
							// matching entry from every array.
							i.putExtra("RRCALeventHDR", eventHDR2[(int) id]);
							i.putExtra("RRCALeventDTL", eventDTL2[(int) id]);
							i.putExtra("RRCALeventDate", eventDate2[(int) id]);
							i.putExtra("RRCALeventID", eventID2[(int) id]);
							startActivity(i);
					    }
					});

				} else {
					// No Events found
					activity.findViewById(R.id.calendar_listview).setVisibility(View.GONE);

					// Hiding the list clears rows left over from an earlier date.
					Toast.makeText(activity, "No Events Found", Toast.LENGTH_LONG).show();
				}

			} else {
				// Message to user saying we can't find any information

				activity.findViewById(R.id.calendar_listview).setVisibility(View.GONE);
				
				Toast.makeText(activity, "Unable to get events.",
						Toast.LENGTH_LONG).show();

			}

		}

	}
	
}
