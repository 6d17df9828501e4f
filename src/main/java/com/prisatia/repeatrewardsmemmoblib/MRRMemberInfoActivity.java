/*
 * Shows the signed-in loyalty member's profile. On creation it reads the member key saved in the
 * "RRInfoSaved" preferences, hides the action buttons, wires their clicks and starts a background
 * task that posts a member-info XML request to the merchant URL. When the reply reaches the UI
 * thread, loadThisPage turns the children of GetMInfoResult into a tag-to-text map and fills the
 * name, address, contact and date views. Only after that does it reveal the buttons. The buttons
 * open the transactions, banked/redeemed, barcode and edit screens, while refresh backdates the
 * stored loyalty date and returns to the home screen.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRMemberInfoActivity extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_MemberInfo";
	/**
	 * Read once when the class is initialised, so a later change to MERCHANT_URL is not seen by
	 * this screen's requests.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	@Override
	protected void onResume() {
	    super.onResume();
	  }

		 
@Override
protected void onCreate(Bundle savedInstanceState) {
		
	// Set before super.onCreate, so the shared analytics page name already names this screen when
	// the base class's onCreate runs.
	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberinfo);
		
		
		// getActionBar exists only from API 11 (Honeycomb), so the up arrow is enabled only on
		// those versions.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		
		SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		// Member key sent with the info request; an empty string is used when nothing has been
		// saved, and it is passed on unchanged.
		String loyaltymemberMIX = settings.getString("loyaltymemberMIX", "");
		
		//Hide the buttons until the member information has been loaded
		Button btnLoyaltyRefresh = (Button) findViewById(R.id.memberinfo_btnLoyaltyRefresh);
		Button btnViewMyTran = (Button) findViewById(R.id.memberinfo_btnViewMyTran);
		Button btnViewBankedRedeemed = (Button) findViewById(R.id.memberinfo_btnViewBankedRedeemed);		
		Button btnLoyaltyCard = (Button) findViewById(R.id.memberinfo_btnLoyaltyCard);
		Button btnInfoEdit = (Button) findViewById(R.id.memberinfo_btnInfoEdit);
		
		btnLoyaltyRefresh.setVisibility(View.GONE);
		btnViewMyTran.setVisibility(View.GONE);
		btnViewBankedRedeemed.setVisibility(View.GONE);		
		btnLoyaltyCard.setVisibility(View.GONE);
		btnInfoEdit.setVisibility(View.GONE);
		
		// The transactions button keeps its layout text unless the points-accumulation type is
		// exactly "VP" or "VV"; the two checks exclude each other, so at most one relabel applies.
		if(Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")){
			TextView txtvwViewMyTrans  = (TextView) findViewById(R.id.memberinfo_btnViewMyTran);
			txtvwViewMyTrans.setText("View Points");
		}
		if(Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")){
			TextView txtvwViewMyTrans  = (TextView) findViewById(R.id.memberinfo_btnViewMyTran);
			txtvwViewMyTrans.setText("View My Visits");			
		}		
		// Captured by the anonymous listeners below as the Context for their Intents, since this
		// inside them refers to the listener.
		MRRMemberInfoActivity activity=this;
		btnViewMyTran.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent startmymemberinfo = new Intent(activity, MRRMemberTransActivity.class);
				startActivity(startmymemberinfo);				
				
			}
			
		});
		
		
		btnInfoEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent startmymemberinfo = new Intent(activity, MRRMemberInfoEdit.class);
				startActivity(startmymemberinfo);				
				
			}
			
		});		
		
		btnViewBankedRedeemed.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent startmymemberinfo = new Intent(activity, MRRBankedRedeemed.class);
				startActivity(startmymemberinfo);				
				
			}
		});				

		// The same view as btnLoyaltyCard above, looked up again; this is the button that opens
		// the barcode screen.
		Button btnScanButton = (Button) findViewById(R.id.memberinfo_btnLoyaltyCard);
		btnScanButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent startmymemberinfo = new Intent(activity, MRRMemberBarcode.class);				
				startActivity(startmymemberinfo);				
				
			}
		});				
		
		
					
		Button btnLoyaltyrefresh = (Button) findViewById(R.id.memberinfo_btnLoyaltyRefresh);
		btnLoyaltyrefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Backdate the saved loyalty date by one day so the home screen reloads it
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());			
				// Adding -1 to DAY_OF_YEAR rolls back across month and year ends, so on the first
				// of a month the stored yyyyMMdd value is the last day of the previous month.
				calendar.add(Calendar.DAY_OF_YEAR, -1);				
		        Date newDate = calendar.getTime();
				String currentDateandTime = sdf.format(newDate);
				
				SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		    	SharedPreferences.Editor prefEditor = settings.edit();
		    	prefEditor.putString("loyaltySavedDate", currentDateandTime);
		    	// commit writes synchronously, so the backdated value is stored before the home
		    	// screen is started.
		    	prefEditor.commit();
		    			
		    
				Intent startmymemberinfo = new Intent(activity, MRRHomeActivity.class);
				
				// If a home instance already exists in the task, CLEAR_TOP finishes every activity
				// above it, this screen included, so back does not return here.
				startmymemberinfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startmymemberinfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(startmymemberinfo);				
				
			}
			
		});		
		// Started last, after every listener is attached; its result is applied to this activity's
		// views on the UI thread after onCreate returns.
		InfoDownLoadTask getDataInfo_LockInfo = new InfoDownLoadTask(MRRMemberInfoActivity.this, loyaltymemberMIX);
		getDataInfo_LockInfo.execute();
		
}


	 @Override 
	 public boolean onCreateOptionsMenu(Menu menu) { 
	   getMenuInflater().inflate(R.menu.main, menu); 
	   return true; 
	 } 
	 

	 
 /**
  * The String result is the raw XML reply, or a fixed message when the download throws
  * IOException. execute is called with no parameters, so urls is empty and unused; the address
  * comes from mUrl.
  */
 private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
	
	ProgressDialog mDialog;
	Activity activity;
	String myKeyDo;
	public InfoDownLoadTask(Activity activity, String myKeyDoIN){
		this.activity = activity;	
		myKeyDo = myKeyDoIN;
	} 




	  @Override
	  protected void onPreExecute() {   
		  
		  mDialog = new ProgressDialog(activity);
		  mDialog.setMessage("Please wait...");
		  // Not cancelable, so the user cannot dismiss the spinner before onPostExecute does.
		  mDialog.setCancelable(false);
		  mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  mDialog.show();            
	  }      

	 @Override
	  protected String doInBackground(String... urls) {
	      
		 MRRConnection myWebConn = new MRRConnection();
		 
	      
			String myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberInfo(Constants.StringConstant.MERCHANT_ID.value(),myKeyDo);
		
	      
	      try {         
	      	// Runs on a worker thread; the request XML carries the merchant id and the saved
	      	// member key.
	      	return myWebConn.downloadUrl(mUrl,myXML);
	    	  
	      } catch (IOException e) {
	          // This message is handed to onPostExecute in place of a reply and goes through
	          // loadThisPage like any other result.
	          return "Unable to retrieve web page. URL may be invalid.";
	      }
	  }
	  // onPostExecute displays the results of the AsyncTask.
	 @Override
	 protected void onPostExecute(String result) { 
	      
	     
		    // Any exception from dismissing the dialog or from parsing and applying the reply ends
		    // in this toast; if it happens before the buttons are revealed, they stay hidden.
		    try {
		    	if (mDialog.isShowing()) {
		            mDialog.dismiss();
		        }
				loadThisPage(result);

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
			
	  }

	 /**
	  * Fills the views only when bNotFound is exactly "false"; any other value, or no bNotFound
	  * element, leaves the screen unfilled with the buttons hidden.
	  */
	 private void loadThisPage(String result) {
			RRHash<String, String> map = new RRHash<String, String>();
			
			XMLParser parser;

			parser = new XMLParser();
			
			Document doc = parser.getDomElement(result); // getting DOM element

			NodeList nl = doc.getElementsByTagName("GetMInfoResult");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key
				// => value
				NodeList cList = e.getChildNodes();
				for(int j=0;j<cList.getLength();j++){
					Element child = (Element) cList.item(j);
					// The key is the child's tag name, and the value is what parser.getValue finds
					// on the parent element for that same tag name.
					map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
					
				}

			}			

			if(map.get("bNotFound") != null && map.get("bNotFound").equals("false")){
			String thisMemberName = map.get("mFirstName") + " " + map.get("mLastName");
			// trim removes the joining space when one part is empty, e.g. "Ann" and "" give "Ann "
			// and then "Ann".
			thisMemberName = thisMemberName.trim();
			TextView txtViewMemName = (TextView) activity.findViewById(R.id.memberinfo_tvName);
			txtViewMemName.setText(thisMemberName);
			
			TextView txtViewMemAddress1 = (TextView) activity.findViewById(R.id.memberinfo_tvAddress1);
			TextView txtViewMemAddress2 = (TextView) activity.findViewById(R.id.memberinfo_tvAddress2);
			TextView txtViewMemCity 	= (TextView) activity.findViewById(R.id.memberinfo_tvCity);
			TextView txtViewMemState 	= (TextView) activity.findViewById(R.id.memberinfo_tvState);
			TextView txtViewMemZip 		= (TextView) activity.findViewById(R.id.memberinfo_tvZip);
			TextView txtViewMemCountry 	= (TextView) activity.findViewById(R.id.memberinfo_tvCounty);
			TextView txtViewMemEmail 	= (TextView) activity.findViewById(R.id.memberinfo_tvEmail);
			TextView txtViewMemEmailOpt 	= (TextView) activity.findViewById(R.id.memberinfo_tvEmailOpt);
			TextView txtViewMemPhone 	= (TextView) activity.findViewById(R.id.memberinfo_tvPhone);
			TextView txtViewMemMobilePhone 	= (TextView) activity.findViewById(R.id.memberinfo_tvMobilePhone);			
			TextView txtViewMemBD		= (TextView) activity.findViewById(R.id.memberinfo_tvBD);
			TextView txtViewMemAN		= (TextView) activity.findViewById(R.id.memberinfo_tvAN);
				

			
			txtViewMemAddress1.setText(map.get("mAddress1"));
			txtViewMemAddress2.setText(map.get("mAddress2"));
			txtViewMemCity.setText(map.get("mCity"));
			txtViewMemState.setText(map.get("mState"));				
			txtViewMemZip.setText(map.get("mZip"));
			txtViewMemCountry.setText(map.get("mCountry"));
			txtViewMemEmail.setText(map.get("mEmail"));
			txtViewMemEmailOpt.setText(map.get("mEmailOpt"));
		
			
			txtViewMemPhone.setText(map.get("mPhone"));			
			txtViewMemMobilePhone.setText(map.get("mMobilePhone"));			
			txtViewMemBD.setText(map.get("mBirthday"));
			txtViewMemAN.setText(map.get("mAnnday"));
			
			
			
			Button btnLoyaltyRefresh = (Button) activity.findViewById(R.id.memberinfo_btnLoyaltyRefresh);
			Button btnViewMyTran 	 = (Button) activity.findViewById(R.id.memberinfo_btnViewMyTran);
			Button btnViewBankedRedeemed 		= (Button) activity.findViewById(R.id.memberinfo_btnViewBankedRedeemed);		
			Button btnLoyaltyCard 	 = (Button) activity.findViewById(R.id.memberinfo_btnLoyaltyCard);
						
			
			btnLoyaltyRefresh.setVisibility(View.VISIBLE);
			btnViewMyTran.setVisibility(View.VISIBLE);
			
			// Banked/redeemed is offered only for the "VP" and "VV" accumulation types; for any
			// other type that button stays hidden.
			if(Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") || Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")){
				btnViewBankedRedeemed.setVisibility(View.VISIBLE);
			}			
			btnLoyaltyCard.setVisibility(View.VISIBLE);
			
			// The edit button appears only when the merchant's allowMemEdit flag is exactly "Y";
			// this lookup goes through the outer activity, the same one held in activity.
			if(Merchant.getInstance().allowMemEdit.equals("Y")){
				Button btnInfoEdit = (Button) findViewById(R.id.memberinfo_btnInfoEdit);
				btnInfoEdit.setVisibility(View.VISIBLE);
			}
			}
			
	}	 
	 		 
	 
 }

}
