/*
 * Shows a member's reward offers as a tappable list, or a guest information panel when nobody is
 * logged in. onCreate sets up the title, colours and button visibility from shared singleton
 * settings. For a logged-in member it starts InfoDownLoadTask with the merchant URL and the member
 * identifier saved in SharedPreferences. The task builds and posts the request XML off the UI
 * thread. Back on the UI thread it dismisses its progress dialog and turns the reply into list
 * rows, and any exception there becomes a toast. Tapping a clickable row opens an offer detail
 * screen chosen by the points accumulation type.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class MRRDealsOffersActivity extends MRRMenuNonActivity {
	private final static String theGAPageName = "RRA_RewardsOffers1";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The shared page-name value is set before super.onCreate, so it is already in place when
		// the superclass's creation logic runs.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dealsoffers);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// API 11 or higher
			ActionBar actionBar = getActionBar();
			// The title is changed only when the accumulation type is "VP" and the member's reward
			// structure method is "B"; every other combination keeps the default title.
			actionBar.setDisplayHomeAsUpEnabled(true); // back button.

			// have to set the name of the title
			if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP"))   {
				if (RRMember.getInstance().memberRewardStructMeth.equals("B")) {
					actionBar.setTitle("Your Offers");
				}
			}

		}
		
		// set Merchant specific color if necessary
		if (RRColorVars.getInstance().color_list_top_override_flag.equals("Y")) {
			((TextView) findViewById(R.id.dealsoffers_wordingoption)).setTextColor(Color.parseColor (RRColorVars.getInstance().color_list_top_text));
			// Both colour settings must be strings Color.parseColor accepts, such as "#RRGGBB",
			// since they are parsed directly here.
			findViewById(R.id.dealsoffers_wordingoption).setBackgroundColor(Color.parseColor (RRColorVars.getInstance().color_list_top_background));
		}
		
		// The "no offers" message stays hidden until loadThisPage finds an error flag or no offer
		// rows in the reply.
		findViewById(R.id.dealsoffers_nospecials).setVisibility(View.GONE);	
		
		SharedPreferences mySharePreferences = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
		// Falls back to an empty string when nothing was saved, and that empty value is still sent
		// with the request.
		String loyaltymemberMIX = mySharePreferences.getString("loyaltymemberMIX", "");
		
		// see if enrollment is allowed from the mobile.  If not remove button
		if (!Merchant.getInstance().mobileEnrollment.equals("Y")) {
			// The enrol button is shown only when mobileEnrollment is exactly "Y".
			findViewById(R.id.dealsoffers_enrollnow).setVisibility(View.GONE);
		}
		
		
		// Captured because inside the anonymous listener `this` refers to the listener, not the
		// activity.
		final Activity activity = this;
		
		findViewById(R.id.dealsoffers_btnviewred).setOnClickListener	(new Button.OnClickListener() {
			public void onClick(View v) { 
				startActivity(new Intent(activity, MRRMemberBanked.class));
			}
				
		});
		
		// Hidden by default and made visible further down only for a logged-in "VP" member whose
		// structure method is "B".
		findViewById(R.id.dealsoffers_nav1).setVisibility(View.GONE);
		if (RRMember.getInstance().memberLoggedIn) {
			
			// if points type then show the button
			if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP"))   {
				if (RRMember.getInstance().memberRewardStructMeth.equals("B")) {
					findViewById(R.id.dealsoffers_nav1).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.dealsoffers_nospecials)).setText ("There are currently no Offers available. Check back soon.");
				}
			}
			// Logged-in members get the loyalty view and lose the guest scroll panel; the else
			// branch does the reverse.
			findViewById(R.id.dealsoffers_iscrollnonl).setVisibility(View.GONE);	
			findViewById(R.id.dealsoffers_iviewloyalty).setVisibility(View.VISIBLE);	
		
			// A fresh task is created here because an AsyncTask instance can be executed only
			// once.
			InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
			// Parameter order matters: doInBackground reads urls[0] as the endpoint and urls[1] as
			// the member identifier.
			getDataInfo.execute(new String[] { mUrl, loyaltymemberMIX });	
		}
		else {					
			findViewById(R.id.dealsoffers_iscrollnonl).setVisibility(View.VISIBLE);	
			findViewById(R.id.dealsoffers_iviewloyalty).setVisibility(View.GONE);	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	/**
	 * goLogin, goInfoLoyalty and goNewEnrollment take a View so they fit the click-handler
	 * signature Android requires for handlers named in layout XML.
	 */
	public void goLogin(View v) {
		startActivity(new Intent(this, MRRMemberLogin.class));
	}
	
	public void goInfoLoyalty(View v) {
		startActivity(new Intent(this, MRRInfoLoyaltyActivity.class));
	}
	
	public void goNewEnrollment(View v) {
		startActivity(new Intent(this, MRRMemberNew1Activity.class));
	}

	
	/**
	 * Keeps the activity it was given and uses it for the dialog, for view lookups and as the
	 * context of detail-screen intents.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		Activity activity;

		public InfoDownLoadTask(Activity activity1) {
			activity = activity1;
		}

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss the spinner while the request is still
			// running.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			MRRConnection myWebConn = new MRRConnection();
			String myXML;
			// This text is returned unchanged when building or sending the request throws
			// IOException, and it then goes to loadThisPage like any other reply.
			String response = "Unable to retrieve web page. URL may be invalid.";
			try {
				myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberRewardOffers(Constants.StringConstant.MERCHANT_ID.value(), urls[1]);
				response = myWebConn.downloadUrl(urls[0], myXML);
			} catch (IOException e) {
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Checked first so dismissing is skipped when the dialog is no longer showing.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// Any exception raised while the page is built from the reply is caught below and
				// shown as a toast instead of ending the activity.
				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(MRRDealsOffersActivity.this.getApplicationContext(), "Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
		}

		private void loadThisPage(String result) {
			
			ListView specialsList = (ListView) activity.findViewById(R.id.dealsoffers_listview);
			final ArrayList<HashMap<String, String>> myItems = new ArrayList<HashMap<String, String>>();
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl;
			Element e;
			String mybNotFound="";
			String mybERR="";
			String storedRewardsText="";
			
			// first in return is if error occurred
			nl = doc.getElementsByTagName("GetMAWPRsResult");
			// When several result elements are present, the last one's values win; when there are
			// none, all three values stay empty strings.
			for (int i = 0; i < nl.getLength(); i++) {
				e = (Element) nl.item(i);
				mybNotFound = parser.getValue(e, "bNotFound");
				mybERR = parser.getValue(e, "bERR");
				storedRewardsText = parser.getValue(e, "awardStoredRewardsText");
			}
			
			// Only bNotFound "false" together with bERR "false" goes on; for example
			// "false"/"true", or a missing flag that leaves "", hides the list and shows the "no
			// offers" message.
			if ((mybNotFound.equals("true")) || (mybNotFound.equals(""))  || (mybERR.equals("true")) || (mybERR.equals("")) ) {
				specialsList.setVisibility(View.GONE);
				activity.findViewById(R.id.dealsoffers_wordingoption).setVisibility(View.GONE);
				activity.findViewById(R.id.dealsoffers_nospecials).setVisibility(View.VISIBLE);
				return;
			}
			
			// awardtype
			String awardtype = Merchant.getInstance().awardtype;
			// The stored-rewards text is shown only for award type "S"; for other types that view
			// keeps whatever visibility the layout gives it.
			if (Merchant.getInstance().awardtype.equals("S")) {
				// show the storedRewardsText
				activity.findViewById(R.id.dealsoffers_storedrewards).setVisibility(View.VISIBLE);
				((TextView) activity.findViewById(R.id.dealsoffers_storedrewards)).setText (storedRewardsText);
			}
			
			nl = doc.getElementsByTagName("hdrInfo");

			// A reply without any hdrInfo element is treated the same as the error case above.
			if (nl.getLength() == 0) {
				specialsList.setVisibility(View.GONE);
				activity.findViewById(R.id.dealsoffers_wordingoption).setVisibility(View.GONE);
				activity.findViewById(R.id.dealsoffers_nospecials).setVisibility(View.VISIBLE);
				return;
			}
			
			
			
			
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				e = (Element) nl.item(i);
				
				
				String hdrSRCValue = parser.getValue(e, "hdrSRC");
				String hdrKeyValue = parser.getValue(e, "hdrKey");
				// Rows without a key or source are skipped, because a click would have nothing to
				// look up.
				if ((hdrKeyValue == null) | (hdrSRCValue == null)) {
					continue; // don't add the key
				}
				
				// adding each child node to HashMap key => value
				map.put("hdrSRC", parser.getValue(e, "hdrSRC"));
				map.put("hdrKey", parser.getValue(e, "hdrKey"));
				map.put("hdrLine1", parser.getValue(e, "hdrLine1"));
				map.put("hdrLine2", parser.getValue(e, "hdrLine2"));
				map.put("hdrLine3", parser.getValue(e, "hdrLine3"));
				map.put("hdrType", parser.getValue(e, "hdrType"));
				map.put("hdrClick", parser.getValue(e, "hdrClick"));
				map.put("hdrCertNumberPromoNumber", parser.getValue(e, "hdrCertNumberPromoNumber"));
				
				
			
				// adding HashList to ArrayList
				myItems.add(map);
				
			}
			// Only hdrLine1 to hdrLine3 are shown, bound in that order to the three TextViews of
			// the row layout; the other keys are kept for the click handler.
			ListAdapter adapt = new SimpleAdapter(
					activity, myItems,
					R.layout.dealsoffers_menu, new String[] {
							"hdrLine1", "hdrLine2", "hdrLine3" }, new int[] {
							R.id.dealsoffers_hdrLine1, 
							R.id.dealsoffers_hdrLine2,
							R.id.dealsoffers_hdrLine3 });
				
			specialsList.setAdapter(adapt);
			
			
			specialsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// SimpleAdapter reports an item's position as its id, so this picks the same
					// map as the tapped row.
					HashMap<String, String> map = myItems.get((int) id); 
					
					// see if it is clickable row
					String myHDRKey = map.get("hdrKey");
					String myHDRSRC = map.get("hdrSRC");
					
					// Only rows whose hdrClick is "Y" react to a tap; every other row ignores it.
					if  (map.get("hdrClick").equals("Y")) {
					
					
						Intent intent;
					
						// Accumulation types "VP" and "VV" open MRRDealsOffers2a; every other type
						// opens MRRDealsOffers2Activity.
						if (
							(Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")) |
						    (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV"))
					  ) {
				    		intent = new Intent(InfoDownLoadTask.this.activity, MRRDealsOffers2a.class);
					}
					else {
						intent = new Intent(InfoDownLoadTask.this.activity, MRRDealsOffers2Activity.class);  
					}
					

					// The key and the source travel as a pair under these two extra names, so the
					// detail screen can identify the offer.
					intent.putExtra("RRKeyToLookUp", myHDRKey); 
					intent.putExtra("RRKeyToLookUpSource", myHDRSRC); 
					// open the offer details
					startActivity(intent);    
					
					}				
					
				}
			});
		}

}
	
		

}
