/*
 * Shows the merchant's loyalty information, fetched from the web service when the screen opens.
 * onCreate clears the text and starts InfoDownLoadTask. The task shows a spinner and posts request
 * XML built from the merchant id on a background thread. Back on the UI thread it dismisses the
 * spinner, parses the reply and writes the text into the screen only when the merchant location is
 * reported valid. Any exception during that last step ends in a toast instead.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRInfoLoyaltyActivity extends MRRMenuNonActivity {
    
	private static final String theGAPageName = "RRA_LoyaltyInfo"; 
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

    
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
    	
    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoloyalty);
        
    	
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    	    getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
    	
    	
    	// --------------------------
    	// clear the text until the merchant info arrives
        TextView theTitle = (TextView) findViewById(R.id.infoloyalty_about);
        theTitle.setText("");	
        // These padding values are in pixels, the unit setPadding takes.
        findViewById(R.id.scrollView).setPadding(28, 28, 28, 28);

    	
         
        // start downloading the info
        InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
        // execute runs onPreExecute on the UI thread, then doInBackground off it, then
        // onPostExecute back on the UI thread with the downloaded string.
        getDataInfo.execute();
        
    
    }   
    

    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}      		
    
  	// download the merchant loyalty info from the web service and show it
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

    	ProgressDialog mDialog;
        /**
         * Owner activity, used to create the spinner and to find the text view once the reply is
         * in.
         */
        Activity activity;
		
        public InfoDownLoadTask(Activity ownerActivity){
            activity = ownerActivity;
        }

        protected void onPreExecute(){
            mDialog= new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            // Not cancelable, so the spinner stays until onPostExecute dismisses it.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
         
        @Override
        protected String doInBackground(String... urls) {
            MRRConnection myWebConn = new MRRConnection();
            String myXML = MRRXMLGenerate.generateXMLForgetAboutLOL( Constants.StringConstant.MERCHANT_ID.value() );
            // Returned as the result when downloadUrl throws an IOException, so onPostExecute
            // still runs, with this text.
            String s = "Unable to retrieve web page. URL may be invalid.";
            try {
                 s = myWebConn.downloadUrl(mUrl, myXML);              		
            } catch (IOException e) {
            }
            return s;
        }

    	// onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
        	// Everything from dismissing the spinner through filling the screen sits in one try,
        	// so any exception there ends in the toast rather than a crash.
        	try {
	            if (mDialog.isShowing()) {
	                mDialog.dismiss();
	            }
	            loadThisPage(result);
        	}  catch (Exception e) {
                  Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();                   
        	}
        }    
        
        private void loadThisPage(String result) {

        		HashMap<String, String> map = new HashMap<String, String>();
        		XMLParser parser = new XMLParser();
        		Document doc = parser.getDomElement(result);
        		NodeList nl = doc.getElementsByTagName("GetLOLAboutResult");
        		// collect every child element of the result into the map
        		for (int i = 0; i < nl.getLength(); i++) {
        			Element e = (Element) nl.item(i);

        			NodeList children = e.getChildNodes();
        			
            		for(int j = 0;j < children.getLength();j++) {
            			Element child = (Element) children.item(j);
            		    
            		    // Keys are child tag names, so a repeated tag keeps only the last value
            		    // put.
            		    map.put(child.getTagName(),parser.getValue(e, child.getTagName()));
            		}

        			
        		}
        		
        		// Checked for null first, since a reply without ValidMerchLoc leaves no entry.
        		// Anything but "Y" leaves the text blank, as set in onCreate.
        		if ( map.get("ValidMerchLoc") != null ) {
        			if ( map.get("ValidMerchLoc").equals("Y") ) {


        				// found merchant id, fill in the screen
        	        	String myInfo = map.get("Cinfo");
        	        	
        	        	// replace each line marker with a line return
        	        	String myInfo2 = myInfo.replace("ttttthhddyyyRR;", "\n");
        	        	
        	        	TextView theInfoLol = (TextView) activity.findViewById(R.id.infoloyalty_about);
        	        	theInfoLol.setText(myInfo2);
        			} 
        		}

        }    
        
    }    
    
}
