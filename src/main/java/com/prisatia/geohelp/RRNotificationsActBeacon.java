/*
 * Asks the merchant web service for a location message after a beacon or geofence entry, and
 * passes any returned message to RRNotifications. doACTBEACONNotification copies its arguments and
 * the saved merchant values into fields, records the check date, and starts a background SOAP
 * request. The inner task reads those fields to build the request and handles the reply on the UI
 * thread. The fields are the only channel between the two, so they must hold this call's values
 * until the task has built its request.
 */
package com.prisatia.geohelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.prisatia.repeatrewardsmemmoblib.Constants;
import com.prisatia.repeatrewardsmemmoblib.MRRConnection;
import com.prisatia.repeatrewardsmemmoblib.RRHash;
import com.prisatia.repeatrewardsmemmoblib.RRNotifications;
import com.prisatia.repeatrewardsmemmoblib.XMLParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RRNotificationsActBeacon {
	private static final String TAG = "APRA";
	 private Context myAppContext;
	 private String myLocID;
	 private String useKeyDo="";
	 /**
	  * Type code sent as sType; it is B unless a caller passes another, such as G from the
	  * geofence service.
	  */
	 private String usebeaconOrGeofencing = "B";
	 private String myMERCHANT_ACCESSCODE = "";
	 private String myMERCHANT_ID = "";
	 private String dateToUse;
	 private static final String mUrl=Constants.StringConstant.MERCHANT_URL.value().toString();

	/**
	 * beaconLocationID, the loyalty value and the type are sent unchanged in the request; the
	 * context also supplies the preferences and the toast.
	 */
	public void doACTBEACONNotification(String beaconLocationID, Context thisAppContext, String thisLoyaltyMIX, String thisbeaconOrGeofencing)  {
		myAppContext=thisAppContext;
		myLocID=beaconLocationID;
		useKeyDo=thisLoyaltyMIX;
		usebeaconOrGeofencing=thisbeaconOrGeofencing;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Sent as the check date in the request, formatted as eight digits in year-month-day
		// order.
		dateToUse = sdf.format(new Date());
	
	      
		String dateToUse2="abc";

		Log.d(TAG, "RR - Got a didEnterRegion call - 21");
		SharedPreferences settings = thisAppContext.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
		String prevDate = settings.getString("beaconlastcheck", "");
		// Merchant values come from the saved preferences, not from the in-memory constants, and
		// are empty strings if never saved.
		myMERCHANT_ACCESSCODE = settings.getString("MERCHANT_ACCESSCODE", "");
		myMERCHANT_ID = settings.getString("MERCHANT_ID", "");
		
		Log.d(TAG, "RR - Got a didEnterRegion call - 22");
		if (!prevDate.equals(dateToUse2)) {
			  Log.d(TAG, "RR - Got a didEnterRegion call - 23");
		      // Save the date
		      SharedPreferences.Editor prefEditor = settings.edit();
		      // Today's date is committed before the request starts, so it is recorded even when
		      // the request later fails.
		      prefEditor.putString("beaconlastcheck", dateToUse);
		      prefEditor.commit();
		      Log.d(TAG, "RR - Got a didEnterRegion call - 24");
		      	
		        // Trigger the message request from the web using async source
			     InfoDownLoadTask_GEOBEACON getDataInfo_async = new InfoDownLoadTask_GEOBEACON();
		 		 getDataInfo_async.execute(new String[] {});
		    	}
	         }


 
	/**
	 * AsyncTask code to execute the webservice as async task
	 */
	private class InfoDownLoadTask_GEOBEACON extends AsyncTask<String, Void, String> {
		
	
		public InfoDownLoadTask_GEOBEACON() {
			
		}
		
		// Called whenever this AsyncTask is executed.
		@Override
		protected String doInBackground(String... urls) {
			  Log.d(TAG, "RR - Got a didEnterRegion call - 25");
			// Returned in place of a reply when the download throws IOException, and then handled
			// by doWebResult like any reply.
			String findMe = "Unable to retrieve web page. URL may be invalid.";
			
			MRRConnection myWebConn = new MRRConnection();
			  Log.d(TAG, "RR - Got a didEnterRegion call - 26");
			String myXML = generateXMLForGETActBcnMessage(myMERCHANT_ACCESSCODE,myMERCHANT_ID,myLocID,useKeyDo,dateToUse,usebeaconOrGeofencing);
			try {
				  Log.d(TAG, "RR - Got a didEnterRegion call - 27");
				findMe = myWebConn.downloadUrl(mUrl, myXML); // 'URL' code to execute
				
			} catch (IOException e1) {
				findMe = "Unable to retrieve web page. URL may be invalid.";
			}
			
			return findMe;
		}

		// Called when the HTTP request completes. 
		@Override
		protected void onPostExecute(String result) {
			// Exceptions from parsing, or from a missing field such as bcnImageUse, end in a toast
			// instead of a crash.
			try {
				  Log.d(TAG, "RR - Got a didEnterRegion call - 28");
				doWebResult(result);
			} catch  (Exception e) {
	    		  Toast.makeText(myAppContext.getApplicationContext(), "Unable to retrieve information at this time",
	                  Toast.LENGTH_LONG).show();
			}
		}
		
		// Does the work on the web result
		private void doWebResult(String result)
		{
			String key = null;

			RRHash<String, String> map = new RRHash<String, String>();
	        XMLParser parser = new XMLParser();
			
			Document doc = parser.getDomElement(result); // getting DOM element
			// Children of each result element are flattened into the map by tag name, which yields
			// iResult and the message fields.
			NodeList nl = doc.getElementsByTagName("GETActBcnMessageResult");
			
		    // looping through all item nodes <item>
			  Log.d(TAG, "RR - Got a didEnterRegion call - 29");
			  Log.d(TAG, result);
		    	 for (int i = 0; i < nl.getLength(); i++) {
		    	            Element e = (Element) nl.item(i);
		    	            NodeList nl2 = e.getChildNodes();
		    	            for (int b = 0; b < nl2.getLength(); b++) {
		    	            	Element e2 = (Element)nl2.item(b);
				            	key = e2.getTagName();
				            	map.put(key, parser.getValue(e, e2.getTagName()));
		    	            }	
		    	 }
		    	 
		    	 
		    	  Log.d(TAG, "RR - Got a didEnterRegion call - 30");
		    	// No notification is shown unless iResult is exactly 1.
		    	if (map.get("iResult") != null && map.get("iResult").equals("1")) {

					String bcnMessage = map.get("bcnMessage");
			    	
					String bcnImageUse = map.get("bcnImageUse");
					String bcmImageNam = map.get("bcmImageNam");
					// The image name is kept only when bcnImageUse is 1; for 0 with bcmImageNam
					// set, an empty name is passed instead.
					if (bcnImageUse.equals("1")) {
					} else {
						bcmImageNam = "";
					}
					
					 
					  Log.d(TAG, "RR - Got a didEnterRegion call - 31");
					 RRNotifications myRRNotifications = new RRNotifications();
					 // The BEACON tag is passed whatever type was sent in the request.
					 myRRNotifications.doNotification(bcnMessage, bcmImageNam, myAppContext, "BEACON");
				}	
		}
			
	}
	
	/**
	 * Generate the GET XML for the web query for getActBcnMessage
	 */
	public static String generateXMLForGETActBcnMessage(String merchAccessCode, String corpID,String locationID,String loyaltyMix,String dateToUse,String beaconOrGeoFencingType){
		// Arguments fill the template in a different order from the parameters: the access code
		// and loyalty value go into CDATA as sADo and sKeyDo, then corpID as sC, the location as
		// sL, the date as sCheckDate and the type as sType.
		return(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?> <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"> <soap12:Body> <GETActBcnMessage   xmlns=\"%s/\"> <sADo><![CDATA[%s]]></sADo> <sKeyDo><![CDATA[%s]]></sKeyDo> <sC>%s</sC> <sL>%s</sL> <sCheckDate>%s</sCheckDate> <sType>%s</sType> </GETActBcnMessage > </soap12:Body> </soap12:Envelope>",mUrl,merchAccessCode,loyaltyMix,corpID,locationID,dateToUse,beaconOrGeoFencingType));

	}  	      
  
}
