/*
 * Collects a username and password for a member whose number arrives in the launching intent,
 * checks them locally, then posts an XML create request in the background and acts on the reply.
 * onCreate shows the display number and wires the create button, whose click either shows a
 * warning or starts InfoDownLoadTask with the saved RRUIDD value. The task shows a spinner, builds
 * the request with MRRXMLGenerate and posts it to the merchant URL. Back on the UI thread,
 * loadThisPage flattens the CreateMUPResult reply into a map and then either stores the returned
 * MIX and opens the home screen, or shows an error dialog.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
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

public class MRRMemberNew2Activity extends MRRMenuNonActivity {

	private final static String theGAPageName = "RRA_MemberNew2";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the shared constant already holds this page's name while
		// the base class sets up.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membernew2);

        LinearLayout layout = (LinearLayout) findViewById(R.id.membernew2_layout);
		// Tapping empty space on the layout or scroll view hides the keyboard; returning false
		// leaves the event unconsumed, so scrolling and other touch handling still work.
		layout.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        hideKeyboard(v);
		        return false;
		    }
		});
		ScrollView scrollView = (ScrollView) findViewById(R.id.membernew2_scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        hideKeyboard(v);
		        return false;
		    }
		});
		
		// The launching intent must carry extras or getExtras() is null here; either number may be
		// absent, and a missing one becomes an empty string.
		String memberNumber = getIntent().getExtras().getString("RRMemberNew2MemNum");
		String memberNumberD = getIntent().getExtras().getString("RRMemberNew2MemNumD");		

		if (memberNumber == null){
			memberNumber = "";
		}		
		if (memberNumberD == null){
			memberNumberD = "";
		}
		
		// Final copies so the anonymous click listener can capture them.
		final String mymemberNumber = memberNumber;
		final String mymemberNumberD = memberNumberD;
		
		((TextView) findViewById(R.id.membernew2_memnum)).setText(memberNumberD);
		
		final Activity thisActivity = this;
		
		final Button button_createup = (Button) findViewById(R.id.membernew2_createup);
		button_createup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.membernew2_username)).getText().toString();
				String userPass = ((EditText) findViewById(R.id.membernew2_userpass)).getText().toString();
				String userPass2 = ((EditText) findViewById(R.id.membernew2_userpass2)).getText().toString();	
				boolean showWarning = false;
				String showWarningMessage = "";
				
				SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
				// Read at click time and empty if nothing was saved; it becomes the task's only
				// parameter, arriving as urls[0].
				String userRRUID = settings.getString("RRUIDD", "");
				
				// Checks run in a fixed order and only the first failure is reported, e.g.
				// username "abcdefgh" with an empty password gives "Password cannot be blank"
				// before any length check.
				if (userName.equals("")){
					showWarning = true;
					showWarningMessage = "Username cannot be blank";
				} else{
					if (userPass.equals("")){
						showWarning = true;
						showWarningMessage = "Password cannot be blank";
					} else{
						if (userName.length() < 7){
							showWarning = true;
							showWarningMessage = "Username must be 7 or more characters";
						} else{
							if (userPass.length() < 7){
								showWarning = true;
								showWarningMessage = "Password must be 7 or more characters";
							} else{
								// On a mismatch both password fields are cleared so the user
								// retypes them; the username is kept.
								if (!(userPass.equals(userPass2))){
									((TextView) thisActivity.findViewById(R.id.membernew2_userpass)).setText("");
									((TextView) thisActivity.findViewById(R.id.membernew2_userpass2)).setText("");
									
									showWarning = true;
									showWarningMessage = "Passwords do not match";
								}
							}
						}
					}
				}
				
				if (showWarning){
					AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
					builder.setMessage(showWarningMessage)
					.setTitle("Warning")
					.setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}else{						
					// A new task is built on every valid click because an AsyncTask instance can
					// run only once.
					InfoDownLoadTask getDataInfo= new InfoDownLoadTask(thisActivity, mymemberNumber, mymemberNumberD, userName, userPass);
					getDataInfo.execute(userRRUID);
				}							
			}
		});	
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	public void goMembernew1(View v){
		startActivity(new Intent(this, MRRMemberNew1Activity.class));
	}

	/************
	 * 
	 * Create the username and password
	 *
	 ************/
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog mDialog;
		Activity activity;
		String memNum;
		String memNumD;
		String userN;
		String userP;
		
		public InfoDownLoadTask(Activity activity, String memNum, String memNumD, String userN, String userP) {
			this.activity = activity;	
			this.memNum = memNum;
			this.memNumD = memNumD;
			this.userN = userN;
			this.userP = userP;
		}
		
		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user can't act on the screen until the reply arrives.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		// Post the request to the merchant service
		protected String doInBackground(String... urls) {
			MRRConnection myWebConn = new MRRConnection();
			
			// urls[0] is the saved RRUIDD value, not an address; the request always goes to mUrl.
			String myXML = MRRXMLGenerate.generateXMLForcreateUP(Constants.StringConstant.MERCHANT_ID.value(), memNum, memNumD, userN, userP, urls[0]);

			// Kept if downloadUrl throws IOException, and this text is then handed to loadThisPage
			// like a real reply.
			String response = "Unable to retrieve web page. URL may be invalid.";
			try {
				response = myWebConn.downloadUrl(mUrl, myXML);	
			} catch (IOException e) {
				
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any exception from dismissing or parsing, including a missing reply field, ends in
			// this toast instead of an error dialog.
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}				
				loadThisPage(result);				
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}

		/************
		 * 
		 * Go to the home page or show the error
		 *
		 ************/
		private void loadThisPage(String result) {
			RRHash<String, String> map = new RRHash<String, String>(); // Hash map for total XML
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			// Children of every CreateMUPResult element go into one map by tag name; each child is
			// cast to Element, so a non-element child throws and ends in the toast.
			NodeList nl = doc.getElementsByTagName("CreateMUPResult");
			for (int i = 0; i < nl.getLength(); i++) {
				Element element = (Element) nl.item(i);
				NodeList childNodes = element.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Element child = (Element) childNodes.item(j);
					map.put(child.getTagName(), parser.getValue(element, child.getTagName()));
				}
			}
			
			String resultCode = map.get("returnResponse");
			String memberMIX = map.get("MIX");
			String hadErr = map.get("hadErr");
			String validM = map.get("validMerch");
			
			String myerrorMessage = "";
			boolean errorShow = false;
			
			// The order matters: an empty reply, hadErr "Y" and validMerch "N" are checked before
			// the result code. Codes 0 and 5 share the generic message, while 1, 2, 3, 6 and 7
			// each get their own. Code 4 succeeds only with validMerch "Y", hadErr "N" and a
			// non-empty MIX, so "4" with an empty MIX falls to the final else.
			if (result.equals("")){
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			}else if (hadErr.equals("Y")){
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			}else if (validM.equals("N")){
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			}else if (resultCode.equals("0")){
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			}else if (resultCode.equals("1")){
				myerrorMessage = "Unable to find you member information, please try again";
				errorShow = true;
			}else if (resultCode.equals("2")){
				myerrorMessage = "You have already created a username and password for this account";
				errorShow = true;
			}else if (resultCode.equals("3")){
				myerrorMessage = "Please use a different username and password";
				errorShow = true;
			}else if (resultCode.equals("5")){
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			}else if (resultCode.equals("6")){
				myerrorMessage = "Your Username and Password must be at least 7 characters long (case sensitive).";
				errorShow = true;
			}else if (resultCode.equals("7")){
				myerrorMessage = "The username and password have been created, but we were unable to log you in";
				errorShow = true;
			}else if (resultCode.equals("4") && validM.equals("Y") && hadErr.equals("N") && !memberMIX.equals("")){
				// Stores the member's MIX, sets typeDefault to "L" and blanks loyaltySavedDate;
				// commit writes synchronously, so the values are saved before the home screen
				// starts.
				SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = settings.edit();
				prefEditor.putString("loyaltymemberMIX", memberMIX);
				prefEditor.putString("typeDefault", "L");
				prefEditor.putString("loyaltySavedDate", "");
				prefEditor.commit();
				
				Intent intent = new Intent(MRRMemberNew2Activity.this, MRRHomeActivity.class);
				// CLEAR_TOP removes any activities above an existing home instance, so this form
				// is not left on the back stack under it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				myerrorMessage = "Unable to complete your request, please try again";
				errorShow = true;
			}
			
			if (errorShow){				
				// Built on the task's activity because alerts need an activity context.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(myerrorMessage)
				.setTitle("Error")
				.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}			
}
