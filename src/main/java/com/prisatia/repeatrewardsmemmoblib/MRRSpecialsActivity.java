/*
 * Shows the selected merchant's specials as a tappable list and opens a detail screen for the
 * chosen one. onCreate sets up the screen and starts InfoDownLoadTask with the merchant URL. The
 * task shows a spinner, posts an XML request for the merchant's deals off the UI thread, then on
 * the UI thread dismisses the spinner and fills a ListView from the reply's hdrInfo elements, or
 * shows the no-specials text. Tapping a row starts MRRSpecials2Activity with that row's hdrKey
 * under "RRKeyToLookUp", and any exception while showing the result ends in a toast.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatia.helper.RRColorVars;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Specials Screen of the mobile app for the mobile
 * member component. This is the main list for the selected merchant.
 * 
 */
public class MRRSpecialsActivity extends MRRMenuNonActivity {
	/**
	 * Written into the shared analytics page-name constant before super.onCreate, so the value is
	 * already in place when the base class's onCreate runs.
	 */
	private static final String theGAPageName = "RRA_Specials1";
    /**
     * Read once when the class initializes and passed to the task as its only parameter.
     */
    private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.specials);

		
		
		// getActionBar exists only from API 11, so older devices skip the Up button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Hidden at start; loadThisPage makes it visible when there is nothing to list.
		TextView tv = (TextView) findViewById(R.id.specials_nospecials);
		tv.setVisibility(View.GONE);
		
        // Colours are applied only when the flag is exactly "Y"; Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot parse, which would stop onCreate
        // before the download starts.
        if (RRColorVars.getInstance().color_list_top_override_flag.equals("Y")) {
        	((TextView) findViewById(R.id.specials_wordingoption)).setTextColor(Color.parseColor(RRColorVars.getInstance().color_list_top_text));
        	findViewById(R.id.specials_wordingoption).setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_top_background));
        }
        findViewById(R.id.specials_wordingoption).setVisibility(View.VISIBLE);
		
		// The task keeps this activity to build its dialog and look up views; an AsyncTask
		// instance can be executed only once, so each screen creates a new one.
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
		getDataInfo.execute(mUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * AsyncTask to get the Specials information from the back-end.
     *
     */
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Created in onPreExecute and dismissed in onPostExecute.
    	 */
    	ProgressDialog mDialog;
    	Activity activity;

    	public InfoDownLoadTask(Activity activity) {
    		this.activity = activity;
    	}

    	@Override
    	protected void onPreExecute() {
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            mDialog.show();	        		
    	}
    	
    	@Override
        protected String doInBackground(String... urls) {

            // params comes from the execute() call: params[0] is the url.
        	MRRConnection	myWebConn = new MRRConnection();
        	// If downloadUrl throws IOException, this text is returned instead and flows into
        	// loadThisPage as if it were the reply.
        	String theResult = "Unable to retrieve web page. URL may be invalid.";
            try {
            	// The request body carries only the configured merchant ID; urls[0] is the
            	// endpoint it is posted to.
            	String myXML = MRRXMLGenerate.generateXMLForgetMerchantDeals(Constants.StringConstant.MERCHANT_ID.value());
                theResult =  myWebConn.downloadUrl(urls[0], myXML);
            } catch (IOException e) {
            }
            return theResult;

        }
    	
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // An exception from dismissing the dialog or from loadThisPage, such as a parse or
            // view failure, is caught here and shown as a toast instead of escaping on the UI
            // thread.
            try {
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
    		ListView specialsList = (ListView) activity.findViewById(R.id.specials_listview);

    		RRAwardsDealsOffers deals = new RRAwardsDealsOffers();

        	// Exceptions from parseMyXml are swallowed so the list below is still built from the
        	// DOM.
        	try {
        		deals = parseMyXml(result);
        	} catch (final Exception e) {
        	}
    		
			// Declared final because the click listener reads it to turn a tapped row back into
			// its hdrKey.
			final ArrayList<HashMap<String, String>> myItems = new ArrayList<HashMap<String, String>>();

        	XMLParser parser = new XMLParser();
        	Document doc = parser.getDomElement(result);
        	
            String          myValue = "";
        	String			myName = "";
        	String          mybNotFound = "";
        	String          mybERR = "";
        	// Only the flags of the last GetCDealsResult element survive the loop; with no such
        	// element both stay "" and the no-specials branch is taken.
        	NodeList nl = doc.getElementsByTagName("GetCDealsResult");
        	for (int i = 0; i < nl.getLength(); i++) {
        		Element e = (Element) nl.item(i);
        		HashMap<String, String> map = new HashMap<String, String>();
        		
        		mybNotFound = parser.getValue(e, "bNotFound");
        		mybERR = parser.getValue(e, "bERR");
        	}
        	
        	// The list is shown only when both flags are non-empty and not "true": bNotFound
        	// "false" with bERR "false" goes on, while bERR "true" or an empty flag hides the
        	// list.
        	if (mybNotFound.equals("true") || mybNotFound.equals("") || mybERR.equals("true") || mybERR.equals("") ) {
        		/*
        		 * There was some type of error here or something was not found
        		 */
        		specialsList.setVisibility(View.GONE);
            	TextView txtTmp = (TextView) activity.findViewById(R.id.specials_nospecials);	
        		txtTmp.setVisibility(View.VISIBLE);
        		
        	} else {
            	nl = doc.getElementsByTagName("hdrInfo");
            	// The flags can report success while the reply holds no hdrInfo rows; that case is
            	// shown the same way as not found.
            	if (nl.getLength() == 0) {
            		/*
            		 * Can occur when called and there is nothing in it... At this point, we'll check for this
            		 */
            		specialsList.setVisibility(View.GONE);
                	TextView txtTmp = (TextView) activity.findViewById(R.id.specials_nospecials);	
            		txtTmp.setVisibility(View.VISIBLE);
            		
            	} else {
            		/*
            		 * Something was returned, so we will pick out data and put in array for the adapter
            		 */
            		for (int i = 0; i < nl.getLength(); i++) {
            			Element e = (Element) nl.item(i);
            			HashMap<String, String> map = new HashMap<String, String>();
            			
            			myValue = parser.getValue(e, "hdrSRC");
            			myName = parser.getValue(e, "hdrKey");
            			// Rows missing hdrKey or hdrSRC are skipped, so myItems can be shorter
            			// than nl: three hdrInfo elements with one lacking hdrKey give two list
            			// rows.
            			if (myName != null && myValue != null) {
                			// adding each child node to HashMap key => value
            				map.put("hdrSRC", parser.getValue(e, "hdrSRC"));
                			map.put("hdrKey", parser.getValue(e, "hdrKey"));
                			map.put("hdrLine1", parser.getValue(e, "hdrLine1"));
                			map.put("hdrLine2", parser.getValue(e, "hdrLine2"));
                			map.put("hdrLine3", parser.getValue(e, "hdrLine3"));
                			map.put("hdrType", parser.getValue(e, "hdrType"));
                			map.put("hdrClick", parser.getValue(e, "hdrClick"));
                			map.put("hdrCertNumberPromoNumber", parser.getValue(e, "hdrCertNumberPromoNumber"));
            				myItems.add(map);
            			}
            		}
            		// Each row binds hdrLine1 to hdrLine3 into the specials_menu text views; the
            		// other keys stay in the map for the click handler.
            		ListAdapter adapt = new SimpleAdapter(
       		    		activity,
       		    		myItems,
       		    		R.layout.specials_menu,
       		    		new String[] {"hdrLine1", "hdrLine2", "hdrLine3"},
       		    		new int[] {R.id.specials_hdrLine1, R.id.specials_hdrLine2, R.id.specials_hdrLine3}
            		);

            		specialsList.setAdapter(adapt);
            		specialsList.setOnItemClickListener(new OnItemClickListener() {

	            	  @Override
	            	  public void onItemClick(AdapterView<?> parent, final View itemClicked, int position,
	            	    long id) {
	          		  	// SimpleAdapter's getItemId returns the position, so id indexes myItems
	          		  	// directly.
	          		  	String myHDRKey = myItems.get((int) id).get("hdrKey");
              		  	Intent i = new Intent(activity, MRRSpecials2Activity.class);
              		  	// The key name must match the one MRRSpecials2Activity reads from its
              		  	// extras.
              		  	i.putExtra("RRKeyToLookUp",myHDRKey);
              		  	startActivity(i); 
	            	  }
            		});
            	}
        	}
            

        }

		/**
		 * Gathers the same hdrInfo rows as loadThisPage into eight parallel lists, one entry per
		 * row that has both hdrKey and hdrSRC, so index i in every list describes the same deal.
		 */
		private RRAwardsDealsOffers parseMyXml(String result) throws XmlPullParserException, IOException {
	
			final RRAwardsDealsOffers	myRRAwardsDealsOffers = new RRAwardsDealsOffers();
	
			ArrayList<String> hdrSRC = new ArrayList<String>();
			ArrayList<String> hdrKey = new ArrayList<String>();
			ArrayList<String> hdrLine1 = new ArrayList<String>();
			ArrayList<String> hdrLine2 = new ArrayList<String>();
			ArrayList<String> hdrLine3 = new ArrayList<String>();
			ArrayList<String> hdrType = new ArrayList<String>();
			ArrayList<String> hdrClick = new ArrayList<String>();
			ArrayList<String> hdrCertNumberPromoNumber = new ArrayList<String>();
			
			String myValue = "";
			String myName = "";
		
			XMLParser parser = new XMLParser();
			
        	Document doc = parser.getDomElement(result); // getting DOM element
        	NodeList nl = doc.getElementsByTagName("hdrInfo");
        	for (int i = 0; i < nl.getLength(); i++) {
        		Element e = (Element) nl.item(i);
        
    			myValue = parser.getValue(e, "hdrSRC");
    			myName = parser.getValue(e, "hdrKey");
        			
    			String line1 = parser.getValue(e, "hdrLine1");
    			String line2 = parser.getValue(e, "hdrLine2");
    			String line3 = parser.getValue(e, "hdrLine3");
    			String type = parser.getValue(e, "hdrType");
    			String click = parser.getValue(e, "hdrClick");
    			String certNumberPromoNumber = parser.getValue(e, "hdrCertNumberPromoNumber");

    			// Applying one filter to all eight adds keeps the lists the same length.
    			if (myName != null && myValue != null) {
    				hdrSRC.add(myValue);
    				hdrKey.add(myName);
    				hdrLine1.add(line1);
    				hdrLine2.add(line2);
    				hdrLine3.add(line3);
    				hdrType.add(type);
    				hdrClick.add(click);
    				hdrCertNumberPromoNumber.add(certNumberPromoNumber);
    			}
        	}

			myRRAwardsDealsOffers.hdrSRC = hdrSRC;
			myRRAwardsDealsOffers.hdrKey = hdrKey;
			myRRAwardsDealsOffers.hdrLine1 = hdrLine1;
			myRRAwardsDealsOffers.hdrLine2 = hdrLine2;
			myRRAwardsDealsOffers.hdrLine3 = hdrLine3;
			myRRAwardsDealsOffers.hdrType = hdrType;
			myRRAwardsDealsOffers.hdrClick = hdrClick;
			myRRAwardsDealsOffers.hdrCertNumberPromoNumber = hdrCertNumberPromoNumber;
			
			return myRRAwardsDealsOffers;
		}

    }
}
