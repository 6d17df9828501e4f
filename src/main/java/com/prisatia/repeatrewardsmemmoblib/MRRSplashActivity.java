/*
 * Shows a fading splash image while it registers the device for Google Cloud Messaging and
 * downloads the merchant's settings, then opens MRRHomeActivity once those settings are accepted.
 * onResume posts the stored user id, push registration id and loyalty value to mUrl through
 * InfoDownLoadTaskMerchDev, whose onPostExecute parses the XML reply into colors and flags on
 * RRColorVars and Constants. The fade's end listener and that task coordinate through
 * colorsLoaded, colorsLoadedMessage and animationCounter: the fade repeats while nothing has
 * arrived, gives up after ten runs, and moves on once colorsLoaded is "Y". Registration data lives
 * in the private "RRInfoSaved" preferences, tied to the app's versionCode so an update forces a
 * new registration.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prisatia.helper.HelperStuff;
import com.prisatia.helper.RRColorVars;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRSplashActivity extends MRRActivity {

	
	/**
	 * Endpoint the settings request is posted to; doInBackground reads this field directly when
	 * downloading.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();   
	
	/**
	 * Kept so the anonymous animation listener can use the activity as the Intent's context when
	 * opening Home.
	 */
	private Activity myACT;
	
    /**
     * Request code passed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  
    static final String TAG = "PrisaTia";

    /**
     * Set to "Y" by loadColorVars once a valid merchant reply has been applied; the fade listener
     * then opens Home instead of repeating. onResume resets it to "N" before each download.
     */
    private String colorsLoaded = "N";
    /**
     * Set to "Y" when a failure message has already been shown by the download task, so the
     * listener neither restarts the fade nor shows its own toast again.
     */
    private String colorsLoadedMessage = "N";
    
    /**
     * Number of fade runs that ended before settings arrived; once it reaches 10 the loop stops
     * restarting.
     */
    private int    animationCounter = 0;
    
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    
    /**
     * Created in onCreate when Play services are present, or on demand inside
     * registerInBackground.
     */
    GoogleCloudMessaging gcm;
    SharedPreferences prefs;
    /**
     * Application context captured in onCreate, used for the registration preference store and the
     * package version lookup.
     */
    Context context;
    /**
     * Current registration id; empty means none is stored for this app version.
     * registerInBackground writes it from its background thread.
     */
    String regid;
    
    AtomicInteger msgId = new AtomicInteger();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		context = getApplicationContext();
		
		myACT = this;
		

	    // This is the same private "RRInfoSaved" file that
	    // getGCMPreferences opens; merchant and registration data share one store.
	    SharedPreferences settings = this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefEditor = settings.edit();
	    // Merchant credentials are written before any download starts, into the store later read
	    // for the user and push ids.
	    prefEditor.putString("MERCHANT_ACCESSCODE",Constants.StringConstant.MERCHANT_ACCESSCODE.value());
	    prefEditor.putString("MERCHANT_ID",Constants.StringConstant.MERCHANT_ID.value());
        // commit writes synchronously, so these values are saved before onResume's download task
        // is created.
        prefEditor.commit();		

        // Check google gplay services 
        if (checkPlayServices()) {
            // Registration only proceeds when checkPlayServices returned true; otherwise it has
            // already shown a dialog or called finish().
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            // An empty id covers both a first run and a changed versionCode, because
            // getRegistrationId returns "" in either case; registration runs off the main thread
            // since gcm.register blocks on the network.
            if (regid.isEmpty()) {
                registerInBackground task = new registerInBackground();
                
                task.execute();
                
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
        
        
        startAnimating(); 

	}

	
	/**
	 * Loads a fresh fade_in animation on the splash image and attaches the listener that drives
	 * the wait loop; the listener calls startAnimating again to repeat, so each run gets its own
	 * Animation and listener.
	 */
	private void startAnimating() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewSplash);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        imageView.startAnimation(fadeIn);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
            	// Trace with no reply yet: the end of run 1 makes the counter 1 and restarts, and
            	// so on until run 10 ends with the counter at 10, when the fade stops and the
            	// network toast appears unless the task already showed a failure message.
            	if(colorsLoaded.equals("N")){
            		animationCounter++;
            		
            		if(animationCounter < 10){
            			if(colorsLoadedMessage.equals("N"))startAnimating();
            		}
            		else {
            			if(colorsLoadedMessage.equals("N"))Toast.makeText(getApplicationContext(), "Unable to retrieve information from internet", Toast.LENGTH_LONG).show();
            		}
            	}
            	else {
            		
                  	// This is reached only after loadColorVars accepted a valid merchant;
                  	// CLEAR_TOP with NEW_TASK opens the home screen as a fresh task entry, and the
                  	// splash closes so that Back from Home leaves the app.
                  	Intent intent = new Intent(myACT, MRRHomeActivity.class);
                	
       				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       				
    				startActivity(intent);
    				finish();
            	}
            	
               	
            }
            });
            
             
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	
	@Override
	protected void onPause() {
		
	    super.onPause();

		ImageView imageView = (ImageView) findViewById(R.id.imageViewSplash);
	    // Stops the running fade while the activity is hidden; onResume starts a new run along
	    // with a new download.
	    imageView.clearAnimation();
	    
		
	}

	@Override
	protected void onResume() {
	    super.onResume();

	    // The result is not used here; on failure checkPlayServices has already shown its dialog
	    // or called finish(), and the download below still starts.
	    checkPlayServices();
	    
        SharedPreferences settings = this.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
	    // Empty defaults mean a first run sends empty user and push ids in the request.
	    String myRRUIDD = settings.getString("RRUIDD", "");
	    String pushRegID = settings.getString("registration_id", "");
	    
	    String typeDefault = settings.getString("typeDefault", "M");
	    String loyaltymemberMIX = settings.getString("loyaltymemberMIX", "");
	    // The loyalty value is sent only for type "L" with a stored value; e.g. the default type
	    // "M" or an empty value both send "", while "L" with " 123 " sends "123".
	    if(!typeDefault.equals("L") || loyaltymemberMIX.equals(""))loyaltymemberMIX = "";
	    else loyaltymemberMIX = loyaltymemberMIX.trim();
	    
	    
	    // Reset on every resume so a return to the splash waits for a new download rather than
	    // reusing the last outcome.
	    colorsLoaded = "N";
	    colorsLoadedMessage = "N";
	       animationCounter = 0;
   
	       
         // A new task is built on each resume because an AsyncTask instance can only be executed
         // once.
         InfoDownLoadTaskMerchDev infoTask = new InfoDownLoadTaskMerchDev(this);
         // Parameter order matters: doInBackground reads the user id, push id and loyalty value
         // from positions 1, 2 and 3.
         infoTask.execute(mUrl,myRRUIDD,pushRegID,loyaltymemberMIX);

         startAnimating(); 
		
	}
	  
	
	/* =================================================================
	 * Check google gplay services 
	 * =================================================================      */  
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    // Any non-success code returns false: recoverable errors show Google's resolution dialog,
	    // others log and close the activity.
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i(TAG, "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}
	

	
	/**
	 * Registers with GCM on a background thread and stores the id; the returned message is not
	 * displayed because onPostExecute does nothing with it.
	 */
	private class registerInBackground extends AsyncTask<String, Void, String> {
	        @Override
	        protected String doInBackground(String... params) {
	            String msg = "";
	            try {
	                // gcm is normally set in onCreate; this creates it from the application
	                // context when it is still null.
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                // On IOException nothing is stored, so the next onCreate finds an empty id and
	                // tries to register again.
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	
	                sendRegistrationIdToBackend();
	
	                // Persist the regID - no need to register again.
	                storeRegistrationId(context, regid);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }
	
	        @Override
	        protected void onPostExecute(String msg) {
	        }
	    }
	
	
	/* =================================================================
	 * get GC Message registration ID
	 * =================================================================      */  
	private String getRegistrationId(Context context) {
	    // Reads the same "RRInfoSaved" store that holds the merchant data and RRUIDD.
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString("registration_id", "");
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	    // Android versionCode values are positive, so the Integer.MIN_VALUE default makes an id
	    // saved without a version count as stale and return "".
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
	    else {
	        Log.i(TAG, "App version changed.");
	    }
	    
	    return registrationId;
	}
	
	
	/* =================================================================
	 * Preferences holding the GCM registration data
	 * =================================================================      */  
	private SharedPreferences getGCMPreferences(Context context) {
	    return getSharedPreferences("RRInfoSaved",
	            Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Reads this package's own versionCode; a NameNotFoundException is rethrown unchecked, so
	 * callers need no catch block.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	
	/**
	 * Does nothing; the registration ID is only stored locally.
	 */
	private void sendRegistrationIdToBackend() {
	}
	

	 private void storeRegistrationId(Context context, String regId) {
		    final SharedPreferences prefs = getGCMPreferences(context);
		    // Storing the versionCode next to the id is what lets getRegistrationId notice an app
		    // update and force re-registration.
		    int appVersion = getAppVersion(context);
		    Log.i(TAG, "Saving regId on app version " + appVersion);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString("registration_id", regId);
		    editor.putInt("appVersion", appVersion);
		    // commit writes synchronously; it runs on the background thread here, so the disk
		    // write does not block the UI.
		    editor.commit();
		}

     
	 
	 
   /************************************************************************
    * Download the merchant settings and apply them
    ************************************************************************/
    private class InfoDownLoadTaskMerchDev extends AsyncTask<String, Void, String> {
   	 Activity activity;   
   	 
   	 
   	 public InfoDownLoadTaskMerchDev(Activity activity) {
   	        this.activity = activity;
   	 }
   	
   	 @Override
   	 protected void onPreExecute() {}
   	 
        @Override
            protected String doInBackground(String... urls) 
            {

             // Builds the request XML from the merchant id constant and the three values onResume
             // passed, then posts it with MRRConnection.
             MRRConnection myWebConn = new MRRConnection();
 			 String myXML = MRRXMLGenerate.generateXMLForgetMerchDev(Constants.StringConstant.MERCHANT_ID.value(),urls[1],urls[2],urls[3]);
 			 
              
              // On IOException this default text is returned and goes through the same parsing in
              // onPostExecute as a real reply.
              String ret = "Unable to retrieve information.";
               try {
                  ret = myWebConn.downloadUrl(mUrl,myXML);                         
              }
               catch (IOException e) { }    
              
              return ret;
              
            }

            @Override
            protected void onPostExecute(String result) {

            	// xml parsing
            	try {
            		// Any exception while parsing or applying the reply shows the failure toast
            		// and sets colorsLoadedMessage, which stops the fade from restarting;
            		// colorsLoaded stays "N" because it is set only after every field is applied,
            		// though values written before the failure remain.
            		loadColorVars(result);
	            }
	            catch(Exception e){
	            	colorsLoadedMessage = "Y";
	            	Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	            }
              
            	
            }
      
            /**
             * Flattens each GetMerchDevResult element into a tag-to-text map, then, only when
             * validMerchLoc is "Y", saves the rruid, copies colors and feature flags into
             * RRColorVars and Constants, and sets colorsLoaded. It runs on the main thread from
             * onPostExecute, the same thread as the animation callbacks that read those flags.
             */
            private void loadColorVars(String result){
            	
	              RRHash<String, String> map = new RRHash<String, String>();
	              HelperStuff myHelper = new HelperStuff();
	              
	              XMLParser parser = new XMLParser();
	             
	              Document doc = parser.getDomElement(result); // getting DOM element
	              NodeList nl = doc.getElementsByTagName("GetMerchDevResult");
	                
	              
	              // Keys are the child element tag names; values come from parser.getValue on the
	              // parent element for that tag.
	              for (int i = 0; i < nl.getLength(); i++) {
	                  Element e = (Element) nl.item(i);
	                  
	                  NodeList childNodes = e.getChildNodes();

	                  for(int j=0; j<childNodes.getLength(); j++){
	                          Element childElement = (Element)childNodes.item(j);                             
	                          map.put(childElement.getTagName(), parser.getValue(e, childElement.getTagName())); 
	                  }
	                  
	                  
	                  
	              }

	             
	              // Stays "N" unless the validity check below passes; it decides at the end
	              // whether an error message is shown.
	              String thisValid = "N";
	              
	              
	              String validMerchLoc = "";
	              // The assignment inside the condition keeps the raw flag for the message choice:
	              // a missing flag leaves validMerchLoc empty, while "N" or any other non-"Y"
	              // value is kept as received.
	              if(map.get("validMerchLoc") != null && (validMerchLoc = map.get("validMerchLoc")).equals("Y")){              
	            	// A non-empty rruid replaces the stored RRUIDD, which onResume sends with the
	            	// next download.
	            	if(!map.get("rruid").equals("")){
	            		 SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
	            		    SharedPreferences.Editor prefEditor = settings.edit();
	            		    prefEditor.putString("RRUIDD", map.get("rruid").trim());
	            		    prefEditor.commit();	
                        }
	            	
	            	thisValid = "Y";
	            	
	            	// Color values pass through HelperStuff.hexit before storing, while the
	            	// override and action fields below are copied as received.
	            	RRColorVars.getInstance().color_main = myHelper.hexit(map.get("color_text_main"));
	            	RRColorVars.getInstance().color_main_background = myHelper.hexit(map.get("color_background"));
	            	RRColorVars.getInstance().color_b_background_bottom = myHelper.hexit(map.get("color_button_1"));
	            	RRColorVars.getInstance().color_b_background_top = myHelper.hexit(map.get("color_button_1_bottom"));
	            	RRColorVars.getInstance().color_b_text = myHelper.hexit(map.get("color_buttontext"));

	            	RRColorVars.getInstance().color_list_top_override_flag = map.get("color_list_top_override_flag");
	            	RRColorVars.getInstance().color_list_top_background = myHelper.hexit(map.get("color_list_top_background"));
	            	RRColorVars.getInstance().color_list_top_text = myHelper.hexit(map.get("color_list_top_text"));	            	
	            	
	            	RRColorVars.getInstance().color_list_background = myHelper.hexit(map.get("color_list_background"));
	            	RRColorVars.getInstance().color_list_hdrLine1 = myHelper.hexit(map.get("color_list_hdr1"));
	            	RRColorVars.getInstance().color_list_hdrLine2 = myHelper.hexit(map.get("color_list_hdr2"));

	            	RRColorVars.getInstance().color_list_divider = myHelper.hexit(map.get("color_list_divider"));
	            	
	            	RRColorVars.getInstance().color_warning = myHelper.hexit(map.get("color_warning"));
	            	RRColorVars.getInstance().color_cal_hdr1 = myHelper.hexit(map.get("color_calendar_hdr"));
	            	RRColorVars.getInstance().color_homeAreaBReward = myHelper.hexit(map.get("color_homepage_rewards"));
	            	
	            	RRColorVars.getInstance().color_inputbox_text = myHelper.hexit(map.get("color_inputbox_text"));
	            	RRColorVars.getInstance().color_inputbox_background = myHelper.hexit(map.get("color_inputbox_background"));
	            	RRColorVars.getInstance().color_inputbox_custom = myHelper.hexit(map.get("color_inputbox_custom"));

	            	
	            	RRColorVars.getInstance().color_homeAreaB = myHelper.hexit(map.get("color_homeareab"));
	            	RRColorVars.getInstance().color_homeAreaATextView = myHelper.hexit(map.get("color_homeareaatextview"));

	            	RRColorVars.getInstance().color_banner2_background = myHelper.hexit(map.get("color_banner2_background"));
	            	RRColorVars.getInstance().color_banner2_text = myHelper.hexit(map.get("color_banner2_text"));
	            	
	            	RRColorVars.getInstance().color_homeAreaAButton_text = myHelper.hexit(map.get("color_homeareaabutton_text"));
	            	RRColorVars.getInstance().color_homeAreaAButton_background_top = myHelper.hexit(map.get("color_homeareaabutton_background_top"));
	            	RRColorVars.getInstance().color_homeAreaAButton_background_bottom = myHelper.hexit(map.get("color_homeareaabutton_background_bottom"));
	            	
	            	
	            	RRColorVars.getInstance().color_homeAreaCButton_text = myHelper.hexit(map.get("color_homeareacbutton_text"));
	            	RRColorVars.getInstance().color_homeAreaCButton_background_top = myHelper.hexit(map.get("color_homeareacbutton_background_top"));
	            	RRColorVars.getInstance().color_homeAreaCButton_background_bottom = myHelper.hexit(map.get("color_homeareacbutton_background_bottom"));
	            	
	            	
	            	// This raw flag replaces the converted value assigned a few lines above; null
	            	// or empty becomes "N".
	            	RRColorVars.getInstance().color_inputbox_custom = map.get("color_inputbox_custom");
	            	if(RRColorVars.getInstance().color_inputbox_custom == null || RRColorVars.getInstance().color_inputbox_custom.equals("")){
	            		RRColorVars.getInstance().color_inputbox_custom = "N";
	            	}
	            	
	            	RRColorVars.getInstance().color_inputbox_text = myHelper.hexit(map.get("color_inputbox_text"));
	            	RRColorVars.getInstance().color_inputbox_background = myHelper.hexit(map.get("color_inputbox_background"));
	            	
	            	
	            	Constants.StringConstant.DEFAULT_BarCodeType.setThisValue(map.get("mobile_barcode_type"));
	            	
	            	
	            	RRColorVars.getInstance().homeareac_button3_override = map.get("homeareac_button3_override");
	            	RRColorVars.getInstance().homeareac_button3_action = map.get("homeareac_button3_action");
	            	RRColorVars.getInstance().homeareac_button3_desc = map.get("homeareac_button3_desc");
	            	RRColorVars.getInstance().homeareac_button3_http = map.get("homeareac_button3_http");

	            	RRColorVars.getInstance().homeareac_button4_override = map.get("homeareac_button4_override");
	            	RRColorVars.getInstance().homeareac_button4_action = map.get("homeareac_button4_action");
	            	RRColorVars.getInstance().homeareac_button4_desc = map.get("homeareac_button4_desc");
	            	RRColorVars.getInstance().homeareac_button4_http = map.get("homeareac_button4_http");
	            	
	            	
	            	RRColorVars.getInstance().mp_extrabutton_flag = map.get("mp_extrabutton_flag");
	            	RRColorVars.getInstance().mp_extrabutton_wording = map.get("mp_extrabutton_wording");
	            	RRColorVars.getInstance().mp_extrabutton_http = map.get("mp_extrabutton_http");
	            	
	            	RRColorVars.getInstance().productmenu_option = map.get("productmenu_option");
	            	RRColorVars.getInstance().productmenu_option_http = map.get("productmenu_option_http");

	            	
	            	RRColorVars.getInstance().ab_geo_use = map.get("ab_geo_use");
	            	RRColorVars.getInstance().ab_beacon_use = map.get("ab_beacon_use");
 
	            	RRColorVars.getInstance().specials_showbadge = map.get("specials_showbadge");
	            	RRColorVars.getInstance().specials_count = map.get("specials_count");
	            	
	            	RRColorVars.getInstance().gc_donotrequire_accesscode = map.get("gc_donotrequire_accesscode");

                    // Only "VP" and "VV" select the visit-based mode, where each check-in flag
                    // becomes "Y" only for an exact "Y" and "N" otherwise; any other type becomes
                    // "D" with the home area B2 flag "N", and the check-in flags keep their
                    // earlier values.
                    if(map.get("points_accum_type").equals("VP") || map.get("points_accum_type").equals("VV")){
	            	  Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.setThisValue(map.get("points_accum_type"));
	            	  
	            	  if(map.get("dev_areab2_show").equals("Y"))Constants.StringConstant.visitbased_homeareab2_show.setThisValue("Y");
	            	  else Constants.StringConstant.visitbased_homeareab2_show.setThisValue("N");
	            	  
        	          if(map.get("mobile_visit_memcard").equals("Y"))Constants.StringConstant.mobile_visit_memcard.setThisValue("Y");
        	          else Constants.StringConstant.mobile_visit_memcard.setThisValue("N");
                      
        	          if(map.get("uses_qrcode_checkin").equals("Y"))Constants.StringConstant.uses_qrcode_checkin.setThisValue("Y");
        	          else Constants.StringConstant.uses_qrcode_checkin.setThisValue("N");
        	          
        	          if(map.get("uses_beacon_checkin").equals("Y"))Constants.StringConstant.uses_beacon_checkin.setThisValue("Y");
        	          else Constants.StringConstant.uses_beacon_checkin.setThisValue("N");

        	          if(map.get("uses_locationservices_checkin").equals("Y"))Constants.StringConstant.uses_locationservices_checkin.setThisValue("Y");
        	          else Constants.StringConstant.uses_locationservices_checkin.setThisValue("N");	         	
        	            
                    }
                    else {
	            	  Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.setThisValue("D");
    	              Constants.StringConstant.visitbased_homeareab2_show.setThisValue("N");
                    }         

                    Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.setThisValue(map.get("ganalytics_flag"));
                    // With analytics on, the seconds value is normalised through an int parse,
                    // e.g. " 300 " becomes "300", and a missing or non-numeric value lands in the
                    // catch and becomes "600". With analytics off, all three settings are reset.
                    if(Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.value.trim().equals("Y")){
                    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.setThisValue(map.get("ganalytics_code").trim());
                    	try { Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.setThisValue(Integer.toString(Integer.parseInt(map.get("ganalytics_seconds").trim())));           	   	
	                    } catch (Exception e) {
	    	            	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.setThisValue("600");
	                    }
                    }
                    else {
                    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.setThisValue("N");
                    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.setThisValue("");
                    	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.setThisValue("600");
                    }
                    
                    
	            	RRColorVars.getInstance().color_colorlink_flag = map.get("color_colorlink_flag");
	            	// Only an exact "Y" enables the link color and reads color_colorlink; null,
	            	// empty or any other value leaves the flag "N".
	            	if(RRColorVars.getInstance().color_colorlink_flag == null || RRColorVars.getInstance().color_colorlink_flag.equals("")){
	            		RRColorVars.getInstance().color_colorlink_flag = "N";
	            	}
	            	else {
	            		if (RRColorVars.getInstance().color_colorlink_flag.equals("Y")){
	            	    	RRColorVars.getInstance().color_colorlink = myHelper.hexit(map.get("color_colorlink"));
	            		}
	            		else {
	    	            	RRColorVars.getInstance().color_colorlink_flag = "N";
	            		}
	            	}
	            	
	            	Constants.StringConstant.DEFAULT_LOCATIONID.setThisValue(map.get("default_merchid"));
	            	
	            	String test = map.get("mobile_punch_status");
	            	// Each punch setting first gets a default and is overwritten only by a usable
	            	// reply value: status "X", count "0", and the two show flags and the custom
	            	// flag "N" unless the trimmed reply is "Y" or "N".
	            	Constants.StringConstant.punch_status.setThisValue("X");
	            	if(test != null && !test.trim().equals(""))Constants.StringConstant.punch_status.setThisValue(test.trim());
	            	
	            	test = map.get("mobile_punch_countneed");
	            	Constants.StringConstant.punch_countneed.setThisValue("0");
	            	if(test != null && !test.trim().equals(""))Constants.StringConstant.punch_countneed.setThisValue(test.trim());
	            	
	            	test = map.get("mobile_punch_homeareaB1_show");
	            	Constants.StringConstant.punch_homeareaB1_show.setThisValue("N");
	            	if(test !=null && (test.trim().equals("Y") || test.trim().equals("N")))
            			Constants.StringConstant.punch_homeareaB1_show.setThisValue(test.trim());
	            	
	            	test = map.get("mobile_punch_homeareaA_show");
	            	Constants.StringConstant.punch_homeareaA_show.setThisValue("N");
	            	if(test !=null && (test.trim().equals("Y") || test.trim().equals("N")))
            			Constants.StringConstant.punch_homeareaA_show.setThisValue(test.trim());
	            	
	            	test = map.get("mobile_punch_iscustom");
	            	Constants.StringConstant.punch_iscustom.setThisValue("N");
	            	if(test !=null && (test.trim().equals("Y") || test.trim().equals("N")))
            			Constants.StringConstant.punch_iscustom.setThisValue(test.trim());
	            	
	            	test = map.get("mobile_punch_name");
	            	// When the reply has no punch name, the previous value is kept.
	            	if(test != null) Constants.StringConstant.punch_name.setThisValue(test.trim());
	            	
	            	
	            	// Set last in this block, so an exception anywhere above leaves it "N".
	            	colorsLoaded = "Y";
	              }
             
	              // Message choice: validMerchLoc "N" gets the contact message, and any other
	              // invalid result (missing, empty or another value) gets the network message;
	              // both set colorsLoadedMessage, which stops the fade loop.
	              if(thisValid.equals("N")){
	            	   if(validMerchLoc.equals("N"))Toast.makeText(getApplicationContext(), "Please contact us regarding the status of this application.", Toast.LENGTH_LONG).show();
	                   else Toast.makeText(getApplicationContext(), "Unable to retrieve information from internet", Toast.LENGTH_LONG).show();  
	            	   colorsLoadedMessage = "Y";
	            	   
	              }
	              else {
	            	  
	            		colorsLoaded = "Y";
	            		// A download that outlasted the ten fades starts one more, whose end opens Home.
	            		if (animationCounter >= 10) startAnimating();
	              }
	              
               
	 }
 }

  
	
}
