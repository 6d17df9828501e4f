/*
 * Logs a loyalty member in from a username and password form. doCheckLogin reads both fields and
 * an identifier saved under "RRUIDD" in the "RRInfoSaved" preferences, and shows a dialog instead
 * when either field is blank. Otherwise it starts InfoDownLoadTask, which shows a spinner, posts
 * generated XML to the merchant URL off the UI thread, and parses the reply. The reply's result
 * code goes through RRMemberF.LoginResults and picks either one error message or the success path.
 * On success the returned MIX is stored in the same preferences and the home screen opens, while
 * goNewMemberCheck leads to the new-member lookup screen instead.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.prisatia.repeatrewardsmemmoblib.Constants.StringConstant;

public class MRRMemberLogin extends MRRMenuNonActivity {

    /**
     * Written into the shared analytics page-name constant each time onCreate runs.
     */
    private static final String theGAPageName = "RRA_MemberLogin";
    /**
     * Read once when the class is initialised and used as the endpoint for every login request.
     */
    private static final String mUrl = StringConstant.MERCHANT_URL.value();

    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the superclass's
        // onCreate runs.
        StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(MRRMemberLogin.theGAPageName);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberlogin);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each of the three touch listeners hides the soft keyboard when the user touches outside
        // the fields. Returning false leaves the touch unconsumed, so scrolling and child views
        // still receive it.
        LinearLayout thelinearLayout1 = (LinearLayout) findViewById(R.id.memberlogin_layout1);
        thelinearLayout1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent ev) {
                hideKeyboard(view);
                return false;
            }
        });
        LinearLayout thelinearLayout0 = (LinearLayout) findViewById(R.id.memberlogin_layout0);
        thelinearLayout0.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent ev) {
                hideKeyboard(view);
                return false;
            }
        });
        ScrollView thescrollView1 =(ScrollView) findViewById(R.id.memberlogin_scrollView1);
        thescrollView1.setOnTouchListener(new View.OnTouchListener()    {
            public boolean onTouch(View view, MotionEvent ev) { hideKeyboard(view); return false; }
        });

    }
    /**
     * Takes the tapped View, the signature of a layout click handler. A missing saved identifier
     * arrives as "", and the request is still sent. Only exactly empty fields are rejected, so a
     * field holding spaces goes on to the server.
     */
    public void doCheckLogin(View v) {
        String myU = ((EditText) this.findViewById(R.id.memberlogin_u)).getText().toString();
        String myP = ((EditText) this.findViewById(R.id.memberlogin_p)).getText().toString();
        SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
        String userRRUID = settings.getString("RRUIDD", "");
        if (myU.equals("") || myP.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Username and Password cannot be blank.")
                    .setTitle("Error")
                    .setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            MRRMemberLogin.InfoDownLoadTask getDataInfo = new MRRMemberLogin.InfoDownLoadTask(this);
            // The array order is fixed: doInBackground reads the username at index 0, the password
            // at 1 and the saved identifier at 2.
            getDataInfo.execute(new String[]{myU, myP, userRRUID});

        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void goNewMemberCheck(View v) {
        Intent i = new Intent(this, MRRMemberNew1Activity.class);
        startActivity(i);
    }

    /**
     * Inner non-static class, so getSharedPreferences, startActivity and getApplicationContext in
     * its callbacks act on the enclosing login screen.
     */
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

        ProgressDialog mDialog;
        Activity activity;

        public InfoDownLoadTask(Activity activity) {
            this.activity = activity;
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
            // urls holds username, password and saved RRUID

            MRRConnection myWebConn = new MRRConnection();
            // Runs on a worker thread. The merchant id comes from the constants and the other
            // three values from the execute arguments.
            String myXML = MRRXMLGenerate.generateXMLForverifyUserNamePassword(StringConstant.MERCHANT_ID.value(), urls[0], urls[1], urls[2]);

            // If downloadUrl throws IOException, this fallback text is returned and reaches
            // loadThisPage as if it were the server reply.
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
                // The spinner is dismissed before loadThisPage, so its dialog or the next screen
                // is not covered. Any exception thrown while parsing or handling the reply ends in
                // the toast below.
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
            RRMemberF mymemF = new RRMemberF();
            String myerrorNumber = "";
            String myerrorMessage = "";
            String myMIX = "";
            boolean showError = false;
            String showErrorMessage = "We are unable to log you in at this time.";
            boolean goToMainPage = false;

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result);
            // When several VerifyAPPLResult elements appear, each pass overwrites the three
            // values, so the last one wins. When there are none, all three stay "".
            NodeList nl = doc.getElementsByTagName("VerifyAPPLResult");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                myerrorNumber = parser.getValue(e, "ErrorNumber");
                myerrorMessage = parser.getValue(e, "ErrorMessage");
                myMIX = parser.getValue(e, "MIX");

            }

            // "Y" means success. "N", "D", "H1", "H", "C" and "9" each have their own message, and
            // any other value, including "", gets the generic one.
            String myerrorValue = mymemF.LoginResults(myerrorNumber, myerrorMessage, myMIX);

            if (myerrorValue.equals("Y")) {
                goToMainPage = true;
            } else if (myerrorValue.equals("N")) {
                showError = true;
                showErrorMessage = "We are unable to find your username/password combination. \n Please try again.";
            } else if (myerrorValue.equals("D")) {
                showError = true;
                showErrorMessage = "Please contact us regarding the status of your membership.";
            } else if (myerrorValue.equals("H1")) {
                showError = true;
                showErrorMessage = "We are unable to log you in at this time. \n Please contact us.";
            } else if (myerrorValue.equals("H")) {
                showError = true;
                showErrorMessage = "We are unable to log you in at this time. \n Please contact us regarding the status of our loyalty program.";
            } else if (myerrorValue.equals("C")) {
                showError = true;
                showErrorMessage = "We are unable to log you in. \n Please contact us regarding the status of our loyalty program.";
            } else if (myerrorValue.equals("9")) {
                showError = true;
                showErrorMessage = "We are unable to log you in. \n Your home location is not participating in using this application.  Please contact the location where you signed up at for more information.";
            } else {
                showError = true;
                showErrorMessage = "We are unable to log you in at this time.";
            }

            // Every branch of the chain above sets exactly one of showError and goToMainPage, so
            // exactly one of these two blocks runs.
            if (showError) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(showErrorMessage)
                        .setTitle("Error")
                        .setPositiveButton("OK", null);
                AlertDialog dialog = builder.create();
                dialog.show();

            } else if (goToMainPage) {
                SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = settings.edit();
                // The MIX is saved together with typeDefault "L" and an emptied loyaltySavedDate.
                // commit writes synchronously, so the values are stored before the home screen is
                // started.
                prefEditor.putString("loyaltymemberMIX", myMIX);
                prefEditor.putString("typeDefault", "L");
                prefEditor.putString("loyaltySavedDate", "");
                prefEditor.commit();

                Intent intent;
                intent = new Intent(activity, MRRHomeActivity.class);

                // With CLEAR_TOP, if a home screen is already in the task, the activities above
                // it, including this login screen, are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

}
