/*
 * Lets a prospective member look up an existing record by member number or phone before logging in
 * or enrolling. onCreate shows or hides the phone field, the member-number field and the separator
 * between them, based on merchant flags and the points-accumulation type, and wires the check
 * button. The button validates the input. When both fields are empty it routes straight to
 * enrollment or a fallback screen; otherwise it runs InfoDownLoadTask with a check type, "M" or
 * "P", and the entered value. The task posts generated XML to the merchant URL, collects the
 * children of each CheckMResult into a map, and routes on validMerch and returnResponse to login,
 * account setup, an error screen, enrollment or the home screen.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.prisatia.repeatrewardsmemmoblib.Constants.StringConstant;

public class MRRMemberNew1Activity extends MRRMenuNonActivity {

    private static final String theGAPageName = "RRA_MemberNew1";
    private static final String mUrl = StringConstant.MERCHANT_URL.value();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the page name is already in place when the superclass's
        // onCreate runs.
        StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(MRRMemberNew1Activity.theGAPageName);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membernew1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // These touch listeners hide the soft keyboard on a touch outside the fields. They return
        // false, so the touch still reaches scrolling and child views.
        LinearLayout theLayout0 = (LinearLayout)findViewById(R.id.membernew1_layout0);
        theLayout0.setOnTouchListener(new View.OnTouchListener()    {
            public boolean onTouch(View view, MotionEvent ev) { hideKeyboard(view); return false; }
        });

        LinearLayout theLayout0b0a = (LinearLayout)findViewById(R.id.membernew1_layoutenrollnow);
        theLayout0b0a.setOnTouchListener(new View.OnTouchListener()    {
            public boolean onTouch(View view, MotionEvent ev) { hideKeyboard(view); return false; }
        });

        ScrollView thescrollView1 =(ScrollView) findViewById(R.id.membernew1_scrollView);
        thescrollView1.setOnTouchListener(new View.OnTouchListener()    {
            public boolean onTouch(View view, MotionEvent ev) { hideKeyboard(view); return false; }
        });

        // The phone entry shows when either merchant flag is "Y". The member-number view keeps its
        // layout visibility unless the block below changes it.
        if (Merchant.getInstance().uses10Digits.equals("Y") || Merchant.getInstance().phoneTran.equals("Y")) {
            findViewById(R.id.membernew1_viewphone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.membernew1_viewphone).setVisibility(View.GONE);
        }
        if (Merchant.getInstance().mobileEnrollment.equals("Y")) {
            findViewById(R.id.membernew1_layoutenrollnow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.membernew1_layoutenrollnow).setVisibility(View.GONE);
        }

        // For the "VP" and "VV" accumulation types: if mobile_visit_memcard is "Y", the
        // member-number field is shown and phone visibility stays as set above. Otherwise the
        // phone field is forced visible and member number hidden, overriding the merchant flags.
        if ((StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP"))
                || (StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")))
        {
            //VP or VV
            if (StringConstant.mobile_visit_memcard.value().equals("Y")) {
                findViewById(R.id.membernew1_viewmembernumber).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.membernew1_viewphone).setVisibility(View.VISIBLE);
                findViewById(R.id.membernew1_viewmembernumber).setVisibility(View.GONE);
            }
        }
        // The separator shows only when both entry views end up visible. Example: uses10Digits
        // "N", phoneTran "N", type "VP" and mobile_visit_memcard "N" leave phone visible and
        // member number gone, so the separator is gone.
        if ((findViewById(R.id.membernew1_viewphone).getVisibility() == View.VISIBLE)
                && (findViewById(R.id.membernew1_viewmembernumber).getVisibility() == View.VISIBLE)) {
            findViewById(R.id.membernew1_viewOR).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.membernew1_viewOR).setVisibility(View.GONE);
        }

        // Held in a final local so the anonymous click listener can pass it to dialogs and the
        // task.
        final Activity activity = this;

        Button checknowbutton = (Button) findViewById(R.id.membernew1_checknow);
        checknowbutton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        boolean errorFound = false;
                        String errorMSG = "";
                        String checkType = ""; //P or M
                        String checkValue = "";
                        // Member number wins when both fields are filled; phone is used only when
                        // member number is exactly "". A member number of only spaces still counts
                        // as filled. With both fields empty, checkType stays "".
                        String memNumber = ((TextView)findViewById(R.id.membernew1_memnum)).getText().toString();
                        String phoneNumber = ((TextView) findViewById(R.id.membernew1_phone)).getText().toString();
                        if (memNumber.equals("") == false) {
                            checkType = "M";
                            checkValue = memNumber;
                        } else if (phoneNumber.equals("") == false) {
                            checkType = "P";
                            checkValue = phoneNumber;
                        }

                        // Only the phone path is validated here; a member number is sent as typed,
                        // so only this check can set errorFound.
                        if (checkType.equals("P")) { //Phone Check
                            // Phone input must be exactly 10 digits after trimming. For example,
                            // "5551234567" passes, while "555-123-45" and "+555123456" fail.
                            if (!phoneNumber.trim().matches("[0-9]{10}")) {
                                errorFound = true;
                                errorMSG = "Phone Numbers must be 10 numeric digits with no spaces.";
                            }

                        }

                        if (errorFound == false)   {
                            // When nothing was entered the server is skipped. Merchants with
                            // mobile enrollment send the user to the enrollment screen, and the
                            // others send them to MRRMemberNew2dActivity.
                            if (checkType.equals("")) {
                                if (Merchant.getInstance().mobileEnrollment.equals("Y")) {
                                    Intent i = new Intent(MRRMemberNew1Activity.this, MRRMemberEnrollActivity.class);
                                    startActivity(i);
                                } else {

                                    Intent j = new Intent(MRRMemberNew1Activity.this, MRRMemberNew2dActivity.class);
                                    startActivity(j);
                                }
                            } else {
                                InfoDownLoadTask getDataInfo  = new InfoDownLoadTask(activity, checkType, checkValue);
                                // The argument array is empty because the task takes its inputs
                                // from its constructor fields.
                                getDataInfo.execute(new String[] {});
                            }
                        } else {
                            // This branch is reached only through the phone check, which is why
                            // the title is fixed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(errorMSG);
                            builder.setTitle("Invalid Phone Number");
                            builder.setPositiveButton("OK", null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
	}
    public void goMemberEnroll(View v) {
        Intent i = new Intent(this, MRRMemberEnrollActivity.class);
        startActivity(i);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


    /**
     * checkType and checkValue are set once in the constructor and used both for the request and
     * for the extras handed to the next screens. As an inner class, its startActivity calls go
     * through the enclosing activity.
     */
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

        ProgressDialog mDialog;
        Activity activity;
        String checkType;
        String checkValue;

        public InfoDownLoadTask(Activity hostActivity, String memberCheckType, String memberCheckValue) {
            this.activity = hostActivity;
            this.checkType = memberCheckType;
            this.checkValue = memberCheckValue;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            // Prevent the back button from closing the dialog

            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {

            MRRConnection myWebConn = new MRRConnection();
            // The generator takes the value before the type, the reverse of the constructor's
            // order.
            String myXML = MRRXMLGenerate.generateXMLForverifyMemberNumberCheck(StringConstant.MERCHANT_ID.value(), this.checkValue, this.checkType);

            // If downloadUrl throws IOException, this fallback text is what loadThisPage receives
            // and tries to parse.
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
            try {
                // The spinner is dismissed before the routing dialogs appear. Any exception thrown
                // while parsing or routing is turned into the toast below.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                loadThisPage(result);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }

        }

        private void loadThisPage(String result) {
            // Filled with every child tag of each CheckMResult, keyed by tag name. The routing
            // below reads only validMerch, returnResponse, memberNumberD and memberNumber.
            RRHash<String, String> map=new RRHash<String, String>();

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result);
            NodeList nl = doc.getElementsByTagName("CheckMResult");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                NodeList childNodes = e.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Element child = (Element)childNodes.item(j);
                    // The value is looked up through parser.getValue on the parent element and the
                    // child's tag name, not read from the child node itself.
                    map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
                }

            }

            // If validMerch is anything but "Y", every returnResponse case is skipped and the user
            // goes straight to the home screen.
            if (map.get("validMerch").equals("Y")) {
                // "0": the account already has login details, and the OK button opens the login
                // screen.
                if (map.get("returnResponse").equals("0")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String myResponseMessage = "We found a matching account.\n Please login.\nIf you cannot remember your password, please visit www.loyaltyportal.example.";
                    builder.setMessage(myResponseMessage)
                            .setTitle("Found")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent j = new Intent(MRRMemberNew1Activity.this, MRRMemberLogin.class);
                            startActivity(j);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else if (map.get("returnResponse").equals("1") || map.get("returnResponse").equals("2")) {
                    // Held in final locals so the OK listener can still read them after
                    // loadThisPage has returned.
                    final String memberNumberD = map.get("memberNumberD");
                    final String memberNumber = map.get("memberNumber");

                    String myResponseMessage = "";
                    // The wording follows the check type: anything other than "P", which here
                    // means "M", gets the member-number text.
                    if (checkType.equals("P")) {
                        myResponseMessage = "We found a matching phone number, but you still need to create a username and password to access your account.";
                    } else {
                        myResponseMessage = "We found a matching member number, but you still need to create a username and password to access your account.";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(myResponseMessage)
                            .setTitle("Found")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent j = new Intent(activity, MRRMemberNew2Activity.class);
                                    j.putExtra("RRMemberNew2MemNumD", memberNumberD);
                                    j.putExtra("RRMemberNew2MemNum", memberNumber);
                                    j.putExtra("RRMemberNew2Value", checkValue);
                                    j.putExtra("RRMemberNew2Type", checkType);
                                    startActivity(j);

                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (map.get("returnResponse").equals("9")) {
                    String myResponseMessage = "Your home location is not participating in using this application.  Please contact the location where you signed up at for more information.";
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(myResponseMessage);
                    builder.setTitle("Invalid");
                    builder.setPositiveButton("OK", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else if (map.get("returnResponse").equals("3") || map.get("returnResponse").equals("5")) {

                    Intent j = new Intent(activity, MRRMemberNew2errActivity.class);
                    j.putExtra("RRMemberNew2Value", checkValue);
                    j.putExtra("RRMemberNew2Type", checkType);
                    j.putExtra("RRMemberNew2Result", map.get("returnResponse"));
                    startActivity(j);
                } else if (map.get("returnResponse").equals("10")) {

                    if (Merchant.getInstance().mobileEnrollment.equals("Y")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String myResponseMessage = "We could not find a match in our system.  Please enroll in our loyalty program.";
                        builder.setMessage(myResponseMessage)
                                .setTitle("Enrollment")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Qualified with InfoDownLoadTask.this because inside the
                                        // dialog listener a bare this refers to the listener.
                                        Intent i = new Intent(InfoDownLoadTask.this.activity, MRRMemberEnrollActivity.class);
                                        i.putExtra("RRMemberNew2Value", InfoDownLoadTask.this.checkValue);
                                        i.putExtra("RRMemberNew2Type", InfoDownLoadTask.this.checkType);
                                        startActivity(i);

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Intent j = new Intent(activity, MRRMemberNew2dActivity.class);
                        startActivity(j);
                    }

                } else if (map.get("returnResponse").equals("20")) {
                    if (Merchant.getInstance().mobileEnrollment.equals("Y")) {
                        Intent j;
                        j = new Intent(activity, MRRMemberNew2cActivity.class);
                        startActivity(j);
                    } else {
                        Intent j;
                        j = new Intent(activity, MRRMemberNew2dActivity.class);
                        startActivity(j);
                    }
                } else {
                    // Any other returnResponse value falls back to the home screen, with the same
                    // flags as the validMerch failure below.
                    Intent intent;
                    intent = new Intent(this.activity, MRRHomeActivity.class);
                    // With CLEAR_TOP, if a home screen is already in the task, the activities
                    // above it, including this lookup screen, are closed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                Intent intent;
                intent = new Intent(this.activity, MRRHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

}
