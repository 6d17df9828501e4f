/*
 * Handles geofence events delivered by the pending intent that RRGeo1 registers, and turns the
 * first entry of each day into a location message request. onCreate loads the saved loyalty member
 * value from the RRInfoSaved preferences. onHandleIntent then runs on the worker thread for each
 * event, checks the last alert date stored in the same preferences, and passes the triggering
 * location ID to RRNotificationsActBeacon with type G. Error events and non-entry transitions are
 * only logged or ignored.
 */
package com.prisatia.geohelp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.prisatia.repeatrewardsmemmoblib.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	private static final String TAG = "APRA";
	public static int notificationId = 1;
	public static int UNIQUE_INT_PER_CALL = 10;
	NotificationCompat.Builder builder;
	public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Loaded once per service instance in onCreate; it stays empty when nothing has been saved.
     */
    private String loyaltymemberMIX = "";
    
	/**
	 * The simple class name becomes the name of the worker thread.
	 */
	public GeofenceTransitionsIntentService() {
		super(GeofenceTransitionsIntentService.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		loyaltymemberMIX  = settings.getString("loyaltymemberMIX", "");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG,"RR - Got a GEO call - 3");
        GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);
        // Sent as the location ID when the event carries no triggering geofence, because the loop
        // below then never runs.
        String useLocationID="0001";
        
        Log.d(TAG,"RR - Got a GEO call - 4");
        if (geoFenceEvent.hasError()) {
        	Log.d(TAG,"RR - Got a GEO call - 6");
        } else {
        	Log.d(TAG,"RR - Got a GEO call - 6");
            int transitionType = geoFenceEvent.getGeofenceTransition();
            
            if (Geofence.GEOFENCE_TRANSITION_ENTER == transitionType) {
	            	Log.d(TAG,"RR - Got a GEO call - 8");
	            	
	            	// Builds a yyyyMMdd day key, so at most one alert per calendar day passes the
	            	// check below.
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            	    String dateToUse = sdf.format(new Date());
	            	
		            // Get the last check date
		    		SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		    		String lastDate =  settings.getString("MERCHANT_LASTGEOALERTDATE", "");
		    		
		    		// if debug
		    		if (Constants.StringConstant.MERCHANT_DEBUG_STATE.value.equals("Y")) {
		    			// In debug mode the stored date is ignored, so every entry event sends a
		    			// request.
		    			lastDate="";
		    		}
		    		
		    		if (!dateToUse.equals(lastDate)) {
		                // Save the date
		                SharedPreferences.Editor prefEditor = settings.edit();
		                prefEditor.putString("MERCHANT_LASTGEOALERTDATE", dateToUse);
		                prefEditor.commit();
	            	
			            List <Geofence> triggerList = geoFenceEvent.getTriggeringGeofences();
			            // When several geofences trigger at once, each iteration overwrites the
			            // ID, so only the last one in the list is reported.
			            for (Geofence geofence: triggerList) {
			            	useLocationID= geofence.getRequestId().trim();
			            }
			            RRNotificationsActBeacon thisBeacon = new RRNotificationsActBeacon(); 
			            thisBeacon.doACTBEACONNotification(useLocationID, this, loyaltymemberMIX, "G");
		            Log.d(TAG,"RR - Got a GEO call - 7");
    			}
            	
            }
        }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	
    private Bitmap loadImageFromLocalStore(String imageName) {
    	
    	Bitmap myImx=null;
		try {
			File filePath = new File (getExternalFilesDir(null), imageName);
			myImx = BitmapFactory.decodeFile(filePath.getPath());
		} catch (Exception e) {

		}
		return (myImx);
	}


	
}
