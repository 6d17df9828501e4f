/*
 * Test screen that shows the device's fused location and keeps it updated while the client is
 * connected. onCreate builds a GoogleApiClient and a high-accuracy LocationRequest, and onStart
 * connects the client. onConnected then shows the last known location, sets the buttons and
 * subscribes this activity to updates. Each onLocationChanged stores the location and the time,
 * then redraws through updateUI. The stop button and onStop disconnect the client, while the start
 * button replaces it with a fresh client and connects that one.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.Date;

public class TestFindLoc extends MRRMenuNonActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    protected static final String TAG = "test location";


    private GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    protected Location mLastLocation;
    protected TextView mLatitudeText;
    protected TextView mLongitudeText;
    protected TextView mLocationAccuracy;
    private String mLastUpdateTime;

    SharedPreferences.Editor mEditor;

    /**
     * Updates are requested every 10000 ms, and the fastest interval derived below is 10000 / 2 =
     * 5000 ms, the quickest rate at which updates are delivered.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;


    private Activity myAct;
    private static final String theGAPageName="RRA_TestFindLoc";  //pagename
    private Boolean usingLocation = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testfindloc);
        // The up button is enabled only on Honeycomb (API 11) and later, where getActionBar is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Location Test");
        findViewById(R.id.testfindloc_scrollview1).setVisibility(View.VISIBLE);

        SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
        String loyaltymemberID = settings.getString("loyaltymemberMIX", "");

        myAct=this;
        mLatitudeText = (TextView) findViewById(R.id.testfindloc_lat);
        mLongitudeText = (TextView) findViewById(R.id.testfindloc_lng);
        mLocationAccuracy = (TextView) findViewById(R.id.testfindloc_accuracy);
        // The client is built here so onStart has one to connect; the start button builds and
        // connects a fresh one.
        buildGoogleApiClient();
        createLocationRequest();
        Button startButton = (Button)(findViewById(R.id.testfindloc_start_updates));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new client replaces the field, so a later stop, onStop or suspend acts on
                // this client and not on the one built in onCreate.
                buildGoogleApiClient();
                mGoogleApiClient.connect();
                findViewById(R.id.testfindloc_stop_updates).setEnabled(true);
                findViewById(R.id.testfindloc_start_updates).setEnabled(false);
            }
        });
        Button stopButton = (Button)(findViewById(R.id.testfindloc_stop_updates));
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnect is skipped when the client is not connected; the buttons are swapped
                // either way, so start can be pressed again.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                findViewById(R.id.testfindloc_stop_updates).setEnabled(false);
                findViewById(R.id.testfindloc_start_updates).setEnabled(true);
            }
        });

    } // ***************************************************************************end onCreate
    /**
     * mLastLocation must be non-null here; it is called only from onLocationChanged, right after
     * the location and mLastUpdateTime are stored.
     */
    private void updateUI() {
        mLatitudeText.setText(String.valueOf(mLastLocation.getLatitude()));
        mLongitudeText.setText(String.valueOf(mLastLocation.getLongitude()));
        mLocationAccuracy.setText(String.valueOf(mLastLocation.getAccuracy()));
        ((TextView) findViewById(R.id.testfindloc_time)).setText("Updated " + mLastUpdateTime);
        ((TextView) findViewById(R.id.testfindloc_found_at)).setText("Location Found at \n" + mLastUpdateTime);
    }

    /**
     * Registers this activity for connection callbacks and failures and adds the location services
     * API, so a successful connect leads to onConnected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    } // ************************************************************************buildGoogleApiClient
    protected void onStart() {
        super.onStart();
        // Depends on onCreate having built the client; the result arrives in onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    } // ****************************************************************************************onStart
    protected void onStop() {
        super.onStop();
        // Disconnects only a connected client; onStart connects again when the screen returns.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    } // ****************************************************************************************onStop
    @Override
    public void onConnected(Bundle connectionHint) {
        // Gets the best and most recent location currently available, which may be null
        // when a location is not available.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // With a fix, the values are filled in and only stop is enabled; without one, both buttons
        // are disabled, and returning to the screen reconnects through onStart.
        if (mLastLocation != null) {
            mLatitudeText.setText(String.valueOf(mLastLocation.getLatitude()));
            mLongitudeText.setText(String.valueOf(mLastLocation.getLongitude()));
            mLocationAccuracy.setText(String.valueOf(mLastLocation.getAccuracy()));
            findViewById(R.id.testfindloc_stop_updates).setEnabled(true);
            findViewById(R.id.testfindloc_start_updates).setEnabled(false);
        } else {
            Toast.makeText(this,"Unable to determine location.  Be sure location services is turned on and then return to this page."
                    ,Toast.LENGTH_LONG).show();

            findViewById(R.id.testfindloc_stop_updates).setEnabled(false);
            findViewById(R.id.testfindloc_start_updates).setEnabled(false);

        }
        // Updates are requested in both cases, so a fix that arrives later still fills in the
        // screen through onLocationChanged.
        startLocationUpdates();
    }
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the error code; the screen stays unchanged and no retry happens here.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "+result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects the same client, which leads to onConnected again and a new request for
        // updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;

        // The time of day in the default locale's format, shown as the update time.
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateUI();
        Toast.makeText(this, "Updating location...", Toast.LENGTH_SHORT).show();
    }
    protected void createLocationRequest() {
        // Combines high-accuracy priority with the 10 s and 5 s intervals defined above.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

}
