/*
 * Downloads the merchant's about-us text and shows it in a scrolling text view. onCreate clears
 * the text, pads the scroll view and starts InfoDownLoadTask with no parameters, because the
 * request needs only the merchant id and URL constants. The task posts the request behind a
 * non-cancelable spinner. It copies every child of GetCAboutResult into a map keyed by tag name,
 * and shows the Cinfo text only when ValidMerchLoc is "Y". Any exception while the page is built
 * is reported with a toast.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRInfoAboutActivity extends MRRMenuNonActivity {
	private final static String theGAPageName = "RRA_AboutUs";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.infoabout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// API 11 or higher
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true); // back button.

		}
		
		((TextView) findViewById(R.id.infoabout_aboutus)).setText("");
		// setPadding takes raw pixels, so this inset is not scaled for screen density.
		findViewById(R.id.scrollView).setPadding (28, 28, 28, 28);
		
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
		// An empty array is passed because doInBackground reads only constants and never its
		// parameters.
		getDataInfo.execute(new String[] { });	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		Activity activity;

		public InfoDownLoadTask(Activity ownerActivity) {
			activity = ownerActivity;
		}

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			MRRConnection myWebConn = new MRRConnection();
			String myXML;
			// Returned unchanged when the request throws IOException, and then parsed like any
			// other reply.
			String response = "Unable to retrieve web page. URL may be invalid.";
			try {
				myXML = MRRXMLGenerate.generateXMLForgetAboutUs(Constants.StringConstant.MERCHANT_ID.value());
				response = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(MRRInfoAboutActivity.this.getApplicationContext(), "Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}

		}

		private void loadThisPage(String result) {
			// One map is shared by all result elements, so a tag that repeats keeps the value from
			// the last element.
			HashMap<String, String> map = new HashMap<String, String>();
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl;
			Element e;
			
			// first in return is if error occurred
			nl = doc.getElementsByTagName("GetCAboutResult");
			for (int i = 0; i < nl.getLength(); i++) {
				
				e = (Element) nl.item(i);
				
				// now cycle through all children nodes
				
				NodeList children = e.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Element child = (Element) children.item(j);
					
					// Each child's value is fetched again by its tag name from the parent element,
					// not read from the child node itself.
					map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
				}
				
			}
			
			// A missing or non-"Y" ValidMerchLoc returns early, which leaves the text view empty
			// as cleared in onCreate.
			if (map.get("ValidMerchLoc")==null) {
				return;
			}
			if (!map.get("ValidMerchLoc").equals("Y")) {
				return;
			}
			
			// Each occurrence of the marker sequence in Cinfo becomes a newline, which is how the
			// reply carries line breaks.
			String myInfo = map.get("Cinfo").replace("ttttthhddyyyRR;", "\n");
			((TextView) activity.findViewById(R.id.infoabout_aboutus)).setText(myInfo);
			
		}

	}
	
	
}
