/*
 * Lets the user pick a home store. On each resume it clears the store panel and starts two
 * background requests to the merchant URL: one fetches details for the location Merchant currently
 * holds, and the other fetches every location for the merchant. The location list fills a spinner
 * and preselects the location saved in the "RRInfoSaved" preferences. Choosing a different entry
 * reruns the details request for that location id. When the server marks a location valid, the
 * details request saves its id and the current day to preferences and fills the name and address
 * views. Both tasks show a non-cancellable progress dialog until their result is handled on the UI
 * thread.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatia.helper.RRColorVars;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRSetHomeStoreActivity extends MRRMenuNonActivity {

    private static final String theGAPageName = "RRA_SelectLocation";
    /**
     * Both inner tasks post their request XML to this one merchant endpoint.
     */
    private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
    /**
     * Location id the spinner treats as already chosen. It is set from preferences when the list
     * loads and updated on each new selection, so picking it again sends no request.
     */
    private String currentSavedLocation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so the page name is already in place while the base class's
        // creation runs.
        Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
        super.onCreate(savedInstanceState);

        // The action bar up button exists only from API 11 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true); //set back button
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The layout is inflated on every resume rather than once in onCreate. Each return to the
        // screen therefore starts with an empty panel and a hidden spinner until the downloads
        // refill them.
        setContentView(R.layout.sethomestore);

        Spinner mySpinn = (Spinner)findViewById(R.id.sethomestore_spinner_store);
        // The spinner and its label stay hidden until the location list arrives with at least one
        // usable entry.
        mySpinn.setVisibility(View.GONE);
        mySpinn.setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_b_background_top));

        TextView mySpinSelect = (TextView)findViewById(R.id.sethomehome_selectnew);
        mySpinSelect.setVisibility(View.GONE);

        TextView myTX = (TextView)findViewById(R.id.sethomestore_selectedStore);
        myTX.setText("");
        myTX = (TextView)findViewById(R.id.sethomestore_A1);
        myTX.setText("");
        myTX = (TextView)findViewById(R.id.sethomestore_A2);
        myTX.setText("");
        myTX = (TextView)findViewById(R.id.sethomestore_A3);
        myTX.setText("");
        myTX = (TextView)findViewById(R.id.sethomestore_A4);
        myTX.setText("");
        myTX = (TextView)findViewById(R.id.sethomestore_A5);
        myTX.setText("");


        // Get data from remotes
        InfoDownLoadTask_LOCKINFO getDataInfo_LockInfo = new InfoDownLoadTask_LOCKINFO(this, Merchant.getInstance().locationID);
        // Details for the location already held by Merchant are requested here. The full list is
        // requested next, and each task handles its own result when it completes.
        getDataInfo_LockInfo.execute();

        InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
        getDataInfo.execute();

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
        ProgressDialog mDialog;
        Activity activity;

        public InfoDownLoadTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * progress dialog to show user that the locations are loading.
         */
        @Override
        protected void onPreExecute() {
            this.mDialog = new ProgressDialog(this.activity);
            this.mDialog.setMessage("Please wait...");
            this.mDialog.setCancelable(false);
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            MRRConnection myWebConn = new MRRConnection();

            String XML = MRRXMLGenerate.generateXMLForgetAllLocations(Constants.StringConstant.MERCHANT_ID.value());

            // Fallback returned when downloadUrl throws IOException, which is otherwise swallowed.
            // In that case loadThisPage receives this plain text instead of response XML.
            String response = "Unable to retrieve web page. URL may be invalid.";
            try {
                response = myWebConn.downloadUrl(mUrl, XML);
            } catch (IOException e) {
            }

            return response;

        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // The dialog is dismissed before parsing, so it closes even when loadThisPage
                // throws.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                loadThisPage(result);

            } catch (Exception e) {
                // Any exception from parsing or from the view updates lands here as one generic
                // message. If the parser returns no document, the call made on it throws and ends
                // here too.
                Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }
        }


        private void loadThisPage(String xml) {
            // inner for loop

            ArrayList<String> stringList = new ArrayList<>();
            ArrayList<String> valueList = new ArrayList<>();
            final Spinner storeSpin= (Spinner) activity.findViewById(R.id.sethomestore_spinner_store);
            String locName, locID;

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(xml); // getting DOM element

            // Each merchLocation element gives one spinner entry. stringList holds display names
            // and valueList holds the ids at the same index, so a spinner position maps straight
            // to an id.
            NodeList nl = doc.getElementsByTagName("merchLocation");
            for (int i = 0 ; i < nl.getLength(); i++)
            {
                Element e = (Element)nl.item(i);

                locID = parser.getValue(e, "locID");
                locName = parser.getValue(e, "locName");

                // Entries lacking either locID or locName are skipped, which keeps the two lists
                // aligned.
                if (locID==null  || locName==null)
                {

                }
                else
                {
                    stringList.add(locName);
                    valueList.add(locID);
                }

            }

            // With no usable entries, the spinner and its label stay hidden and no listener is
            // attached.
            if (stringList.size()>0)
            {
                // The anonymous listener needs a final reference to the id list to turn a position
                // back into an id.
                final ArrayList<String> myfinalvalueList=valueList;
                ArrayAdapter<String> adapt = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_dropdown_item,stringList);
                storeSpin.setAdapter(adapt);
                storeSpin.setVisibility(View.VISIBLE);

                TextView mySpinSelect = (TextView)findViewById(R.id.sethomehome_selectnew);
                mySpinSelect.setVisibility(View.VISIBLE);

                SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
                // "0001" is used when no location has been saved yet.
                String savedLocation = settings.getString("nonloyalSavedLocation", "0001");

                currentSavedLocation=savedLocation;

                // If the saved id is not in the list, the spinner keeps its first entry selected.
                if (valueList.contains(savedLocation))
                {
                    // Set Default location
                    valueList.indexOf(savedLocation);
                    storeSpin.setSelection(valueList.indexOf(savedLocation));
                }

                // The spinner also reports its initial selection once laid out. If that selection
                // matches currentSavedLocation nothing happens; otherwise it counts as a new
                // choice. Example: ids ["0002","0005"] with nothing saved gives "0001", which is
                // not in the list. Position 0 shows, and the initial callback sends a details
                // request for "0002".
                storeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                    {
                        // Comparing with currentSavedLocation stops the same location from being
                        // requested twice in a row.
                        if (currentSavedLocation.equals(myfinalvalueList.get(position)))
                        {
                            // do nothing
                        }
                        else
                        {
                            // Merchant.locationID and currentSavedLocation change at once, before
                            // the server confirms the location. Preferences are written only
                            // later, when the details response marks the location valid.
                            Merchant.getInstance().locationID = myfinalvalueList.get(position);

                            currentSavedLocation = Merchant.getInstance().locationID;
                            InfoDownLoadTask_LOCKINFO getDataInfo_LockInfo = new InfoDownLoadTask_LOCKINFO(MRRSetHomeStoreActivity.this, myfinalvalueList.get(position));
                            getDataInfo_LockInfo.execute();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView)
                    {
                    }

                });
            }

        }
    }

    private class InfoDownLoadTask_LOCKINFO extends AsyncTask<String, Void, String>
    {
        ProgressDialog mDialog;
        Activity activity;
        /**
         * Location id sent in the request; it is also the id saved to preferences if the response
         * confirms it.
         */
        String myLocID;


        public InfoDownLoadTask_LOCKINFO(Activity activity, String myLocationID)
        {
            this.activity=activity;
            this.myLocID=myLocationID;
        }

        @Override  protected void onPreExecute()
        {
            this.mDialog = new ProgressDialog(this.activity);
            this.mDialog.setMessage("Please wait...");
            this.mDialog.setCancelable(false);
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.show();
        }


        @Override
        protected String doInBackground(String... arg0)
        {

            MRRConnection myWebConn = new MRRConnection();

            // The device's ANDROID_ID goes into the request along with the merchant and location
            // ids.
            String myAID = Settings.Secure.getString(MRRSetHomeStoreActivity.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String XML = MRRXMLGenerate.generateXMLForgetLocationInfo(Constants.StringConstant.MERCHANT_ID.value(), this.myLocID, myAID);

            // Same IOException fallback as the list task; loadThisPage then gets this text instead
            // of XML.
            String response = "Unable to retrieve web page. URL may be invalid.";
            try {
                response = myWebConn.downloadUrl(mUrl, XML);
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
                Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }
        }

        private void loadThisPage(String xml)
        {
            String sLocationResults="";
            RRHash<String,String> map = new RRHash<String, String>();

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(xml); // getting DOM element
            NodeList nl = doc.getElementsByTagName("GetLocationResult");
            // looping through all item nodes <item>
            String chName = "";
            for (int i = 0 ; i < nl.getLength(); i++)
            {
                Element e = (Element)nl.item(i);
                // Get all my child values
                NodeList nl2 = e.getChildNodes();
                // looping through all items inside Items
                for (int i2 = 0 ; i2 < nl2.getLength(); i2++)
                {
                    // The cast requires every child of GetLocationResult to be an element. Any
                    // other node type throws and ends in the onPostExecute toast.
                    Element e2 = (Element)nl2.item(i2);

                    chName = e2.getTagName();
                    // The value is looked up by tag name under the parent element e, not read from
                    // e2 directly.
                    sLocationResults = parser.getValue(e, e2.getTagName());
                    map.put(chName, sLocationResults);

                }
            }


            // Only an explicit "Y" in ValidMerchLoc saves anything or changes the views. Otherwise
            // the preferences and the store already shown stay as they were.
            if (map.get("ValidMerchLoc") != null && map.get("ValidMerchLoc").equals("Y"))
            {
                SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = settings.edit();

                // The save date is eight digits (year, month, day) in the device's default time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String currentDateandTime = sdf.format(new Date());

                prefEditor.putString("nonloyalSavedLocation", myLocID);
                prefEditor.putString("nonloyaltySavedDate", currentDateandTime);
                // commit writes synchronously, so the new location is stored before the views
                // change.
                prefEditor.commit();

                new RRMerchantF().SetMerchantInfo(xml,myLocID);

                // Example: sState "TX" and sZIP "75001" give "TX,   75001", with three spaces
                // after the comma.
                String thisStateZip = map.get("sState") + ",   " + map.get("sZIP");

                TextView myTV1 = (TextView)activity.findViewById(R.id.sethomestore_selectedStore);
                myTV1.setText(map.get("LocationName"));

                TextView myTVA1 = (TextView)findViewById(R.id.sethomestore_A1);
                myTVA1.setText(map.get("sA1"));

                TextView myTVA2 = (TextView)findViewById(R.id.sethomestore_A2);
                myTVA2.setText(map.get("sA2"));

                // The second address line is hidden when empty. sA2 must be present in the
                // response: a missing value throws here and falls to the onPostExecute toast after
                // the preferences were already saved.
                if (map.get("sA2").equals(""))
                {
                    myTVA2.setVisibility(View.GONE);
                }
                else myTVA2.setVisibility(View.VISIBLE);

                TextView myTVA3 = (TextView)findViewById(R.id.sethomestore_A3);
                myTVA3.setText(map.get("sCity"));

                TextView myTVA4 = (TextView)findViewById(R.id.sethomestore_A4);
                myTVA4.setText(thisStateZip);

                TextView myTVA5 = (TextView)findViewById(R.id.sethomestore_A5);
                myTVA5.setText(map.get("website"));

            }
            else
            {
                // no change
            }
        }
    }


}
