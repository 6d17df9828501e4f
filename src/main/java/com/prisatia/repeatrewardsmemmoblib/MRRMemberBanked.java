/*
 * Lists the member's banked offers for this merchant. onCreate shows the current points, wires the
 * view-offers button, reads the stored member key and starts InfoDownLoadTask with it. The task
 * posts request XML for the merchant and key in the background, then parses the reply on the UI
 * thread. Result code "1" stores the offer color and fills the list, or shows the no-rewards text
 * when there are no offers; any other code opens an error dialog. Tapping an offer opens
 * MRRMemberBanked2 with that offer's key.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prisatia.helper.HelperStuff;
import com.prisatia.helper.RRColorVars;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRMemberBanked extends MRRMenuNonActivity {
    
	private static final String theGAPageName = "RRA_Banked1"; 
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

    
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
    	
    	// Set before super.onCreate so this screen's page name is in place while the base class
    	// creates itself.
    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);


    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberbanked);
        
      	
      	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      	    getActionBar().setDisplayHomeAsUpEnabled(true);
      	}
        

    	// hide the no rewards
    	TextView theBankedNorewards = (TextView) findViewById(R.id.memberbanked_norewards);
    	// Hidden until the reply holds no BankedOffer element, when loadThisPage shows it again.
    	theBankedNorewards.setVisibility(View.GONE);

    	// member key passed to the download task
        SharedPreferences sharedPref = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
        // An empty string is passed on when no key was saved under loyaltymemberMIX in the
        // RRInfoSaved preferences.
        String loyaltymemberMIX = sharedPref.getString("loyaltymemberMIX", "");
		
    	
    	TextView theVis1 = (TextView) findViewById(R.id.memberbanked_hdr1);
    	// memberCurrentPoints is trimmed here and later parsed as a number to mark which offers
    	// the member can afford.
    	theVis1.setText("Current Points:  " + RRMember.getInstance().memberCurrentPoints.trim());
    	
    	// Kept in a final local so the anonymous click listener can use this activity as the
    	// intent's context.
    	final Activity  activity = this;
        Button memberbanked_btnvewoffer = (Button) findViewById(R.id.memberbanked_btnvewoffer);
        memberbanked_btnvewoffer.setOnClickListener(new View.OnClickListener() {
  		public void onClick(View view) {

  			// Opens the deals and offers screen; no extras are passed along.
  			Intent intent = new Intent(activity, MRRDealsOffersActivity.class);
  	        startActivity(intent); 
  	        
  			}

        });   
        
         
        // start downloading the banked offers
        InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this, loyaltymemberMIX);
        // Started last, after the views it touches have been set up.
        getDataInfo.execute();
        
    
    }   
    

    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}        	
    
  	// download the member's banked offers from the web service and list them
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

    	ProgressDialog mDialog;
        /**
         * Owner activity, used for the spinner, the list and no-rewards views, the alert dialog
         * and starting the detail screen.
         */
        Activity activity;
        RRMemberUpdate myRRMemberUpdate;
        /**
         * Member key sent in the request; set once by the constructor.
         */
        String myKeyDo = "";
		
        public InfoDownLoadTask(Activity activity, String myKeyDoIN){
            this.activity = activity;
            this.myKeyDo = myKeyDoIN;
        }

        protected void onPreExecute(){
            mDialog= new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            // The spinner cannot be cancelled, so it stays until onPostExecute dismisses it.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
         
        @Override
        protected String doInBackground(String... urls) {
            MRRConnection myWebConn = new MRRConnection();
            // If downloadUrl throws an IOException this text becomes the result; it does not
            // parse, so loadThisPage finds no result element and shows the generic error.
            String s = "Unable to retrieve web page. URL may be invalid.";

            try {
            	// build XML for GET Visit Member banked
                String myXML = MRRXMLGenerate.generateXMLForGETVisitBankedOffers( Constants.StringConstant.MERCHANT_ID.value(), this.myKeyDo );
                 s = myWebConn.downloadUrl(mUrl, myXML);              		
                     
            } catch (IOException e) {
            }
            return s;
        }

    	// onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the spinner never covers the list or the error dialog.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                }
            loadThisPage(result);
        }    
        
        private void loadThisPage(String result) {

            // Stays empty when the reply has no GETVisitBankedOffersResult element, which sends
            // the code check to its final else and the generic message.
            String iResult = "";
 
            //------- error messages defaults
            boolean errFound = false;
            String errFoundMessage = "";


    		HelperStuff myHelper = new HelperStuff();
            // Holds one map per listed offer, in the order the offers appear in the reply.
            ArrayList<HashMap<String, String>> myItems = new ArrayList<HashMap<String, String>>();  //define array once
            
            
            
    		XMLParser parser = new XMLParser();
    		Document doc = parser.getDomElement(result);
    		// Default offer color, kept when no result element is read.
    		String OfferColorBankAvail = "#ffffff";
    		// read the result attributes from returned XML
    		NodeList nl = doc == null ? null : doc.getElementsByTagName("GETVisitBankedOffersResult");
    		for (int i = 0; nl != null && i < nl.getLength(); i++) {
    			Element e = (Element) nl.item(i);
    			
    			
    			HashMap<String, String> map = new HashMap<String, String>();
    			
    			
    			
    			// iResult
    			iResult = parser.getValue(e, "iResult");
    			String addlMsg = parser.getValue(e, "addlMsg");
    			// With several result elements, the values from the last one win.
    			OfferColorBankAvail = parser.getValue(e, "OfferColorBankAvail");


    			
    		} 
    		
    		
        	// Only code "1" stores the color and fills the screen. Every other value, including
        	// the empty string, sets errFound with a message.
        	if ( iResult.equals("1") ) {  //--- Successful retrieval

            		// storing the value of the color
                	RRColorVars.getInstance().color_visit_bankedavail = myHelper.hexit(OfferColorBankAvail);

            		// filling in the banked offers
                    ListView memberbankedlistview = (ListView) activity.findViewById(R.id.memberbanked_listview);

                    
                    // get the banked offers
                    nl = doc.getElementsByTagName("BankedOffer");
                	// An empty BankedOffer list hides the list view and shows the no-rewards text;
                	// no error dialog appears in this case.
                	if (nl.getLength() == 0) {
                		memberbankedlistview.setVisibility(View.GONE); // don't show the list
                    	TextView theBankedNorewards = (TextView) activity.findViewById(R.id.memberbanked_norewards);
                    	theBankedNorewards.setVisibility(View.VISIBLE);
                	} else {
                		// Each kept offer becomes one map, with keys read by the adapter below and
                		// OfferKey read by the click listener.
                		for (int i = 0; i < nl.getLength(); i++) {
                			// creating new HashMap
                			Element e = (Element) nl.item(i);
                			HashMap<String, String> map = new HashMap<String, String>();
                			
                			
                			// adding each child node to HashMap key => value
                			// skip offers without a key or points

                			String bbkey = parser.getValue(e, "OfferKey"); 
                			String bbpoints = parser.getValue(e, "OfferPoints");
                			// Offers lacking OfferPoints or OfferKey are skipped and get no row.
                			if (bbpoints != null)  {
                				if (bbkey != null)  {

                					// Raw values are stored under their tag names; the display
                					// keys starting with my are derived below.
                					map.put("OfferPoints", parser.getValue(e, "OfferPoints"));
                					// OfferSortOrder
                					map.put("OfferSortOrder", parser.getValue(e, "OfferSortOrder"));
                					// OfferType
                					map.put("OfferType", parser.getValue(e, "OfferType"));
                					// OfferDollarValue
                					map.put("OfferDollarValue", parser.getValue(e, "OfferDollarValue"));
                					// OfferText
                					map.put("OfferText", parser.getValue(e, "OfferText"));
                					// OfferDisclaimer
                					map.put("OfferDisclaimer", parser.getValue(e, "OfferDisclaimer"));
                					// myOfferKey
                					map.put("OfferKey", parser.getValue(e, "OfferKey"));

                					// show if available
                			    	int myOfferPTS = Double.valueOf(parser.getValue(e, "OfferPoints")).intValue();
                			    	// Both values go through Double so decimal text parses, and
                			    	// intValue truncates; for example, "99.9" becomes 99.
                			    	int myPTS = Double.valueOf(RRMember.getInstance().memberCurrentPoints).intValue();
                					String myOfferAvailable = "";
                			    	// Example: with 120 current points, an offer needing 100 is
                			    	// marked "Available!" and one needing 150 gets an empty label.
                			    	if ( myPTS >= myOfferPTS ) {
                			    		myOfferAvailable = "Available!";
                			    	}
                					map.put("myOfferAvailable", myOfferAvailable);

                					// create the text description depending on points or dollars
                					String myOfferText = "";
                					
                					// Dollar offers show their dollar value with two decimals; all
                					// other types show their own trimmed text.
                					if (parser.getValue(e, "OfferType").equals("Dollar")) {
                						
                						DecimalFormat df2 = new DecimalFormat( "#,###,###,##0.0000" );
                						double dd = Double.valueOf(parser.getValue(e, "OfferDollarValue"));
                						double dd2dec = df2.parse(df2.format(dd), new java.text.ParsePosition(0)).doubleValue();
                						
                						String s = "$" + String.valueOf(dd2dec) + " Certificate";
                						// For an OfferDollarValue of 12.5 this gives "$12.50
                						// Certificate".
                						myOfferText = String.format("$%.2f Certificate", dd);
                					} else {
                						myOfferText = parser.getValue(e, "OfferText").trim();
                					}
                					map.put("myOfferText", myOfferText);
                					
                					// Uses the raw OfferPoints text, for example "Points Needed:
                					// 150".
                					String myOfferPointsNeeded = "Points Needed:  " +  parser.getValue(e, "OfferPoints");
                					map.put("myOfferPointsNeeded", myOfferPointsNeeded);

                					// adding HashList to ArrayList
                					myItems.add(map);
                					
                				}
                			}
                			
                		}
                		
                        // updating listview
                        

        				
        				// show banked offers
                        ListAdapter adapt = new SimpleAdapter(activity, myItems,
                        		                              R.layout.memberbanked_menu,
                                new String[] { "myOfferText",  "myOfferPointsNeeded", "myOfferAvailable" }, new int[] {
                                        R.id.memberbanked_m_desc, R.id.memberbanked_m_pts,   R.id.memberbanked_m_offeravailable });
                        // The adapter pairs its keys with view ids by position: description,
                        // points needed and availability label in each row of memberbanked_menu.
                        memberbankedlistview.setAdapter(adapt);
                        
                        

                        // selecting single ListView item
                        final ArrayList<HashMap<String, String>> myItems2 = myItems; // final copy so the listener can use myItems
                        // A tap looks up that row's OfferKey and opens MRRMemberBanked2 with it
                        // under RRKeyToLookUp.
                        memberbankedlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                                    long id) {
  
                            	// SimpleAdapter reports each row's id as its position, so id
                            	// indexes myItems2 in the same order as the rows.
                            	String myOfferKey = myItems2.get((int) id).get("OfferKey");   //--- pass it on ---
                          		

                                Intent i = new Intent(activity, MRRMemberBanked2.class);
                                i.putExtra("RRKeyToLookUp", myOfferKey);
                        		// makeScaleUpAnimation needs Jelly Bean, so older versions start
                        		// the screen without it.
                        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    // The new screen grows from a 5 by 5 area at the top-left
                                    // corner of the tapped row.
                                    ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(
                            		        itemClicked, 	// The View that the new activity is animating from
                            		        0,                                // offset for the X coordinate
                            		        0,                                // offset for the Y coordinate
                            		        5, 5); 						 // initial size of the new activity
                            		// The options bundle carries the animation to the new
                            		// activity.
                            		startActivity(i, opts.toBundle());
                        		} else {
						            startActivity(i);
                        		}

                            }
                        });      		
                	}
        		
        		
        	} else if ( iResult.equals("2")) {   //-------------- Error
			   // Code "2" shows the generic retry message.
			   errFound = true;
               errFoundMessage = "Unable to process your request at this time.  Please try again.";
        		
        	} else if ( iResult.equals("20") ) {   // no rewards
                  // Code "20" is the only code with its own message, telling the member that no
                  // rewards were found.
                  errFound = true;
                  errFoundMessage = "We cannot find any current rewards.  Please check back later for our updated list.";
        	} else if ( iResult.equals("0") ) {
                // Code "0" and any unlisted code fall back to the same retry message as "2".
                errFound = true;
                errFoundMessage = "Unable to process your request at this time.  Please try again.";
        	} else {
              errFound = true;
              errFoundMessage = "Unable to process your request at this time.  Please try again.";
        	}
 
        	// The dialog offers only OK, which just closes it; the screen stays as it was left.
        	if ( errFound ) {

        		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        		builder.setMessage(errFoundMessage)
        			   .setTitle("Error")
        			   .setPositiveButton("OK", null);
        		AlertDialog dialog = builder.create();
        		dialog.show();      
        	}	 

        }    
        
    }    
    
}
