package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Specials2 Screen of the mobile app for the mobile
 * member component. This is used for details of the selected special.
 * 
 */
public class MRRSpecials2Activity extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_Specials2";
    private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
    
    /*
     * Get here with the RRKeyToLookUp in the intent. 
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page name is stored before super.onCreate runs, so the base class setup sees this
		// screen's value and not the previous screen's.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
        
		// getActionBar exists only from API level 11, so older devices skip the up button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.specials2);   
		// The not-found message stays hidden until the response decides which view to show.
		findViewById(R.id.specials2_notfound).setVisibility(View.GONE);
        
        String lookupKey;
        Intent myIntent = getIntent();
        Bundle bundle=myIntent.getExtras();
        // The caller must put RRKeyToLookUp in the extras. MRRSpecialsActivity passes the hdrKey
        // of the tapped list item.
        lookupKey = bundle.getString("RRKeyToLookUp");
		
		
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
		// The argument order must match doInBackground, where urls[0] is the endpoint and urls[1]
		// is the deal key.
		getDataInfo.execute(mUrl, lookupKey);
	}
     
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * AsyncTask to get the Specials2 information from the back-end.
     *
     */
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
    	ProgressDialog mDialog;
    	Activity activity;
    	public InfoDownLoadTask(Activity activity) {
    		this.activity = activity;
    	}

    	@Override
    	protected void onPreExecute() {
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            // The dialog can't be cancelled, which keeps the screen blocked until onPostExecute
            // dismisses it.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            mDialog.show();	        		
    	}
    	
    	@Override
        protected String doInBackground(String... urls) {

            // params comes from the execute() call: params[0] is the url and params[1] is the key.
        	MRRConnection	myWebConn = new MRRConnection();
        	// This fallback text is returned when the download throws IOException. It then goes
        	// through loadThisPage like any response, and a parse failure there ends in the toast
        	// in onPostExecute.
        	String theResult = "Unable to retrieve web page. URL may be invalid.";
            try {
        		String myXML = MRRXMLGenerate.generateXMLForgetMerchantOneDeal(Constants.StringConstant.MERCHANT_ID.value(), urls[1]);
                theResult = myWebConn.downloadUrl(urls[0], myXML);
            } catch (IOException e) {
            }
            return theResult;

        }
    	
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissing only when showing avoids acting on a dialog that is already gone. Any
                // exception from here on, including parse errors, is turned into a toast.
                if(mDialog.isShowing()){
                	mDialog.dismiss();
                }
                loadThisPage(result);
            } catch (Exception e) {
        		String errorMessage = "Unable to retrieve information at this time";
        		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();                
            }
        }
        
        /**
         * Processes the returned information and puts it into the objects it needs to.
         * 
         * @param result
         */
        private void loadThisPage(String result) {
        	boolean 				bFoundInfo = false;
        	String					myOffer = "";
        	HashMap<String, String> map = new HashMap<String, String>();
        	String					notFoundFlag = "";
        	String					errorFlag = "";
        	
        	XMLParser parser = new XMLParser();
        	Document doc = parser.getDomElement(result); // getting DOM element
        	
        	WebView specials2_info = (WebView) activity.findViewById(R.id.specials2_info);
        	
        	NodeList nl = doc.getElementsByTagName("GetCDealOneResult");
        	// If the response holds several GetCDealOneResult elements, each accepted one
        	// overwrites the map and myOffer, so the last one wins.
        	for (int i = 0; i < nl.getLength(); i++) {
        		Element e = (Element) nl.item(i);
        		notFoundFlag = parser.getValue(e, "bNotFound");
        		errorFlag = parser.getValue(e, "bERR");
        		// An element counts as found only when both lookups return non-null. Elements that
        		// fail the check leave the map untouched.
        		if (errorFlag != null && notFoundFlag != null) {
	        		// adding each child node to HashMap key => value
        			bFoundInfo = true; // There is something here
	        		map.put("mybNotFound", parser.getValue(e, "bNotFound"));
	        		map.put("mybERR", parser.getValue(e, "bERR"));
	        		map.put("offerHDR", parser.getValue(e, "offerHDR"));
	        		map.put("offerDesc", parser.getValue(e, "offerDesc"));
	        		map.put("offerExpire", parser.getValue(e, "offerExpire"));
	        		map.put("offerDisclaimer", parser.getValue(e, "offerDisclaimer"));
	        		map.put("offerBarcode", parser.getValue(e, "offerBarcode"));
	        		map.put("offerCode", parser.getValue(e, "offerCode"));
	        		map.put("offerFound", parser.getValue(e, "offerFound"));
	        		map.put("offerHTML", parser.getValue(e, "offerHTML"));
	        		myOffer = parser.getValue(e, "offerHTML");
        		}
        	}

    		/*
    		 * The information was not found for any reason
    		 * [maybe nothing returned, possibly one or both of the bNotFound or bERR flags set, ...]
    		 */
        	if (bFoundInfo) {
        		// web back-end found something that corresponds to this key
        		if (map.get("mybNotFound").equals("true") || map.get("mybNotFound").equals("") ||
        			map.get("mybERR").equals("true") || map.get("mybERR").equals("") ) {
        			/*
        			 * The information was not found or some other error occurred
        			 */
            		activity.findViewById(R.id.specials2_notfound).setVisibility(View.VISIBLE);
            		specials2_info.setVisibility(View.GONE);

        		} else {
                    try {
    					// loadData reads its string as percent-encoded, so the offer HTML is
    					// URL-encoded first. URLEncoder turns spaces into '+', and those are put
    					// back as spaces so the page doesn't show literal plus signs. For example,
    					// "50% off" becomes "50%25 off".
    					String encodedText = URLEncoder.encode(myOffer, "UTF-8").replaceAll("\\+", " ");
    	    			// The HTML comes only from the offerHTML value of the last matching result
    	    			// element.
    	    			specials2_info.loadData(encodedText, "text/html", "UTF-8");
    				} catch (UnsupportedEncodingException e) {
    				}

            		specials2_info.setVisibility(View.VISIBLE);
        		}

        	} else {
        		activity.findViewById(R.id.specials2_notfound).setVisibility(View.VISIBLE);
        		specials2_info.setVisibility(View.GONE);
        	}
        }
    	
    }
}
