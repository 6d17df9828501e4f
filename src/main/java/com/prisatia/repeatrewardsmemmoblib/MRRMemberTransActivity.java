/*
 * Shows a loyalty member's transaction history. onCreate reads the saved member key, starts
 * InfoDownLoadTask against the merchant URL and wires a radio group that limits how many rows are
 * listed. The task posts a generated request in the background behind a modal spinner, then parses
 * the XML reply on the UI thread, fills the shared myItems list and binds it to the list view. The
 * radio listener reads the same myItems, so it only has rows once the download has filled it. The
 * accumulation type constant (VP, VV or anything else) picks the bar title, the row layout and
 * which fields each row shows.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRMemberTransActivity extends MRRMenuNonActivity {	
	
	// Vars for google analytics 
	private static final String theGAPageName = "RRA_MemberInfoTransactions";
	
	/**
	 * Endpoint handed to the task's execute call; the merchant and member identifiers travel in
	 * the generated request body, not in this URL.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	/**
	 * Filled by loadThisPage and read by the radio listener; each row is a map keyed locName,
	 * ptTotal, saleTotal, purchDate and purchType, kept in the order the reply lists the entries.
	 */
	public List<HashMap<String, String>> myItems = new ArrayList<HashMap<String, String>>();	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Stored before super.onCreate, so anything run during the superclass's onCreate already
    	// sees this screen's analytics page name.
    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.membertrans);
        
        // Check if our API is greater than 10?  If so then we can use the built in tool bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// getActionBar only exists from API 11 (Honeycomb), hence the check; the up arrow is
        	// then handled by MRRMenuNonActivity's home branch, which opens MRRHomeActivity.
        	getActionBar().setDisplayHomeAsUpEnabled(true);  
        }
			
		// Falls back to an empty member key when nothing was saved, and the request is still sent
		// with that empty key.
		SharedPreferences rrsettings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		String loyaltymemberMIX = rrsettings.getString("loyaltymemberMIX", "");

		// Check visit vs points, if visit type accumulation then hide note
		if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")) { 
			// Points-only accumulation hides the explanatory note and retitles the bar, and the
			// visit case below does the same with its own title; any other type keeps the note and
			// the layout's title.
			findViewById(R.id.membertrans_note1).setVisibility(View.GONE);
			// Check if our API is greater than 10?  If so then we can use the built in tool bar
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().setTitle("Your Points");
	        }
		} 
		if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")) {
			findViewById(R.id.membertrans_note1).setVisibility(View.GONE);
			// Check if our API is greater than 10?  If so then we can use the built in tool bar
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().setTitle("Your Visits");
	        }
		}

		// The download runs off the UI thread, and myItems stays empty until onPostExecute fills
		// it, so picking a radio button before then lists no rows.
		MRRMemberTransActivity.InfoDownLoadTask getDataInfo_LockInfo = new MRRMemberTransActivity.InfoDownLoadTask(MRRMemberTransActivity.this, loyaltymemberMIX);
		getDataInfo_LockInfo.execute(mUrl);

		RadioGroup rGroup = (RadioGroup)findViewById(R.id.membertrans_radiolast);
		RadioButton button = (RadioButton)rGroup.findViewById(rGroup.getCheckedRadioButtonId());

		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				
				RadioButton checkedRadioButton = (RadioButton)rGroup.findViewById(checkedId);
				boolean isChecked = checkedRadioButton.isChecked();
				if(isChecked)
				{
			        ListAdapter adapt;
			        int myItemsSize = myItems.size();
			        int iPullThisMany = 0;
			        // Maps the button label to a row count, and an unmatched label leaves 0, which
			        // gives an empty sublist. Example: Last 15 with 8 loaded rows is capped to 8
			        // below, so subList(0, 8) shows all eight.
			        if (checkedRadioButton.getText().toString().equals("Last 5")) { iPullThisMany = 5; }
			        if (checkedRadioButton.getText().toString().equals("Last 15")) { iPullThisMany = 15; }
			        if (checkedRadioButton.getText().toString().equals("Last 30")) { iPullThisMany = 30; }
			        if (iPullThisMany > myItemsSize) { iPullThisMany = myItemsSize; }
					// subList is a view over myItems rather than a copy, so the adapter shows the
					// first rows of the shared list.
					List<HashMap<String, String>> listViewData = myItems.subList(0, iPullThisMany);
					// Same layout choice as loadThisPage: VP shows date, points and location, VV
					// drops the points, and any other type also adds the sale total.
					if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")) {
						adapt = new SimpleAdapter(MRRMemberTransActivity.this, listViewData, R.layout.membertrans_menu_pts,
								new String[] { "purchDate", "ptTotal", "locName" },
								new int[] { R.id.membertrans_menu_hdrLine1, R.id.membertrans_menu_hdrLine2, R.id.membertrans_menu_hdrLine4 });
					} else {
						if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")) {
							adapt = new SimpleAdapter(MRRMemberTransActivity.this, listViewData, R.layout.membertrans_menu_visit,
									new String[] { "purchDate", "locName" },
								new int[] { R.id.membertrans_menu_hdrLine1, R.id.membertrans_menu_hdrLine4 });
							
						} else {
							adapt = new SimpleAdapter(MRRMemberTransActivity.this, listViewData, R.layout.membertrans_menu,
									new String[] { "purchDate", "ptTotal", "saleTotal", "locName" },
								new int[] { R.id.membertrans_menu_hdrLine1, R.id.membertrans_menu_hdrLine2, R.id.membertrans_menu_hdrLine3, R.id.membertrans_menu_hdrLine4 });
						}
					}
					ListView mymembertranslistview = (ListView) findViewById(R.id.membertrans_listview);
					mymembertranslistview.setAdapter(adapt);    				
					
				}
			}
		});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    
    /**
     * Keeps the host activity and the member key given at construction. Each execute shows the
     * spinner, fetches in the background, then renders the reply on the UI thread.
     */
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

    	Activity activity;
    	ProgressDialog mDialog;
    	String myKeyDo;

		public InfoDownLoadTask(Activity hostActivity, String myKeyDoIN) {
			activity = hostActivity;
			myKeyDo = myKeyDoIN;
		}

		@Override
	    protected void onPreExecute() {
            // The spinner cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            
// This default text is what gets returned when the download throws IOException, and onPostExecute
// then hands it to the XML parser like any other reply.
String response = "Unable to retrieve web page. URL may be invalid.";
    		MRRConnection myWebConn;
			try {
     		    myWebConn = new MRRConnection();
     		    // The request body is built from the merchant id and the member key passed to the
     		    // constructor; urls[0] is the merchant URL passed to execute.
     		    String myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberTrans(Constants.StringConstant.MERCHANT_ID.value(), myKeyDo);
				response = myWebConn.downloadUrl(urls[0], myXML);
			} catch (IOException e) {
			}
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	try {
                //Remove dialog
                if (mDialog.isShowing()) {
                    // The dismiss comes before parsing, so the spinner goes away even when
                    // loadThisPage throws; any exception in this block ends in the toast below.
                    mDialog.dismiss();
                }
                 
            	loadThisPage(result);
            } catch (Exception e) {
                
            	Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }
        }

		/**
		 * Reads the status flags from the reply, then either lists the memTran rows, shows a
		 * no-transactions view, or hides the list and the selector.
		 */
		private void loadThisPage(String result) {
 
	        
            SimpleAdapter adapt;
    		
    		ListView mymembertranslistview = (ListView) activity.findViewById(R.id.membertrans_listview);

    		//Load the XMLParser        
    		XMLParser parser = new XMLParser();
    		Document doc = parser.getDomElement(result); // getting DOM element
    		// Both flags start empty, so a reply without any GetMTransResult element fails the
    		// check below and takes the error branch; with several such elements the last one's
    		// values win.
    		String mybNotFound = "";
    		String mybERR = "";
			NodeList nl = doc.getElementsByTagName("GetMTransResult");
			// looping through all resultsets
			for (int i = 0; i < nl.getLength(); i++) {
			    Element e = (Element) nl.item(i);
			    mybNotFound = parser.getValue(e, "bNotFound");
			    mybERR = parser.getValue(e, "bERR");
			}  
    		
		    // Rows are shown only when both flags are non-empty and neither is the text true. For
		    // example, bNotFound false with bERR false passes, while an empty bERR value does not.
		    if (!(mybNotFound.equals("true")) && !(mybNotFound.equals("")) && !(mybERR.equals("true")) && !(mybERR.equals(""))) {
				//Get entries
				nl = doc.getElementsByTagName("memTran");
				// A passing reply with no memTran entries hides the list and the selector and
				// shows the no-transactions view. VP and VV both set the same text, and other
				// types keep the layout's text.
				if(nl.getLength() <= 0) {
					findViewById(R.id.membertrans_listview).setVisibility(View.GONE);
					findViewById(R.id.membertrans_radiolast).setVisibility(View.GONE);
					findViewById(R.id.membertrans_notrans).setVisibility(View.VISIBLE);
					if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")) { 
						((TextView) findViewById(R.id.membertrans_notrans)).setText("No visits found.");
					}
					if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")) {
						((TextView) findViewById(R.id.membertrans_notrans)).setText("No visits found.");
					}
				} else {	
					// Visibility is set explicitly here, so this branch does not rely on the
					// layout's initial state.
					findViewById(R.id.membertrans_listview).setVisibility(View.VISIBLE);
					findViewById(R.id.membertrans_radiolast).setVisibility(View.VISIBLE);
					findViewById(R.id.membertrans_notrans).setVisibility(View.GONE);
					// Looping all results
 
					for (int i = 0; i < nl.getLength(); i++) {
					    Element e = (Element) nl.item(i);
					    // Each entry becomes one map appended to myItems, and the selector's
					    // subList depends on this being the full list in reply order.
					    RRHash<String, String> map = new RRHash<String, String>();
					    
						map.put("locName", parser.getValue(e, "locName"));
						map.put("ptTotal",parser.getValue(e, "ptTotal"));
						map.put("saleTotal", parser.getValue(e, "saleTotal"));
						map.put("purchDate", parser.getValue(e, "purchDate"));
						map.put("purchType", parser.getValue(e, "purchType"));
						
					    myItems.add(map);
					    
					}
					
					// Load the data to the List Viewed
					if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")) {
						adapt = new SimpleAdapter(activity, myItems, R.layout.membertrans_menu_pts,
								new String[] { "purchDate", "ptTotal", "locName" },
								new int[] { R.id.membertrans_menu_hdrLine1, R.id.membertrans_menu_hdrLine2, R.id.membertrans_menu_hdrLine4 });
					} else {
						if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")) {
							adapt = new SimpleAdapter(activity, myItems, R.layout.membertrans_menu_visit,
									new String[] { "purchDate", "locName" },
									new int[] { R.id.membertrans_menu_hdrLine1, R.id.membertrans_menu_hdrLine4 });
						} else {
							adapt = new SimpleAdapter(activity, myItems, R.layout.membertrans_menu,
									new String[] { "purchDate", "ptTotal", "saleTotal", "locName" },
									new int[] { R.id.membertrans_menu_hdrLine1, R.id.membertrans_menu_hdrLine2, R.id.membertrans_menu_hdrLine3, R.id.membertrans_menu_hdrLine4 });
						}
					}
					// The full list is bound first. Checking the five-row button then fires the
					// group listener if the selection changes, which trims the view to at most
					// five rows.
					mymembertranslistview.setAdapter(adapt);
					((RadioButton)activity.findViewById(R.id.membertrans_rd5)).setChecked(true);
				}
	        } else {
			    //ERROR, User not found
				mymembertranslistview.setVisibility(View.GONE);
				// The error path hides the list and the selector but shows no message.
				findViewById(R.id.membertrans_radiolast).setVisibility(View.GONE);
		    }
		}
    }
}
