/*
 * Shows a loyalty-member enrollment form, prefills it from intent extras, and shows, hides or
 * reorders rows according to the points-accumulation type and the Merchant singleton's settings.
 * On submit, doAddMemberInfo checks the fields using the same mode rules, copies them into an
 * RRMemberAdd and starts InfoDownLoadTask. That task posts generated XML to the merchant URL on a
 * worker thread and parses the CreateMAddResult reply. It then opens MRRMemberEnroll2Activity with
 * the returned member numbers or shows an error dialog. The identity branches in doAddMemberInfo
 * repeat the layout branches in onCreate, so a change to one needs the same change in the other.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRMemberEnrollActivity extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_MemberEnroll1";
	/**
	 * Read once when the class loads, because the field is static final; every InfoDownLoadTask
	 * posts to this value even if MERCHANT_URL changes later.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared page-name value is set before super.onCreate runs, so anything that reads it
		// during the superclass's creation step already sees this screen's name.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberenroll);
		// getActionBar only exists from Honeycomb (API 11), so the up button is enabled only on
		// those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
 		String checkValue = "";
		String checkType = "";
		// If the activity starts without extras, getExtras returns null and getString throws; the
		// catch then leaves both values at "", so neither prefill branch runs.
		try {
			Bundle extras = getIntent().getExtras();
			checkValue = extras.getString("RRMemberNew2Value");
			checkType = extras.getString("RRMemberNew2Type");
		} catch (Exception E) {
			checkValue = "";
		}
		// Missing keys come back as null; turning them into "" lets the equals and length calls
		// below run without a null check.
		if (checkType==null||checkType.equals(null)) {
			checkType = "";
		}
		if (checkValue==null||checkValue.equals(null)) {
			checkValue = "";
		}
		// A "P" value is used only when it is exactly 10 characters, split 3/3/4 across the home
		// phone fields, e.g. "5551234567" becomes "555", "123", "4567"; any other length is
		// ignored.
		if (checkType.equals("P") && checkValue.length()==10){
			String myCheckValue1 = checkValue.substring(0, 3);
			String myCheckValue2 = checkValue.substring(3, 6);
			String myCheckValue3 = checkValue.substring(6, 10);
			((EditText) findViewById(R.id.memberenroll_hphone1))
					.setText(myCheckValue1);
			((EditText) findViewById(R.id.memberenroll_hphone2))
					.setText(myCheckValue2);
			((EditText) findViewById(R.id.memberenroll_hphone3))
					.setText(myCheckValue3);
		}
		// An "M" value goes into the member number field whole, with no length check.
		if (checkType.equals("M")){
				((EditText) findViewById(R.id.memberenroll_memnum)).setText(checkValue);
		}
		// Any value other than "CANADA" or "OTHER" takes the USA branch. The radio button checked
		// here becomes memCountry on submit unless the user changes it.
		if (Merchant.getInstance().enrollDefaultCountry.equals("CANADA")) {
			((TextView) findViewById(R.id.memberenroll_memstatetag))
					.setText("Province:");
			((TextView) findViewById(R.id.memberenroll_memZiptag))
					.setText("Postal Code:");
			((RadioButton) findViewById(R.id.memberenroll_countrycan))
					.setChecked(true);
		} else if (Merchant.getInstance().enrollDefaultCountry.equals("OTHER")) {
			((TextView) findViewById(R.id.memberenroll_memstatetag))
					.setText("State:");
			((TextView) findViewById(R.id.memberenroll_memZiptag))
					.setText("Zip:");
			((RadioButton) findViewById(R.id.membenenroll_countryoth))
					.setChecked(true);
		} else {
			((TextView) findViewById(R.id.memberenroll_memstatetag))
					.setText("State:");
			((TextView) findViewById(R.id.memberenroll_memZiptag))
					.setText("Zip:");
			((RadioButton) findViewById(R.id.memberenroll_countryusa))
					.setChecked(true);
		}
		// Hidden by default and shown again only in the modes that use the home phone as the
		// member number.
		findViewById(R.id.memberenroll_hphoneasterick)
				.setVisibility(View.GONE);
		if (!Merchant.getInstance().enrollShowAN.equals("Y")) {

			findViewById(R.id.memberenroll_tranniv)
					.setVisibility(View.GONE);
		}
		if (!Merchant.getInstance().enrollRequireEmail.equals("Y")) {
			findViewById(R.id.memberenroll_emailreqstar)
					.setVisibility(View.GONE);
		}
		// The VP/VV accumulation types are checked first, so in those types oeAllowed and
		// oeUsePhoneNumber have no effect on the layout.
		if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")||Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")){
			if (Constants.StringConstant.mobile_visit_memcard.value().equals("Y")) {
				// normal with member number
				findViewById(R.id.tr_memberenroll_memnum)
						.setVisibility(View.VISIBLE);
			} else {
				// with phone as member number
				findViewById(R.id.tr_memberenroll_memnum)
				.setVisibility(View.GONE);
				// mark the phone number as required
				findViewById(R.id.memberenroll_hphoneasterick)
				.setVisibility(View.VISIBLE);
				findViewById(R.id.tr_memberenroll_memnum).setVisibility(View.GONE);
				// move the phone row to the top of the table
				TableLayout table = (TableLayout) findViewById(R.id.memberenroll_table1);
				TableRow row1 = (TableRow) findViewById(R.id.memberenroll_trhphone);
				TableRow row2 = (TableRow) findViewById(R.id.tr_memberenroll_memnum);
				// The phone row must be removed before it is re-added at index 0, because addView
				// throws if the child still has a parent. The member number row is removed and
				// never added back, so it is detached from the table, not just hidden.
				table.removeView(row2);
				table.removeView(row1);
				table.addView(row1,0);
			}
		}
		else if (Merchant.getInstance().oeAllowed.equals("Y")) {
			findViewById(R.id.tr_memberenroll_memnum)
					.setVisibility(View.GONE);
			if (Merchant.getInstance().oeUsePhoneNumber.equals("Y")) {
				// mark the phone number as required
				findViewById(R.id.memberenroll_hphoneasterick)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.tr_memberenroll_memnum).setVisibility(View.GONE);
				// move the phone row to the top of the table
				TableLayout table = (TableLayout) findViewById(R.id.memberenroll_table1);
				TableRow row1 = (TableRow) findViewById(R.id.memberenroll_trhphone);
				TableRow row2 = (TableRow) findViewById(R.id.tr_memberenroll_memnum);
				table.removeView(row2);
				table.removeView(row1);
				table.addView(row1,0);
			}
		} else {
			// normal with member number
			findViewById(R.id.tr_memberenroll_memnum)
					.setVisibility(View.VISIBLE);
		}

		// The SHORT form hides the address, city, state/zip, country, anniversary and mobile rows.
		// The hidden country group keeps the button checked above, so memCountry is still sent.
		if (Merchant.getInstance().mobileEnrollmentType.equals("SHORT")) {
			((TextView) findViewById(R.id.memberenroll_permissionText)).setText("Providing your email and phone number gives us permission to contact you via these methods.");
			
			// Address Information	
			findViewById(R.id.memberenroll_traddress1).setVisibility(View.GONE);
			findViewById(R.id.memberenroll_traddress2).setVisibility(View.GONE);
			// City
			findViewById(R.id.memberenroll_trcity).setVisibility(View.GONE);
			// State/Zip 
			findViewById(R.id.memberenroll_trstatezip).setVisibility(View.GONE);
			// Country 
			findViewById(R.id.memberenroll_trcountry).setVisibility(View.GONE);
			// Anniversary 
			findViewById(R.id.memberenroll_tranniv).setVisibility(View.GONE);
			// Mobile phone
			findViewById(R.id.memberenroll_trmphone).setVisibility(View.GONE);
			findViewById(R.id.memberenroll_traddress2).setVisibility(View.GONE);
						
		}
		// hideKeyboard runs on each touch of the layout or the scroll view. Returning false leaves
		// the event unconsumed, so scrolling and child views still get it.
		findViewById(R.id.memberenroll_mainlayout).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyboard(view);
				return false;
			}});
		findViewById(R.id.memberenroll_scrollview).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyboard(view);
				return false;
			}});
	}

	public void doAddMemberInfo(View v) {
		
		// Validation never stops at the first problem. The identity check assigns errorCheckS, and
		// each later check appends "\n" plus its message, so one dialog lists every missing field.
		boolean errorCheck = false;
		String errorCheckS = "";
		if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP")||Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")) {
			if (Constants.StringConstant.mobile_visit_memcard.value().equals("Y")) {
				// Member number
				String myMemberNumber = ((EditText) (findViewById(R.id.memberenroll_memnum)))
						.getText().toString();
				// Only blankness is checked; any non-blank text is accepted as a member number.
				if (myMemberNumber == null || myMemberNumber.trim().equals("")) {
					// error
					errorCheck = true;
					errorCheckS = ("You must fill in a valid member number");
				}
			} else {
				EditText tv1 = ((EditText) findViewById(R.id.memberenroll_hphone1));
				EditText tv2 = ((EditText) findViewById(R.id.memberenroll_hphone2));
				EditText tv3 = ((EditText) findViewById(R.id.memberenroll_hphone3));
				String phoneNumber1 = tv1.getText().toString();
				String phoneNumber2 = tv2.getText().toString();
				String phoneNumber3 = tv3.getText().toString();
				// Blank parts get the "fill in" message first; only when all three parts have text
				// are their trimmed lengths checked. For example, "555", "12", "4567" fails the
				// 3/3/4 rule and gets the 10-digit message.
				if (phoneNumber1 == null
						|| phoneNumber2 == null
						|| phoneNumber3 == null
						|| phoneNumber1.trim().equals("")
						|| phoneNumber2.trim().equals("")
						|| phoneNumber3.trim().equals("")) {
					// error
					errorCheck = true;
					errorCheckS = ("You must fill in a phone number.  This will act as your loyalty member number.");
				} else if (phoneNumber1.trim().length() != 3
						|| phoneNumber2.trim().length() != 3
						|| phoneNumber3.trim().length() != 4) {
					// error: The following should be a valid 10-digit phone
					// number: (555)-555-5555.
					errorCheck = true;
					errorCheckS = ("You must fill in a 10 digit phone number (xxx)xxx-xxxx.  This will act as your loyalty member number.");
				}
			}
		} else if (Merchant.getInstance().oeAllowed.equals("Y")) {
			// When oeUsePhoneNumber is not "Y", this mode requires no identity field at all,
			// matching the layout where the member number row is hidden.
			if (Merchant.getInstance().oeUsePhoneNumber.equals("Y")) {
				EditText tv1 = ((EditText) findViewById(R.id.memberenroll_hphone1));
				EditText tv2 = ((EditText) findViewById(R.id.memberenroll_hphone2));
				EditText tv3 = ((EditText) findViewById(R.id.memberenroll_hphone3));
				String phoneNumber1 = tv1.getText().toString();
				String phoneNumber2 = tv2.getText().toString();
				String phoneNumber3 = tv3.getText().toString();
				if (phoneNumber1 == null
						|| phoneNumber2 == null
						|| phoneNumber3 == null
						|| phoneNumber1.trim().equals("")
						|| phoneNumber2.trim().equals("")
						|| phoneNumber3.trim().equals("")) {
					// error
					errorCheck = true;
					errorCheckS = ("You must fill in a phone number.  This will act as your loyalty member number.");
				} else if (phoneNumber1.trim().length() != 3
						|| phoneNumber2.trim().length() != 3
						|| phoneNumber3.trim().length() != 4) {
					// error: The following should be a valid 10-digit phone
					// number: (555)-555-5555.
					errorCheck = true;
					errorCheckS = ("You must fill in a 10 digit phone number (xxx)xxx-xxxx.  This will act as your loyalty member number.");
				}
			}
		} else {
			// The default mode requires a non-blank member number, matching the visible member
			// number row.
			String myMemberNumber = ((EditText) (findViewById(R.id.memberenroll_memnum)))
					.getText().toString();
			if (myMemberNumber == null || myMemberNumber.trim().equals("")) {
				// error
				errorCheck = true;
				errorCheckS = ("You must fill in a valid member number");
			}
		}
		// First Name
		String memberFirstName = ((EditText) (findViewById(R.id.memberenroll_memfname)))
				.getText().toString();
		// Last Name
		String memberLastName = ((EditText) (findViewById(R.id.memberenroll_memlname)))
				.getText().toString();
		// Email
		String memberEmail = ((EditText) (findViewById(R.id.memberenroll_mememail)))
				.getText().toString();
		// Address 1
		String memberA1 = ((EditText) (findViewById(R.id.memberenroll_memaddress1)))
				.getText().toString();
		// Address 2
		String memberA2 = ((EditText) (findViewById(R.id.memberenroll_memaddress2)))
				.getText().toString();
		// City
		String memberCity = ((EditText) (findViewById(R.id.memberenroll_memcity)))
				.getText().toString();
		// State
		String memberState = ((EditText) (findViewById(R.id.memberenroll_memstate)))
				.getText().toString();
		// Zip
		String memberZip = ((EditText) (findViewById(R.id.memberenroll_memZip)))
				.getText().toString();
		
		// First Name		
		if (memberFirstName == null || memberFirstName.trim().equals("")) {
			// error
			errorCheck = true;
			// If the identity check passed, errorCheckS was "" and the message starts with a
			// newline.
			errorCheckS = (errorCheckS + "\nYou must fill in your first name.");
		}
		// Last Name
		if (memberLastName == null || memberLastName.trim().equals("")) {
			// error
			errorCheck = true;
			errorCheckS = (errorCheckS + "\nYou must fill in your last name.");
		}
		
		// SHORT forms skip these checks because onCreate hid the rows; the values read above are
		// still collected and sent.
		if(!Merchant.getInstance().mobileEnrollmentType.equals("SHORT"))
		{
			// Address Information
			if ((memberA2 == null || memberA2.trim().equals(""))
					&& (memberA1 == null || memberA1.trim().equals(""))) {
				// error
				errorCheck = true;
				errorCheckS = (errorCheckS + "\nYou must fill in an address.");
			}
			// City
			if (memberCity == null || memberCity.trim().equals("")) {
				// error
				errorCheck = true;
				errorCheckS = (errorCheckS + "\nYou must fill in your city.");
			}
			// State and Zip
			if (memberState == null || memberState.trim().equals("")) {
				// error
				errorCheck = true;
				// The province or postal code wording follows the merchant's default country, not
				// the radio button the user checked.
				if (Merchant.getInstance().enrollDefaultCountry.equals("CANADA")) {
					errorCheckS = (errorCheckS + "\nYou must fill in your province.");
				} else {
					errorCheckS = (errorCheckS + "\nYou must fill in your state.");
				}
			}
			if (memberZip == null || memberZip.trim().equals("")) {
				// error
				errorCheck = true;
				if (Merchant.getInstance().enrollDefaultCountry.equals("CANADA")) {
					errorCheckS = (errorCheckS + "\nYou must fill in your postal code.");
				} else {
					errorCheckS = (errorCheckS + "\nYou must fill in your zip code.");
				}
			}
		}
		// Email
		if (Merchant.getInstance().enrollRequireEmail.equals("Y"))
			if (memberEmail == null || memberEmail.trim().equals("")) {
				// error
				errorCheck = true;
				errorCheckS = (errorCheckS + "\nYou must fill in your email address.");
			}
		
		// Error message

		if (errorCheck) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorCheckS).setTitle("Error")
					.setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Values are read again and trimmed. Each lookup is null-checked, so a field whose
			// view is not in the hierarchy keeps RRMemberAdd's default instead of throwing.
			RRMemberAdd inputMemberInfo = new RRMemberAdd();
			// Member Number
			if (findViewById(R.id.memberenroll_memnum) != null) {
				inputMemberInfo.memNumD = ((EditText) findViewById(R.id.memberenroll_memnum))
						.getText().toString().trim();
			}
			// First Name
			if (findViewById(R.id.memberenroll_memfname) != null) {
				inputMemberInfo.memFName = ((EditText) findViewById(R.id.memberenroll_memfname))
						.getText().toString().trim();
			} 
			// Last Name
			if (findViewById(R.id.memberenroll_memlname) != null) {
				inputMemberInfo.memLName = ((EditText) findViewById(R.id.memberenroll_memlname))
						.getText().toString().trim();
			} 
			// Address 1
			if (findViewById(R.id.memberenroll_memaddress1) != null) {
				inputMemberInfo.memAddress1 = ((EditText) findViewById(R.id.memberenroll_memaddress1))
						.getText().toString().trim();
			} 
			// Address 2
			if (findViewById(R.id.memberenroll_memaddress2) != null) {
				inputMemberInfo.memAddress2 = ((EditText) findViewById(R.id.memberenroll_memaddress2))
						.getText().toString().trim();
			} 
			// City
			if (findViewById(R.id.memberenroll_memcity) != null) {
				inputMemberInfo.memCity = ((EditText) findViewById(R.id.memberenroll_memcity))
						.getText().toString().trim();
			} 
			// State
			if (findViewById(R.id.memberenroll_memstate) != null) {
				inputMemberInfo.memState = ((EditText) findViewById(R.id.memberenroll_memstate))
						.getText().toString().trim();
			} 
			// Zip
			if (findViewById(R.id.memberenroll_memZip) != null) {
				inputMemberInfo.memZip = ((EditText) findViewById(R.id.memberenroll_memZip))
						.getText().toString().trim();
			} 
			// country
			if (findViewById(R.id.memberenroll_countryselect) != null) {
				RadioGroup rg = ((RadioGroup) findViewById(R.id.memberenroll_countryselect));
				// The country code depends on each button's position in the group, so reordering
				// the buttons in the layout changes the codes sent. If no button is checked,
				// getCheckedRadioButtonId returns -1, findViewById finds nothing, indexOfChild
				// gives -1 and the default case sends "USA".
				int checkedIndex = rg.indexOfChild(findViewById(rg
						.getCheckedRadioButtonId()));
				switch (checkedIndex) {
				case 0:
					inputMemberInfo.memCountry = "USA";
					break;
				case 1:
					inputMemberInfo.memCountry = "CAN";
					break;
				case 2:
					inputMemberInfo.memCountry = "OTH";
					break;
				default:
					inputMemberInfo.memCountry = "USA";
					break;
				}
			} else {
				inputMemberInfo.memCountry = "USA";
			}
			
			// Email
			if (findViewById(R.id.memberenroll_mememail) != null) {
				inputMemberInfo.memEmail = ((EditText) findViewById(R.id.memberenroll_mememail))
						.getText().toString().trim();
				// The email opt-in flag is set only when an email was entered; otherwise it keeps
				// RRMemberAdd's default.
				if (!inputMemberInfo.memEmail.equals("")) {
					inputMemberInfo.memEmailOPT = "Y";
				}
			}
			// Mobile 
			if (findViewById(R.id.memberenroll_memmobile1) != null) {
				inputMemberInfo.memMPhone1 = ((EditText) findViewById(R.id.memberenroll_memmobile1))
						.getText().toString().trim();
				// The mobile opt-in depends only on the first mobile part being non-empty; the
				// other two parts are not looked at for this flag.
				if (!inputMemberInfo.memMPhone1.equals("")) {
					inputMemberInfo.memMPhoneOPT = "Y";
				}
			} 
			if (findViewById(R.id.memberenroll_memmobile2) != null) {
				inputMemberInfo.memMPhone2 = ((EditText) findViewById(R.id.memberenroll_memmobile2))
						.getText().toString().trim();
			} 
			if (findViewById(R.id.memberenroll_memmobile3) != null) {
				inputMemberInfo.memMPhone3 = ((EditText) findViewById(R.id.memberenroll_memmobile3))
						.getText().toString().trim();
			}
			// HPhone 
			if (findViewById(R.id.memberenroll_hphone1) != null) {
				inputMemberInfo.memHPhone1 = ((EditText) findViewById(R.id.memberenroll_hphone1))
						.getText().toString().trim();
			} 
			if (findViewById(R.id.memberenroll_hphone2) != null) {
				inputMemberInfo.memHPhone2 = ((EditText) findViewById(R.id.memberenroll_hphone2))
						.getText().toString().trim();
			} 
			if (findViewById(R.id.memberenroll_hphone3) != null) {
				inputMemberInfo.memHPhone3 = ((EditText) findViewById(R.id.memberenroll_hphone3))
						.getText().toString().trim();
			}
			
			// Dates are read from TextViews filled through DatePickerFragment, so their format is
			// whatever that fragment writes; cleared dates are sent as "".
			if (findViewById(R.id.memberenroll_membdate) != null) {
				inputMemberInfo.memBDay = ((TextView) findViewById(R.id.memberenroll_membdate))
						.getText().toString().trim();
			} 
			if (findViewById(R.id.memberenroll_memadate) != null) {
				inputMemberInfo.memADay = ((TextView) findViewById(R.id.memberenroll_memadate))
						.getText().toString().trim();
			} 

			// Region and location come from the Merchant singleton, not from the form.
			inputMemberInfo.regionID = Merchant.getInstance().regionID;
			inputMemberInfo.locationID = Merchant.getInstance().locationID;
			// Each tap that passes validation starts a new task; the non-cancelable progress
			// dialog is what blocks a second tap while a request is pending.
			InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this,
					inputMemberInfo);
			getDataInfo.execute();
		}
	}

	public void showDatePickerDialogBD(View v) {
		FragmentManager fm = getFragmentManager();
		Bundle myBundle = new Bundle(1);
		// The birthday and anniversary pickers use the same fragment class and the same
		// "datePicker" tag; only the view id put under "myitemID" differs.
		myBundle.putLong("myitemID", R.id.memberenroll_membdate);
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.setArguments(myBundle);
		newFragment.show(fm, "datePicker");

	}

	/**
	 * Clearing the birthday makes it submit as an empty string.
	 */
	public void doDelBD(View v) {
		((TextView) findViewById(R.id.memberenroll_membdate)).setText("");

	}

	public void showDatePickerDialogAN(View v) {
		FragmentManager fm = getFragmentManager();
		Bundle myBundle = new Bundle(1);
		myBundle.putLong("myitemID", R.id.memberenroll_memadate);
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.setArguments(myBundle);
		newFragment.show(fm, "datePicker");

	}

	/**
	 * Clearing the anniversary makes it submit as an empty string.
	 */
	public void doDelAN(View v) {
		((TextView) findViewById(R.id.memberenroll_memadate)).setText("");

	}

	@Override
	public void onResume() {
 		super.onResume();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Runs the enrollment request off the UI thread. execute is called with no arguments, so the
	 * String parameters of doInBackground are empty and the request uses only inputMemberInfo.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		String checkValue;
		Activity activity;
		ProgressDialog mDialog;
		RRMemberAdd inputMemberInfo;
		
		public InfoDownLoadTask(Activity activity, RRMemberAdd inputMemberInfo) {
			super();
			this.activity = activity;
			this.inputMemberInfo = inputMemberInfo;
		}

		@Override
		protected void onPreExecute() {
			
			mDialog = new ProgressDialog(activity);

			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot reach the form and submit again until
			// onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			MRRConnection myWebConn = new MRRConnection();
			// The XML body is built from the merchant id and the collected member fields, on the
			// worker thread together with the network call.
			String myXML = MRRXMLGenerate.generateXMLForcreateLoyMem(Constants.StringConstant.MERCHANT_ID.value(),inputMemberInfo);
			try {
				response = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				// This plain-text message is not XML, yet it is passed to loadThisPage like a
				// normal reply. If parsing or a map lookup then throws, the catch in onPostExecute
				// shows a toast.
				response = "Unable to retrieve web page. URL may be invalid.";
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The spinner is dismissed before parsing, so it is gone even when loadThisPage
				// throws.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			 	loadThisPage(result);

			} catch (Exception e) {
				// Any exception from parsing or from a missing reply key ends here as a generic
				// toast; no dialog is shown.
				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
		}

		private void loadThisPage(String result) {
			final RRHash<String, String> map = new RRHash<>();

			Document doc;
			boolean errFound = false;
			String errFoundMessage = "";

			XMLParser parser = new XMLParser();
			doc = parser.getDomElement(result);
			// Each child element of every CreateMAddResult node is stored by its tag name, with
			// the text that parser.getValue finds for that tag.
			NodeList nl = doc.getElementsByTagName("CreateMAddResult");
			for (int i = 0; i < nl.getLength(); i++) {
				Element element = (Element) nl.item(i);
				NodeList nodes = element.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Element internal = (Element) nodes.item(j);
					map.put(internal.getTagName(),
							parser.getValue(element, internal.getTagName()));
				}
			}

			// The reply must say validMerch "Y" before returnResponse is looked at; anything else
			// gets the generic error.
			if (map.get("validMerch").equals("Y")) {
				if (map.get("returnResponse").equals("1")) {
					
					
					// On success the next screen gets the trimmed memNumberD and memNumber from
					// the reply. This activity is not finished, so going back returns to the
					// filled form.
					Intent myIntent = new Intent(activity,
							MRRMemberEnroll2Activity.class);
					myIntent.putExtra("RRMemberNew2MemNumD", map
							.get("memNumberD").trim());
					myIntent.putExtra("RRMemberNew2MemNum", map.get("memNumber")
							.trim());
					startActivity(myIntent);

				}
				
				else if (map.get("returnResponse").equals("0")) {
					// Codes 0, 2, 3 and any unlisted code all give a generic message; only 11 and
					// 12 name a specific field.
					errFound = true;
					errFoundMessage = "Unable to add information at this time.";
				} else if (map.get("returnResponse").equals("2")) {
					errFound = true;
					errFoundMessage = "Unable to add information at this time.";
				} else if (map.get("returnResponse").equals("3")) {
					errFound = true;
					errFoundMessage = "Unable to add information at this time.";

				} else if (map.get("returnResponse").equals("11")) {
					errFound = true;
					errFoundMessage = "Invalid birth date.";
				} else if (map.get("returnResponse").equals("12")) {
					errFound = true;
					errFoundMessage = "Invalid anniversary date.";
				} else {
					errFound = true;
					errFoundMessage = "Unable to add information at this time";

				}

			} else {
				errFound = true;
				errFoundMessage = "Unable to add information at this time";
			}
		
			if (errFound) {
				// The error dialog is built on the activity passed to the task, not the
				// application context that the toast uses.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(errFoundMessage).setTitle("Error")
						.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}

	}

}
