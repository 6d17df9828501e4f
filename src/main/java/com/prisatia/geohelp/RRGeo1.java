/*
 * Loads store locations from the merchant web service and registers each one as an entry geofence
 * with Google Play services. runRRGeo1 records the context and activity, checks that Play services
 * is available, and starts a background download. The result is parsed on the UI thread into
 * RRGeoLoc objects, which createGeofencesRR saves in SimpleGeofenceStore and converts to Geofence
 * objects. Registration happens only in onConnected, after the API client built there connects,
 * and uses a pending intent aimed at GeofenceTransitionsIntentService. runRRGeo1 must set the
 * context and activity fields before any other step runs, and stopRRGeo1 undoes the registration.
 */
package com.prisatia.geohelp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.prisatia.repeatrewardsmemmoblib.Constants;
import com.prisatia.repeatrewardsmemmoblib.MRRConnection;
import com.prisatia.repeatrewardsmemmoblib.RRHash;
import com.prisatia.repeatrewardsmemmoblib.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RRGeo1 implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code handed to startResolutionForResult; the activity's result callback receives it.
	 */
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Shared instance created lazily by getInstance; the public constructor still allows separate
	 * instances.
	 */
	private static RRGeo1 mInstance= null;
	private static final String SHARED_PREFERENCES = "SharedPreferencesLOC";
	private static final String TAG = "APRA";
	private SimpleGeofenceStore mGeofenceStorage;
	/**
	 * Geofences waiting to be registered; createGeofencesRR fills this list and onConnected reads
	 * it.
	 */
	List<Geofence> mGeofenceList;
	List<RRGeoLoc> mRRGeoLoc;
	private PendingIntent mGeofenceRequestIntent;
	private GoogleApiClient mApiClient;
	private Activity useThisActivity;
	private Context useThisContext;
 	/**
 	 * Both values are copied when the class is first initialized, so the merchant constants must
 	 * already be set by then; later changes are not seen here.
 	 */
 	private static final String mUrl=Constants.StringConstant.MERCHANT_URL.value().toString();
	private static final String mCorpAccess=Constants.StringConstant.MERCHANT_ACCESSCODE.value().toString();
	
	public RRGeo1(){};
	
	public static RRGeo1 getInstance(){
	      if(mInstance == null) {
	    	  mInstance = new RRGeo1();
	      }
	      return mInstance;
	}
	
	public void stopRRGeo1(){
	     // Acts only on a connected client; if the client was never built or is not connected,
	     // nothing is removed.
	     if (mApiClient!=null && mApiClient.isConnected()) {
             LocationServices.GeofencingApi.removeGeofences(
             		mApiClient,
                     mGeofenceRequestIntent);
             mApiClient.disconnect();
         }
	}
	
	/**
	 * Both arguments are kept for later callbacks. The context builds the client, the store, the
	 * pending intent and the toasts, and the activity hosts error resolution. If Play services is
	 * unavailable, the method returns without loading anything.
	 */
	public void runRRGeo1(Context myCurrentContext,Activity myCurrentActivity){
		useThisContext = myCurrentContext;
		useThisActivity = myCurrentActivity;
		if(isGooglePlayServicesAvailable()){
	    	getGEOLocs();
		}
	}
	    
    private void getGEOLocs(){
            	
        // Instantiate a Geofence storage area
        mGeofenceStorage = new SimpleGeofenceStore(useThisContext); 
        mGeofenceList = new ArrayList<Geofence>();
        mRRGeoLoc = new ArrayList<RRGeoLoc>();
            	
        // Trigger get info from the web using async source
    	InfoDownLoadTask_GEOLOCS getDataInfo_async = new InfoDownLoadTask_GEOLOCS();
    	getDataInfo_async.execute(new String[] {});
            	
    }
    
	/**
	 * Generate the XML for the web query
	 */
	public static String generateXMLForGETActBcnLOC(String corpID){
		// Fills three slots in order: the web service URL plus a slash as the namespace, the
		// access code inside CDATA as sADo, and corpID as sC. For corpID 32679 the body ends with
		// <sC>32679</sC>.
		return(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?> <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"> <soap12:Body> <GETActBcnLOC   xmlns=\"%s/\"> <sADo><![CDATA[%s]]></sADo> <sC>%s</sC> </GETActBcnLOC > </soap12:Body> </soap12:Envelope>",mUrl,mCorpAccess,corpID));        
	}    
	    
	/**
     * Start up new geofences. pass in a list of RRGeoLoc.
     */
    public void createGeofencesRR(List<RRGeoLoc> useRRGeoLoc) {
        // Every location becomes a geofence that never expires and reports only entry transitions;
        // it is stored under its ID and queued in mGeofenceList.
        for (RRGeoLoc thisRRGeoLoc: useRRGeoLoc) {
            // Create a geofence that is "flattened" into individual fields.
            SimpleGeofence simpleGeofence =
                    new SimpleGeofence(
                    		thisRRGeoLoc.geoLocID,
                    		thisRRGeoLoc.geoLat,
                    		thisRRGeoLoc.geoLong,
                    		thisRRGeoLoc.geoRange,
                            Geofence.NEVER_EXPIRE,
                            Geofence.GEOFENCE_TRANSITION_ENTER);
                    
            // Store the geofence in a persistent store.
            mGeofenceStorage.setGeofence(thisRRGeoLoc.geoLocID, simpleGeofence);

            // Add the geofence to the notifier
            mGeofenceList.add(simpleGeofence.toGeofence());
        }
        
        // Build and connect the API client
        mApiClient = new GoogleApiClient.Builder(useThisContext)
        		.addApi(LocationServices.API)
        		.addConnectionCallbacks(this)
        		.addOnConnectionFailedListener(this)
        		.build();
        	
        // Connection is asynchronous; the geofences are added later in onConnected, or
        // onConnectionFailed runs instead.
        mApiClient.connect();
    }
    
    /**
     * If the location client connection fails, try to resolve the error:
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If the error has a resolution, start a Google Play services activity to resolve it.
        if (connectionResult.hasResolution()) {
            try {
                // This assumes runRRGeo1 was given a non-null Activity. Resolution results
                // come back with request code 9000.
                connectionResult.startResolutionForResult(useThisActivity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
            }
        } else {
        	connectionResult.getErrorCode();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    	// The pending intent is kept in the field so that stopRRGeo1 and onConnectionSuspended can
    	// remove the same registration.
    	mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();
    	LocationServices.GeofencingApi.addGeofences(
                mApiClient,
                mGeofenceList,
                mGeofenceRequestIntent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Nothing was registered if onConnected has not yet set the intent, so there is nothing to
        // remove.
        if (mGeofenceRequestIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(
            		mApiClient,
                    mGeofenceRequestIntent);
        }
    }
    
    
    private PendingIntent getGeofenceTransitionPendingIntent() {
    	Log.d(TAG,"RR - Got a GEO call - 1");
        Intent intent = new Intent(useThisContext, GeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls return the same pending
        // intent for the service, and removal matches against that intent.
        return PendingIntent.getService(useThisContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private boolean isGooglePlayServicesAvailable() {
    	Log.d(TAG,"RR - Got a GEO call - 2");
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(useThisContext);
        // Any status other than SUCCESS, such as a missing or outdated install, counts as
        // unavailable.
        return ConnectionResult.SUCCESS == resultCode;
    }
    
	/**
	 * AsyncTask code to execute the webservice as async task
	 */
	private class InfoDownLoadTask_GEOLOCS extends AsyncTask<String, Void, String> {
		
		// Called whenever this AsyncTask is executed.
		@Override
		protected String doInBackground(String... urls) {
			// This fallback text is returned when the download throws IOException, and it then
			// reaches doWebResult like a normal response.
			String findMe = "Unable to retrieve web page. URL may be invalid.";
			
			MRRConnection myWebConn = new MRRConnection();
			// MERCHANT_ID is read at call time, unlike the URL and access code, which are fixed at
			// class load.
			String myXML = generateXMLForGETActBcnLOC(Constants.StringConstant.MERCHANT_ID.value().toString());
			
			try {
				findMe = myWebConn.downloadUrl(mUrl, myXML); // 'URL' code to execute
			} catch (IOException e1) {
				findMe = "Unable to retrieve web page. URL may be invalid.";
			}
			
			return findMe;
		}

		// Called when the HTTP request completes. 
		@Override
		protected void onPostExecute(String result) {
			// Any exception from parsing or registration, such as a missing geoRange or a
			// non-numeric coordinate, is caught here and shown as one toast.
			try {
				doWebResult(result);
			} catch  (Exception e) {
    			Toast.makeText(useThisContext, "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}
		
		// Does the work on the web result
		private void doWebResult(String result)
		{
	        ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

			String key = null;
			float geofenceRange=0;
			RRHash<String, String> map = new RRHash<String, String>();
	        XMLParser parser = new XMLParser();
			
			Document doc = parser.getDomElement(result); // getting DOM element
			// Every child of each result element is flattened into the map by tag name, which
			// yields flags such as iResult and geoRange.
			NodeList nl = doc.getElementsByTagName("GETActBcnLOCResult");
		    // looping through all item nodes <item>
		    	 for (int i = 0; i < nl.getLength(); i++) {
		    	            Element e = (Element) nl.item(i);
		    	            NodeList nl2 = e.getChildNodes();
		    	            for (int b = 0; b < nl2.getLength(); b++) {
		    	            	Element e2 = (Element)nl2.item(b);
		    	            	
		    	            	key = e2.getTagName();
		    	            	map.put(key, parser.getValue(e, e2.getTagName()));
		    	            }	
		    	 }
		    	 
		    	// Locations are read only when iResult is exactly 1; any other value, or a missing
		    	// flag, leaves the geofences unregistered.
		    	if (map.get("iResult") != null && map.get("iResult").equals("1")) {	    		
		    		// A single range from the result applies to every location.
		    		geofenceRange=Float.valueOf(map.get("geoRange"));
					NodeList nlGEO = doc.getElementsByTagName("geoloc");
					// looping through all geoloc nodes
					for (int i = 0; i < nlGEO.getLength(); i++) {
							Element eGeo = (Element) nlGEO.item(i);
							String geoLat = parser.getValue(eGeo, "geoLat"); 
							String geoLong = parser.getValue(eGeo, "geoLong"); 
							String geoLocationId = parser.getValue(eGeo, "geoLocationid"); 
				  	            	
				  	            // creating new RRGeoLoc each time
				  	            RRGeoLoc myGeo = new RRGeoLoc();
							myGeo.geoLat=Double.valueOf(geoLat);
							myGeo.geoLong=Double.valueOf(geoLong);
							myGeo.geoLocID=geoLocationId;
							myGeo.geoRange=geofenceRange;
				  	            try {
				  	            	mRRGeoLoc.add(myGeo);
				  	            } catch (Exception e) {
						    		Toast.makeText(useThisContext, e.toString(), Toast.LENGTH_LONG).show();
				  	            }
					}		    	 
		    	
					// An empty result registers nothing and never builds the API client.
					if (mRRGeoLoc.size()>0) {
						 // put into geofence array and std array
						 createGeofencesRR(mRRGeoLoc);
					} 
				}
		}		
	}
}
