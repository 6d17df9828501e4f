/*
 * Second enrollment screen: it takes a member number and its display form from the launching
 * intent, collects a username and a password typed twice, and checks them on the device. When they
 * pass, a background task posts an XML request, built with the saved "RRUIDD" preference, to the
 * merchant URL. The task reads the "CreateMUPResult" reply into a map and checks hadErr,
 * validMerch and returnResponse. The outcome is either an error dialog or, for code 4 with a
 * nonempty MIX, saving the MIX in the "RRInfoSaved" preferences and opening the home screen.
 * Touching the layout or the scroll view hides the keyboard.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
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

public class MRRMemberEnroll2Activity extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_MemberEnroll2";
	/**
	 * Endpoint for the enrollment request, read once when the class loads.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL
			.value();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

 		// Runs before super.onCreate, so anything the superclass reads from this constant during
 		// its own creation already holds this screen's name.
 		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberenroll2);
		// getActionBar exists only from Honeycomb on, so older devices skip the up arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The intent must carry extras; a missing key yields null here, which is replaced by an
		// empty string further down.
		final String memberNumber = getIntent().getExtras().getString(
				"RRMemberNew2MemNum");
		final String memberNumberD = getIntent().getExtras().getString(
				"RRMemberNew2MemNumD");

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.memberenroll2_layout);
		mLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev) 
			{
				hideKeyboard(v);
				// Returning false leaves the touch unconsumed, so scrolling and focus changes
				// still happen after the keyboard is hidden.
				return false;
			}
		});

		ScrollView mScrollView = (ScrollView) findViewById(R.id.memberenroll2_scrollView);
		mScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev) 
			{
				hideKeyboard(v);
				return false;
			}
		});
		
		// Null values become empty strings, so the task and the XML builder never receive null
		// member numbers.
		final String mymemberNumber = (memberNumber == null) ? "":memberNumber;
		final String mymemberNumberD = (memberNumberD == null) ? "":memberNumberD;
		
		TextView mUserNumLabel = (TextView) findViewById(R.id.memberenroll2_memnum);
		mUserNumLabel.setText(memberNumberD);
		
		final Activity activity = this;

		Button btnCreateLogin = (Button) findViewById(R.id.memberenroll2_btnnew);
		btnCreateLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.memberenroll2_username)).getText().toString();
				String userPass = ((EditText) findViewById(R.id.memberenroll2_userpass1)).getText().toString();
				String userPass2 = ((EditText) findViewById(R.id.memberenroll2_userpass2)).getText().toString();
				boolean showWarning = false;
				String showWarningMessage = "";
				
				// Read on every click with an empty default, then passed as the task's only
				// argument, where it arrives as urls[0].
				SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
				String userRRUID = settings.getString("RRUIDD", "");
				
				// Checks run in this order and only the first failure is shown; for example,
				// username "abc" with an empty password reports "Passwords cannot be blank",
				// because the blank checks come before the length checks.
				if (userName.equals(""))
				{
					showWarning = true;
					showWarningMessage = "Username cannot be blank";
				}
				
				else if (userPass.equals(""))
				{
					showWarning = true;
					showWarningMessage = "Passwords cannot be blank";
				}
				else if (userName.length() < 7)
				{
					showWarning = true;
					showWarningMessage = "Usernames must be 7 or more characters";
				}
				else if (userPass.length() < 7)
				{
					showWarning = true;
					showWarningMessage = "Passwords must be 7 or more characters";
				}
				else if (!userPass.equals(userPass2))
				{
					((TextView) activity.findViewById(R.id.memberenroll2_userpass1)).setText("");
					((TextView) activity.findViewById(R.id.memberenroll2_userpass2)).setText("");
					showWarning = true;
					showWarningMessage = "Passwords do not match";
				}
				
				if (showWarning)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder
					.setMessage(showWarningMessage)
					.setTitle("Warning")
					.setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();

				}

				else
				{
					// A new task is created for each click because an AsyncTask instance can be
					// executed only once.
					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(activity,mymemberNumber, mymemberNumberD, userName, userPass);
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

	/**
	 * onPreExecute shows a spinner on the UI thread, doInBackground posts the XML off the UI
	 * thread, and onPostExecute closes the spinner and interprets the reply back on the UI thread.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		Activity activity;
		ProgressDialog mDialog;
		String memNum;
		String memNumD;
		String userN;
		String userP;

		public InfoDownLoadTask(Activity hostActivity, String inmemNum,
				String inmemNumD, String inuserN, String inuserP) {
			this.activity = hostActivity;
			this.memNum = inmemNum;
			this.memNumD = inmemNumD;
			this.userN = inuserN;
			this.userP = inuserP;
		}

		protected void onPreExecute() {
			mDialog = new ProgressDialog(this.activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the spinner stays up until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			MRRConnection myWebConn = new MRRConnection();
			String myXML = MRRXMLGenerate.generateXMLForcreateUP(
					Constants.StringConstant.MERCHANT_ID.value(), memNum,
					memNumD, userN, userP, urls[0]);
			// If the download throws IOException, this default text is returned and handed to
			// loadThisPage like any other reply.
			String response = "Unable to retrieve web page. URL may be invalid.";
			try {
				response = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				// keep the default message
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any exception thrown while dismissing the spinner or interpreting the reply is
			// caught and shown as a long toast instead of ending the activity.
			try {

				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				loadThisPage(result);

			} catch (Exception e) {
				// handle the XML ERROR
				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
		}

		private void loadThisPage(String result) {
			RRHash<String,String> map = new RRHash<String,String>();

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting
																		// DOM
																		// element
			NodeList nl = doc.getElementsByTagName("CreateMUPResult");
			// looping through all result nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				NodeList nl2 = e.getChildNodes();
				// adding each child node to the map key => value
				for (int j = 0; j < nl2.getLength(); j++) {
					Element e2 = (Element) nl2.item(j);
					map.put(e2.getTagName(), parser.getValue(e, e2.getTagName()));
				}
			}
			String resultCode = map.get("returnResponse");
			String memberMIX = map.get("MIX");
			String hadErr = map.get("hadErr");
			String validM = map.get("validMerch");
			String myerrorMessage = "";
			boolean errorShow = false;
			// The reply is judged in this order: empty text, hadErr "Y", validMerch "N", and only
			// then the returnResponse code.
			if (result.equals(""))
			{
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			}
			else if (hadErr.equals("Y")) {
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			} else if (validM.equals("N")) {
				myerrorMessage = "An error occurred while processing request, please try again";
				errorShow = true;
			} else {
				// Codes 0 to 7 each have their own branch, and only 4 can succeed; any other code
				// falls to the generic message in the last else.
				if (resultCode.equals("0")) {
					myerrorMessage = "An error occurred while processing request, please try again";
					errorShow = true;
				} else if (resultCode.equals("1")) {
					myerrorMessage = "Unable to find you member information, please try again";
					errorShow = true;
				} else if (resultCode.equals("2")) {
					myerrorMessage = "You have already created a username and password for this account";
					errorShow = true;
				} else if (resultCode.equals("3")) {
					myerrorMessage = "Please use a different username and password";
					errorShow = true;
				} else if (resultCode.equals("4")) {
					// Code 4 alone is not enough: validMerch must be "Y", hadErr must be "N" and
					// the MIX must be nonempty, or the generic message is shown.
					if (validM.equals("Y") && hadErr.equals("N") && !memberMIX.equals("")) {
						// We are valid logged in
						// SAVE THE MIX
						SharedPreferences settings = getSharedPreferences(
								"RRInfoSaved", MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = settings.edit();
						prefEditor.putString("loyaltymemberMIX", memberMIX);
						// The login type "L" is saved and loyaltySavedDate is cleared together
						// with the MIX; commit writes them synchronously before the home screen
						// starts.
						prefEditor.putString("typeDefault", "L");
						prefEditor.putString("loyaltySavedDate","");
						prefEditor.commit();

						Intent intent = new Intent(activity,
								MRRHomeActivity.class);
						// With CLEAR_TOP, if the home activity is already in the back stack, the
						// activities above it, this one included, are removed rather than a second
						// copy being stacked.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					} else {
						myerrorMessage = "Unable to complete your request, please try again";
						errorShow = true;
					}
				}

				else if (resultCode.equals("5")) {
					myerrorMessage = "An error occurred while processing request, please try again";
					errorShow = true;
				} else if (resultCode.equals("6")) {
					myerrorMessage = "Your Username and Password must be at least 7 characters long (case sensitive).";
					errorShow = true;
				} else if (resultCode.equals("7")) {
					myerrorMessage = "The username and password have been created, but we were unable to log you in";
					errorShow = true;
				} else {
					myerrorMessage = "Unable to complete your request, please try again";
					errorShow = true;
				}

			}
			// All error branches share this one dialog at the end; the success path sets no
			// message, so no dialog appears.
			if (errorShow) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(myerrorMessage).setTitle("Error")
						.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		}

	}
}
