/*
 * Lets the member edit their stored profile. onCreate reads the saved member key, sets state and
 * zip labels for a Canadian merchant default, hides the birthday and anniversary rows and starts a
 * load task that fills the editable fields from the current record. The Update button copies the
 * trimmed field texts into an RRMemberUpdate and runs a second task that posts it; the reply's
 * responseResult picks a success toast or an error dialog. Date buttons open a DatePickerFragment
 * told which text view to fill, and the clear buttons blank that view.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRMemberInfoEdit extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_MemberInfoEdit";
	/**
	 * Read once at class initialisation and used by both tasks as the post address.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
		 
@Override
protected void onCreate(Bundle savedInstanceState) {
		
	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberinfoedit);
		
		
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		
		SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		String loyaltymemberMIX = settings.getString("loyaltymemberMIX", "");
		
		// Initial labels from the merchant's enroll default country, compared without regard to
		// case by upper-casing; the load task later sets them again from the member's own country.
		if(Merchant.getInstance().enrollDefaultCountry.toUpperCase().equals("CANADA")){
			TextView tvLabelView = (TextView)findViewById(R.id.memberinfoedit_state_lbl);
			tvLabelView.setText("Province:  ");

			TextView tvLabelView2 = (TextView)findViewById(R.id.memberinfoedit_zip_lbl);
			tvLabelView2.setText("Postal Code:  ");
		}
		
		// Effectively final local used by the listeners as the activity reference, since this
		// inside an anonymous class is the listener.
		MRRMemberInfoEdit activity=this;
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.memberinfoedit_mainlayout);
		// Touching the layout background hides the soft keyboard; returning false leaves the event
		// unconsumed, so the view's normal touch handling still runs.
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				hideKeyboard(view);
				return false;
			}
		});
		
		ScrollView scrollview = (ScrollView) findViewById(R.id.memberinfoedit_scrollview);
		// Same keyboard hiding on the ScrollView; returning false keeps its own touch handling,
		// and so scrolling, working.
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				hideKeyboard(view);
				return false;
			}
		});		
		
		
		// The birthday and anniversary rows start hidden and are shown only after
		// the load finds those dates empty.
		findViewById(R.id.memberenroll_trbdate).setVisibility(View.GONE);
		findViewById(R.id.memberenroll_tranniv).setVisibility(View.GONE);				
		// The load starts before the listeners below are attached, but its results arrive on the
		// UI thread only after onCreate returns, so this order does not affect them.
		InfoDownLoadTask getDataInfo_LockInfo = new InfoDownLoadTask(this, loyaltymemberMIX);
		getDataInfo_LockInfo.execute();
		
		//Execute the Save updated information
		Button btnInfoUpdate = (Button) findViewById(R.id.memberinfoedit_btnUpdateInfo);
		btnInfoUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Do the HTTP call out to update the member information
				RRMemberUpdate myRRMemberUpdate = new RRMemberUpdate();
				
				// Each field is trimmed before sending, so a field of only spaces goes out as an
				// empty string.
				myRRMemberUpdate.memAddress1 = ((EditText) findViewById(R.id.memberinfoedit_address1)).getText().toString().trim();
				myRRMemberUpdate.memAddress2 = ((EditText) findViewById(R.id.memberinfoedit_address2)).getText().toString().trim();
				myRRMemberUpdate.memCity     = ((EditText) findViewById(R.id.memberinfoedit_city)).getText().toString().trim();
				myRRMemberUpdate.memState    = ((EditText) findViewById(R.id.memberinfoedit_state)).getText().toString().trim();
				myRRMemberUpdate.memZip      = ((EditText) findViewById(R.id.memberinfoedit_zip)).getText().toString().trim();
				myRRMemberUpdate.memEmail    = ((EditText) findViewById(R.id.memberinfoedit_email)).getText().toString().trim();
				// The dates come from TextViews set by the date picker or the clear buttons, not
				// typed by the user; a cleared date is sent as an empty string.
				myRRMemberUpdate.memBDate    = ((TextView) findViewById(R.id.memberinfoedit_membdate)).getText().toString().trim();
				myRRMemberUpdate.memADate 	 = ((TextView) findViewById(R.id.memberinfoedit_memadate)).getText().toString().trim();

				// Each tap starts a new update task; the non-cancelable spinner shown in
				// onPreExecute keeps the screen from taking further taps until the reply is
				// handled.
				InfoDownLoadTask_update getDataInfo_update = new InfoDownLoadTask_update(activity, loyaltymemberMIX, myRRMemberUpdate);
				getDataInfo_update.execute();				
			}
			
		});	
        
        Button mEventBirthdate = (Button)findViewById(R.id.memberinfoedit_bdset);
        mEventBirthdate.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
            FragmentManager fm = getFragmentManager();
            Bundle args = new Bundle(1);
            // myitemID tells DatePickerFragment which view receives the picked date; here it is
            // the birthday text view.
            args.putInt("myitemID", R.id.memberinfoedit_membdate);

            DialogFragment newFragment = new DatePickerFragment();
            newFragment.setArguments(args);
            newFragment.show(fm, "datePicker");
        	}
        	 
        	});		
        
        
        Button mEventDBBirthdate = (Button)findViewById(R.id.memberinfoedit_bdclear);
        mEventDBBirthdate.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        	// Clears only the displayed birthday; it is sent as empty at the next update.
        	TextView txtBD = (TextView) activity.findViewById(R.id.memberinfoedit_membdate);
        	txtBD.setText("");
        	}
        	 
        	});			
		
          
	}
	
	/**
	 * Public, with one View parameter, the signature Android needs for a handler named by
	 * android:onClick in a layout; it does for the anniversary view what the birthday button's
	 * listener does.
	 */
	public void showDatePickerDialogAN(View v) {
        FragmentManager fm = getFragmentManager();
        Bundle args = new Bundle(1);
        args.putInt("myitemID", R.id.memberinfoedit_memadate);

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.setArguments(args);
        newFragment.show(fm, "datePicker");
    }	
    
    /**
     * Same shape as the birthday clear listener, but for the anniversary view.
     */
    public void doDelAN(View v) {
    	TextView txtDBAN = (TextView) findViewById(R.id.memberinfoedit_memadate);
    	txtDBAN.setText("");
    }
    
    


/**
 * Posts the edited fields with the merchant id and member key, then reads PutMemInfoResult from
 * the reply to pick a success toast or an error dialog.
 */
private class InfoDownLoadTask_update extends AsyncTask<String, Void, String> {
	
	ProgressDialog mDialog;
	Activity activity;
	String myKeyDo;
	RRMemberUpdate myRRMemberUpdate;
	
	public InfoDownLoadTask_update(Activity activity, String myKeyDoIN, RRMemberUpdate myRRMemberUpdateIN){
		this.activity = activity;	
		myRRMemberUpdate = myRRMemberUpdateIN;
		myKeyDo = myKeyDoIN;
	} 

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
		 
	      
			String myXML = MRRXMLGenerate.generateXMLForputMemInfo(Constants.StringConstant.MERCHANT_ID.value(),myKeyDo, myRRMemberUpdate);
		
	      
	      try {         
	      	return myWebConn.downloadUrl(mUrl,myXML);
	    	  
	      } catch (IOException e) {
	          // This message goes to onPostExecute in place of a reply and is parsed by
	          // loadThisPage like any other result.
	          return "Unable to retrieve web page. URL may be invalid.";
	      }
	  }
	  // onPostExecute displays the results of the AsyncTask.
	 @Override
	 protected void onPostExecute(String result) { 
	      
	     
		    // An exception from parsing the reply or reading its fields ends up in this toast
		    // rather than in the error dialog.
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

	 private void loadThisPage(String result) {
			RRHash<String, String> map = new RRHash<String, String>();
			
			boolean errFound = false;
			String errFoundMessage = "";
			
			XMLParser parser;

			parser = new XMLParser();
			
			Document doc = parser.getDomElement(result); // getting DOM element

			// Only children of PutMemInfoResult elements are collected; the keys used below are
			// responseResult and responseInfo.
			NodeList nl = doc.getElementsByTagName("PutMemInfoResult");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key
				// => value
				NodeList cList = e.getChildNodes();
				for(int j=0;j<cList.getLength();j++){
					Element child = (Element) cList.item(j);
					map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
					
				}

			}					
			// Outcome table: no responseResult, "1" or "" give the generic message; "0" is the
			// only success; any other code shows responseInfo, e.g. responseResult "2" displays
			// the responseInfo text with its outer spaces removed.
			if(map.get("responseResult") == null){
				errFound = true;
				errFoundMessage = "Unable to update your information at this time.  Please try again.";
			}else if(map.get("responseResult").equals("0")){
				Toast.makeText(getApplicationContext(), "Your information has been updated", Toast.LENGTH_LONG).show();
						
				
			}else if(map.get("responseResult").equals("1")){
				errFound = true;
				errFoundMessage = "Unable to update your information at this time.  Please try again.";
			}else if(map.get("responseResult").equals("")){
				errFound = true;
				errFoundMessage = "Unable to update your information at this time.  Please try again.";
			}else{
				errFound = true;
				errFoundMessage = map.get("responseInfo").trim();
			}
			
			//Pop up the response message on error
			if(errFound){
	  			// Built on the task's activity; OK has no listener, so it only closes the dialog,
	  			// and the entered values stay in the fields for another try.
	  			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	  			builder.setMessage(errFoundMessage)
	  	       .setTitle("Error")
	  	       .setPositiveButton("OK", null);
	  			AlertDialog dialog = builder.create();
	  			dialog.show();						

				
			}			
			
			

	}	 
	 		 
 }
 
 

	 
/**
 * Loads the current record into the edit fields, using the same request and GetMInfoResult parsing
 * as the profile screen, then picks the label set and which date rows to show.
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
			  mDialog.setCancelable(false);
			  mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			  mDialog.show();            
		  }      

		 @Override
		  protected String doInBackground(String... urls) {
		      
			 MRRConnection myWebConn = new MRRConnection();
			 
		      
				// The same request as the profile screen: merchant id plus the saved member key.
				String myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberInfo(Constants.StringConstant.MERCHANT_ID.value(),myKeyDo);
			
		      
		      try {         
		      	return myWebConn.downloadUrl(mUrl,myXML);
		    	  
		      } catch (IOException e) {
		          return "Unable to retrieve web page. URL may be invalid.";
		      }
		  }
		  // onPostExecute displays the results of the AsyncTask.
		 @Override
		 protected void onPostExecute(String result) { 
		      
		     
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
						map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
						
					}

				}					
				// Fields are filled only when bNotFound is present and exactly "false"; a missing
				// element and any other value both end in the same toast.
				if(map.get("bNotFound") != null){
					if( map.get("bNotFound").equals("false")){
						String thisMemberName = map.get("mFirstName") + " " + map.get("mLastName");
						thisMemberName = thisMemberName.trim();
						TextView txtViewMemName = (TextView) activity.findViewById(R.id.memberinfoedit_name);
						txtViewMemName.setText(thisMemberName);
						
						((TextView) activity.findViewById(R.id.memberinfoedit_address1)).setText(map.get("mAddress1"));
						((TextView) activity.findViewById(R.id.memberinfoedit_address2)).setText(map.get("mAddress2"));
						((TextView) activity.findViewById(R.id.memberinfoedit_city) ).setText(map.get("mCity"));
						((TextView) activity.findViewById(R.id.memberinfoedit_state)).setText(map.get("mState"));				
						((TextView) activity.findViewById(R.id.memberinfoedit_zip)).setText(map.get("mZip"));
						((TextView) activity.findViewById(R.id.memberinfoedit_email)).setText(map.get("mEmail"));
						
						
						// The member's own country overrides the labels set from the merchant
						// default in onCreate; the else branch restores State and Zip, so a
						// Canadian merchant default is undone for a non-Canadian member.
						if(map.get("mCountry").toUpperCase().equals("CANADA")){
							TextView tvLabelView = (TextView)findViewById(R.id.memberinfoedit_state_lbl);
							tvLabelView.setText("Province:  ");

							TextView tvLabelView2 = (TextView)findViewById(R.id.memberinfoedit_zip_lbl);
							tvLabelView2.setText("Postal Code:  ");
							
						}else{
							TextView tvLabelView = (TextView)findViewById(R.id.memberinfoedit_state_lbl);
							tvLabelView.setText("State:  ");
							TextView tvLabelView2 = (TextView)findViewById(R.id.memberinfoedit_zip_lbl);
							tvLabelView2.setText("Zip:  ");
						}

						
						// The birthday row is offered only while no birthday
						// is on file, so a stored birthday cannot be changed here.
						if(map.get("mBirthday").equals("")){
							findViewById(R.id.memberenroll_trbdate).setVisibility(View.VISIBLE);
							
							}else{
								findViewById(R.id.memberenroll_trbdate).setVisibility(View.GONE);
							}
						
				// The anniversary row appears only when the merchant's enrollShowAN flag is
				// exactly "Y" and no anniversary is on file; as with the birthday, a stored
				// anniversary cannot be changed here.
				if(!Merchant.getInstance().enrollShowAN.equals("Y")){
					findViewById(R.id.memberenroll_tranniv).setVisibility(View.GONE);
						
				}else{
					 if(map.get("mAnnday").equals("")){
						findViewById(R.id.memberenroll_tranniv).setVisibility(View.VISIBLE);
							
					}else{
						findViewById(R.id.memberenroll_tranniv).setVisibility(View.GONE);
							
					}					
				}						
						
						
					}else{
					// Reached when bNotFound is present but not "false", e.g. "true"; the fields
					// are left as the layout sets them.
					Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time",
							Toast.LENGTH_LONG).show();					
					}
				}else{
					Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time",
							Toast.LENGTH_LONG).show();					
				}
				
				


		}	 
		 		 
	 }
 




 

}
