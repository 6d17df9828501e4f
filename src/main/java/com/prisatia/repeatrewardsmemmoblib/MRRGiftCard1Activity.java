/*
 * Looks up a gift card's balance from a typed or scanned card number and, unless the merchant
 * setting turns it off, an access code. The scan button starts the ZXing capture screen with
 * request code 0, and onActivityResult writes the scanned value into the card field.
 * doGetGCBalance checks the inputs and then starts InfoDownLoadTask. The task builds the request
 * XML and posts it to the merchant URL off the UI thread, then parses the reply into either a
 * balance dialog or an error dialog. dispatchTouchEvent hides the soft keyboard when a tap ends
 * outside the focused text field.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.prisatia.helper.RRColorVars;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRGiftCard1Activity extends MRRMenuNonActivity {
	private final static String theGAPageName = "RRA_GiftCardBalance";
	private final static String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.giftcard1);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// API 11 or higher
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true); // back button.

		}
		
		findViewById(R.id.giftcard1_btngetBalance).setVisibility(View.VISIBLE);	
		Button btnScanButton = (Button) findViewById(R.id.giftcard1_btnscan);
		
		// The same gc_donotrequire_accesscode flag is read again in doGetGCBalance and in
		// loadThisPage, so the hidden fields, the validation and the error wording stay
		// consistent.
		if (RRColorVars.getInstance().gc_donotrequire_accesscode.equals("Y")) {
			findViewById(R.id.giftcard1_seccode1).setVisibility(View.GONE);
			findViewById(R.id.giftcard1_seccode).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.giftcard1_seccode1).setVisibility(View.VISIBLE);
			findViewById(R.id.giftcard1_seccode).setVisibility(View.VISIBLE);
		}

		final Activity activity = this;
		
		 btnScanButton.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent QRDataIntent = new Intent(activity, CaptureActivity.class);
		    	  QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		    	  // Request code 0 must match the check at the top of onActivityResult, or the
		    	  // scanned value is never used.
		    	  startActivityForResult(QRDataIntent,0);
		      }
		    }); 
	}
	
	// this is used to capture outside click on edit text box.  Force keyboard off
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		 
		// Focus is read before super dispatches the event, because dispatching can move focus to
		// another view.
		View view = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(ev);
	    
	    try
	    {
	    	if (view instanceof EditText) {
		        View w = getCurrentFocus();
		        int scrcoords[] = new int[2];
		        w.getLocationOnScreen(scrcoords);
		        // Converts the raw screen position into the field's parent coordinates: with the
		        // field at screen x 100 and left 20, a tap at raw x 50 gives 50 + 20 - 100 = -30,
		        // which is left of 20 and so counts as outside.
		        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
		        float y = ev.getRawY() + w.getTop() - scrcoords[1];


		        // Acts only when the finger lifts, so a drag that starts inside the field and ends
		        // outside still hides the keyboard.
		        if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {
		            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            // Any exception from these lookups is swallowed, and the touch still gets its
		            // normal result below.
		            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		        }
		    } 
	    	
	    }
	    catch (Exception err) {
	    	
	    }
		// Returns super's result, so whether the event was handled is never changed by the
		// keyboard logic.
		return ret;
	   
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Results for any other request code are ignored.
		if(requestCode == 0) {
			if(resultCode == RESULT_OK) {
				try	{
					// SCAN_RESULT holds the decoded text and is placed into the card number field
					// unchanged.
					String contents = intent.getStringExtra("SCAN_RESULT");
					String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
					
					EditText cardNumber = (EditText) findViewById(R.id.giftcard1_cardnumber);
					cardNumber.setText (contents);
				}
				catch (Exception err){
					// If reading the scan result fails, the field is cleared rather than left
					// holding an older number.
					EditText cardNumber = (EditText) findViewById(R.id.giftcard1_cardnumber);
					cardNumber.setText ("");
				}
				
			}
			else {
				try	{ 
					// A cancelled scan clears the field; other non-OK result codes leave it as it
					// was.
					if (resultCode==RESULT_CANCELED) {
						EditText cardNumber = (EditText) findViewById(R.id.giftcard1_cardnumber);
						 cardNumber.setText ("");
                    	}
				}
				catch (Exception err){
					EditText cardNumber = (EditText) findViewById(R.id.giftcard1_cardnumber);
					cardNumber.setText ("");
				}
			}
		}
	} 
	
	/**
	 * Bound as a click handler, so it takes a View; the entered numbers are read straight from the
	 * fields.
	 */
	public void doGetGCBalance(View v) {
		
		String myGCNumber =  ((EditText) findViewById(R.id.giftcard1_cardnumber)).getText().toString();
		String myGCAccess =  ((EditText) findViewById(R.id.giftcard1_seccode)).getText().toString();
		
		// verify everything is entered
		boolean showError=false;
		String showErrorMessage = "";
		// The card-number check runs after this one, so when both fields are empty the card-number
		// message replaces the access-code message.
		if (!(RRColorVars.getInstance().gc_donotrequire_accesscode.equals("Y"))) {
			if (myGCAccess.equals("")) {
				showError=true;
				showErrorMessage = "Your must enter an access code.  Please try again.";
			}
		}
		else {
			// When no access code is required, an empty code is sent whatever the hidden field
			// holds.
			myGCAccess = "";
		}
		
		if (myGCNumber.equals("")) {
			showError=true;
			showErrorMessage = "Your must enter a gift card number.  Please try again.";
		}
			
		if (showError) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MRRGiftCard1Activity.this);
			builder.setMessage(showErrorMessage).setTitle("Error").setPositiveButton("OK", null);
			AlertDialog dialog = builder.create(); // Create an AlertDialog object
			dialog.show(); // show it!
		}
		else {
		
			InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
			// doInBackground reads urls[0] as the card number and urls[1] as the access code.
			getDataInfo.execute(new String[] { myGCNumber, myGCAccess });		
		}
	}
	
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		Activity activity;

		public InfoDownLoadTask(Activity hostActivity) {
			activity = hostActivity;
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
			String response = "Unable to retrieve web page. URL may be invalid.";
			
			// The request XML is built outside the try, and the endpoint comes from mUrl rather
			// than from the task parameters.
			String myXML = MRRXMLGenerate.generateXMLForgetCurrentBalance(Constants.StringConstant.MERCHANT_ID.value(), urls[0], urls[1]);
			
			try {
				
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
				Toast.makeText(MRRGiftCard1Activity.this.getApplicationContext(), "Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}

		}

		private void loadThisPage(String result) {
			
			// Starts as an error, so a reply with no GetGCOneResult element shows this message in
			// an error dialog.
			String currentGCBalance="Unable to find information, please try again.";
			boolean showError=true;
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl;
			Element e;
			
			// first in return is if error occurred
			nl = doc.getElementsByTagName("GetGCOneResult");

			// With several result elements the last one decides the message and the flag.
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				e = (Element) nl.item(i);
				String bnotFound = parser.getValue(e, "bNotFound");
				String bERR = parser.getValue(e, "bERR");
				
				// A missing flag gives the generic error, and the checks below are skipped because
				// they would call equals on null.
				if ((bnotFound==null) | (bERR == null)) {
					currentGCBalance="Unable to find information, please try again.";
					showError=true;
					
				}
				else if ((bnotFound.equals("false")) & (bERR.equals("false"))) {
					// Reached only when both flags are exactly "false"; the gcBalance text is
					// shown as it arrives, without any formatting.
					currentGCBalance = parser.getValue(e, "gcBalance");
					showError=false;
				}
				else if (bERR.equals("true")){
					currentGCBalance="Unable to find information, please try again.";
					showError=true;
				}
				else {
					// The remaining case, for example bNotFound "true" with bERR "false", gets
					// wording that matches whether an access code was asked for.
					if (!(RRColorVars.getInstance().gc_donotrequire_accesscode.equals("Y"))) {
						currentGCBalance="Unable to find gift card/access code combination.";
					}
					else {
						currentGCBalance="Unable to find gift card information.";
					}
					
					showError=true;
				}
			}
			
			// Both branches show a dialog with the same message text; only the title tells an
			// error apart from a balance.
			if (showError) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(currentGCBalance).setTitle("Error").setPositiveButton("OK", null);
				AlertDialog dialog = builder.create(); // Create an AlertDialog
														// object
				dialog.show(); // show it!
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(currentGCBalance).setTitle("Your Current Balance").setPositiveButton("OK", null);
				AlertDialog dialog = builder.create(); // Create an AlertDialog
														// object
				dialog.show(); // show it!
				
			}
			
		}

	}
	
	
}
