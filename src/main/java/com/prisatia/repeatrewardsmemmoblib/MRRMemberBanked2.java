/*
 * Shows one banked loyalty reward fetched from a web service and lets the member redeem it.
 * onCreate reads the saved member value from shared preferences and the lookup key from the
 * intent, then starts asyncGetRewardInfo, whose XML reply fills in the offer, disclaimer and
 * balance views and wires up the Redeem button. Confirming a redemption runs asyncRedeemReward,
 * which posts the redemption, stores the returned balances on the object from
 * RRMember.getInstance(), shows the message and an optional certificate number, and starts a
 * countdown. Once a redemption succeeds, inExitWarning becomes "Y", so back and home navigation
 * ask for confirmation; onDestroy cancels the countdown.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Banked Rewards
 *
 */
public class MRRMemberBanked2 extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_Banked2";
	
	/**
	 * Both tasks post their XML to this same merchant URL, so the request body alone decides
	 * whether the call is a lookup or a redemption.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
		
	/**
	 * This activity is kept here so the dialog listeners in onOptionsItemSelected and
	 * onBackPressed can start intents on it or finish it.
	 */
	private Activity myAct1;
	/**
	 * Holds "N" until asyncRedeemReward succeeds and sets it to "Y"; both navigation handlers
	 * compare with equals, so any value other than "Y" acts like "N".
	 */
	String inExitWarning = "N";
	/**
	 * Stays null until a redemption succeeds; onDestroy cancels it only when it has been set.
	 */
	CountDownTimer myCountDown;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       
		// Set before super.onCreate runs, so the shared page-name constant already holds this
		// page's name while the base class starts.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);	
				
		super.onCreate(savedInstanceState);
		// getActionBar exists only from API 11, so the up arrow is enabled only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        		
		 
		setContentView(R.layout.memberbanked2);
		
		myAct1 = this;
		
		// get the saved key
		SharedPreferences mPrefs = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		// Falls back to an empty string when nothing was saved, and that value is passed to the
		// request unchanged.
		String loyaltymemberMIX = mPrefs.getString("loyaltymemberMIX", "");
		
		// get the key value sent from the list
		Bundle extras = getIntent().getExtras();
		// The caller supplies the reward key under "RRKeyToLookUp"; it travels as urls[1] of the
		// task, after the member value in urls[0].
		String lookupKey = extras.getString("RRKeyToLookUp");

		// make call to web service now
		asyncGetRewardInfo getDataInfo = new asyncGetRewardInfo(this);
		// The task runs off the UI thread, so the view setup below runs before any reply arrives,
		// and loadThisPage later overrides these visibilities.
		getDataInfo.execute(new String[] { loyaltymemberMIX, lookupKey });

		
		TextView lblNotFound = (TextView) findViewById(R.id.memberbanked2_notfound);
		// The not-found label is hidden here and nothing in this file shows it again.
		lblNotFound.setVisibility(View.GONE);
				
		TextView btnReward = (TextView) findViewById(R.id.memberbanked2_btnRedeemNow);
		btnReward.setText("Redeem Now");
		
		Button btnDismiss = (Button) findViewById(R.id.memberbanked2_btndismiss);
		btnDismiss.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

		             
	    		// Dismiss finishes with no warning; after a redemption this button is hidden, so
	    		// leaving is then possible only through back or home, which both warn.
	    		finish();
	
			}
			 
		});
		
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled ;
		
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// The confirmation appears only after a successful redemption; otherwise the base
	    	// class handles the up arrow.
	    	if (inExitWarning.equals("Y")) {
	    	 	
	    	 	// Creating alert Dialog with two Buttons
		    	AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(myAct1);
		 
		    	// Setting Dialog Title
		    	myAlertDialog.setTitle("Redeem");
		 
		    	// Setting Dialog Message
		    	myAlertDialog.setMessage("Are you sure you wish to leave this page?");
		 
		    	
		    	// Setting Positive "OK" Button
		    	myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    			
		    			Intent intent = new Intent(myAct1, MRRMemberBanked.class);
		    			// With CLEAR_TOP, if MRRMemberBanked is already in the back stack, the
		    			// activities above it, this one included, are finished and that instance
		    			// is brought forward rather than a new copy being stacked.
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(intent);
		    			
		    		}
		    	});
		    		  
		    	
		    	// Setting Negative "Cancel" Button
		    	myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    		}
		    	});
		 
		    	// Showing Alert Message
		    	myAlertDialog.show();
		    	
		      
		    	handled = true;
	    	}
	    	else
	    	{
	    		
	    		handled  = super.onOptionsItemSelected(item);	
	    	}
	      
	      
	      break;
	      
	  	
	      
	    // Any other menu item is left to the base class.
	    default: handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from writing to the views of an activity that is
		// being destroyed.
		if (myCountDown != null) myCountDown.cancel();
	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled by touching outside it; "No" has no listener, so it only
		// closes the dialog and leaves the page open.
		if (inExitWarning.equals("Y")) {
			new AlertDialog.Builder(this)
				.setMessage("Are you sure you wish to leave this page?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						myAct1.finish();
					}
				})
				.setNegativeButton("No", null)
				.show();
		} else {
			myAct1.finish();
		}
	}
    
    
    /**
     * Fetches one banked offer. loyaltymemberMIX and lookupKey are copied onto the task in
     * doInBackground so that the Redeem listener, created later in loadThisPage, can hand them to
     * asyncRedeemReward.
     */
    private class asyncGetRewardInfo extends
	AsyncTask<String, Void, String> {

	ProgressDialog mDialog;
	Activity myActivity;
		
	String loyaltymemberMIX = "";
	String lookupKey = "";

	public asyncGetRewardInfo(Activity activity) {
		myActivity = activity;
	}

	protected void onPreExecute() {
		mDialog = new ProgressDialog(myActivity);
		mDialog.setMessage("Please wait...");
		// The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it.
		mDialog.setCancelable(false);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();

	}

	@Override
	protected String doInBackground(String... urls) {
		MRRConnection myWebConn = new MRRConnection();
		// This text is returned unchanged when downloadUrl throws IOException, so loadThisPage
		// then receives it instead of XML; any exception thrown while handling it is caught in
		// onPostExecute.
		String s = "Unable to retrieve web page. URL may be invalid.";
		try {

			// urls[0] = loyaltymemberMIX
			// urls[1] = reward lookup key
			// save incoming variables
			loyaltymemberMIX = urls[0];
			lookupKey = urls[1];
			String myXML = MRRXMLGenerate.generateXMLForGETVisitOneBankedOffer(Constants.StringConstant.MERCHANT_ID.value(),
					urls[0], urls[1]);

			s = myWebConn
					.downloadUrl(MRRMemberBanked2.mUrl, myXML);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			// Dismissing before loadThisPage means the spinner goes away whether loading succeeds
			// or throws.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			loadThisPage(result);

		} catch (Exception e) {
			// Any exception from loadThisPage, such as a missing map entry or an unparsable
			// number, ends up as this toast instead of a crash.
			Toast.makeText(getApplicationContext(),
					"Unable to retrieve information at this time",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reads the status from GETVisitOneBankedOfferResult; when it is "1", copies the BankedOffer
	 * fields into one map and picks which redeem views to show; any other status shows an error
	 * dialog.
	 */
	private void loadThisPage(String result) {
		
		boolean errFound = false;
		String errFoundMessage = "";
		
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		
		XMLParser parser = new XMLParser();

		Document doc = parser.getDomElement(result);

		String iResult = "";
	    String allowRedemption = "N";
	    String offerRedeemWarningBanked = "Are you sure you wish to redeem this reward?";
	    
		// If several result elements exist, the last one's values win; if there are none, iResult
		// stays "" and falls through to the final else, which reports an error.
		NodeList nl = doc.getElementsByTagName("GETVisitOneBankedOfferResult");
		for (int i = 0; i < nl.getLength(); i++) {

			Element e = (Element) nl.item(i);

			HashMap<String, String> map = new HashMap<String, String>();

			iResult = parser.getValue(e, "iResult"); // need this
			parser.getValue(e, "addlMsg");
			parser.getValue(e, "OfferShowCertNum");
			offerRedeemWarningBanked = parser.getValue(e, "OfferRedeemWarningBanked"); 
			allowRedemption = parser.getValue(e, "ALLOWREDEMPTION"); // need this - Y or N
		}
			
		String myOfferText = "";

		
		
		if (iResult.equals("1")) {
		
			nl = doc.getElementsByTagName("BankedOffer");
			// A success status with no BankedOffer elements is treated as an error.
			if (nl.getLength() == 0){
				
				
				errFound = true;
				errFoundMessage = "Unable to process your request at this time.  Please try again.";
			}
			else
			{
					
					
		
				// One map is shared by the whole loop, so each accepted offer overwrites the same
				// keys and only the last BankedOffer that has both OfferKey and OfferPoints is
				// shown.
				HashMap<String, String> map = new HashMap<String, String>();
								
				for (int i = 0; i < nl.getLength(); i++) {
		
		            // Element to hold each parsed node
					Element e = (Element) nl.item(i);
					
					String offerKey = parser.getValue(e, "OfferKey"); // need this
					String offerPoints = parser.getValue(e, "OfferPoints"); // need this
					
					// Elements whose OfferKey or OfferPoints comes back null are skipped; if every
					// element is skipped, the map stays empty and the trim when parsing points
					// throws, which onPostExecute turns into the toast.
					if ((offerPoints == null) || (offerKey == null)) {
					}
					else
					{

						map.put("OfferPoints", parser.getValue(e, "OfferPoints"));
						map.put("OfferSortOrder", parser.getValue(e, "OfferSortOrder"));
						map.put("OfferType", parser.getValue(e, "OfferType"));
						map.put("OfferDollarValue", parser.getValue(e, "OfferDollarValue"));
						map.put("OfferText", parser.getValue(e, "OfferText"));
						map.put("OfferDisclaimer", parser.getValue(e, "OfferDisclaimer"));
						map.put("OfferKey", parser.getValue(e, "OfferKey"));
						map.put("OfferRedeemTimer", parser.getValue(e, "OfferRedeemTimer"));

						String myOfferAvailable = "";
									
						boolean goodstuff = true;
						
						map.put("myOfferAvailable", myOfferAvailable);


								   // "Dollar" offers build their text from OfferDollarValue with
								   // two decimals, for example 7.5 becomes "$7.50 Certificate";
								   // every other type shows its trimmed OfferText.
								   if (parser.getValue(e, "OfferType").equals("Dollar")) {
									   
									    
									   	DecimalFormat df2 = new DecimalFormat("#,###,###,##0.0000");
									   	double dd = Double.valueOf(parser.getValue(e, "OfferDollarValue"));
									   	double dd2dec = df2.parse(df2.format(dd), new java.text.ParsePosition(0)).doubleValue();	
									   	
									   	
									   	String s = "$" + String.valueOf(dd2dec) + " Certificate";
									   	 
									   	myOfferText = String.format("$%.2f Certificate", dd);
										    
									    } else {
									    // is text
									    	myOfferText = parser.getValue(e, "OfferText").trim();
									    }
									    
									if (goodstuff)
									{	    
									   	String myOfferPointsNeeded = "Points Needed:  " + parser.getValue(e, "OfferPoints");
									   	
										map.put("myOfferText", myOfferText);
										map.put("myOfferPointsNeeded", myOfferPointsNeeded);
									}
							}
						}
				     
				     // Each value is parsed as a double and then truncated, so "150.0" gives 150
				     // and "99.9" gives 99; the member's points come from the RRMember instance,
				     // which asyncRedeemReward updates.
				     int myOfferPTS = (Double.valueOf(map.get("OfferPoints").trim())).intValue();
					 int myPTS = (Double.valueOf(RRMember.getInstance().memberCurrentPoints)).intValue();
					 int myTimer = (Double.valueOf(map.get("OfferRedeemTimer").trim())).intValue();
					 
					 // A final copy is needed because the anonymous click listener below reads it.
					 final String myofferRedeemWarningBanked = offerRedeemWarningBanked.trim();
					 
					 ((TextView) myActivity.findViewById(R.id.memberbanked2_theOffer)).setText(map.get("myOfferText").trim());
					 myActivity.findViewById(R.id.memberbanked2_theOffer).setVisibility(View.VISIBLE);		
					 
					 
					 ((TextView) myActivity.findViewById(R.id.memberbanked2_theDisclaimer)).setText(map.get("OfferDisclaimer").trim());
					 myActivity.findViewById(R.id.memberbanked2_theDisclaimer).setVisibility(View.VISIBLE);		
					 
					 
					 
					   // Enough points plus ALLOWREDEMPTION "Y" shows the redeem button and both
					   // balances; enough points without "Y" shows a notice and no buttons; too
					   // few points shows the required and current points instead.
					   if (myPTS >= myOfferPTS) {
				   		                  
						   if (!allowRedemption.equals("Y")) {
		                   	 
		                	 myActivity.findViewById(R.id.memberbanked2_btnRedeemNow).setVisibility(View.GONE);
		                	 myActivity.findViewById(R.id.memberbanked2_lblNewBalance).setVisibility(View.GONE);
		         			 myActivity.findViewById(R.id.memberbanked2_lblCurrentBalance).setVisibility(View.GONE);
		         			 
		         			 myActivity.findViewById(R.id.memberbanked2_countdown).setVisibility(View.GONE);
		                	// The dismiss button is hidden too, so the user leaves through back or
		                	// home.
		                	myActivity.findViewById(R.id.memberbanked2_btndismiss).setVisibility(View.GONE);
		                	
		                	((TextView) myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail)).setText(String.format("We apologize but we are currently making changes to our loyalty program and are unable to issue Rewards at this time."));
		            		myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail).setVisibility(View.VISIBLE);	
		            		myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail2).setVisibility(View.GONE);	
		            		 
		            		 
				   		   } else {
				   		   // allow redemption
				   		   
				  			 int myNewBalance = myPTS - myOfferPTS;
				  			 
				  			 ((TextView) myActivity.findViewById(R.id.memberbanked2_btnRedeemNow)).setText(String.format("Redeem Now"));
				  			 // Worked case: 500 current points and a 350-point offer show "Current
				  			 // Balance: 500" and "Balance After Redemption: 150".
				  			 myActivity.findViewById(R.id.memberbanked2_btnRedeemNow).setVisibility(View.VISIBLE);
				  			
				  			 ((TextView) myActivity.findViewById(R.id.memberbanked2_lblNewBalance)).setText(String.format("Balance After Redemption:  %s  points  ", String.valueOf(myNewBalance)));
				  			 myActivity.findViewById(R.id.memberbanked2_lblNewBalance).setVisibility(View.VISIBLE);
				  			
				  			((TextView) myActivity.findViewById(R.id.memberbanked2_lblCurrentBalance)).setText(String.format("Current Balance:  %s  points  ", String.valueOf(myPTS)));
				  			myActivity.findViewById(R.id.memberbanked2_lblCurrentBalance).setVisibility(View.VISIBLE);
				  			
				  			
				  			 // The click listener is attached only in this branch; the
				  			 // confirmation text is the server's OfferRedeemWarningBanked, or the
				  			 // default set above when the reply had no result element.
				  			 Button btnOk = (Button) myActivity.findViewById(R.id.memberbanked2_btnRedeemNow);
				  			btnOk.setOnClickListener(new View.OnClickListener() {
	
				  					public void onClick(View v) {
	                                    // Creating alert Dialog with two Buttons
				  					 AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(myActivity);
	                                    
				  					// Setting Dialog Title
				  					myAlertDialog.setTitle("Redeem");
	
				  					// Setting Dialog Message
				  					myAlertDialog.setMessage(myofferRedeemWarningBanked);
	
	
				  					// Setting Positive "OK" Button
				  					myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				  						public void onClick(DialogInterface dialog, int which) {
				  							// redeem the reward
				  							asyncRedeemReward myasyncRedeemReward = new asyncRedeemReward(myActivity);
				  							// Reuses the member value and key saved in
				  							// doInBackground, so the redemption targets the same
				  							// offer that was displayed.
				  							myasyncRedeemReward.execute(new String[] { loyaltymemberMIX, lookupKey });
	                                       
				  						}
				  					});
	
	
				  					// Setting Negative "Cancel" Button
				  					myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				  						public void onClick(DialogInterface dialog, int which) {
				  						}
				  					});
	
				  					// Showing Alert Message
				  					myAlertDialog.show();
				  					}
				  					});
				  			
				   			}
	        
				   		   
			          } else {
			        	  // not enough points
			        	  
			        	  myActivity.findViewById(R.id.memberbanked2_btnRedeemNow).setVisibility(View.GONE);
	                	 myActivity.findViewById(R.id.memberbanked2_lblNewBalance).setVisibility(View.GONE);
	         			 myActivity.findViewById(R.id.memberbanked2_lblCurrentBalance).setVisibility(View.GONE);
	         			 
	         			 // With too few points every action control is hidden, and only the two
	         			 // notice labels remain.
	         			 myActivity.findViewById(R.id.memberbanked2_countdown).setVisibility(View.GONE);
	                	myActivity.findViewById(R.id.memberbanked2_btndismiss).setVisibility(View.GONE);
	                	 
			            ((TextView) myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail)).setText(String.format("Available at:  %s points", String.valueOf(myOfferPTS)));
			      		myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail).setVisibility(View.VISIBLE);
			      		
			      		((TextView) myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail2)).setText(String.format("Current Balance:  %s points", String.valueOf(myPTS)));
			      		myActivity.findViewById(R.id.memberbanked2_theOfferNotAvail2).setVisibility(View.VISIBLE);
				      
				      }
					
					
				}
					
			} else if (iResult.equals("2")) {
		
				
				// Codes 2, 0 and any code not listed all give the same retry message; only 20 has
				// its own text.
				errFound = true;
				errFoundMessage = "Unable to process your request at this time.  Please try again.";
			} else if (iResult.equals("20")) {
				
					
				errFound = true;
				errFoundMessage = "We cannot find any current rewards.  Please check back later for our updated list.";
				
				
			} else if (iResult.equals("0")) {
					
				
				errFound = true;
				errFoundMessage = "Unable to process your request at this time.  Please try again.";
			} else {
				
				errFound = true;
				errFoundMessage = "Unable to process your request at this time.  Please try again.";
			
			}
			
			// A single error dialog with no button listener; the page stays open behind it.
			if (errFound) {
					
							// Creating alert Dialog with one Button
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setMessage(errFoundMessage)
								       .setTitle("Error")
								       .setPositiveButton("OK", null);
								// Showing Alert Message
							AlertDialog dialog = builder.create();
							dialog.show();
	        	 
	         			
		         }
			
		

	}

}
    
    
    // redeems the reward and starts the countdown
    private class asyncRedeemReward extends
	AsyncTask<String, Void, String> {

	/**
	 * Posts the redemption for the same member and key, then its loadThisPage stores the returned
	 * balances and, on success, switches the page into countdown mode.
	 */
	ProgressDialog mDialog;
	Activity myActivity;

	public asyncRedeemReward(Activity activity) {
		myActivity = activity;
	}

	protected void onPreExecute() {
		mDialog = new ProgressDialog(myActivity);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();

	}

	@Override
	protected String doInBackground(String... urls) {
		MRRConnection myWebConn = new MRRConnection();
		// Returned unchanged on IOException and then handled in loadThisPage and onPostExecute
		// just as in the lookup task.
		String s = "Unable to retrieve web page. URL may be invalid.";
		try {

			// urls[0] = loyaltymemberMIX
			// urls[1] = reward lookup key
			String myXML = MRRXMLGenerate.generateXMLForPOSTMVisitRedBank(Constants.StringConstant.MERCHANT_ID.value(),
					urls[0], urls[1]);

			s = myWebConn
					.downloadUrl(MRRMemberBanked2.mUrl, myXML);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			loadThisPage(result);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Unable to retrieve information at this time",
					Toast.LENGTH_LONG).show();
		}

	}

	private void loadThisPage(String result) {

        boolean errFound = false;
		String errFoundMessage = "";
		
		String iResult = "";
	    String iRedeemTimer = "0";
	    String addlMsg = "";
	    String sCertNum = "";
	    String OfferShowCertNum = "";
	    
	    String NewCurrentBal = "0";
	    String NewCurrentBalRD = "0";
		
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
    	    
	    XMLParser parser = new XMLParser();

	    Document doc = parser.getDomElement(result);

	    // Balances from each result element are written to the RRMember instance before the status
	    // is checked, so they are stored even when iResult is not "1".
	    NodeList nl = doc.getElementsByTagName("POSTMVisitRedBankResult");
		for (int i = 0; i < nl.getLength(); i++) {

			Element e = (Element) nl.item(i);

			HashMap<String, String> map = new HashMap<String, String>();

			iResult = parser.getValue(e, "iResult"); // need this
			addlMsg = parser.getValue(e, "addlMsg");
			iRedeemTimer = parser.getValue(e, "iRedeemTimer");
			sCertNum = parser.getValue(e, "sCertNum");
			OfferShowCertNum = parser.getValue(e, "OfferShowCertNum");
			
			NewCurrentBal = parser.getValue(e, "NewCurrentBal");
			NewCurrentBalRD = parser.getValue(e, "NewCurrentBalRD");
			
			// save the new numbers to the object
			RRMember.getInstance().memberCurrentPoints = NewCurrentBal;
			RRMember.getInstance().memberCurrentPointsRD = NewCurrentBalRD;
			
		}// end for

	    if (iResult.equals("1")) {

	    	
	    	
	    	// The server gives the timer in minutes, and it is truncated like the points, so "2"
	    	// becomes 2 and then 120000 milliseconds.
	    	int myRedeemTimer = (Double.valueOf(iRedeemTimer)).intValue();
	    	final long myCountDownMilli = myRedeemTimer * (1000 * 60);
	    	
	    	// Set before the timer starts, so from here on back and home ask for confirmation;
	    	// nothing in this file resets it to "N".
	    	inExitWarning = "Y";
	    	
	    	// Hiding the redeem controls stops the same reward from being redeemed again from this
	    	// screen.
	    	myActivity.findViewById(R.id.memberbanked2_btnRedeemNow).setVisibility(View.GONE);
       	 	myActivity.findViewById(R.id.memberbanked2_lblNewBalance).setVisibility(View.GONE);
        	myActivity.findViewById(R.id.memberbanked2_lblCurrentBalance).setVisibility(View.GONE);
			 
			myActivity.findViewById(R.id.memberbanked2_countdown).setVisibility(View.VISIBLE);
         	myActivity.findViewById(R.id.memberbanked2_btndismiss).setVisibility(View.GONE);
        	
        	((TextView) myActivity.findViewById(R.id.memberbanked2_countdown2)).setText(addlMsg);
    		myActivity.findViewById(R.id.memberbanked2_countdown2).setVisibility(View.VISIBLE);
    		
    		// The certificate number is shown only when OfferShowCertNum is exactly "Y".
    		if (OfferShowCertNum.equals("Y")) {
    			(( TextView) myActivity.findViewById(R.id.memberbanked2_countdown3)).setText("Certificate Number:  " + sCertNum);
        		myActivity.findViewById(R.id.memberbanked2_countdown3).setVisibility(View.VISIBLE);
        		
        	}
    		

    		// Ticks once a second until it ends or the activity is destroyed; a zero or negative
    		// timer goes straight to onFinish with no time shown.
    		myCountDown = new CountDownTimer(myCountDownMilli, 1000) {

				// Example: 125000 ms left gives 125 seconds, shown as "Time Remaining: 2:05";
				// minutes are not padded, seconds are padded to two digits.
				public void onTick(long millisUntilFinished) {

					long theSecondsRemaining = millisUntilFinished / 1000;
					int theMinutes = (int) (theSecondsRemaining / 60);
					int theSeconds = (int) (theSecondsRemaining % 60);

					((TextView) myActivity.findViewById(R.id.memberbanked2_countdown))
							.setText(String.format("Time Remaining: %s:%02d", String.valueOf(theMinutes), theSeconds));

				}

				// Only the countdown text changes when time runs out; the exit warning stays on
				// and the other views keep their state.
				public void onFinish() {
										
					((TextView) myActivity.findViewById(R.id.memberbanked2_countdown))
					.setText("Time has run out.");


				}

			}.start();

	    } else {
	    	
	    	
	    	
	    	// Any status other than "1" gives the generic retry message, even though the balances
	    	// were already stored above.
	    	errFound = true;
			errFoundMessage = "Unable to process your request at this time.  Please try again.";
	    }
		
		if (errFound) {
				
						// Creating alert Dialog with one Button
						AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
						builder.setMessage(errFoundMessage)
							       .setTitle("Error")
							       .setPositiveButton("OK", null);
							// Showing Alert Message
						AlertDialog dialog = builder.create();
						dialog.show();
        	 
         			
	         }

	}
    
    
}

}
