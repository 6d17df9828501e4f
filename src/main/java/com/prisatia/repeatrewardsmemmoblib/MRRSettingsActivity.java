/*
 * Runs the app settings screen and keeps its toggles in step with two local preference stores and
 * a set of push notification preferences held on the server. Analytics tracking lives in the
 * default shared preferences and location awareness in "RRInfoSaved". Three push toggles are read
 * from and written to the merchant URL using the user id stored under "RRUIDD". onCreate loads the
 * local values into the toggles and wires the listeners. onResume then fetches the push settings
 * with AsyncTaskGetPushPref, and each push toggle tap sends one update through AsyncTaskPushPref,
 * which reports the server's answer in a toast.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisatia.geohelp.RRGeo1;
import com.prisatia.helper.HelperStuff;
import com.prisatia.helper.RRColorVars;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRSettingsActivity extends MRRMenuActivity {

    /**
     * This key lives in the default shared preferences, not in "RRInfoSaved" like the other
     * settings; when absent, tracking counts as on.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static final String theGAPageName = "RRA_Settings";

    private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

    /**
     * Kept so the geolocation listener can pass the activity as a Context from inside an anonymous
     * class.
     */
    private Context myContext;

    @Override
    protected void onResume()
    {
        super.onResume();

        SharedPreferences settings = this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
        String userRRUID = settings.getString("RRUIDD", "");

        // Runs on every resume, including for logged-out users whose push rows are hidden. With no
        // stored id, the user id sent is the empty string.
        AsyncTaskGetPushPref getDataInfo = new AsyncTaskGetPushPref(this);
        getDataInfo.execute(userRRUID);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the page name is in place during the base class's creation.
        Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsettings);

        myContext=this;

        SharedPreferences settings = this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);

        TextView myTextVersion = (TextView)findViewById(R.id.appsettings_appversion);
        myTextVersion.setText("Version:  " + this.getResources().getString(R.string.rr_app_version));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true); //set back button
        }

        // The analytics row shows only when the configured flag, once trimmed, is exactly "Y".
        if (Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.value.trim().equals("Y"))
            this.findViewById(R.id.appsettings_layout_analytics).setVisibility(View.VISIBLE);
        else
            this.findViewById(R.id.appsettings_layout_analytics).setVisibility(View.GONE);


        // Set Push settings visibility
        if (RRMember.getInstance().memberLoggedIn)
        {
            // Push rows are shown only to a logged-in member. The toggle states themselves are
            // filled from the server after onResume.
            this.findViewById(R.id.appsettings_layout_push1).setVisibility(View.VISIBLE);
            this.findViewById(R.id.appsettings_layout_push2).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(R.id.appsettings_layout_push1).setVisibility(View.GONE);
            this.findViewById(R.id.appsettings_layout_push2).setVisibility(View.GONE);
        }

        // Analytics Default Preference
        final ToggleButton toggle = (ToggleButton) findViewById(R.id.appsettings_toggle1);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Tracking defaults to on when the key has never been written.
        boolean trackingPreference = prefs.getBoolean(TRACKING_PREF_KEY, true);

        if (trackingPreference)
        {
            toggle.setChecked(true);
        }
        else
        {
            toggle.setChecked(false);
        }
        /**
         *
         * Geolocation Service
         */
        if (settings.getBoolean("RRLocationAwarePreference", true))
        {
            ((ToggleButton) findViewById(R.id.appsettings_toggle_push4)).setChecked(true);
        }
        else
        {
            ((ToggleButton) findViewById(R.id.appsettings_toggle_push4)).setChecked(false);
        }


        /**
         *
         * Toggle Listeners
         */
          final  Activity activity1 = this;

          // The listener is attached after setChecked above, so loading the stored value triggers
          // no save and no toast. Every later change writes the new value and commits it at once.
          toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
              {
                  final SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(activity1);
                  final SharedPreferences.Editor prefEditor = userPrefs.edit();

                  if (isChecked)
                  {
                      prefEditor.putBoolean(TRACKING_PREF_KEY, true);
                  }
                  else
                  {
                      prefEditor.putBoolean(TRACKING_PREF_KEY, false);
                  }

                  prefEditor.commit();

                  Toast.makeText(MRRSettingsActivity.this.getApplicationContext(), "Successfully updated your setting.", Toast.LENGTH_LONG).show();

              }
          });

          /**
         *
         * Toggle Geolocation listener
         */
        (findViewById(R.id.appsettings_toggle_push4)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes RRLocationAwarePreference, the same key onCreate reads with a default of
                // true.
                final SharedPreferences settings = MRRSettingsActivity.this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
                final SharedPreferences.Editor prefEditor = settings.edit();

                boolean on = ((ToggleButton) v).isChecked();

                if (on)
                {
                    prefEditor.putBoolean("RRLocationAwarePreference", true);
                    // Turning on starts RRGeo1 and the beacons only when ab_geo_use is "Y"; the
                    // preference is saved as true either way.
                    if (RRColorVars.getInstance().ab_geo_use.equals("Y"))
                    {
                        RRGeo1.getInstance().runRRGeo1(myContext, activity1);

                        // Beacon monitoring starts only if the inherited mBeaconLocs list has
                        // entries. The cast requires the application object to be a
                        // RepeatRewardsmemMobLib.
                        if (MRRSettingsActivity.this.mBeaconLocs.size()>0)
                        {
                            // Register a listener
                            ((RepeatRewardsmemMobLib)getApplicationContext()).startTheActiveBeacon(MRRSettingsActivity.this.mBeaconLocs);
                            ((RepeatRewardsmemMobLib)getApplicationContext()).setMonitoringActivity(MRRSettingsActivity.this);
                        }
                    }

                }
                else
                {
                    // Turn off
                    prefEditor.putBoolean("RRLocationAwarePreference", false);
                    // Turning off stops both RRGeo1 and the beacons whatever ab_geo_use holds.
                    RRGeo1.getInstance().stopRRGeo1();
                    ((RepeatRewardsmemMobLib)getApplicationContext()).stopTheActiveBeacon();
                }
                // One commit covers both branches, so the toast follows the write.
                prefEditor.commit();

                Toast.makeText(MRRSettingsActivity.this.getApplicationContext(), "Successfully updated your setting.", Toast.LENGTH_LONG).show();
            }
        });

        /**
         *
         * Toggle listener 1
         */
        (findViewById(R.id.appsettings_toggle_push1)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The push toggles use click listeners rather than checked-change listeners.
                // setChecked calls made when server values load therefore send no update; only a
                // user tap does.
                String myValue = "0";
                boolean on = ((ToggleButton) v).isChecked();

                if (on)
                {
                    myValue = "1";
                }
                else
                {
                    // Turn off
                    myValue = "0";
                }

                SharedPreferences settings = MRRSettingsActivity.this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
                String userRRUID = settings.getString("RRUIDD", "");

                AsyncTaskPushPref getDataInfo = new AsyncTaskPushPref();
                // Arguments are user id, preference index and value. This toggle is index "1" and
                // sends "1" when on, "0" when off.
                getDataInfo.execute(userRRUID, "1", myValue);
            }
        });
        /**
         *
         * Toggle listener 2
         */
        (findViewById(R.id.appsettings_toggle_push2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Is the toggle on?
                String myValue = "0";
                boolean on = ((ToggleButton) v).isChecked();

                if (on)
                {
                    myValue = "1";
                }
                else
                {
                    myValue = "0";
                }

                SharedPreferences settings = MRRSettingsActivity.this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
                String userRRUID = settings.getString("RRUIDD", "");

                AsyncTaskPushPref getDataInfo = new AsyncTaskPushPref();
                // Same request for preference index "2".
                getDataInfo.execute(userRRUID, "2", myValue);
            }
        });

        /**
         *
         * Toggle listener
         */
        (findViewById(R.id.appsettings_toggle_push0)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Is the toggle on?
                String myValue = "0";
                boolean on = ((ToggleButton) v).isChecked();

                if (on)
                {
                    myValue = "1";
                }
                else
                {
                    myValue = "0";
                }

                SharedPreferences settings = MRRSettingsActivity.this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
                String userRRUID = settings.getString("RRUIDD", "");

                AsyncTaskPushPref getDataInfo = new AsyncTaskPushPref();
                // Same request for preference index "0".
                getDataInfo.execute(userRRUID, "0", myValue);
            }
        });


    }


    /**
     *
     *
     * Async task to get push
     *
     */

    private class AsyncTaskGetPushPref extends AsyncTask<String, Void, String> {


        /**
         * The dialog blocks the screen, with no way to cancel, until the fetched settings are
         * applied.
         */
        ProgressDialog mDialog;
        Activity myactivity;

        public AsyncTaskGetPushPref(Activity activity1) {
            myactivity=activity1;
        }

        @Override
        protected void onPreExecute()
        {
            this.mDialog = new ProgressDialog(this.myactivity);
            this.mDialog.setMessage("Please wait...");
            this.mDialog.setCancelable(false);
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.show();
        }


        @Override
        protected String doInBackground(String... arg0)
        {

            MRRConnection myWebConn = new MRRConnection();


            // arg0[0] is the RRUIDD user id passed from onResume.
            String XML = MRRXMLGenerate.generateXMLForGetPN(Constants.StringConstant.MERCHANT_ID.value(), arg0[0]);

            // Fallback when downloadUrl throws IOException. loadThisPage then gets plain text
            // instead of XML, and any resulting exception lands in the catch below.
            String response = "Unable to retrieve information";
            try {
                response = myWebConn.downloadUrl(mUrl, XML);
            } catch (IOException e) {
            }
            return response;

        }



        @Override
        protected void onPostExecute(String result)
        {
            try {
                // Dismissed before parsing, so the dialog closes even if loadThisPage throws.
                if (mDialog.isShowing())
                {
                    mDialog.dismiss();
                }

                loadThisPage(result);

            }
            catch (Exception e)
            {
                Toast.makeText(MRRSettingsActivity.this.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }
        }


        private void loadThisPage(String xml) {
            RRHash<String,String> map = new RRHash<String, String>();
            HelperStuff h1 = new HelperStuff();
            String chValue = "";
            XMLParser parser = new XMLParser();
            boolean showErrMsg=true;
            Document doc = parser.getDomElement(xml); // getting DOM element
            // Children of GetPNResult become tag-name to value pairs. Each child is cast to
            // Element, so any other node type throws into the onPostExecute catch.
            NodeList nl = doc.getElementsByTagName("GetPNResult");


            String chName = "";
            for (int i = 0 ; i < nl.getLength(); i++)
            {
                Element e = (Element)nl.item(i);

                NodeList nl2 = e.getChildNodes();

                for (int i2 = 0 ; i2 < nl2.getLength(); i2++)
                {
                    Element e2 = (Element)nl2.item(i2);

                    // Get all my child values
                    chName = e2.getTagName();
                    chValue = parser.getValue(e, e2.getTagName());
                    map.put(chName, chValue);

                }
            }


            ToggleButton mypref0;
            ToggleButton mypref1;
            ToggleButton mypref2;

            mypref0 = (ToggleButton) myactivity.findViewById(R.id.appsettings_toggle_push0);
            mypref1 = (ToggleButton) myactivity.findViewById(R.id.appsettings_toggle_push1);
            mypref2 = (ToggleButton) myactivity.findViewById(R.id.appsettings_toggle_push2);

            // All three toggles start on, and stay on when the server reports no record.
            mypref0.setChecked(true);
            mypref1.setChecked(true);
            mypref2.setChecked(true);

            // bNotFound "0" means a record was found; only then are pref0 to pref2 applied and the
            // error toast suppressed. Example: pref0 "1", pref1 "0", pref2 "1" leaves push0 on,
            // push1 off and push2 on. Any value other than "1" turns a toggle off.
            if (map.get("bNotFound") != null && map.get("bNotFound").equals("0"))
            {
                showErrMsg=false;

                // pref0 to pref2 must be present once bNotFound is "0". A missing one throws into
                // the onPostExecute catch, leaving the toggles not yet reached checked.
                if (map.get("pref0").equals("1"))
                    mypref0.setChecked(true);
                else
                    mypref0.setChecked(false);

                if (map.get("pref1").equals("1"))
                    mypref1.setChecked(true);
                else
                    mypref1.setChecked(false);

                if (map.get("pref2").equals("1"))
                    mypref2.setChecked(true);
                else
                    mypref2.setChecked(false);


            }


            // Shown when bNotFound is absent or holds anything but "0".
            if (showErrMsg)
            {
                Toast.makeText(MRRSettingsActivity.this.getApplicationContext(), "Unable to get your settings.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     *
     * Async for updating push notifications
     *
     *
     */

    private class AsyncTaskPushPref extends AsyncTask<String, Void, String> {

        public AsyncTaskPushPref() {
        }

        /**
         * This task shows no progress dialog, so a tap returns at once and the result arrives only
         * as a toast.
         */
        @Override
        protected void onPreExecute()
        {

        }


        @Override
        protected String doInBackground(String... arg0)
        {

            MRRConnection myWebConn = new MRRConnection();

            // arg0 holds user id, preference index and value, in the order the toggle listeners
            // pass them.
            String XML = MRRXMLGenerate.generateXMLForPNUpdate(Constants.StringConstant.MERCHANT_ID.value(), arg0[0], arg0[1], arg0[2]);

            String response = "Unable to retrieve web page. URL may be invalid.";
            try {
                response = myWebConn.downloadUrl(mUrl, XML);
            } catch (IOException e) {
            }

            return response;

        }



        @Override
        protected void onPostExecute(String result)
        {
            // default
            String sResponse="0";

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result); // getting DOM element
            // This task checks for a missing document itself, so an unreadable response falls
            // through to the failure toast instead of throwing.
            NodeList nl = doc == null ? null : doc.getElementsByTagName("PNUpdateResponse");

            // If several PNUpdateResponse elements appear, the last one decides. One that fails to
            // read leaves the result at "0".
            for (int i = 0 ; nl != null && i < nl.getLength(); i++)
            {
                sResponse="0";
                try {
                    Element e = (Element)nl.item(i);
                    sResponse = parser.getValue(e, "PNUpdateResult");
                }
                catch (Exception e) {
                }
            }


            // Only an exact "1" counts as success. A missing response element, an error, or any
            // other value gives the failure toast.
            if (sResponse.equals("1")) {
                Toast.makeText(MRRSettingsActivity.this.getApplicationContext(), "Successfully updated your setting.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(MRRSettingsActivity.this.getApplicationContext(), "Unable to update your setting.", Toast.LENGTH_LONG).show();
            }
        }
    }


}
