/*
 * Shows the logged-in member's previously redeemed banked offers. onCreate sets this screen's
 * analytics page name, then sends the user to the home screen unless the member is logged in and
 * the points accumulation type is VP or VV. In that case InfoDownLoadTask builds a request from
 * the merchant ID and the saved member mix and posts it to the merchant URL off the UI thread. Its
 * onPostExecute closes the spinner and passes the reply to loadThisPage, which shows either the
 * filled list or the "none" view. Both views start hidden, so only that outcome makes one of them
 * visible.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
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

public class MRRBankedRedeemed extends MRRMenuNonActivity {

	private static final String theGAPageName = "RRA_BankedRed1";

	/**
	 * Read once when the class is loaded, so a later setThisValue on MERCHANT_URL does not change
	 * this copy.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL
			.value();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so any step during creation that reads the page name already
		// sees this screen's name.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue( theGAPageName );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankrdredeemed);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			// this is gb honey comb + this will work...
			getActionBar().setDisplayHomeAsUpEnabled(true);

    		// Only VP changes the title; VV keeps the default.
    		if( Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") ) {
    			getActionBar().setTitle("Previously Redeemed Rewards");
    		}
		}
    	
    	// the menu tab(s) color
    	//
    	if( RRColorVars.getInstance().color_list_top_override_flag.equals("Y") )  {
			((TextView)findViewById(R.id.bankedredeemed_wordingoption)).setTextColor(       Color.parseColor( RRColorVars.getInstance().color_list_top_text ) );
			// The background uses the same override flag as the text color above, so both change
			// together.
			findViewById(R.id.bankedredeemed_wordingoption).setBackgroundColor( Color.parseColor( RRColorVars.getInstance().color_list_top_background ) );
		}
    	
		// An empty member mix is sent as is when nothing has been saved.
		SharedPreferences settings = this.getSharedPreferences(MRRActivity.MYINFORMATION, MODE_PRIVATE);
		String loyaltymemberMIX  = settings.getString("loyaltymemberMIX", "");
		
	
		// Both start hidden; loadThisPage makes exactly one visible once the reply arrives.
		findViewById(R.id.bankedredeemed_listview).setVisibility(View.GONE);
		findViewById(R.id.bankedredeemed_none).setVisibility(View.GONE);

		
		// first check if member is logged in...
		//	
		if( RRMember.getInstance().memberLoggedIn ){
			
			// Only the VP and VV accumulation types have a redeemed list here; any other type goes
			// home, the same as a member who is not logged in.
			if( ( ! Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") ) && 
				( ! Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV") ) ) {

				Intent redeemRC = new Intent(MRRBankedRedeemed.this, MRRHomeActivity.class);
				redeemRC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				redeemRC.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(redeemRC);
			}else{
			
				InfoDownLoadTask getDataInfo = new InfoDownLoadTask(MRRBankedRedeemed.this);
				// The argument order must match doInBackground, which reads the URL from index 0
				// and the member mix from index 1.
				getDataInfo.execute(mUrl,loyaltymemberMIX);
			}
		}else{
			Intent redeemRC = new Intent(MRRBankedRedeemed.this, MRRHomeActivity.class);

			// next lines ensure NO back button
			redeemRC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			redeemRC.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(redeemRC);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void goLogin(View v) {
		Intent login = new Intent(MRRBankedRedeemed.this, MRRMemberLogin.class);
		startActivity(login);
	}
	public void goInfoLoyalty(View v) {
		Intent infoLoyalty = new Intent(this, MRRInfoLoyaltyActivity.class);
		startActivity(infoLoyalty);
	}
	public void goNewEnrollment(View v) {
		Intent enroll = new Intent(this, MRRMemberNew1Activity.class);
		startActivity(enroll);
	}	

	/**
	 * Runs the request in the background and fills this activity's list from the XML reply; its
	 * dialog exists only between onPreExecute and onPostExecute.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		Activity activity;
		ProgressDialog mDialog;
		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() { 
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			MRRConnection myWebConn = new MRRConnection();
			// On IOException this message, not XML, is what onPostExecute receives and tries to
			// parse.
			String s = "Unable to retrieve web page. URL may be invalid.";
			try {
				// urls[0] is url, urls[1] is loyaltyMemberMix
				String myXML = MRRXMLGenerate.generateXMLForGetRedeemedBankOffer(Constants.StringConstant.MERCHANT_ID.value(),urls[1]);
				s = myWebConn.downloadUrl(urls[0], myXML);
			} catch (IOException e) {
			}

			return s;
		}

		// onPostEx
		// 		get display ready BankOfferInfos for caller activity
		@Override
		protected void onPostExecute(String result) {  
			try 
			{
				// Any exception from here on, including parse failures in loadThisPage, is caught
				// below and shown as a toast.
				if (mDialog.isShowing()) {mDialog.dismiss();}
				loadThisPage(result);
			} 
			catch (Exception e) { Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time",	Toast.LENGTH_LONG).show();	}
		}

		
		
		private void loadThisPage(String result) {
			ListView specialsList = (ListView) activity.findViewById(R.id.bankedredeemed_listview);
			
			ArrayList<HashMap<String,String>> myItems = new ArrayList<HashMap<String,String>>();
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
	    
			String iResult = "";
			
			/*
			 * <GetRedeemedBankOfferResult>
			 * 	<iResult/>
			 * 	<RedeemedBankOffer>
			 * 		<AwardK/>
			 * 		<AwardType/>
			 * 		<AwardAmount/>
			 * 		<AwardDesc/>
			 * 		<AwardValue/>
			 * 		<AwardRedDateReadable/>
			 * 	</RedeemedBankOffer>
			 * </GetRedeemedBankOfferResult>
			 *  */
			
			
			NodeList nl = doc.getElementsByTagName("GetRedeemedBankOfferResult");

			// If several result elements exist, the last one's iResult wins; if there are none,
			// iResult stays "".
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				iResult = parser.getValue(e, "iResult");
			}
				
			// Only "21" leads to the offer list; any other value, including the empty default,
			// shows the "none" view.
			if( iResult.equals("21") ) {
				
				nl = doc.getElementsByTagName("RedeemedBankOffer");
				
				// With success but no offers, the list is hidden and the "none" view shown.
				if(nl.getLength() == 0 ){
					specialsList.setVisibility(View.GONE);
					activity.findViewById(R.id.bankedredeemed_none).setVisibility(View.VISIBLE);
				}else{
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);

					HashMap<String, String> map = new HashMap<String, String>();
					String awardTypeValue = parser.getValue(e, "AwardType");
					String awardKValue = parser.getValue(e, "AwardK");
					
					// Offers whose AwardK or AwardType come back null are left out of the list.
					if(awardKValue != null && awardTypeValue != null){
						map.put("awardType", parser.getValue(e, "AwardType"));
						map.put("awardK", parser.getValue(e, "AwardK"));
						map.put("awardAmount", parser.getValue(e, "AwardAmount"));
						map.put("awardDesc", parser.getValue(e, "AwardDesc"));
						map.put("awardValue", parser.getValue(e, "AwardValue"));
						// The date is prefixed so the row reads "Redeemed:" followed by two spaces
						// and the date.
						map.put("awardRedDateReadable", "Redeemed:  " + parser.getValue(e, "AwardRedDateReadable"));
				  		myItems.add(map);
				  	}
					}
					// Only awardDesc and the prefixed date are bound to the row layout; the other
					// map entries are not shown by this adapter.
					ListAdapter adapt = new SimpleAdapter(activity, myItems, R.layout.bankedredeemed_menu,
												new String[] { "awardDesc", "awardRedDateReadable" },
												new int[] { R.id.bankedredeemed_menu_hdrLine1, R.id.bankedredeemed_menu_hdrLine3 });
					specialsList.setAdapter(adapt);
					
					specialsList.setVisibility(View.VISIBLE);
					
				}
			}else{
				specialsList.setVisibility(View.GONE);
				activity.findViewById(R.id.bankedredeemed_none).setVisibility(View.VISIBLE);
				
		
			}
		}
	}
}
