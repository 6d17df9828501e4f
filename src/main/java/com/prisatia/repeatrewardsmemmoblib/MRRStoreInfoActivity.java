/*
 * Shows one merchant location's name, address, hours, phone and website. onCreate blanks every
 * text field, hides the visit and call buttons, and starts InfoDownLoadTask_LOCKINFO with the
 * current location ID. The task posts a request built from the merchant ID, location ID and device
 * ID, and parses the XML reply into a tag-to-text map. When the reply marks the location valid, it
 * saves the location and date to shared preferences and fills the views. doCallMerchant and
 * doMerchantWebsite read back the phone and website text the task wrote, so before a successful
 * load they see empty text.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRStoreInfoActivity extends MRRMenuNonActivity {

		private static final String theGAPageName = "RRA_BusinessInfo";

		/**
		 * Request endpoint, read once when the class is initialized and shared by every instance.
		 */
		private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	
			// Stored before super.onCreate, so the shared constant already holds this screen's
			// name when the base class's onCreate runs.
			Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
			super.onCreate(savedInstanceState);
		
			// getActionBar exists only from Honeycomb on, so older versions go without the up
			// arrow.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            getActionBar().setDisplayHomeAsUpEnabled(true);
	        }

			// Each field the task may fill is blanked first, so layout text never shows while the
			// request runs or when the reply is not valid.
			setContentView(R.layout.storeinfo);
			
	        ((TextView) findViewById(R.id.storeinfo_A1)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_A2)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_A3)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_A4)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_A5)).setText("");
	        
	        ((TextView) findViewById(R.id.storeinfo_storename)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_hours1)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_hours2)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_phone)).setText("");
	        ((TextView) findViewById(R.id.storeinfo_website)).setText("");
	        
	        // The two action buttons become visible only in loadThisPage, once a website or a long
	        // enough phone number is found.
	        findViewById(R.id.storeinfo_visitus).setVisibility(View.GONE);
	        findViewById(R.id.storeinfo_callus).setVisibility(View.GONE);
	        
	        // The location ID is read now and kept by the task, so a later change to it does not
	        // alter this request.
	        InfoDownLoadTask_LOCKINFO getDataInfo_LockInfo = new InfoDownLoadTask_LOCKINFO(this,Merchant.getInstance().locationID);
	    	getDataInfo_LockInfo.execute();
	    	
	    }
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }

	    
	    /**
	     * Builds a dial URI from the displayed phone text by stripping brackets, dashes, spaces
	     * and the letter x, so "(555) 123-4567 x89" becomes "555123456789" and any extension
	     * digits join the number.
	     */
	    public void doCallMerchant(View v) {
	  	
	  		String myURI = ((TextView)findViewById(R.id.storeinfo_phone)).getText().toString();
	  		myURI = myURI.replace("(", "");
	  		myURI = myURI.replace(")", "");
	  		myURI = myURI.replace("-", "");
	        myURI = myURI.replace("x", "");
	        myURI = myURI.replace(" ", "");

	        Boolean gotoFORCallUs = true;
	    	// The digits "911", or fewer than ten characters after stripping, leave the dialer
	    	// closed; "123-4567" becomes "1234567" (seven characters) and is ignored.
	    	if(myURI.equals("911")) gotoFORCallUs = false;
	    	else if(myURI.length() < 10) gotoFORCallUs = false;

	    	if(gotoFORCallUs) {
	    	
	    		Uri number = Uri.parse("tel:" +myURI);
	    		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
	    		// call to the user.
	    		Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
	    		startActivity(callIntent);
	    	}
	    		
	    }
	    
	    /**
	     * Opens the displayed website in whatever app handles ACTION_VIEW for that URI.
	     */
	    public void doMerchantWebsite(View v) {
		  	
	  		String myURI = ((TextView)findViewById(R.id.storeinfo_website)).getText().toString();;
	    	
	    	if((!myURI.startsWith("http://")) && (!myURI.startsWith("https://"))) myURI = "http://" + myURI;
	    		
	        Uri address = Uri.parse(myURI);
	        
	        Intent surf = new Intent(Intent.ACTION_VIEW, address);

	        startActivity(surf);
	    	
	    }
	    
		/**
		 * Runs the location request off the main thread between a progress dialog shown in
		 * onPreExecute and the view updates in onPostExecute.
		 */
		private class InfoDownLoadTask_LOCKINFO extends AsyncTask<String, Void, String> {
	             
	            Activity activity;
	            ProgressDialog mDialog;
				String myLocID;
	            
	            public InfoDownLoadTask_LOCKINFO(Activity activity,String myLocationID) {
	                this.activity=activity;
	                this.myLocID = myLocationID;
	            }
	            
	    		@Override
	    		protected void onPreExecute() {
	    			      
	    	        mDialog = new ProgressDialog(activity);
	    	        mDialog.setMessage("Please wait...");
	    	        // Not cancelable, so the spinner blocks the screen until onPostExecute
	    	        // dismisses it.
	    	        mDialog.setCancelable(false);
	    	        mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
	    	        mDialog.show();
	    			
	    		}
	    		
	    		@Override
	    		protected String doInBackground(String... urls) {  	
	    			String myAID;
	    			MRRConnection myWebConn = new MRRConnection();
	    			// Generate the auto XML snippit...
	    			myAID = Settings.Secure.getString(MRRStoreInfoActivity.this.getApplicationContext().getContentResolver(),
	                                Settings.Secure.ANDROID_ID);
	    			// The request carries the merchant ID, this location ID and the device's
	    			// ANDROID_ID read just above.
	    			String myXML = MRRXMLGenerate.generateXMLForgetLocationInfo(Constants.StringConstant.MERCHANT_ID.value(),this.myLocID,myAID);
	    			  try {
	    		            return myWebConn.downloadUrl(mUrl,myXML);
	    		        } catch (IOException e) {
	    		            // On an IOException this text takes the place of the reply, so
	    		            // loadThisPage receives non-XML text; any exception that causes ends
	    		            // in the toast below.
	    		            return "Unable to retrieve web page. URL may be invalid.";
	    	        }
	    		}
	    	
	    		// onPostExecute displays the results of the AsyncTask.
	    		@Override
	            protected void onPostExecute(String result) {
	            	
	    			  try {
	            		  // The dialog is dismissed before parsing, so it closes even when
	            		  // loadThisPage throws.
	            		  if (mDialog.isShowing()) mDialog.dismiss();
	            		  
	                      loadThisPage(result);
	            		  
	            	  } catch (Exception e) {
	    	        		  
	            		  Toast.makeText(getApplicationContext(),
	      	            	   "Unable to retrieve information at this time" , 
	      	            	   Toast.LENGTH_LONG).show();
	            	  }
	             }   
	     
	    		/**
	    		 * Turns the reply into a map of tag name to text, then, only for a valid location,
	    		 * saves it and fills the views.
	    		 */
	    		private void loadThisPage(String result) {
	              	
	              	String locbusinessPhone = "";
	     
	              	String myATagName = "";
	              	String myATagValue= "";
	              	RRHash<String,String> map = new RRHash<String,String>();
	                  XMLParser parser = new XMLParser();       
	                  Document doc = parser.getDomElement(result);
	                  // Every child element's text is keyed by its tag name. A repeated tag keeps
	                  // the last value.
	                  NodeList nl = doc.getElementsByTagName("GetLocationResult");
	                  
	                  // Grab basic location data...
	                  for (int i = 0; i < nl.getLength(); i++) {

	                      // Each child of a result element is cast to Element, so the reply is
	                      // expected to hold only element children there; anything else throws and
	                      // ends in the toast.
	                      Element e = (Element) nl.item(i);
	                      NodeList childnl = e.getChildNodes();
	                      
	                      for (int j = 0; j < childnl.getLength(); j++){
	                    	  
	                  		  Element f = (Element) childnl.item(j);
	                  		  myATagName = f.getTagName();
	                  		  // The value is looked up under the parent element by the child's tag
	                  		  // name.
	                  		  myATagValue = parser.getValue(e, myATagName);
	                  		  map.put(myATagName,myATagValue);
	                      
	                      }
	                  }

	              	// Did we really find anything?
	              	if(map.get("ValidMerchLoc") != null) {
	              		// Only the exact value "Y" goes on; any other value, or a missing tag,
	              		// leaves every field blank and both buttons hidden.
	              		if(map.get("ValidMerchLoc").equals("Y")) {
	              			// Records which location was shown and the day, as an eight-digit
	              			// year-month-day string.
	              			SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
			                SharedPreferences.Editor prefEditor = settings.edit();
			                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			                String currentDateandTime = sdf.format(new Date());
			               // Save was good, store off values for later use...
			                prefEditor.putString("nonloyalSavedLocation",this.myLocID);
			                prefEditor.putString("nonloyaltySavedDate",currentDateandTime);
			  
			                // commit writes synchronously, so the values are stored before the
			                // views are filled.
			                prefEditor.commit();

	              			// NOTE: result is XML, hand it to the merchant helper for later use...
	              			RRMerchantF myMerchantHelper = new RRMerchantF();
	              			// The whole XML reply is passed on with the location ID, not just the
	              			// parsed map.
	              			myMerchantHelper.SetMerchantInfo(result,this.myLocID);
	              				              			
	        				// State and ZIP are joined with a comma and three spaces, for example
	        				// "OH,   44101".
	        				String thisStateZip = map.get("sState") + ",   " + map.get("sZIP");
							
		                        ((TextView) activity.findViewById(R.id.storeinfo_storename)).setText(map.get("LocationName")); 
		                        ((TextView) activity.findViewById(R.id.storeinfo_hours1)).setText(map.get("sHour1"));
		                        ((TextView) activity.findViewById(R.id.storeinfo_hours2)).setText(map.get("sHour2"));
		                        ((TextView) activity.findViewById(R.id.storeinfo_A1)).setText(map.get("sA1"));
		                        ((TextView) activity.findViewById(R.id.storeinfo_A2)).setText(map.get("sA2"));
		                        // An empty second address line is hidden rather than left as a
		                        // blank row.
		                        if(map.get("sA2").equals("")) activity.findViewById(R.id.storeinfo_A2).setVisibility(View.GONE);
		                        ((TextView) activity.findViewById(R.id.storeinfo_A3)).setText(map.get("sCity"));
		                        ((TextView) activity.findViewById(R.id.storeinfo_A4)).setText(thisStateZip);
		                        ((TextView) activity.findViewById(R.id.storeinfo_website)).setText(map.get("website"));
		                        // findViewById here is the outer activity's, which is the same
		                        // activity the task was built with.
		                        if(!map.get("website").equals("")) findViewById(R.id.storeinfo_visitus).setVisibility(View.VISIBLE);
		                        
		                        // With area code "555" and number "123-4567" the text is "(555)
		                        // 123-4567"; with no area code the number stands alone; with
		                        // neither it stays empty.
		                        if(!map.get("business_phone_area_code").equals("")) 
		                        	locbusinessPhone = String.format("(%s) %s", map.get("business_phone_area_code"), map.get("business_phone_number"));
		                        else if(!map.get("business_phone_number").equals("")) locbusinessPhone = map.get("business_phone_number");
		                        
		                        ((TextView) activity.findViewById(R.id.storeinfo_phone)).setText(locbusinessPhone);
		                        
		                        // The length is measured on the formatted text, so the brackets
		                        // and space count: "(555) 1234" is exactly ten characters.
		                        if(locbusinessPhone.length() >= 10) findViewById(R.id.storeinfo_callus).setVisibility(View.VISIBLE);
		                        
	              		}
	              		
	              	}
	              	
	              }
	            
	    }
	
}
