/*
 * Drives the home screen of a merchant loyalty app. onCreate wires the buttons and the design-C
 * images, and onResume uses the RRInfoSaved preferences to decide whether to download member or
 * merchant data again or refill the screen from what was saved today. Downloads run as AsyncTask
 * subclasses that post XML built by MRRXMLGenerate to the merchant URL. They map the child
 * elements of one result tag by tag name and write into the shared RRMember, Merchant, RRColorVars
 * and Constants.StringConstant values, which SetPageInfo then reads to show or hide home areas.
 * Visit check-in is a chain run by doVisitCheckTest: location first, then a BLE scan for
 * configured beacon IDs, then a QR scan, with each failed method calling doVisitCheckTest with the
 * step it just tried. The area B2 check-in buttons are disabled while a chain runs and enabled
 * again when it ends in success, error, cancel or no method left.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.prisatia.geohelp.RRGeo1;
import com.prisatia.helper.HelperStuff;
import com.prisatia.helper.RRColorVars;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRHomeActivity extends MRRMenuActivity
{

	/**
	 * Copied into DEFAULT_GOOGLEANALYTICS_PAGENAME as the first step of onCreate, ahead of
	 * super.onCreate, so the value is already in place while the parent's onCreate runs.
	 */
	private static final String theGAPageName="RRA_Home";
	
	/**
	 * Read once when the class loads. Every download task below posts its XML to this field
	 * directly, and none of them reads the URL passed to execute, so the endpoint comes only from
	 * MERCHANT_URL as it stood when this class was first loaded.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

    /**
     * The same object as this, kept so anonymous listeners and the inner AsyncTask classes, where
     * this means something else, can start activities and find views.
     */
    private Activity myAct;

    // Uses of stuff for using QR Codes
    private Context myContext;
    /**
     * Member key from the RRInfoSaved preferences; an empty string means no loyalty member. It is
     * re-read in onCreate and onResume and sent as the member key with every location, beacon and
     * QR check-in request.
     */
    private String loyaltymemberMIX="";
    /**
     * Holds mCurrentLocation, which location check-in reads both on the tap and again in the
     * background task. Null there means no location is known, and the chain moves on to the next
     * method. Location updates only start when onCreate calls doGP.
     */
    private RRVisitRewardsCheckInLoc myRRVisitCheckInLoc;
    boolean mUpdatesRequested = false;

    // Uses of stuff for using beacons
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Set only on the API 18 to 20 scanning path, from BluetoothManager; a null adapter there ends
     * the beacon step at once.
     */
    private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True while a beacon scan is running. The match path and the timeout each act only when they
	 * find it still true, and clear it first, so whichever happens first reports and the later one
	 * does nothing.
	 */
	private boolean mScanning;
	/**
	 * Recreated on every findBLEDevice call; it schedules the scan timeout on the thread that
	 * started the scan.
	 */
	private Handler mHandler;
	/**
	 * Beacon scan length in milliseconds: 15000 ms is 15 seconds. After that the scan is stopped
	 * and, if nothing matched, the chain moves on to QR.
	 */
	private static final long SCAN_PERIOD = 15000;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Beacon IDs with hyphens removed, rebuilt by loadColorVars from the bcinfos elements. A scan
     * result matches when its upper-case hex text contains one of these strings. An empty list
     * makes doVisitCheckTest skip the beacon step.
     */
    ArrayList<String> theBeaconIDList = new ArrayList<String>();
    /**
     * API 21+ scanner, taken from the default adapter for each scan; it is null when Bluetooth is
     * switched off.
     */
    BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Mirrors the last value given to setHomeArea2Enabled: false from the start of a check-in
     * chain until the chain ends.
     */
    private boolean CheckInAllowed = true;

    /**
     * Wires the fixed buttons and the design-C images once; member and merchant data are loaded
     * later by onResume. The click handlers read RRColorVars and Merchant at tap time, so they
     * follow whatever the later downloads store.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
    	
    	super.onCreate(savedInstanceState);

        Constants.StringConstant.DEFAULT_AWARDTYPE.value();
    	
        setContentView(R.layout.home);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        myAct=this;

        myContext=this;
		 
        // Created empty; it only gets a location after doGP below starts it, which happens just
        // for visit-based merchants with location check-in on.
        myRRVisitCheckInLoc = new RRVisitRewardsCheckInLoc();

        doMenu();
        
	    // Runs before any download, so only the debug flag as it stands at launch decides whether
	    // the test notification appears.
	    doTestNotification();

        // get the member id here - if LOL - for use on screen
        SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
        // Read here so the click handlers wired below have the member key even before onResume
        // refreshes it.
        loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");

        Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        
        // Area B and its split start hidden; SetNonLoyaltyInfo and SetLoyaltyInfo decide later
        // whether to show them.
        this.findViewById(R.id.home_areab).setVisibility(View.GONE);
        this.findViewById(R.id.home_areab_split).setVisibility(View.GONE);

        // Design C swaps stock buttons for drawables found by name. getIdentifier returns 0 when
        // no drawable has that name, and then the stock button with its text is kept. homepaged1g
        // and homepaged1c both target the gift card button, so when both exist the later one shows
        // until SetGenInfo picks one by giftCardActive.
        if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
        {
        	int i_homepagec1= this.getResources().getIdentifier("homepagec1", "drawable", this.getPackageName());
        	if (i_homepagec1 != 0)
        	{
        		findViewById(R.id.home_btnbusinessinfo).setBackgroundResource(i_homepagec1);
        		((Button) findViewById(R.id.home_btnbusinessinfo)).setText("");
        	}
        	
        	int i_homepagec2more= this.getResources().getIdentifier("homepagec2more", "drawable", this.getPackageName());
        	if (i_homepagec2more != 0)
        	{
        		findViewById(R.id.home_btnmore).setBackgroundResource(i_homepagec2more);
        		((Button) findViewById(R.id.home_btnmore)).setText("");
        		
        	}
        	
        	int i_homepaged2s= this.getResources().getIdentifier("homepaged2s", "drawable", this.getPackageName());
        	if (i_homepaged2s != 0)
        	{
        		findViewById(R.id.home_btnspecials).setBackgroundResource(i_homepaged2s);
        		((Button) findViewById(R.id.home_btnspecials)).setText("");
        	}
        	
        	int i_homepaged1g= this.getResources().getIdentifier("homepaged1g", "drawable", this.getPackageName());
        	if (i_homepaged1g != 0)
        	{
        		findViewById(R.id.home_btnGiftcard).setBackgroundResource(i_homepaged1g);
        		((Button) findViewById(R.id.home_btnGiftcard)).setText("");
        	}
        	
        	int i_homepaged1c= this.getResources().getIdentifier("homepaged1c", "drawable", this.getPackageName());
        	if (i_homepaged1c != 0)
        	{
        		findViewById(R.id.home_btnGiftcard).setBackgroundResource(i_homepaged1c);
        		((Button) findViewById(R.id.home_btnGiftcard)).setText("");
        	}
        	
        	
        	// Run again from SetGenInfo once RRColorVars holds downloaded values; this first call
        	// uses whatever those fields hold at launch.
        	doAreaCDesign();
        	
        }

        // All three area B1 views open the same punch screen, so tapping the button, the x view or
        // the custom overlay behaves the same.
        Button myCheckIn=(Button) findViewById(R.id.home_areab1_btncheckin);
        myCheckIn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	startActivity(new Intent(myAct, MemberPunch.class));
  
            }
        });

        Button myX=(Button) findViewById(R.id.home_areab1_x);
        myX.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	startActivity(new Intent(myAct, MemberPunch.class));
            }
        });

        Button myCustom2=(Button) findViewById(R.id.home_areab1_custom2);
        myCustom2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	startActivity(new Intent(myAct, MemberPunch.class));      		
            }
        });



        // Area B2 check-in starts a new chain with 0, meaning no method has been tried yet.
        Button myCheckIn2=(Button) findViewById(R.id.home_areab2_btncheckin);
        myCheckIn2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
           	 	doVisitCheckTest(0);           	 	
            }
        });

        // split area
        ImageView splitImage = (ImageView)findViewById(R.id.homepageb3a_split);
        // The split image always opens deals and offers, whether or not a member is logged in.
        splitImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {            	
            	startActivity(new Intent(myAct, MRRDealsOffersActivity.class));
            }
        });      


        // check in button - bottom area
        ImageButton checkInButtonB3 = (ImageButton)findViewById(R.id.homepageb3b);
        // Only a logged-in member can check in from the bottom area; anyone else is sent to the
        // offers screen.
        checkInButtonB3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
            	// if logged in then try to check in
            	if (RRMember.getInstance().memberLoggedIn)
            	{
            		doVisitCheckTest(0);
            	}
            	else
            	{
            		// just go to offers
                	startActivity(new Intent(myAct, MRRDealsOffersActivity.class));
            	}
            	

            }
        });
        
        View viewVisit = findViewById(R.id.home_areab3a_view_visit);
        // Shows the visit goal and offer held in the visit_visit constants, which
        // InfoDownLoadTask_VisitVisit fills in for visit-visit merchants.
        viewVisit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
           	 	doShowVisitOffer();           	 	
            }
        });


        // Same action as the B2 check-in button, so the chain starts whichever B2 view is tapped.
        Button myX2=(Button) findViewById(R.id.home_areab2_x);
        myX2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
           	 	doVisitCheckTest(0);           	 	
            }
        });
        
       // The custom overlay shown in design C also starts the chain at step 0.
       Button myCustom22=(Button) findViewById(R.id.home_areab2_custom2);
       myCustom22.setOnClickListener(new View.OnClickListener()
       {
           public void onClick(View v)
           {
          	 	doVisitCheckTest(0);           	 	
           }
       });



       // Tapping the special image hides its area and drops the bitmap, so the view no longer
       // holds the scaled image.
       ImageView ihpspecial = (ImageView) findViewById(R.id.home_areae1_hpspecialimage);
       ihpspecial.setOnClickListener(new View.OnClickListener()
       {
           public void onClick(View v)
           {
           	myAct.findViewById(R.id.home_areae1_layout).setVisibility(View.GONE);
           	((ImageView) myAct.findViewById(R.id.home_areae1_hpspecialimage)).setImageBitmap(null);
           }
       });
       
        // gift card button
        	findViewById(R.id.home_btnGiftcard).setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v)
        		{					
					// The destination is chosen at tap time from RRColorVars. In design C with
					// button 3 override Y, action 0 gives DEFAULT and 1 gives MENU, or MENU2 when
					// productmenu_option is 1 and its URL is not empty. Action 100 gives WEB, and
					// any other action gives DEFAULT. Example: action 1, option 1 and a URL set
					// open MainWebGo with that URL. Without design C or the override the result is
					// DEFAULT.
					String whereToGo="DEFAULT";
					
					if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
					{
						if (RRColorVars.getInstance().homeareac_button3_override.equals("Y"))
						{
							if (RRColorVars.getInstance().homeareac_button3_action.equals("0"))
							{
								whereToGo="DEFAULT";
							}
							else if (RRColorVars.getInstance().homeareac_button3_action.equals("1"))
							{
								whereToGo="MENU";
								
								if  (RRColorVars.getInstance().productmenu_option.equals("1") && (!RRColorVars.getInstance().productmenu_option_http.equals("")) )
								{
									whereToGo="MENU2";
								}
								
								
							}
							else if (RRColorVars.getInstance().homeareac_button3_action.equals("100"))
							{
								whereToGo="WEB";
							}
							else
							{
								whereToGo="DEFAULT";
							}							
						}
						else
						{
							whereToGo="DEFAULT";
						}
					}
					
			        if (whereToGo.equals("WEB"))
			        {
			            Intent i = new Intent(myAct, MRRMenuWeb.class);			           
			            i.putExtra("MERCHANTWEBPAGE", RRColorVars.getInstance().homeareac_button3_http);
			            startActivity(i);
			        }
			        else if (whereToGo.equals("MENU"))
			        {
			            Intent i = new Intent(myAct, MRRMenuWeb.class);

			            // Builds the product menu address from trimmed constants: the base URL,
			            // then ?c= and the merchant ID, then &l= and the default location ID.
			            String myURL=Constants.StringConstant.MERCHANT_PRODMENU_URL.value.trim();
			            myURL=myURL+"?c="+Constants.StringConstant.MERCHANT_ID.value.trim();
			            myURL=myURL+"&l="+Constants.StringConstant.DEFAULT_LOCATIONID.value.trim();
			            			            
			            i.putExtra("MERCHANTWEBPAGE", myURL);
			            startActivity(i);
			        }
			        else if (whereToGo.equals("MENU2"))
			        {
			            Intent i = new Intent(myAct, MainWebGo.class);
			            i.putExtra("MERCHANTWEBPAGE", RRColorVars.getInstance().productmenu_option_http);
			            startActivity(i);
			        }
			        else
			        {        	
			        	// DEFAULT goes to the gift card screen when the merchant has gift cards
			        	// active. Otherwise it opens a calendar, the API 11+ one or the API 10
			        	// one, chosen by the running SDK.
			        	if (Merchant.getInstance().giftCardActive.equals("Y"))
			        	{
			        		Intent myIntent = new Intent(MRRHomeActivity.this, MRRGiftCard1Activity.class);
			        		MRRHomeActivity.this.startActivity(myIntent);			        		
			        	}
			        	else
			        	{
			        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        			Intent myIntent = new Intent(MRRHomeActivity.this, MRRCalendarActivity.class);
			        			MRRHomeActivity.this.startActivity(myIntent);
			                }
			                else
			                {
			                	Intent myIntent = new Intent(MRRHomeActivity.this, MRRCalendarAPI10Activity.class);
			        			MRRHomeActivity.this.startActivity(myIntent);
			                }	
			        	}
			            
			        }

        		}
     	});
		
        // Location updates start only for visit-based merchants (VP or VV) that show area B2 and
        // allow location check-in. These constants are read as they stand now; loadColorVars
        // updates them only when its download ends, which is after onResume starts it.
        if ( (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") || Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV") ) && 
        	 (Constants.StringConstant.visitbased_homeareab2_show.value().equals("Y")) &&
        	 (Constants.StringConstant.uses_locationservices_checkin.value().equals("Y"))
       	   )
        {
        	myRRVisitCheckInLoc.doGP(this.myContext, this.myAct);
        }   
		
        // visit visit filling in 
        if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV"))
        {
        	// hide areaB - and load the visit infos
        	findViewById(R.id.home_areab).setVisibility(View.GONE);

        	// For VV merchants area B stays hidden and the visit goal, offer and disclaimer are
        	// fetched; doShowVisitOffer and setVisitVisitStuff read those constants.
        	InfoDownLoadTask_VisitVisit getInfoDownLoadTask_VisitVisit = new InfoDownLoadTask_VisitVisit(this, loyaltymemberMIX);
        	getInfoDownLoadTask_VisitVisit.execute(mUrl);
        }
        
    }

    /**
     * Posts a test notification only while MERCHANT_DEBUG_STATE is Y; otherwise it does nothing.
     */
    private void doTestNotification()
	{
		// show a test notification in debug state only
		if (Constants.StringConstant.MERCHANT_DEBUG_STATE.value.equals("Y"))
		{
			RRNotifications myNotif=new RRNotifications();
				 		
			myNotif.doNotification("Test Only", "", this.myContext, "N");
		}

	}

    // run to add after the color options are loaded
	private void doAreaCDesign()
	{
		// Starts true. An overridden button 4 turns it off, because its custom image takes the
		// place of the specials button that carries the badge.
		Boolean checkHomeAreaCButton4Badge=true;
		
		if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
		{
    		// With button 3 overridden, a homepagec1b3_custom drawable, when one exists, replaces
    		// the gift card button image and clears its text.
    		if (RRColorVars.getInstance().homeareac_button3_override.equals("Y"))
    		{   		
            	int i_homepagec1b3_custom= getApplicationContext().getResources().getIdentifier("homepagec1b3_custom", "drawable", getApplicationContext().getPackageName());
            	if (i_homepagec1b3_custom != 0)
            	{
            		findViewById(R.id.home_btnGiftcard).setBackgroundResource(i_homepagec1b3_custom);
            		((Button) findViewById(R.id.home_btnGiftcard)).setText("");            		
            	}
    		}
			
    		if (RRColorVars.getInstance().homeareac_button4_override.equals("Y"))
    		{
    			checkHomeAreaCButton4Badge=false;
    			
            	int i_homepagec1b4_custom= getApplicationContext().getResources().getIdentifier("homepagec1b4_custom", "drawable", getApplicationContext().getPackageName());
            	if (i_homepagec1b4_custom != 0)
            	{
            		findViewById(R.id.home_btnspecials).setBackgroundResource(i_homepagec1b4_custom);
            		((Button) findViewById(R.id.home_btnspecials)).setText("");            		
            	}
    		}
		}
		
		// The badge is hidden first on every call, so it only shows when the checks below pass
		// this time. Example: specials_showbadge Y, specials_count 3 and no button 4 override show
		// a badge reading 3. A count of 0 or an empty count leaves it hidden.
		findViewById(R.id.home_areac_button4_badge).setVisibility(View.GONE);
		
		if (checkHomeAreaCButton4Badge)
		{
			if (RRColorVars.getInstance().specials_showbadge.equals("Y"))
			{
				// specials_count
				if (!RRColorVars.getInstance().specials_count.equals("0") && (!RRColorVars.getInstance().specials_count.equals("")) )
				{					
					((Button) findViewById(R.id.home_areac_button4_badge)).setText(RRColorVars.getInstance().specials_count);
					findViewById(R.id.home_areac_button4_badge).setVisibility(View.VISIBLE);
				}
			}
		}
		
		
	}

		/**
		 * Runs on every return to the screen. It first hides every member-specific view and then
		 * either downloads again or refills from saved state, so a previous member's details are
		 * not left showing while new data loads.
		 */
		@Override
		   public void onResume()
		{
		 
		        super.onResume();
		        
		 		SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
	 	        // typeDefault L marks a loyalty account, and a missing value reads as M.
	 	        // loyaltySavedDate is written by the member download and compared with today
	 	        // below.
	 	        String typeDefault=settings.getString("typeDefault", "M");
	 	        loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");
	 	        settings.getString("nonloyaltySavedDate", "");
	 	        String loyaltySavedDate=settings.getString("loyaltySavedDate", "");
	 	       
	 	        // Both saved dates use this eight-digit year-month-day form, so a plain string
	 	        // compare tells whether data was saved today.
	 	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	 	        String currentDateandTime = sdf.format(new Date()); 

	 	        // Starts true; only the same-day loyalty case below turns it off.
	 	        boolean repulldata = true;
	 	                            	

	 	        SetPageInfo mysetPageInfo=new SetPageInfo();

                // Every member-specific view is hidden before deciding; SetLoyaltyInfo or
                // SetNonLoyaltyInfo turns back on what applies, either now or when a download
                // finishes.
                findViewById(R.id.btnLolEnroll).setVisibility(View.GONE);
                findViewById(R.id.btnLolLogin).setVisibility(View.GONE);
                findViewById(R.id.btnLoyaltyCard).setVisibility(View.GONE);
                findViewById(R.id.home_areab1).setVisibility(View.GONE);
                findViewById(R.id.btnLoyaltyMyInfo).setVisibility(View.GONE);
                findViewById(R.id.btnSetHomeStore).setVisibility(View.GONE);
                findViewById(R.id.home_btnRefresh).setVisibility(View.GONE);
                findViewById(R.id.lblMemberName).setVisibility(View.GONE);
	            ((TextView)findViewById(R.id.lblMemberName)).setText("");
                findViewById(R.id.lblCardNumber).setVisibility(View.GONE);
                findViewById(R.id.currentPoints).setVisibility(View.GONE);
                findViewById(R.id.lblRewardInProgress).setVisibility(View.GONE);
                findViewById(R.id.currentPointsToNextReward2).setVisibility(View.GONE);
                findViewById(R.id.currentPointsToNextReward).setVisibility(View.GONE);
                findViewById(R.id.lblYouHaveRewards).setVisibility(View.GONE);
                findViewById(R.id.home_areab3_YouHaveRewards).setVisibility(View.GONE);

                findViewById(R.id.home_areab_viewBanked1).setVisibility(View.GONE);
                findViewById(R.id.home_areab2).setVisibility(View.GONE);
	 	        
	            // reset info for punch punch
	            try
	            {
	            	((TextView) findViewById(R.id.home_areab1_currentneeded)).setText(RRMember.getInstance().memberPunchCount + "/" + Constants.StringConstant.punch_countneed.value().trim());
            
				} 
	            catch (Exception e)
				{
					
				}
	 	        
	 	        // Data is reused only when all of these hold: type L, a non-empty member key, the
	 	        // member still marked logged in, and loyaltySavedDate equal to today. Example: a
	 	        // logged-in member with data saved today is refilled from RRMember. The same
	 	        // member with data from an earlier day downloads again, and a logged-out member
	 	        // downloads again.
	 	        if (typeDefault.equals("L") && (!loyaltymemberMIX.equals("")) )
	 	        {
	 	        	// see if just logged in
	 	        	if (RRMember.getInstance().memberLoggedIn)
	 	        	{
	 	        		// just logged in
	 	        		if (loyaltySavedDate.equals(""))
	 	        		{
	 	        			// repull data
	 	        			repulldata=true;
	 	        		}
	 	        		else
	 	        		{
	 	        			// An empty saved date counts as never saved and is handled above; here
	 	        			// only an exact same-day match avoids the download.
	 	        			if (loyaltySavedDate.equals(currentDateandTime))
	 	        			{
	 	        				// ok - so refill from info saved
		 	        			repulldata=false;		 	        				
	 	        			}
	 	        			else
	 	        			{
	 	        				// date changed - repull data
	 	        				repulldata=true;
	 	        			}
	 	        		}
	 	        		
	 	        	}
	 	        	else
	 	        	{
	 	        		// not logged in - repull
	 	        		repulldata=true;
	 	        	}
	 	        	 	        	
	 	        }
	 	        else
	 	        {
	 	        	// type is not a loyalty account
 	        		repulldata=true;
	 	        }
	 	        
	 	        // Uses the negation of the outer test, so a loyalty account with a member key goes
	 	        // to LoyaltySetup and everything else goes to nonLoyaltySetup.
	 	        if (repulldata)
	 	        {   
			 	    if (!typeDefault.equals("L") || (loyaltymemberMIX.equals("")) )
			 	    {
			 	    	// not a loyalty account
			 	     	nonLoyaltySetup();
			 	    }
			 	    else
			 	    {
			 	    	// loyalty account
			 	    	LoyaltySetup(loyaltymemberMIX);
			 	    }					
		 	        
	 	        }
	 	        else
	 	        {
	 	        	// loyalty user - fill in with saved information
	 	        	mysetPageInfo.SetLoyaltyInfo();
	 	        }	        		 	        
	 	        
	 	}  
		

    /**
     * visit_visit_needed is parsed as a double and then truncated, so 5.0 shows as 5; a value
     * parseDouble cannot read throws from here.
     */
    public void doShowVisitOffer()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Visit " + (int)Double.parseDouble(Constants.StringConstant.visit_visit_needed.value()) + " times to receive an offer for:\n\n" + Constants.StringConstant.visit_visit_offer.value() + "\n\n" + Constants.StringConstant.visit_visit_disclaimer.value())
                .setTitle("Visit Information")
                .setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }
    
    /**
     * Marks the member logged out, then either downloads merchant and location data or, when a
     * specific location was loaded today, redraws from what Merchant already holds. SetGenInfo
     * runs at the end in every case, straight away, and runs again when the location download
     * finds a valid location.
     */
    @SuppressWarnings("static-access")
	private void nonLoyaltySetup()
    {
    	// NOT A LOYALTY Account
    	RRMember.getInstance().memberLoggedIn = false;
    	SetPageInfo mysetPageInfo=new SetPageInfo();
        SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDateandTime = sdf.format(new Date());
       
        
        // RRUIDD and the push registration ID are passed to the merchant download as extra execute
        // arguments; missing values go out as empty strings.
        String myRRUIDD=settings.getString("RRUIDD", "");
        String pushRegID=settings.getString("registration_id", "");
        String typeDefault=settings.getString("typeDefault", "M");
        String loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");
        
        // The member key is only sent when the account type is L; any other type sends an empty
        // key.
        if (typeDefault.equals("L") && (!loyaltymemberMIX.equals("")) )
        {
        	loyaltymemberMIX=loyaltymemberMIX.trim();
        }
        else
        {
        	loyaltymemberMIX="";
        }

    	// pull the data unless a specific location was already loaded today
    	if (settings.getString("nonloyalSavedLocation", "").equals(""))
    	{    
        	// no location saved so pull all - also want to get lock info
    		
            InfoDownLoadTaskMerchDev getInfoDownLoadTaskMerchDev = new InfoDownLoadTaskMerchDev(this);
            getInfoDownLoadTaskMerchDev.execute(mUrl, myRRUIDD, pushRegID, loyaltymemberMIX);

            // With no saved location, the lock-info request uses whatever location ID Merchant
            // already holds. false marks it as a non-loyalty load, which lets it save the location
            // and date on success.
            InfoDownLoadTask_LOCKINFO getInfoDownLoadTask_LOCKINFO = new InfoDownLoadTask_LOCKINFO(this, Merchant.getInstance().locationID, false);
            getInfoDownLoadTask_LOCKINFO.execute(mUrl);
    	}
    	else
    	{
        	// Assigned before the date test, so every request below asks for the saved location.
        	Merchant.getInstance().locationID=settings.getString("nonloyalSavedLocation", "");
        	 // time has been saved
        	if (settings.getString("nonloyaltySavedDate", "").equals(currentDateandTime))
        	{
        		// Even when it was saved today, a location that Merchant flags as the default is
        		// downloaded again; only a specific location loaded today is redrawn from memory.
        		if (Merchant.getInstance().isUsingDefault.equals("Y"))
        		{
        			//this is a default location so still do this
                    InfoDownLoadTaskMerchDev getInfoDownLoadTaskMerchDev = new InfoDownLoadTaskMerchDev(this);
                    getInfoDownLoadTaskMerchDev.execute(mUrl, myRRUIDD, pushRegID, loyaltymemberMIX);

                    InfoDownLoadTask_LOCKINFO getInfoDownLoadTask_LOCKINFO = new InfoDownLoadTask_LOCKINFO(this, Merchant.getInstance().locationID, false);
                    getInfoDownLoadTask_LOCKINFO.execute(mUrl);        			
        		}
        		else
        		{
            	 	//this is a specific location
        			mysetPageInfo.SetNonLoyaltyInfo();        			
        		}
        	
        	}
        	else
        	{
            	InfoDownLoadTaskMerchDev getInfoDownLoadTaskMerchDev = new InfoDownLoadTaskMerchDev(this);
                getInfoDownLoadTaskMerchDev.execute(mUrl, myRRUIDD, pushRegID, loyaltymemberMIX);
                
                InfoDownLoadTask_LOCKINFO getInfoDownLoadTask_LOCKINFO = new InfoDownLoadTask_LOCKINFO(this, Merchant.getInstance().locationID, false);
                getInfoDownLoadTask_LOCKINFO.execute(mUrl);
        	}
        	
        

    	}
    	
        // Runs right away, before the downloads return, so the page shows with the merchant values
        // already in memory; the location download calls SetGenInfo again on success.
        mysetPageInfo=new SetPageInfo();
        
        mysetPageInfo.SetGenInfo();                       
    	
    }
    
    /**
     * Starts the merchant download and the member download together, and they can finish in either
     * order. Once the member download finds the member, it draws the loyalty page and then loads
     * that member's own location.
     */
    public void LoyaltySetup(String loyaltymemberMIX)
    {
        // is a loyalty
        SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
        String myRRUIDD=settings.getString("RRUIDD", "");
        String pushRegID=settings.getString("registration_id", "");        	

        InfoDownLoadTaskMerchDev getInfoDownLoadTaskMerchDev = new InfoDownLoadTaskMerchDev(this);
        // The arguments after the URL are the saved RRUIDD, the push registration ID and the
        // member key, in the order InfoDownLoadTaskMerchDev reads them.
        getInfoDownLoadTaskMerchDev.execute(mUrl, myRRUIDD, pushRegID, loyaltymemberMIX);

        InfoDownLoadTask_LOLMember getInfoDownLoadTask_LOLMember = new InfoDownLoadTask_LOLMember(this, loyaltymemberMIX);
		getInfoDownLoadTask_LOLMember.execute(mUrl);   
		        
        // For VV merchants the stamps are drawn now from the current logged-in flag and member
        // points; SetLoyaltyInfo redraws them once the member download lands.
        if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV")) {
            setVisitVisitStuff(RRMember.getInstance().memberLoggedIn);
        }
    	
    }


    public void doMoreClick9()
    {
        // Opens the More screen; it has the same target as doMoreClick but can be called without a
        // View.
        Intent i = new Intent(this, MRRMoreActivity.class);
        startActivity(i);
    }

    // (view to know what button)
    public void goNewMemberCheckHome(View view)
    {
        // Opens new-member sign-up.
        Intent i = new Intent(this, MRRMemberNew1Activity.class);
        startActivity(i);
    }

    // (view to know what button)
    public void doMoreClick(View view)
    {
        Intent i = new Intent(this, MRRMoreActivity.class);
        startActivity(i);
    }
    
    
    // for clicking area c button
    public void goAreaCButton4(View v)
    {
      
    	// Uses the same decision table as the gift card button, read from the button 4 fields. In
    	// design C with override Y, action 0 gives DEFAULT, 1 gives MENU or MENU2, 100 gives WEB,
    	// and anything else gives DEFAULT. The default here opens specials rather than gift card
    	// or calendar.
    	String whereToGo="DEFAULT";
		if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
		{
			
			if (RRColorVars.getInstance().homeareac_button4_override.equals("Y"))
			{
				if (RRColorVars.getInstance().homeareac_button4_action.equals("0"))
				{
					whereToGo="DEFAULT";
				}
				else if (RRColorVars.getInstance().homeareac_button4_action.equals("1"))
				{
					whereToGo="MENU";
					// check for menu option
					
					if (RRColorVars.getInstance().productmenu_option.equals("1") && (!RRColorVars.getInstance().productmenu_option_http.equals("")) )
					{
						whereToGo="MENU2";
					}
					
				}
				else if (RRColorVars.getInstance().homeareac_button4_action.equals("100"))
				{
					whereToGo="WEB";
				}
				else
				{
					whereToGo="DEFAULT";
				}							
			}
			else
			{
				whereToGo="DEFAULT";
			}
		}
		
        if (whereToGo.equals("WEB"))
        {
            Intent i = new Intent(myAct, MRRMenuWeb.class);			           
            i.putExtra("MERCHANTWEBPAGE", RRColorVars.getInstance().homeareac_button4_http);
            startActivity(i);
        }
        else if (whereToGo.equals("MENU"))
        {
            Intent i = new Intent(myAct, MRRMenuWeb.class);

            // Same product menu address as the gift card handler: base URL, ?c= merchant ID, &l=
            // default location ID, all trimmed.
            String myURL=Constants.StringConstant.MERCHANT_PRODMENU_URL.value.trim();
            myURL=myURL+"?c="+Constants.StringConstant.MERCHANT_ID.value.trim();
            myURL=myURL+"&l="+Constants.StringConstant.DEFAULT_LOCATIONID.value.trim();
            
            i.putExtra("MERCHANTWEBPAGE", myURL);
            
            startActivity(i);
        }
        else if (whereToGo.equals("MENU2"))
        {
            Intent i = new Intent(myAct, MainWebGo.class);
            i.putExtra("MERCHANTWEBPAGE", RRColorVars.getInstance().productmenu_option_http);
            startActivity(i);
        }
        else
        {        	
    		startActivity(new Intent(this, MRRSpecialsActivity.class));        	
        }

    
    }


    public void goMemberInfo(View view)
    {
        // Opens the member details screen.
        startActivity(new Intent(this, MRRMemberInfoActivity.class));
    }

    public void goDealsOffers(View view)
    {
    	// Delegates so the check-in success dialogs can reach the same routing without a View.
    	goDealsOffers2();

    }

    public void goDealsOffers2()
    {
		// for points based use Member Banked page
    	if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") && (RRMember.getInstance().memberRewardStructMeth.equals("B")) )
    	{
    		// Points-based (VP) members whose reward method is B go to the banked-rewards page;
    		// every other case goes to deals and offers.
    		startActivity(new Intent(this, MRRMemberBanked.class));	
    	}
    	else
    	{
    		startActivity(new Intent(this, MRRDealsOffersActivity.class));
    	}

    }
    

    public void goHometest1(View view)
    {
        // Opens the enrollment screen.
        startActivity(new Intent(this, MRRMemberEnrollActivity.class));
    }

    public void goBusinessInfo(View view)
    {
        // Opens store information.
        startActivity(new Intent(this, MRRStoreInfoActivity.class));
    }

    public void doMemberLogin(View view)
    {
        // Opens the login screen; on return, onResume re-reads the saved member key and decides
        // what to load.
        Intent intent = new Intent(this, MRRMemberLogin.class);		
		startActivity(intent);
    	
    	
    }


    public void doSetHomeStore(View view)
    {
        // Opens the home-store picker, whose button SetNonLoyaltyInfo shows only when
        // locationCount is neither 0 nor 1.
        startActivity(new Intent(this, MRRSetHomeStoreActivity.class));
    }


    public void doProduct1(View view)
    {
        // Opens the product screen.
        startActivity(new Intent(this, MRRProduct1Activity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated main menu show.
        return true;
    }

    
    // fills the visit stamps - filled for visits made when logged in
    public void setVisitVisitStuff( Boolean isLoggedIn)
    {
    	
    	LinearLayout layout = (LinearLayout) findViewById(R.id.homepageb3c_punches);
    	LinearLayout layout2 = (LinearLayout) findViewById(R.id.homepageb3c_punches2);
    	// The stamp rows are rebuilt from scratch on each call; clearing both layouts first keeps
    	// repeated calls from adding extra stamps.
    	layout.removeAllViews();
    	layout2.removeAllViews();

    	Bitmap bMap;
        // Filled (a) and empty (b) stamp images; design C swaps each for a _c drawable when one
        // exists by that name.
        int ipunchv_stampa = R.drawable.punchv_stampa;
        int ipunchv_stampb = R.drawable.punchv_stampb;

        if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
        {
           Boolean doUseCustom=true;
        
           int i_ipunchv_stampa_c= this.getResources().getIdentifier("punchv_stampa_c", "drawable", this.getPackageName());
           if (i_ipunchv_stampa_c != 0)
           {
        	   ipunchv_stampa=i_ipunchv_stampa_c;
           }
        
           int i_punchv_stampb_c= this.getResources().getIdentifier("punchv_stampb_c", "drawable", this.getPackageName());
           if (i_punchv_stampb_c != 0)
           {
        	   ipunchv_stampb=i_punchv_stampb_c;
           }
        }
    	
    	// Both counts are parsed as doubles and truncated, so 8.0 becomes 8. The member's points
    	// are parsed before the loop whatever isLoggedIn is, so memberCurrentPoints must hold a
    	// number even for a visitor who is not logged in.
    	int visitsNeeded= (int)Double.parseDouble(Constants.StringConstant.visit_visit_needed.value().toString());
    	int stampNumber=1;
    	int visitsMade=(int)Double.parseDouble(RRMember.getInstance().memberCurrentPoints);
    	
    	// Draws one stamp for each visit needed, numbered from 1. Example: 8 needed and 3 made
    	// while logged in gives 3 filled and 3 empty stamps in the first row, then 2 empty in the
    	// second. Logged out, all 8 are empty.
    	while (stampNumber <= visitsNeeded)
    	{
    		if(isLoggedIn)
    		{
    			
	            ImageView img = new ImageView(layout.getContext());
	            // fill up circles for visits made			
	            if (stampNumber<=visitsMade)
	            {
	    	        bMap = BitmapFactory.decodeResource(getResources(), ipunchv_stampa);		// filled
	            }
	            else
	            {
	    	        bMap = BitmapFactory.decodeResource(getResources(), ipunchv_stampb);		// not filled
	            }
	        	Bitmap.createScaledBitmap(bMap, 100, 87, true);

	    	    img.setImageBitmap(bMap);
	    	    // The first six stamps go into the upper row and the rest into the second row,
	    	    // with no limit on how many the second row gets.
	    	    if (stampNumber<=6)
	    	    {
	    	    	layout.addView(img);
	    	    }
	    	    else
	    	    {
	    	    	layout2.addView(img);
	    	    }
        	}
    		else
    		{
	            // A logged-out visitor always sees every stamp empty, whatever points are held.
	            ImageView img = new ImageView(layout.getContext());
		        bMap = BitmapFactory.decodeResource(getResources(), ipunchv_stampb);		// ALL not filled
	
	    	    img.setImageBitmap(bMap);
	    	    if (stampNumber<=6)
	    	    {
	    	    	layout.addView(img);
	    	    }
	    	    else
	    	    {
	    	    	layout2.addView(img);
	    	    }
    		}

    		stampNumber=stampNumber+1;
    		
    	}
    	
    }
    
	/**
	 * Tries the next enabled check-in method after lastStepUsed:
	 * 1 = location, 2 = beacon, 3 = QR code.
	 */
	private void doVisitCheckTest(int lastStepUsed)
	{
		int nextStep=0;

		// The three area B2 buttons are disabled before anything else, so a second tap can't start
		// another chain while this one is still waiting on a scan, a download or a dialog.
		setHomeArea2Enabled(false);
		
		// 0 means a new chain, so it starts at location (1); otherwise the chain takes the step
		// after the one just tried. A QR launch failure passes 3, which makes 4, matches no step
		// and only enables the buttons again.
		if (lastStepUsed == 0)
		{
			nextStep=1;
		}
		else
		{
			nextStep=lastStepUsed + 1;
		}
		
		// Each step falls through to the next when it is unavailable. Beacon (2) also needs known
		// beacon IDs and API 18 or later. If QR (3) is disabled the step becomes 0 and the
		// buttons are enabled again.
		if ((nextStep == 1) && (!Constants.StringConstant.uses_locationservices_checkin.value().equals("Y")))
		{
			nextStep=2;
		}

		if ((nextStep == 2) && (!Constants.StringConstant.uses_beacon_checkin.value().equals("Y")))
		{
			nextStep=3;
		}

		if ((nextStep == 2) && (theBeaconIDList.size() <= 0))
		{
			nextStep=3;
		}		

		if ((nextStep == 2) && (Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR2))
		{
			nextStep=3;
		}
		
		if ((nextStep == 3) && (!Constants.StringConstant.uses_qrcode_checkin.value().equals("Y")))
		{
			nextStep=0;
		}
		
		// Example: location check-in off, beacon check-in on with IDs on an API 21 device, QR on.
		// Step 1 becomes 2 and the beacon scan starts; if it finds nothing, step 3 shows the QR
		// prompt.
		if (nextStep == 1)
		{		
			doVisitClickLocation();
		}
		else if (nextStep == 2)
		{
			findBLEDevice();															//find leBeacons		
		}
		else if (nextStep == 3)
		{			
			// The prompt text follows what was tried: 1 after location failed, 2 after the beacon
			// step failed, and otherwise a plain request to scan, since QR is the first method
			// tried.
			String viewText="";
			if (lastStepUsed == 1)
			{
				viewText="Unable to determine your location.  Please make sure 'location services' are enabled in your phone settings or scan our QR code to check-in. \n\n Check with an associate for assistance.";
			}
			else if (lastStepUsed == 2)
			{
				viewText="Unable to determine your location.  Please scan our QR code to check-in. \n\n Check with an associate for assistance.";
			}
			else
			{
				viewText="Please scan our check-in QR code when at our location. \n\n Check with an associate for assistance.";
				
			}
			

	        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(myAct);
	        // Setting Dialog Title
	        myAlertDialog.setTitle("QR Code Scan");
	        // Setting Dialog Message
	        myAlertDialog.setMessage(viewText);
	        
	        
	        // Choosing to scan keeps the buttons disabled; the scan result, a cancel or a failed
	        // launch enables them again later.
	        myAlertDialog.setPositiveButton("Scan QR Code", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	
	            	doVisitClickQRCode();
	            	
	            } });
	        
	        
	        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	
	            			            			            	
	              // Cancelling the QR prompt, or the scan itself, re-enables the buttons.
	              setHomeArea2Enabled(true);
	              
	            } });
	        
	        myAlertDialog.show();

		}
		else setHomeArea2Enabled(true);
		
	}
	
	/**
	 * Only the three area B2 views are switched; the bottom-area check-in image is not touched
	 * here.
	 */
	private void setHomeArea2Enabled(boolean isEnabled)
	{

		myAct.findViewById(R.id.home_areab2_custom2).setEnabled(isEnabled);
		myAct.findViewById(R.id.home_areab2_btncheckin).setEnabled(isEnabled);
		myAct.findViewById(R.id.home_areab2_x).setEnabled(isEnabled);

		if (isEnabled)
		{
			CheckInAllowed=true;
		}
		else
		{
			CheckInAllowed=false;
		}

	}
	

	/**
	 * Checks in with the current location, or moves on to the next check-in method if none is known.
	 */
	public void doVisitClickLocation()
	{	
		// mCurrentLocation is null if not found
		try
		{
			// A missing location counts as a failed location step and the chain moves on. An
			// exception thrown on this path is handled the same way.
			if (myRRVisitCheckInLoc.mCurrentLocation == null)
			{
				// not able to use the location
			   doVisitCheckTest(1);				
			}
			else
			{
				Location mCurrentLocation=myRRVisitCheckInLoc.mCurrentLocation;

				// The task reads mCurrentLocation again in the background, so the location sent is
				// the one held when the request runs.
				asyncVisitDoLocation doasyncVisitDoLocation = new asyncVisitDoLocation(this.myAct, loyaltymemberMIX);
				doasyncVisitDoLocation.execute();
				
			}
			
		}
		catch (Exception e)
		{
			doVisitCheckTest(1);				
		}
			
		
	}

	
	public void doVisitClickQRCode()
	{
	   try
	   {
		    // CaptureActivity is started directly; request code 0 is what onActivityResult matches
		    // to pick up the scanned text.
		    Intent QRDataIntent = new Intent(this.myAct, CaptureActivity.class);
   
			QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
			startActivityForResult(QRDataIntent, 0);
	   }
       catch (Exception e)
       {
    	   // If the scanner can't start, step 3 ends the chain: 3 + 1 matches no step and the
    	   // buttons are enabled again.
    	   doVisitCheckTest(3);
       }
	    	    
	}

	public void doVisitClickQRCode2(String scannedQRCode)
	{
		 try
		 {
			// Sends the scanned text with the member key; an exception while starting the task
			// ends the chain the same way a failed scan launch does.
			asyncVisitDoQRCode doasyncVisitDoQRCode = new asyncVisitDoQRCode(this.myAct, loyaltymemberMIX, scannedQRCode);
			doasyncVisitDoQRCode.execute();

		 }
		 catch (Exception e)
		 {
		    doVisitCheckTest(3);					 
		 }

	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		  // A successful scan is forwarded; a cancelled one re-enables the check-in buttons.
		  if (requestCode == 0) {
		    if (resultCode == RESULT_OK) {
		      try
		      {
			      // The scanned text comes back in the SCAN_RESULT extra; a failure while reading
			      // it is ignored.
			      String contents = intent.getStringExtra("SCAN_RESULT");
			      doVisitClickQRCode2(contents);
		      }
		      catch (Exception e)
		      {
		    	  
		      }
		 
		    }
		    else if (resultCode == RESULT_CANCELED) setHomeArea2Enabled(true);
		  }
	}    
	
	public void visitbeaconFoundCheckIn(String myBeacon, int beaconMajor, int beaconMinor)
	{
		// Major and minor go to the server as decimal strings, so 258 becomes the text 258; the
		// beacon code stays as hex text.
		asyncVisitDoBeacon getasyncVisitDoBeacon=new asyncVisitDoBeacon(this.myAct, loyaltymemberMIX, myBeacon, String.valueOf(beaconMajor), String.valueOf(beaconMinor) );
		getasyncVisitDoBeacon.execute(mUrl);
	}
	

	
	public void visitBeaconSearchResults(int theResult)
	{
		// Whatever code the caller passes, the chain continues after the beacon step, which means
		// the QR step or the end of the chain.
		doVisitCheckTest(2);
	}
	
	
	/**
	 * Scans for a configured beacon for up to SCAN_PERIOD. API 21+ uses BluetoothLeScanner with a
	 * ScanCallback, and API 18 to 20 uses BluetoothAdapter.startLeScan; lower levels and devices
	 * without BLE go straight on to the next step. A match calls visitbeaconFoundCheckIn, and a
	 * timeout or failure calls visitBeaconSearchResults.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void findBLEDevice() {
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	    {
	        mHandler = new Handler();

    	
	        // Devices without the BLE feature skip the scan.
	        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
	        {
	            visitBeaconSearchResults(2);	
	        }
	        else
	        {
	        	
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	            {
			
	            //  Code goes here if VM is from Lollipop
					ScanCallback myCallbackMethodBLE = new ScanCallback(){

						// Only single results are used; batched ones are ignored.
						@Override
				        public void onBatchScanResults(List<ScanResult> results) {
				            // use only method onScanResult
				        }

				        @Override
				        public void onScanResult(int callbackType, ScanResult result)
				        {

				            // The raw advertisement is turned into upper-case hex so the prefix
				            // and the configured IDs can be found with plain string search.
				            ScanRecord record = result.getScanRecord();
				            byte[] scanRecord = record.getBytes();       
				        
				            String adData =  (bytesToHex(scanRecord));
				            
				            boolean foundMatchingID=false;
				            int beginCode=-1;
				            int beginInt=-1;
				            

				            
				            // iBeacon prefix (Apple company id + iBeacon type)
				            if (adData.contains("4C000215"))
				            {
				            	// Offsets are in hex characters. beginCode skips the 8 characters
				            	// of the prefix, and beginInt points 32 characters (16 bytes)
				            	// further, past the ID. Example: a prefix at hex index 10 gives
				            	// beginCode 18 and beginInt 50.
				            	beginCode=adData.indexOf("4C000215")+8;
				            	beginInt=adData.indexOf("4C000215")+8+32;
				            	
				            	// In the example above, 50 becomes byte 25 of scanRecord, where
				            	// the major begins.
				            	beginInt=beginInt/2;  // byte index where major and minor start
				            	
				            	// Any configured ID found anywhere in the hex text counts as a
				            	// match, and the first hit stops the search.
				            	if (theBeaconIDList.size() > 0)
				            	{
					            	for (String beaconUID: theBeaconIDList)
					            	{
					    				if (adData.contains(beaconUID) )
					    				{
					    					foundMatchingID=true;	
					    					break;
					    				}
					            	}
				            	}
				            	
				            }
				            
				            if (foundMatchingID)

				            {
				            	
				            	// The 32 hex characters after the prefix are sent as the beacon
				            	// code; with the example offsets this is substring 18 to 50.
				            	String myCode=adData.substring(beginCode, beginInt*2);
				            	
				            	// Major is two bytes, high byte first, and masking with 0xFF keeps
				            	// negative Java bytes in 0 to 255. Example: bytes 0x01 and 0x02
				            	// give 1 * 256 + 2 = 258. Minor is read the same way from the next
				            	// two bytes.
				            	int beaconMajor= ((scanRecord[beginInt] & 0xFF) * 256) + ((scanRecord[beginInt+1] & 0xFF));
				            	
				            	beginInt=(beginInt+2);
				            	
				            	int beaconMinor= ((scanRecord[beginInt] & 0xFF) * 256) + ((scanRecord[beginInt+1] & 0xFF));
				            	
				                // The scan is stopped from inside its own callback as soon as a
				                // match is seen, before the mScanning check.
				                mBluetoothLeScanner.stopScan(this);
				                
				            	// Only the first match while still scanning starts the check-in;
				            	// the timeout later finds mScanning false and stays silent.
				            	if (mScanning) {
				                    mScanning = false;
				                    visitbeaconFoundCheckIn(myCode,  beaconMajor, beaconMinor);				                                
				                } 
				            }
				        }
				        
				        @Override
				        public void onScanFailed(int errorCode)
				        {
				            // A failed scan ends the beacon step at once, and clearing mScanning
				            // keeps the timeout from reporting a second time.
				            super.onScanFailed(errorCode);
				            mScanning = false;
				            visitBeaconSearchResults(2);	
				                           
				        } 
	
				};			
								
				// A new scanner is fetched for each scan.
				mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
				// With Bluetooth switched off there is no scanner: the chain moves on to QR.
				if (mBluetoothLeScanner == null) { visitBeaconSearchResults(2); return; }
				 
		        // for LOLLIPOP - Scan using standard parameters.
	            mBluetoothLeScanner.startScan(myCallbackMethodBLE);
	            
	            // Stops scanning after a pre-defined scan period.
	            mHandler.postDelayed(new Runnable() {
	                // After SCAN_PERIOD the scan is stopped in every case; the chain moves on only
	                // if no match cleared mScanning first.
	                @Override
	                public void run() {

                        mBluetoothLeScanner.stopScan(myCallbackMethodBLE);
                        
	                	if (mScanning) {
		                    mScanning = false;
			            	visitBeaconSearchResults(1);	
	                    } 
		            	mScanning = false;
	                }
	            }, SCAN_PERIOD);


		        // Set after the scan and its timeout are in place; results are acted on only while
		        // this is true.
		        mScanning = true;
	            
	            
	            }
	          else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	          {
	        
	            //  Code goes here if VM is JellyBeanMR2
		        mHandler = new Handler();
	
		        // Use this check to determine whether BLE is supported on the device.
		        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		            // Same feature check as above, for the API 18 to 20 path.
		            visitBeaconSearchResults(2);
		        }
		        else
		        {
	
		        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
		        // BluetoothAdapter through BluetoothManager.
		        final BluetoothManager bluetoothManager =
		                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		        
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		            mBluetoothAdapter = bluetoothManager.getAdapter();  
		        }
		        else
		        {
		            mBluetoothAdapter = null;		        	
		        }
		        
		
		        // Checks if Bluetooth is supported on the device.
		        if (mBluetoothAdapter == null) {
		            // Without an adapter the beacon step ends at once.
		            visitBeaconSearchResults(1);	
		            
		        }
		        else
		        {
		        					      
		        		
			        // Each result is posted to the UI thread with runOnUiThread, so the mScanning
			        // check, the scan stop and the check-in start all run on one thread.
			        final BluetoothAdapter.LeScanCallback mLeScanCallback = 			        		
			        	
			            new BluetoothAdapter.LeScanCallback() {
			
			            @Override
			            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			                runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
			                        	
			                         if (mScanning) {
			        								
			        							String adData=Arrays.toString(scanRecord);
			        			           		String newTest=new String(scanRecord);
			        							
			        			           		String newTest2=newTest.substring(0,1);
			        							
			        							int iParseA = rssi;
			        							int iParseB=scanRecord.length;
			        			
			        							// Same hex search and offsets as the API 21 path:
			        							// the prefix, then 32 hex characters of ID, then a
			        							// two-byte major and minor.
			        							String hexData= bytesToHex(scanRecord);
			
			        								 // iBeacon prefix (Apple company id + iBeacon type)
			        								 if (hexData.contains("4C000215"))
			        						            {
			        						            	int beginCode=hexData.indexOf("4C000215")+8;
			        						            	int beginInt=hexData.indexOf("4C000215")+8+32;
			        						            	
			        						            	beginInt=beginInt/2;  // byte index where major and minor start
			        						            	boolean foundMatchingID=false;
			        						            	
			        						            	if (theBeaconIDList.size() > 0)
			        						            	{
				        						            	for (String beaconUID: theBeaconIDList)
				        						            	{
				        						    				if (hexData.contains(beaconUID) )
				        						    				{
				        						    					foundMatchingID=true;	
				        						    					break;
				        						    				}
				        						            	}			        						            		
			        						            	}
			        						            	
										    				if (foundMatchingID )
										    				{
										    			
										    					
										    			     	String myCode=hexData.substring(beginCode, beginInt*2);
										    			     	
										    	            	int beaconMajor= ((scanRecord[beginInt] & 0xFF) * 256) + ((scanRecord[beginInt+1] & 0xFF));
										    			     	
										    			     	beginInt=(beginInt+2);		// get past major
										    				     	
										    	            	int beaconMinor= ((scanRecord[beginInt] & 0xFF) * 256) + ((scanRecord[beginInt+1] & 0xFF));

																// Checked again, so only the first match starts a
																// check-in.
																if (mScanning) {
														            mScanning = false;
														            scanLeDevice(false);										    			     	
														            visitbeaconFoundCheckIn(myCode,  beaconMajor, beaconMinor);
																}
										    			     			            	            
										    				}			        			               		
			        						            }
			        							}           
			                        }
			        				
			        			
			                });
			            }
			        };
		        
			      // Stops scanning after a pre-defined scan period.
			      mHandler.postDelayed(new Runnable() {
			            // After SCAN_PERIOD the legacy scan is stopped; if nothing matched in the
			            // meantime, the chain moves on.
			            @Override
			            public void run() {
			                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			                    mBluetoothAdapter.stopLeScan(mLeScanCallback);  
			                }
			                if (mScanning) {
			                    mScanning = false;
	                    		visitBeaconSearchResults(1);	// didn't find
			                } 
			            	mScanning = false;
			            }
			        }, SCAN_PERIOD);

		        // Raised before startLeScan, so results that arrive right away are already
		        // accepted.
		        mScanning = true;
		        
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		                       
		        mBluetoothAdapter.startLeScan(mLeScanCallback);
		    	}
			        
			      scanLeDevice(true);
		    }			    	
		        }
	  		 
	      }
	        }
	    }
	    else
	    {
	    		//unsupported
	            visitBeaconSearchResults(2);	
		    
	    }
	            
	}
	
	
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    }
	}
	
	/**
	 * Turns each byte into two upper-case hex digits, high nibble first; for example 0x4C then
	 * 0x00 give 4C00. The 0xFF mask matters: a byte of -1 becomes 255, whose nibbles 15 and 15
	 * give FF, while without the mask the shift would give an index far outside hexArray. An empty
	 * array gives an empty string.
	 */
	private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
	

    /**
     * Fetches the visit-visit settings for this merchant behind a blocking progress dialog. On
     * iResult 1 it stores the visits needed, the offer text and the disclaimer in the visit_visit
     * constants.
     */
    private class InfoDownLoadTask_VisitVisit extends AsyncTask<String, Void, String>
    {
        Activity activity;
    	ProgressDialog mDialog;
    	String myloyaltyMix;

        public InfoDownLoadTask_VisitVisit(Activity myActivity, String theloyaltyMix) {
            activity = myActivity;
            myloyaltyMix = theloyaltyMix;
        }

        protected void onPreExecute()
        {
        	// A non-cancelable spinner keeps the user on this screen until the reply is handled.
        	mDialog = new ProgressDialog(activity);
        	mDialog.setMessage("Please wait...");
        	mDialog.setCancelable(false);
        	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mDialog.show();
        }

        @Override
        protected String doInBackground(String... urls)
        {
            // Runs off the UI thread. The request XML carries only the merchant ID.
            MRRConnection myWebConn = new MRRConnection();

            String myXML = MRRXMLGenerate.generateXMLForGetMVVInfo2(Constants.StringConstant.MERCHANT_ID.value());

            String s;

            try
            {
                s = myWebConn.downloadUrl(mUrl, myXML);
            }
            catch (IOException e)
            {
                // On IOException a plain message is returned in place of a reply and goes through
                // onPostExecute like any other result.
                s = "Unable to retrieve web page. URL may be invalid.";
            }

            return s;
        }

        // runs in UI thread
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
            	// The dialog is dismissed before parsing, so a parse exception still leaves the
            	// screen usable and ends in the toast below.
            	if (mDialog.isShowing())
            	{
        			mDialog.dismiss();
        		}
            	loadThisPage(result);
            }
            catch (Exception e)
            {
            	Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);						
                toast.show();
            }



        }

        private void loadThisPage(String result)
        {
            SetPageInfo mysetPageInfo=new SetPageInfo();
        	RRHash<String, String> rrmap = new RRHash<String, String>();
            XMLParser parser = new XMLParser();
        	// Each child of every GETMVVInfo2Result element becomes a map entry keyed by its tag
        	// name; a later element with the same tag overwrites an earlier one.
        	Document doc = parser.getDomElement(result); // getting DOM element
            NodeList nl;
            Element e;
        	
            // check iResult
            nl = doc.getElementsByTagName("GETMVVInfo2Result");
            
            for (int i = 0; i < nl.getLength(); i++)
            {

                e = (Element) nl.item(i);

                NodeList children = e.getChildNodes();

                for (int j = 0; j < children.getLength(); j++)
                {
                    Element child = (Element) children.item(j);
                    rrmap.put(child.getTagName(), parser.getValue(e, child.getTagName()));
                }


            }
            
            // Only iResult 1 updates the constants; any other value keeps the previous visit
            // settings and shows a toast.
            if (rrmap.get("iResult").equals("1"))
            {
            	Constants.StringConstant.visit_visit_needed.setThisValue(rrmap.get("VisitVneeded"));
            	Constants.StringConstant.visit_visit_offer.setThisValue(rrmap.get("VisitVoffer"));
            	Constants.StringConstant.visit_visit_disclaimer.setThisValue(rrmap.get("VisitVdisclaimer"));
			}
			else
			{
	           	Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to get your information at this time.", Toast.LENGTH_LONG);
	           	toast.show();
			}

        }
    }	    

    /**
     * Downloads the member summary for the saved member key and fills RRMember. It then loads a
     * location page: the member's own location when the member is found, or the current merchant
     * location as a non-member when the member is not found.
     */
    private class InfoDownLoadTask_LOLMember extends AsyncTask<String, Void, String>
    {
        Activity activity;
    	ProgressDialog mDialog;
    	String myloyaltyMix;

        public InfoDownLoadTask_LOLMember(Activity myActivity, String theloyaltyMix) {
            activity = myActivity;
            myloyaltyMix = theloyaltyMix;
        }

        protected void onPreExecute()
        {
        	mDialog = new ProgressDialog(activity);
        	mDialog.setMessage("Please wait...");
        	mDialog.setCancelable(false);
        	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mDialog.show();
        }

        @Override
        protected String doInBackground(String... urls)
        {
            MRRConnection myWebConn = new MRRConnection();

            // The request carries the merchant ID and the member key.
            String myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberInfoTOP(Constants.StringConstant.MERCHANT_ID.value(), myloyaltyMix);
            String s;

            try
            {
                s = myWebConn.downloadUrl(mUrl, myXML);
            }
            catch (IOException e)
            {
                s = "Unable to retrieve web page. URL may be invalid.";
            }

            return s;
        }

        // runs in UI thread
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
            	if (mDialog.isShowing())
            	{
        			mDialog.dismiss();
        		}
            	loadThisPage(result);
            }
            catch (Exception e)
            {
            	Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);						
                toast.show();
            }



        }

        private void loadThisPage(String result)
        {
        	// Marks the not-found answer so it can be told apart from a general error, which only
        	// shows a toast and loads nothing more.
        	boolean bErrReturn=false;
        	SetPageInfo mysetPageInfo=new SetPageInfo();
        	RRHash<String, String> rrmap = new RRHash<String, String>();
            XMLParser parser = new XMLParser();
        	Document doc = parser.getDomElement(result); // getting DOM element
            NodeList nl;
            Element e;
        	
            // Maps the TopInfo1Result children into rrmap in the same way as the other tasks.
            nl = doc.getElementsByTagName("TopInfo1Result");
            
            for (int i = 0; i < nl.getLength(); i++)
            {

                e = (Element) nl.item(i);

                NodeList children = e.getChildNodes();

                for (int j = 0; j < children.getLength(); j++)
                {
                    Element child = (Element) children.item(j);
                    rrmap.put(child.getTagName(), parser.getValue(e, child.getTagName()));
                }


            }
            
            
            // account information validated and found
            if (rrmap.get("bNotFound").equals("false"))
            {
            	// bNotFound false means the member exists: the logged-in flag is set, and every
            	// displayed member field is copied from the reply as a string.
            	RRMember.getInstance().memberLoggedIn = true;
                RRMember.getInstance().memberCardNumber=rrmap.get("sMemberNumberDisplay");
                RRMember.getInstance().memberFirstName=rrmap.get("FirstName");
                RRMember.getInstance().memberLastName=rrmap.get("LastName");
                RRMember.getInstance().memberUnRedCerts=rrmap.get("RewardsCount");
                RRMember.getInstance().memberCurrentPoints=rrmap.get("CurrentBal");

                RRMember.getInstance().memberLocationID=rrmap.get("LocationID");
                RRMember.getInstance().memberCurrentPointsRD=rrmap.get("CurrentBalRD");
                RRMember.getInstance().memberPointsAwayRD=rrmap.get("PointsAwayRD");
                RRMember.getInstance().memberRewardNext=rrmap.get("RewardNext");
                RRMember.getInstance().memberPunchCount=rrmap.get("PunchCount");
                RRMember.getInstance().memberPunchIsVisible=rrmap.get("PunchIsVisible");
                RRMember.getInstance().memberRewardAct=rrmap.get("RewardAct");
                RRMember.getInstance().memberRewardAprv=rrmap.get("RewardAprv");
                RRMember.getInstance().memberRewardStructMeth=rrmap.get("RewardStructMeth");
                
            	// save date for use to reduce data pulls
                SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
             	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
             	String currentDateandTime = sdf.format(new Date()); 
            	SharedPreferences.Editor prefEditor = settings.edit();

            	// Today's date lets onResume reuse this data for the rest of the day instead of
            	// downloading again.
            	prefEditor.putString("loyaltySavedDate", currentDateandTime);
            	prefEditor.commit();
                
            }
            else if (rrmap.get("bERR").equals("false"))
            {            	
            	// Member not found with no server error: the member is treated as logged out.
            	bErrReturn=true;
            	RRMember.getInstance().memberLoggedIn = false;
            }
			else
			{
	           	Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to get your information at this time.", Toast.LENGTH_LONG);
	           	toast.show();
			}

            // For a found member the loyalty page is drawn right away. Then the location page for
            // memberLocationID is requested in loyalty mode, which leaves the saved non-loyalty
            // location alone.
            if (RRMember.getInstance().memberLoggedIn)
            {

            	// set information on home page
            	mysetPageInfo.SetLoyaltyInfo();         	
                
            	// now get the merchant info for the member's location
                InfoDownLoadTask_LOCKINFO getInfoDownLoadTask_LOCKINFO = new InfoDownLoadTask_LOCKINFO(this.activity, RRMember.getInstance().memberLocationID, true);
                getInfoDownLoadTask_LOCKINFO.execute(mUrl);             
            	
            }
            else
            {
            	// A member who is not found is asked to log in again, and the page falls back to
            	// the current merchant location in non-loyalty mode.
            	if (bErrReturn)
            	{            		
            		// could not find the user
            		Toast toast = Toast.makeText(getApplicationContext(), "Please try logging in with your username and password again.", Toast.LENGTH_LONG);
                    toast.show();
  
                	InfoDownLoadTask_LOCKINFO getInfoDownLoadTask_LOCKINFO = new InfoDownLoadTask_LOCKINFO(this.activity, Merchant.getInstance().locationID, false);
                	getInfoDownLoadTask_LOCKINFO.execute(mUrl);            		
            	}
            }

        }
    }


    /**
     * Downloads one location's details. myLocID picks the location, and IsMemLoyalty says whether
     * it is loaded for a logged-in member. Only non-loyalty loads save the location and date that
     * nonLoyaltySetup checks on the next visit.
     */
    private class InfoDownLoadTask_LOCKINFO extends AsyncTask<String, Void, String>
    {
        Activity activity;
        String myLocID="";
    	ProgressDialog mDialog;
    	boolean IsMemLoyalty;

        public InfoDownLoadTask_LOCKINFO(Activity myActivity, String theLocID, boolean IsLoyalty)
        {
            activity = myActivity;
        	myLocID=theLocID;
        	IsMemLoyalty=IsLoyalty;
        }

        protected void onPreExecute()
        {
        	mDialog = new ProgressDialog(activity);
        	mDialog.setMessage("Please wait...");
        	mDialog.setCancelable(false);
        	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mDialog.show();
        }

        @Override
        protected String doInBackground(String... urls)
        {
            MRRConnection myWebConn = new MRRConnection();
            // The device's ANDROID_ID is sent with the merchant and location IDs.
            String myAID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        	String myXML = MRRXMLGenerate.generateXMLForgetLocationInfo(Constants.StringConstant.MERCHANT_ID.value(), myLocID, myAID);
            String s;

            try
            {
                s = myWebConn.downloadUrl(mUrl, myXML);
            }
            catch (IOException e)
            {
                s = "Unable to retrieve web page. URL may be invalid.";
            }

            return s;
        }

        // runs in UI thread
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
            	if (mDialog.isShowing())
            	{
        			mDialog.dismiss();
        		}
            	loadThisPage(result);
            }
            catch (Exception e)
            {
                Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);
                toast.show();
            }

        }

        @SuppressWarnings("static-access")
		private void loadThisPage(String result)
        {
        	SetPageInfo mysetPageInfo=new SetPageInfo();
        	Element e;
        	
            HashMap<String, String> map = new HashMap<String, String>();
            XMLParser parser = new XMLParser();
        	// The children of GetLocationResult are mapped into map for the validity checks;
        	// RRMerchantF later gets the whole reply.
        	Document doc = parser.getDomElement(result); // getting DOM element
            NodeList nl;

        	
            nl = doc.getElementsByTagName("GetLocationResult");
            
            for (int i = 0; i < nl.getLength(); i++)
            {

                e = (Element) nl.item(i);

                NodeList children = e.getChildNodes();
                for (int j = 0; j < children.getLength(); j++)
                {
                    Element child = (Element) children.item(j);

                    map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
                }
            }

            // save data to preferences then load page
            SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
        	SharedPreferences.Editor prefEditor = settings.edit();

        	// A non-loyalty load records the account type as M on this editor. It reaches storage
        	// only if a later commit on the same editor runs, as in the success branches below.
        	if (!IsMemLoyalty)
        	{        	
        	// just note that this is a non-loyalty member - does not matter if loads or not
        	prefEditor.putString("typeDefault", "M");
        	}

            // A reply without ValidMerchLoc changes nothing on screen; the dialog is already gone.
            if (map.get("ValidMerchLoc")==null)
            {
            	// there was an error so stop here
            }
            else
            {
	            	
	            if (map.get("ValidMerchLoc").equals("Y"))
	            {
	            	
	            	if (!IsMemLoyalty)
		        	{
	                	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	                 	String currentDateandTime = sdf.format(new Date()); 
	                 	
	                 	// Saving the location and today's date lets nonLoyaltySetup redraw from
	                 	// memory on a later visit the same day.
	                 	prefEditor.putString("nonloyalSavedLocation", myLocID);
	                 	prefEditor.putString("nonloyaltySavedDate", currentDateandTime);

	                 	prefEditor.commit();
		        	}

	            	// found the location so fill in the data
	                RRMerchantF myMerchantHelper = new RRMerchantF();
	            	
	            	// RRMerchantF reads the full XML reply for this location into the merchant
	            	// data that the page setters use.
	            	myMerchantHelper.SetMerchantInfo(result, myLocID);

		            // set information on home page
		        	mysetPageInfo.SetGenInfo();   

		        	// if this is a non login
		        	if (!IsMemLoyalty)
		        	{
			            // home pages - this fill in home page stuff that is specific to NON-loyalty members
			        	mysetPageInfo.SetNonLoyaltyInfo();         	
		        	}
		        	// this pulls the HP Special Image
		        	if (!Merchant.getInstance().hp_specialimage.equals("") )
		        	{
		        		// The home special image is downloaded at most once a day, or every time
		        		// in debug state. The date is stored before the download starts, so a
		        		// failed download still counts for that day.
		        		boolean bDownloadImage=false;  

		        		if (Constants.StringConstant.MERCHANT_DEBUG_STATE.value.equals("Y"))
		        		{
		        			// set to refresh every time
		        			bDownloadImage=true;
		        		}
		        		else
		        		{
		        			// check if already loaded today
		                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		                    String dateToUse = sdf.format(new Date());
		                    
		                    if (!settings.getString("MERCHANT_LASTSPECIALIMAGEDATE", "").equals(dateToUse))
		                    {
		                    	// not loaded yet today - so load it
		                    	prefEditor.putString("MERCHANT_LASTSPECIALIMAGEDATE", dateToUse);
		                    	prefEditor.commit();
		                    	
		                    	bDownloadImage=true;
		                    }
		        		}

		        		if (bDownloadImage)
		        		{
		                	DownloadHPSPECIALIMAGEAsyncTaskA getDownloadHPSPECIALIMAGEAsyncTaskA=new DownloadHPSPECIALIMAGEAsyncTaskA (Merchant.getInstance().hp_specialimage.trim());
		                	getDownloadHPSPECIALIMAGEAsyncTaskA.execute();	        			
		        		}
		        	
		        	}
		            
	            	
	            }
	            else
	            {

	            	// see if there was an error message to show
	                if (map.get("ValidMerchLocS")!=null && (!map.get("ValidMerchLocS").equals("")) )
	                {            
	                	// A server message in ValidMerchLocS is shown as it stands; without one a
	                	// generic message is shown.
	                	Toast toast = Toast.makeText(getApplicationContext(), map.get("ValidMerchLocS"), Toast.LENGTH_LONG);
	                	toast.show();
	            	}
	            	else
	            	{
	                	Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);
	                	toast.show();
	            	}
	            }
            }

        }
        
    }    

    
    /**
     * Downloads the home page special image and shows it scaled to the screen width.
     * */
    private class DownloadHPSPECIALIMAGEAsyncTaskA extends AsyncTask<String, Void, Bitmap> {

        /**
         * Image file name, appended to MERCHANT_HPSPECIAL_URL to form the download address.
         */
        String imageName="";
        
        public DownloadHPSPECIALIMAGEAsyncTaskA(String thisImageName)
        {
        	imageName=thisImageName;
        }

        protected Bitmap doInBackground(String... args) {
        	
        	// Stays null when the URL is malformed or the download fails; BitmapFactory also
        	// returns null for data it can't decode.
        	Bitmap Bmp = null; 

        	// set file name
            String fileEXTURL = Constants.StringConstant.MERCHANT_HPSPECIAL_URL.value() + imageName;
            
            
            try {
                URL imageURL = new URL(fileEXTURL);
                InputStream in = imageURL.openStream();
                // The stream is closed whether or not decoding succeeds.
                try { Bmp = BitmapFactory.decodeStream(in); } finally { in.close(); }
            } catch (IOException e) {

            }

            return Bmp;
        }

        /**
         * Shows the downloaded image, or hides the area if none was loaded.
         * **/
        protected void onPostExecute(Bitmap result) {
        	
        	try {
				LinearLayout theOffers = (LinearLayout) myAct .findViewById(R.id.home_areae1_layout);

        		// A null result hides the whole special area.
        		if (result == null)
        		{
        			// hide area instead
        			theOffers.setVisibility(View.GONE);

        		}
        		else
        		{
        			Bitmap mymappy=result;
        			
        			if (mymappy != null) {
        				Display display = myAct.getWindowManager().getDefaultDisplay();

        				Point size = new Point();
        				display.getSize(size);
        				int width = size.x;
        				int y = size.y;

        				// Scales the image to 85% of screen width and keeps its shape. Example: a
        				// screen 1080 pixels wide gives 918, and a 600 x 300 image then scales by
        				// 1.53 to 918 x 459.
        				double imagenewwidth = (float) width * 0.85f;
        				int imagenewwidth2 = (int) Math.round(imagenewwidth);

        				float scaleFactor = ((float) imagenewwidth2 / mymappy
        						.getWidth());
        				
        				int heightimagenew2 = (int) (mymappy.getHeight() * scaleFactor);

        				Bitmap scaledBitmap = Bitmap.createScaledBitmap(mymappy,
        						imagenewwidth2, heightimagenew2, true);

        			
        				((ImageView) myAct .findViewById(R.id.home_areae1_hpspecialimage)).setImageBitmap(scaledBitmap);
    					// The area and the image are made visible only after the scaled bitmap is
    					// set.
    					theOffers.setVisibility(View.VISIBLE);
    					myAct .findViewById(R.id.home_areae1_hpspecialimage).setVisibility(View.VISIBLE);
        				        				
        			}
        			else
        			{
        				// remove entire area - as no longer valid
        				theOffers.setVisibility(View.GONE);
        			}
        		}

        	} catch (Exception e) {
        		// hide so you don't look broken
        	}

        
        
        }        
        
    }    
    
    
	
	
	/**
	 * Sends a beacon check-in with the member key, beacon code, major and minor, then handles the
	 * reply. Success refreshes the member, a location-not-found code moves the chain on to QR, and
	 * other codes show an error and enable the buttons again.
	 */
	private class asyncVisitDoBeacon extends AsyncTask<String, Void, String>
	{
	    Activity activity;
	    String theKeyDoIN="";
	    String theBID="";
	    String theBMajor="";
	    String theBMinor="";
	    RRMemberUpdate myRRMemberUpdate;
	    ProgressDialog mDialog;

	    public asyncVisitDoBeacon(Activity myActivity, String myKeyDoIN, String myBID, String myBMajor, String myBMinor) {
	        activity = myActivity;
	        theBID = myBID;
	        theBMajor = myBMajor;
	        theBMinor =myBMinor;
	        theKeyDoIN=myKeyDoIN;
	    }

	    protected void onPreExecute()
	    {
	    	mDialog = new ProgressDialog(activity);
	    	mDialog.setMessage("Please wait...");
	    	mDialog.setCancelable(false);
	    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	mDialog.show();
	    }

	    @Override
	    protected String doInBackground(String... urls)
	    {
	        MRRConnection myWebConn = new MRRConnection();

	    	// The request carries the merchant ID, member key, beacon code, and the major and
	    	// minor as decimal strings.
	    	String myXML = MRRXMLGenerate.generateXMLForPOSTMVisitB(Constants.StringConstant.MERCHANT_ID.value(), theKeyDoIN, theBID, theBMajor, theBMinor);
	        String s;

	        try
	        {
	            s = myWebConn.downloadUrl(mUrl, myXML);
	        }
	        catch (IOException e)
	        {
	            s = "Unable to retrieve web page. URL may be invalid.";
	        }

	        return s;
	    }

	    // runs in UI thread
	    @Override
	    protected void onPostExecute(String result)
	    {
	        try
	        {
            	if (mDialog.isShowing())
            	{
        			mDialog.dismiss();
        		}
	            loadThisPage(result);
	        }
	        catch (Exception e)
	        {
	            Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);
	            toast.show();
	            
	            // A failure while handling the reply enables the check-in buttons again so the
	            // user can retry.
	            setHomeArea2Enabled(true);
	        }


	    }


	    private void loadThisPage(String result)

   {

	    	RRHash<String, String> map = new RRHash<String, String>();
	    	boolean errFound=false;
	    	boolean errLocationNotFound=false;
            String errFoundMessage="";

	    	 XMLParser parser = new XMLParser();
	         Document doc = parser.getDomElement(result); // getting DOM element
	         NodeList nl;
	         Element e;

	         // Maps the POSTMVisitBResult children into map; only iResult and addlMsg are read.
	         nl = doc.getElementsByTagName("POSTMVisitBResult");

	         for (int i = 0; i < nl.getLength(); i++)
	         {

	             e = (Element) nl.item(i);

	             NodeList children = e.getChildNodes();

	             for (int j = 0; j < children.getLength(); j++)
	             {
	                 Element child = (Element) children.item(j);
	                 map.put(child.getTagName(), parser.getValue(e, child.getTagName()));

	             }
	         }
	    	
	         String addlMsg="";
	         // 10 and 12 mean the location was not found - try the next check-in method
	         
	         
	         if (map.get("addlMsg")==null)
	         {
	        	 
	         }
	         else
	         {
	        	 // addlMsg is the server's text for the dialog; it is trimmed, and it stays empty
	        	 // when the tag is missing.
	        	 addlMsg=map.get("addlMsg").trim();
	         }
	     
	         // Reply codes: a missing iResult gives a retry message and 1 is success. 2, 3 and 30
	         // show the server's addlMsg, and 10 and 12 also carry addlMsg but count as
	         // location-not-found. 0, empty and anything else give a generic retry message.
	         if (map.get("iResult") == null)
	         {
 		    		errFound=true;
 		    		errFoundMessage="Unable to process your request at this time.  Please try again.";
	         }
		     else if (map.get("iResult").equals("1"))
		     {
		    		errFound=false;
		    		// On success the server's message is shown, the buttons are enabled, and the
		    		// member summary is downloaded again so balances and stamps reflect the new
		    		// visit.
		    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	    builder.setMessage(addlMsg).setTitle("Success")
		    	            .setPositiveButton("OK", null);
		    	    AlertDialog dialog = builder.create();
		    	    dialog.show();
		    	    
		    	    setHomeArea2Enabled(true);
		    	    
		    	    SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
		            String loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");
		            
		            // The member key is read fresh from preferences rather than taken from this
		            // task.
		            InfoDownLoadTask_LOLMember getInfoDownLoadTask_LOLMember = new InfoDownLoadTask_LOLMember(myAct, loyaltymemberMIX);
            		getInfoDownLoadTask_LOLMember.execute(mUrl);   
		    	   


		     }
		     else if (map.get("iResult").equals("2"))
		     {
	   		    	errFound=true;
	   		    	errFoundMessage=addlMsg;
		     }
		     else if (map.get("iResult").equals("3"))
		     {
		    		errFound=true;
		    		errFoundMessage=addlMsg;
		     }
			 else if (map.get("iResult").equals("10"))
			 {
		    		errLocationNotFound=true;
		 		    errFound=true;
		    		errFoundMessage=addlMsg;
			 }
			 else if (map.get("iResult").equals("12"))
			 {
		    		errLocationNotFound=true;
		 		    errFound=true;
		    		errFoundMessage=addlMsg;
			 }
			 else if (map.get("iResult").equals("30"))
			 {
 		    		errFound=true;
 		    		errFoundMessage=addlMsg;
			 }
		     else if (map.get("iResult").equals("0"))
			 {
	   		    	errFound=true;
	   		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	             }
	         else if (map.get("iResult").equals(""))
	         {
	   		    	errFound=true;
	   		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	         }
	         else
	         {
 		    	errFound=true;
 		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	         }


	         if (errFound)
	         {
	        	 // Location-not-found shows no error. It continues the chain after the beacon
	        	 // step, so the QR prompt or the end of the chain follows and decides when the
	        	 // buttons come back.
	        	 if (errLocationNotFound)
	        	 {
	        		 //do check-in test again
	        		 doVisitCheckTest(2);	        		 
	        	 }
	        	 else
	        	 {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(errFoundMessage).setTitle("Error")
				            .setPositiveButton("OK", null);
				    AlertDialog dialog = builder.create();
				    dialog.show();
				    
				    setHomeArea2Enabled(true);	        		 
	        	 }
	         }
	         
	   }


	}
	    
	    
	
	/**
	 * Sends a QR check-in with the member key and the scanned text. QR is the last method, so
	 * every error code ends the chain with an error dialog.
	 */
	private class asyncVisitDoQRCode extends AsyncTask<String, Void, String>
	{
	    Activity activity;
	    String myKeyDo="";
	    
	    String theQRCode="";
	    
	    RRMemberUpdate myRRMemberUpdate;
	    ProgressDialog mDialog;

	    public asyncVisitDoQRCode(Activity myActivity, String myKeyDoIN, String myQRCode)
	    {
	        activity = myActivity;
	        myKeyDo=myKeyDoIN;
	        
	        theQRCode=myQRCode;
	    }

	    protected void onPreExecute()
	    {        
				mDialog = new ProgressDialog(activity);
				mDialog.setMessage("Please wait...");
				mDialog.setCancelable(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
	    }
	           

	    @Override
	    protected String doInBackground(String... urls)
	    {
	        MRRConnection myWebConn = new MRRConnection();

	        // The request carries the merchant ID, the member key and the scanned text as read.
	        String myXML = MRRXMLGenerate.generateXMLForPOSTMVisitQR(Constants.StringConstant.MERCHANT_ID.value(), myKeyDo, theQRCode);

	        String s;

	        try
	        {
	            s = myWebConn.downloadUrl(mUrl, myXML);
	        }
	        catch (IOException e)
	        {
	            s = "Unable to retrieve web page. URL may be invalid.";
	        }

	        return s;
	    }

	    // runs in UI thread
	    @Override
	    protected void onPostExecute(String result)
	    {
	        try
	        {
            	if (mDialog.isShowing())
            	{
        			mDialog.dismiss();
        		}
	            loadThisPage(result);
	        }
	        catch (Exception e)
	        {
	            Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);
	            toast.show();
	            
	            setHomeArea2Enabled(true);
	        }


	    }


	    private void loadThisPage(String result)

   {

	    	RRHash<String, String> map = new RRHash<String, String>();
	    	boolean errFound=false;
            String errFoundMessage="";

	    	 XMLParser parser = new XMLParser();
	         Document doc = parser.getDomElement(result); // getting DOM element
	         NodeList nl;
	         Element e;

	         // Maps the POSTMVisitQRResult children into map; only iResult and addlMsg are read.
	         nl = doc.getElementsByTagName("POSTMVisitQRResult");

	         for (int i = 0; i < nl.getLength(); i++)
	         {

	             e = (Element) nl.item(i);

	             NodeList children = e.getChildNodes();

	             for (int j = 0; j < children.getLength(); j++)
	             {
	                 Element child = (Element) children.item(j);
	                 map.put(child.getTagName(), parser.getValue(e, child.getTagName()));

	             }
	         }
	         
	         String addlMsg="";
	         
	         if (map.get("addlMsg")==null)
	         {
	        	 
	         }
	         else
	         {
	        	 addlMsg=map.get("addlMsg").trim();
	         }
	     

	         if (map.get("iResult") == null)
	         {
 		    		errFound=true;
 		    		errFoundMessage="Unable to process your request at this time.  Please try again.";
	         }
		     else if (map.get("iResult").equals("1"))
		     {
		    		// On success the OK button takes VP merchants on to goDealsOffers2, while
		    		// other merchants just close the dialog; the member summary is reloaded either
		    		// way.
		    		errFound=false;
		    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	    builder.setMessage(addlMsg).setTitle("Success")
		    	            .setPositiveButton("OK", new DialogInterface.OnClickListener()
		    	            {
		    	                public void onClick(DialogInterface dialogInterface, int i)
		    	                {
		    	                	if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP"))
		    	                	{
		    	                		goDealsOffers2();
		    	                	}
		    	                	
		    	                }
		    	            });
		    	    AlertDialog dialog = builder.create();
		    	    dialog.show();		    	  
		    	    
		    	    setHomeArea2Enabled(true);		    

	    	    	SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
	            	String loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");
	            
	            	InfoDownLoadTask_LOLMember getInfoDownLoadTask_LOLMember = new InfoDownLoadTask_LOLMember(myAct, loyaltymemberMIX);
        			getInfoDownLoadTask_LOLMember.execute(mUrl);   
		    	   

		     }
		     else if (map.get("iResult").equals("2"))
		     {
	   		    	errFound=true;
	   		    	errFoundMessage=addlMsg;
		     }
		     else if (map.get("iResult").equals("3"))
		     {
		    		errFound=true;
		    		errFoundMessage=addlMsg;
		     }
			 else if (map.get("iResult").equals("10"))
			 {
		 		    // Unlike the location and beacon replies, 10 and 11 here are shown as errors,
		 		    // since no later method is left to try.
		 		    errFound=true;
		    		errFoundMessage=addlMsg;
			 }
			 else if (map.get("iResult").equals("11"))
			 {
		 		    errFound=true;
		    		errFoundMessage=addlMsg;
			 }
			 else if (map.get("iResult").equals("30"))
			 {
 		    		errFound=true;
 		    		errFoundMessage=addlMsg;
			 }
		     else if (map.get("iResult").equals("0"))
			 {
	   		    	errFound=true;
	   		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	             }
	         else if (map.get("iResult").equals(""))
	         {
	   		    	errFound=true;
	   		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	         }
	         else
	         {
 		    	errFound=true;
 		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	         }

	         
	         // Every error path shows the message and enables the buttons again, which ends the
	         // chain.
	         if (errFound)
	         {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(errFoundMessage).setTitle("Error")
			            .setPositiveButton("OK", null);
			    AlertDialog dialog = builder.create();
			    dialog.show();	  
			    
			    setHomeArea2Enabled(true);
	        	 

	         }

	   }


	}

	/**
	 * Sends a location check-in with the member key and the current latitude and longitude. Code
	 * 10 moves the chain on to the beacon step, other errors show a dialog, and success refreshes
	 * the member.
	 */
	private class asyncVisitDoLocation extends AsyncTask<String, Void, String>
	{
	    Activity activity;
	    String myKeyDo="";
	    
	    RRMemberUpdate myRRMemberUpdate;
	    ProgressDialog mDialog;

	    public asyncVisitDoLocation(Activity myActivity, String myKeyDoIN) {
	        activity = myActivity;
	        myKeyDo=myKeyDoIN;
	        
	    }

	    protected void onPreExecute()
	    {        
				mDialog = new ProgressDialog(activity);
				mDialog.setMessage("Please wait...");
				mDialog.setCancelable(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
	    }
	           

	    @Override
	    protected String doInBackground(String... urls)
	    {
	        MRRConnection myWebConn = new MRRConnection();

	        Location myL;
	        
	        // The location is read again here because it can change between the tap and this
	        // background run. With none held, a Location at latitude -90 and longitude -180 is
	        // built and its coordinates are sent.
	        if (myRRVisitCheckInLoc.mCurrentLocation == null)
	        {
	        	myL=new Location("location_q");
	        	myL.setLongitude(-180);
	        	myL.setLatitude(-90);
	        }
	        else
	        {
	        	myL=myRRVisitCheckInLoc.mCurrentLocation;
	        }
	        
	        // Coordinates go out as Java decimal strings, so 40.5 is sent as 40.5.
	        String myXML = MRRXMLGenerate.generateXMLForPOSTMVisit(Constants.StringConstant.MERCHANT_ID.value(), myKeyDo, String.valueOf(myL.getLatitude()), String.valueOf(myL.getLongitude()) );

	        String s;

	        try
	        {
	            s = myWebConn.downloadUrl(mUrl, myXML);
	        }
	        catch (IOException e)
	        {
	            s = "Unable to retrieve web page. URL may be invalid.";
	        }

	        return s;
	    }

	    // runs in UI thread
	    @Override
	    protected void onPostExecute(String result)
	    {
	        try
	        {
            	if (mDialog.isShowing())
            	{
        			mDialog.dismiss();
        		}
	            loadThisPage(result);
	        }
	        catch (Exception e)
	        {
	            Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG);
	            toast.show();
	            
	            setHomeArea2Enabled(true);
	        }


	    }


	    private void loadThisPage(String result)

   {

	    	RRHash<String, String> map = new RRHash<String, String>();
	    	boolean errLocationNotFound=false;
	    	boolean errFound=false;
            String errFoundMessage="";

	    	 XMLParser parser = new XMLParser();
	         Document doc = parser.getDomElement(result); // getting DOM element
	         NodeList nl;
	         Element e;

	         // Maps the POSTMVisitResult children into map; only iResult and addlMsg are used.
	         nl = doc.getElementsByTagName("POSTMVisitResult");

	         for (int i = 0; i < nl.getLength(); i++)
	         {

	             e = (Element) nl.item(i);

	             NodeList children = e.getChildNodes();

	             for (int j = 0; j < children.getLength(); j++)
	             {
	                 Element child = (Element) children.item(j);
	                 map.put(child.getTagName(), parser.getValue(e, child.getTagName()));

	             }
	         }
	    	
	         
	         String addlMsg="";
	         // 10 means the location was not found - try the next check-in method
	         
	         
	         if (map.get("addlMsg")==null)
	         {
	        	 
	         }
	         else
	         {
	        	 addlMsg=map.get("addlMsg").trim();
	         }
	         

	         // Same code table as the beacon reply, except that only 10 means location-not-found
	         // here.
	         if (map.get("iResult") == null)
	         {
 		    		errFound=true;
 		    		errFoundMessage="Unable to process your request at this time.  Please try again.";
	         }
		     else if (map.get("iResult").equals("1"))
		     {
		    		// Success shows a message dialog whose OK takes VP merchants to
		    		// goDealsOffers2, enables the buttons and starts a fresh member download.
		    		errFound=false;
		    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	    builder.setMessage(addlMsg).setTitle("Success")
		    	            .setPositiveButton("OK", new DialogInterface.OnClickListener()
		    	            {
		    	                public void onClick(DialogInterface dialogInterface, int i)
		    	                {
		    	                	if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP"))
		    	                	{
		    	                		goDealsOffers2();
		    	                	}
		    	                	
		    	                }
		    	            });
		    	    AlertDialog dialog = builder.create();
		    	    dialog.show();		    	  
		    	    
		    	    setHomeArea2Enabled(true);		    

	    	    	SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
	            	String loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");
	            
	            	InfoDownLoadTask_LOLMember getInfoDownLoadTask_LOLMember = new InfoDownLoadTask_LOLMember(myAct, loyaltymemberMIX);
        			getInfoDownLoadTask_LOLMember.execute(mUrl);   
		    	    
		     }
		     else if (map.get("iResult").equals("2"))
		     {
	   		    	errFound=true;
	   		    	errFoundMessage=addlMsg;
		     }
		     else if (map.get("iResult").equals("3"))
		     {
		    		errFound=true;
		    		errFoundMessage=addlMsg;
		     }
			 else if (map.get("iResult").equals("10"))
			 {
		    		errLocationNotFound=true;
		 		    errFound=true;
		    		errFoundMessage=addlMsg;
			 }
			 else if (map.get("iResult").equals("30"))
			 {
 		    		errFound=true;
 		    		errFoundMessage=addlMsg;
			 }
		     else if (map.get("iResult").equals("0"))
			 {
	   		    	errFound=true;
	   		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	             }
	         else if (map.get("iResult").equals(""))
	         {
	   		    	errFound=true;
	   		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	         }
	         else
	         {
 		    	errFound=true;
 		    	errFoundMessage="Unable to check-in at this time.  Please try again.";
	         }

	         
	         if (errFound)
	         {
	        	 // Location-not-found continues the chain from step 1, so the beacon step or the
	        	 // QR prompt follows without an error dialog.
	        	 if (errLocationNotFound)
	        	 {
	        		 //do check-in test again
	        		 doVisitCheckTest(1);	        		 
	        	 }
	        	 else
	        	 {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(errFoundMessage).setTitle("Error")
				            .setPositiveButton("OK", null);
				    AlertDialog dialog = builder.create();
				    dialog.show();	 
				    
				    setHomeArea2Enabled(true);
	        	 }
	         }
	         
	   }


	}
	    
	 // class for fetch info about the non loyalty mobile merchant
    private class  InfoDownLoadTaskMerchDev extends AsyncTask<String, Void, String>
    {

        /**
         * Used only to read the app's preferences in loadColorVars.
         */
        Activity activity;

        public InfoDownLoadTaskMerchDev(Activity myActivity) {
            activity = myActivity;

        }

        /**
         * No progress dialog: this download runs silently alongside the others.
         */
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... urls)
        {
            MRRConnection myWebConn = new MRRConnection();
            // urls[1] to urls[3] are the RRUIDD, the push registration ID and the member key, so
            // callers must pass four arguments; urls[0] is not read because the request goes to
            // mUrl.
            String myXML = MRRXMLGenerate.generateXMLForgetMerchDev(Constants.StringConstant.MERCHANT_ID.value(), urls[1], urls[2], urls[3]);
            String s;

            try
            {
                s = myWebConn.downloadUrl(mUrl, myXML);
            }
            catch (IOException e)
            {
                s = "Unable to retrieve information.";
            }

            return s;
        }

        // runs in UI thread
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Any exception while applying the reply is swallowed, and whatever was already
                // applied stays in place.
                loadColorVars(result);
            }
            catch (Exception e)
            {
            }



        }

        /**
         * Applies the merchant device settings. It saves the RRUIDD, fills RRColorVars, sets the
         * point type and check-in flags in Constants, rebuilds the beacon ID list and sets the
         * analytics and punch-card values. It then starts or stops geo and beacon monitoring. All
         * of this needs validMerchLoc to be Y; any other value or a missing tag leaves the
         * RRColorVars and Constants values as they were.
         */
        private void loadColorVars(String result)
        {
            RRHash<String, String> map = new RRHash<String, String>();
            HelperStuff myHelper=new HelperStuff();
            
            // for beacon
            mBeaconLocs=new ArrayList<RRBeaconLoc>();

            // The activity's preference file holds the RRUIDD, the beacon alert list and the
            // location-aware switch.
            SharedPreferences settings = activity.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);


            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result); // getting DOM
            // element
            Element e;
            NodeList nl;

            // The children of GetMerchDevResult become map entries; the beacon lists come from the
            // separate bcinfos and bcinfos2 elements read further down.
            nl = doc.getElementsByTagName("GetMerchDevResult");

            for (int i = 0; i < nl.getLength(); i++)
            {

                e = (Element) nl.item(i);

                NodeList children = e.getChildNodes();

                for (int j = 0; j < children.getLength(); j++)
                {
                    Element child = (Element) children.item(j);

                    map.put(child.getTagName(), parser.getValue(e, child.getTagName()));
                }
            }	        

            
            // see if I found this merchant location
            if (map.get("validMerchLoc")==null)
            {
            	  // for some reason this was null
            }
            else
            {
              String validMerchLoc = map.get("validMerchLoc");

	            if (validMerchLoc.equals("Y"))
	            {
	
	                // save RRUID
	            	if (!map.get("rruid").equals(""))
	            	{
		                // A non-empty rruid from the server is saved, trimmed, as RRUIDD and is
		                // sent back with later merchant downloads.
		                SharedPreferences.Editor prefEditor = settings.edit();
		                prefEditor.putString("RRUIDD", map.get("rruid").trim());
		                prefEditor.commit();
	            	}
	            	
	         	// fill in color vars here
	            RRColorVars.getInstance().color_main=myHelper.hexit(map.get("color_text_main"));
	            // Each color tag passes through HelperStuff.hexit before it is stored; the click
	            // handlers and page setters read these fields when they run.
	            RRColorVars.getInstance().color_main_background=myHelper.hexit(map.get("color_background"));
	            RRColorVars.getInstance().color_b_background_bottom=myHelper.hexit(map.get("color_button_1"));
	            RRColorVars.getInstance().color_b_background_top=myHelper.hexit(map.get("color_button_1_bottom"));
	            RRColorVars.getInstance().color_b_text=myHelper.hexit(map.get("color_buttontext"));
	            RRColorVars.getInstance().color_list_top_override_flag=map.get("color_list_top_override_flag");
	            RRColorVars.getInstance().color_list_top_background=myHelper.hexit(map.get("color_list_top_background"));
	            RRColorVars.getInstance().color_list_top_text=myHelper.hexit(map.get("color_list_top_text"));
	            RRColorVars.getInstance().color_list_background=myHelper.hexit(map.get("color_list_background"));
	            RRColorVars.getInstance().color_list_hdrLine1=myHelper.hexit(map.get("color_list_hdr1"));
	            RRColorVars.getInstance().color_list_hdrLine2=myHelper.hexit(map.get("color_list_hdr2"));
	            RRColorVars.getInstance().color_list_divider=myHelper.hexit(map.get("color_list_divider"));
	            RRColorVars.getInstance().color_warning=myHelper.hexit(map.get("color_warning"));
	            RRColorVars.getInstance().color_cal_hdr1=myHelper.hexit(map.get("color_calendar_hdr"));
	            RRColorVars.getInstance().color_homeAreaBReward=myHelper.hexit(map.get("color_homepage_rewards"));
	            RRColorVars.getInstance().color_inputbox_text=myHelper.hexit(map.get("color_inputbox_text"));
	            RRColorVars.getInstance().color_inputbox_background=myHelper.hexit(map.get("color_inputbox_background"));
	            RRColorVars.getInstance().color_inputbox_custom=myHelper.hexit(map.get("color_inputbox_custom"));
	            RRColorVars.getInstance().color_homeAreaB=myHelper.hexit(map.get("color_homeareab"));
	            RRColorVars.getInstance().color_homeAreaATextView=myHelper.hexit(map.get("color_homeareaatextview"));

	            RRColorVars.getInstance().color_banner2_background=myHelper.hexit(map.get("color_banner2_background"));
	            RRColorVars.getInstance().color_banner2_text=myHelper.hexit(map.get("color_banner2_text"));

	            RRColorVars.getInstance().color_homeAreaAButton_text=myHelper.hexit(map.get("color_homeareaabutton_text"));
	            RRColorVars.getInstance().color_homeAreaAButton_background_top=myHelper.hexit(map.get("color_homeareaabutton_background_top"));
	            RRColorVars.getInstance().color_homeAreaAButton_background_bottom=myHelper.hexit(map.get("color_homeareaabutton_background_bottom"));

	            RRColorVars.getInstance().color_homeAreaCButton_text=myHelper.hexit(map.get("color_homeareacbutton_text"));
	            RRColorVars.getInstance().color_homeAreaCButton_background_top=myHelper.hexit(map.get("color_homeareacbutton_background_top"));
	            RRColorVars.getInstance().color_homeAreaCButton_background_bottom=myHelper.hexit(map.get("color_homeareacbutton_background_bottom"));

	            // The raw color_inputbox_custom tag replaces the value stored through hexit a few
	            // lines up, and a missing tag becomes N; the text and background colors are then
	            // stored again.
	            RRColorVars.getInstance().color_inputbox_custom=map.get("color_inputbox_custom");

	            if (RRColorVars.getInstance().color_inputbox_custom==null)
	            {
	            	RRColorVars.getInstance().color_inputbox_custom="N";
	            }
	            
	            RRColorVars.getInstance().color_inputbox_text=myHelper.hexit(map.get("color_inputbox_text"));
	            RRColorVars.getInstance().color_inputbox_background=myHelper.hexit(map.get("color_inputbox_background"));	            

	            // The button 3 and 4 overrides and the product menu option drive the design-C
	            // click routing in the gift card handler and in goAreaCButton4.
	            RRColorVars.getInstance().homeareac_button3_override=map.get("homeareac_button3_override");
	            RRColorVars.getInstance().homeareac_button3_action=map.get("homeareac_button3_action");
	            RRColorVars.getInstance().homeareac_button3_desc=map.get("homeareac_button3_desc");
	            RRColorVars.getInstance().homeareac_button3_http=map.get("homeareac_button3_http");

	            RRColorVars.getInstance().homeareac_button4_override=map.get("homeareac_button4_override");
	            RRColorVars.getInstance().homeareac_button4_action=map.get("homeareac_button4_action");
	            RRColorVars.getInstance().homeareac_button4_desc=map.get("homeareac_button4_desc");
	            RRColorVars.getInstance().homeareac_button4_http=map.get("homeareac_button4_http");

	            RRColorVars.getInstance().mp_extrabutton_flag=map.get("mp_extrabutton_flag");
	            RRColorVars.getInstance().mp_extrabutton_wording=map.get("mp_extrabutton_wording");
	            RRColorVars.getInstance().mp_extrabutton_http=map.get("mp_extrabutton_http");

	            RRColorVars.getInstance().productmenu_option=map.get("productmenu_option");
	            RRColorVars.getInstance().productmenu_option_http=map.get("productmenu_option_http");

	            RRColorVars.getInstance().ab_geo_use=map.get("ab_geo_use");
	            RRColorVars.getInstance().ab_beacon_use=map.get("ab_beacon_use");
	            

	            // doAreaCDesign reads the badge flag and count.
	            RRColorVars.getInstance().specials_showbadge=map.get("specials_showbadge");
	            RRColorVars.getInstance().specials_count=map.get("specials_count");
	            
	            RRColorVars.getInstance().gc_donotrequire_accesscode=map.get("gc_donotrequire_accesscode");	            

	         	Constants.StringConstant.DEFAULT_BarCodeType.setThisValue(map.get("mobile_barcode_type"));
	         	
	         	// A fresh list is built on each load, so IDs dropped on the server stop matching.
	         	theBeaconIDList=new ArrayList<String>();
	         	
	         	
	         	  // Any point type other than VP or VV becomes D with area B2 hidden; the check-in
	         	  // flags below are then left as they were.
	         	  if (  (!map.get("points_accum_type").equals("VP"))  &&  
	         	  	    (!map.get("points_accum_type").equals("VV"))
	         		 )
	         	  {
	         		 Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.setThisValue("D");		//Default
	         		 Constants.StringConstant.visitbased_homeareab2_show.setThisValue("N");
	         	  }
	         	  else 
	         	  {
	         		  //  from here visit based is set
	         		 Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.setThisValue(map.get("points_accum_type"));
	         		 
	         		// set here if area2b will show - default = "N"
	         		 if (map.get("dev_areab2_show").equals("Y"))
	         		 {
	         			 Constants.StringConstant.visitbased_homeareab2_show.setThisValue("Y");
	         		 }
	         		 else
	         		 {
	         			 Constants.StringConstant.visitbased_homeareab2_show.setThisValue("N");
	         		 }
	         	
	         		 // visit card
	         		 if (map.get("mobile_visit_memcard").equals("Y"))
	         		 {
	         			Constants.StringConstant.mobile_visit_memcard.setThisValue("Y");
	         		 }
	         		 else
	         		 {
	         			Constants.StringConstant.mobile_visit_memcard.setThisValue("N");
	         		 }
	                
	         		 // QR code
	         		 if (map.get("uses_qrcode_checkin").equals("Y"))
	         		 {
	         			Constants.StringConstant.uses_qrcode_checkin.setThisValue("Y");			
	         		 }
	         		 else
	         		 {
	         			Constants.StringConstant.uses_qrcode_checkin.setThisValue("N");			
	         		 }
	         		 
	         		 
	         		 if (map.get("uses_beacon_checkin").equals("Y"))
	         		 {
	         			 Constants.StringConstant.uses_beacon_checkin.setThisValue("Y");
	         			 
                          // Each bcinfos element's bcid is added with hyphens removed, so 12-AB
                          // becomes 12AB and can be found in the hex text from bytesToHex.
                          // Elements without a bcid are skipped.
                          nl = doc.getElementsByTagName("bcinfos");

                          for (int i = 0; i < nl.getLength(); i++)
                          {
              				RRBeaconLoc locBeacon=new RRBeaconLoc();
              				 
                        	  e = (Element) nl.item(i);
              				
              				  String bcID = parser.getValue(e, "bcid");
              				 
              				  // add to the beacon list
              				 if (bcID !=null)
              				 {
              					// remove -
              					bcID =bcID.replace("-", "");
              					theBeaconIDList.add(bcID);
              				 }
                          }	        			 
	         			 
	         		 }
	         		 else
	         		 {
	         			 Constants.StringConstant.uses_beacon_checkin.setThisValue("N");
	         		 }
	         		 
	         		 // location services
	         		 if (map.get("uses_locationservices_checkin").equals("Y"))
	         		 {
	         			 Constants.StringConstant.uses_locationservices_checkin.setThisValue("Y");
	         		 }
	         		 else
	         		 {
	         			 Constants.StringConstant.uses_locationservices_checkin.setThisValue("N");
	         		 }
	         		 
	         	  }
	         	  
	         	  
			         	// The analytics code and interval are kept only when ganalytics_flag is Y
			         	// after trimming. The interval is parsed as an integer, so 300 with spaces
			         	// around it becomes 300, and a missing or non-numeric value falls back to
			         	// 600. Any other flag resets the flag to N, the code to empty and the
			         	// interval to 600.
			         	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.setThisValue(map.get("ganalytics_flag"));
			          	if (Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.value.trim().equals("Y"))
			          	{
				  	        Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.setThisValue(map.get("ganalytics_code").trim());
				  	        
				  	        try
				            {
				  	        	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.setThisValue(Integer.toString(Integer.parseInt(map.get("ganalytics_seconds").trim())));
				            }
				            catch (Exception e1)
				            {
				            	// default is 600 seconds
				            	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.setThisValue("600");
				            }
			          	}
			          	else
			          	{
					        Constants.StringConstant.DEFAULT_GOOGLEANALYTICS.setThisValue("N");
				  	        Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_CODE.setThisValue("");
			  	        	Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_SECONDS.setThisValue("600");
			          	}
               
			        
	            // color link
                RRColorVars.getInstance().color_colorlink_flag=map.get("color_colorlink_flag");
                // color_colorlink is read only when the flag is Y; a missing, empty or other flag
                // becomes N.
                if ( (RRColorVars.getInstance().color_colorlink_flag==null) || (RRColorVars.getInstance().color_colorlink_flag.equals("")) )
                {
                	RRColorVars.getInstance().color_colorlink_flag="N";
                }
                else
                {
	                if (RRColorVars.getInstance().color_colorlink_flag.equals("Y"))
	                {
	 	                RRColorVars.getInstance().color_colorlink=myHelper.hexit(map.get("color_colorlink"));	            	
	                }
	                else
	                {
	                	RRColorVars.getInstance().color_colorlink_flag="N";
	                }
                }
                
	            // default_merchid becomes DEFAULT_LOCATIONID, which the product menu address uses.
	            Constants.StringConstant.DEFAULT_LOCATIONID.setThisValue(map.get("default_merchid"));
	            
	            // punch card settings
	            String test=map.get("mobile_punch_status");
	            // Each punch setting gets a default first and is replaced only by a usable reply
	            // value: status X, count needed 0.
	            Constants.StringConstant.punch_status.setThisValue("X");	

	            if (!( (test==null) || (test.trim().equals("")) ) )
	            {
	            	Constants.StringConstant.punch_status.setThisValue(test.trim());
	            }

	            test=map.get("mobile_punch_countneed");
	            Constants.StringConstant.punch_countneed.setThisValue("0");	
	            if (!( (test==null) || (test.trim().equals("")) ) )
	            {
	            	Constants.StringConstant.punch_countneed.setThisValue(test.trim());
	            }

	            test=map.get("mobile_punch_homeareaB1_show");
	            Constants.StringConstant.punch_homeareaB1_show.setThisValue("N");	

	            // The show flags accept only Y or N after trimming, so Y with spaces gives Y,
	            // while y or an empty value keeps the default N.
	            if (!( (test==null) || (!(test.trim().equals("Y")) && !(test.trim().equals("N")) ) ) )
	            {
	            	Constants.StringConstant.punch_homeareaB1_show.setThisValue(test.trim());
	            	
	            }

	            test=map.get("mobile_punch_homeareaA_show");
	            Constants.StringConstant.punch_homeareaA_show.setThisValue("N");	

	            if (!( (test==null) || (!(test.trim().equals("Y")) && !(test.trim().equals("N")) ) ) )
	            {
	            	Constants.StringConstant.punch_homeareaA_show.setThisValue(test.trim());
	            	
	            }

	            test=map.get("mobile_punch_iscustom");
	            Constants.StringConstant.punch_iscustom.setThisValue("N");	

	            if (!( (test==null) || (!(test.trim().equals("Y")) && !(test.trim().equals("N")) ) ) )
	            {
	            	Constants.StringConstant.punch_iscustom.setThisValue(test.trim());
	            	
	            }

	            // A missing punch name keeps the previous value; there is no default.
	            test=map.get("mobile_punch_name");
	            if (!( (test==null) ) )
	            {
	            	Constants.StringConstant.punch_name.setThisValue(test.trim());	            	
	            }
	            
	            //  check for geo services here - to start or stop them 
	            if (RRColorVars.getInstance().ab_geo_use.equals("Y"))
	            {
	            	// Geo services run only when ab_geo_use is Y and the RRLocationAwarePreference
	            	// setting is on, which it is when never set; otherwise they are stopped.
	            	if (settings.getBoolean("RRLocationAwarePreference", true))
	            	{
	    	            RRGeo1.getInstance().runRRGeo1(myContext, activity);
	                }
	            	else
	            	{
	            		RRGeo1.getInstance().stopRRGeo1();
	                }	            			            		
	            }
	            else
	            {
            		RRGeo1.getInstance().stopRRGeo1();	            	
	            }
	            
	            // check for beacons here
	            if (RRColorVars.getInstance().ab_beacon_use.equals("Y"))
	            {
                    // Each bcinfos2 element needs bcUUID, bcLocationid and bcMajor, and an element
                    // missing any of them is skipped. bcMajor goes through Integer.valueOf, so a
                    // non-numeric value throws and ends loadColorVars, caught silently in
                    // onPostExecute.
                    nl = doc.getElementsByTagName("bcinfos2");

                    for (int i = 0; i < nl.getLength(); i++)
                    {
        				RRBeaconLoc locBeacon=new RRBeaconLoc();
        				 
        				e = (Element) nl.item(i);
        				
        				 String bcUUID = parser.getValue(e, "bcUUID");
        				 String bcLocationID = parser.getValue(e, "bcLocationid");
           				 String bcMajor = parser.getValue(e, "bcMajor");
           				 
           				 if ( (bcUUID == null) || (bcLocationID == null) || (bcMajor == null) )
           				 {
           				 
           				 }
           				 else
           				 {
	           				locBeacon.beaconUUID=bcUUID;
	           				locBeacon.beaconMajor=Integer.valueOf(bcMajor);
	           				locBeacon.beaconMerchLocID=bcLocationID;
	           				// Stored as UUID|location|major, so a major of 7 ends the text with
	           				// |7.
	           				locBeacon.datadelim=String.format("%s|%s|%s",locBeacon.beaconUUID,locBeacon.beaconMerchLocID, String.valueOf(locBeacon.beaconMajor) );
	           				mBeaconLocs.add(locBeacon);           				
           				 }
        				 

                    }	        			 

                    // set the alerts into preferences here - for use later
                    if (mBeaconLocs.size() > 0)
                    {
	                 	// The alert list is saved as a string set, so identical entries collapse
	                 	// into one and order is not kept.
	                 	String[] beaconStrings = new String[mBeaconLocs.size()];
	                 	int icount=0;
	                 	
	                 	for (RRBeaconLoc thisRRBeaconLoc : mBeaconLocs)
	                 	{
	                 		beaconStrings[icount] = thisRRBeaconLoc.datadelim;
	                 		icount++;
	                 	}
	                 	
	                 	SharedPreferences.Editor prefEditor = settings.edit();
	                 	Set<String> set1 = new HashSet<String>(Arrays.asList(beaconStrings));
	                 	prefEditor.putStringSet("RRBeaconALERTList", set1);
	                 	prefEditor.commit();	                 		                 		                 	
                    }
                    else
                    {
                      // reset
                      mBeaconLocs.clear();						// reset back to nothing
	                   SharedPreferences.Editor prefEditor = settings.edit();
	                   // Putting a null set removes the key and clears any saved alerts.
	                   prefEditor.putStringSet("RRBeaconALERTList", null);
	                   prefEditor.commit();	
                    	
                    }
                    	                    

		            // Monitoring starts only when location awareness is on and at least one beacon
		            // location was read. The application object, cast to RepeatRewardsmemMobLib,
		            // runs the monitoring and is also given this activity.
		            if (settings.getBoolean("RRLocationAwarePreference", true))
		            {
		            	if (mBeaconLocs.size() > 0)
		            	{
		            	    ((RepeatRewardsmemMobLib) getApplicationContext()).startTheActiveBeacon(mBeaconLocs);     
		            	    ((RepeatRewardsmemMobLib) getApplicationContext()).setMonitoringActivity(this.activity);
		            	}
		            	else
		            	{
		            		// no beacons to monitor
		            		((RepeatRewardsmemMobLib) getApplicationContext()).stopTheActiveBeacon();
		            		
		            		// reset
		            		mBeaconLocs.clear();						// reset back to nothing
		                    SharedPreferences.Editor prefEditor = settings.edit();
		                    prefEditor.putStringSet("RRBeaconALERTList", null);
		                    prefEditor.commit();	                 		                 		                 	                                     		            		
		            	}
	                }
		            else
		            {
	                	// turn off beacons
	            		((RepeatRewardsmemMobLib) getApplicationContext()).stopTheActiveBeacon();
	            		
	            		// reset
	            		mBeaconLocs.clear();						// reset back to nothing
	                    SharedPreferences.Editor prefEditor = settings.edit();
	                    prefEditor.putStringSet("RRBeaconALERTList", null);
	                    prefEditor.commit();
		            }
		            
	            }
	            else
	            {
                	// turn off beacons
            		((RepeatRewardsmemMobLib) getApplicationContext()).stopTheActiveBeacon();
            		
            		// reset
            		mBeaconLocs.clear();						// reset back to nothing
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putStringSet("RRBeaconALERTList", null);
                    prefEditor.commit();

	            	
	            }

	           
	            }
	        }
	            
        }
    }
	


	    
	// class for setting information on the Home page
    public class SetPageInfo
    {		
    	/**
    	 * Sets the parts of the page shared by members and non-members: the first-row button label
    	 * or image, the merchant name's visibility, the area C design and badge, and area B3 for
    	 * VV merchants.
    	 */
    	public void SetGenInfo()
    	{
	        // The first-row button shows Gift Card Balance or Calendar to match where its default
	        // click goes. In design C a matching drawable replaces the text with an image.
	        if (Merchant.getInstance().giftCardActive.toString().equals("Y"))
	        {
	        	// HOME - FIRST BUTTON ROW
	        	int i_homepaged1g = getApplicationContext().getResources().getIdentifier("homepaged1g", "drawable", getApplicationContext().getPackageName());
	        	if ( (i_homepaged1g == 0) || (!Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C")) )
	        	{
		                TextView txtView =  (TextView) findViewById(R.id.home_btnGiftcard);
		                txtView.setText("Gift Card\nBalance");
	        	}
	        	else
	        	{
	        		findViewById(R.id.home_btnGiftcard).setBackgroundResource(i_homepaged1g);
	        		((TextView)findViewById(R.id.home_btnGiftcard)).setText("");
	        	}

	        }
	        else
	        {
	        	// HOME - FIRST BUTTON ROW
	        	int i_homepaged1c = getApplicationContext().getResources().getIdentifier("homepaged1c", "drawable", getApplicationContext().getPackageName());
	        	if ((i_homepaged1c == 0) || (!Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C")) )
	        	{
		            	TextView txtView =  (TextView) findViewById(R.id.home_btnGiftcard);
		                txtView.setText("Calendar");
	        	}
	        	else
	        	{
	        		findViewById(R.id.home_btnGiftcard).setBackgroundResource(i_homepaged1c);
	        		((TextView)findViewById(R.id.home_btnGiftcard)).setText("");
	        	}
	        	
	        }


			if (Merchant.getInstance().hideHomeAreaAMerchantName.toString().equals("Y"))
	        {
			    // The merchant name is hidden but keeps its space, because INVISIBLE is used
			    // rather than GONE.
			    findViewById(R.id.locationName).setVisibility(View.INVISIBLE);
	        }
            
            doAreaCDesign(); 	// always run so you get defaults for badge

            // here is where area B is turned on or off
            if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV"))
            {
            	// ------------ button to check-in  -------- //
            	if (Constants.StringConstant.visitbased_homeareab2_show.value().equals("Y"))
            	{
            		// The bottom check-in image appears only when visitbased_homeareab2_show is Y.
            		findViewById(R.id.homepageb3b).setVisibility(View.VISIBLE);            		
            	}
            	else
            	{
            		findViewById(R.id.homepageb3b).setVisibility(View.GONE);            		
            	}            	
              	
            	findViewById(R.id.home_areab3).setVisibility(View.VISIBLE);
            	findViewById(R.id.home_areab_split).setVisibility(View.GONE);

            	// The stamps are redrawn on every call with the current logged-in flag.
            	setVisitVisitStuff(RRMember.getInstance().memberLoggedIn);

            	// Design C replaces the check-in and split images with _c drawables when they
            	// exist.
            	if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
                {
                	int i_homepageb3b_c= myAct.getResources().getIdentifier("homepageb3b_c", "drawable", myAct.getPackageName());
                	if (i_homepageb3b_c != 0)
                	{                	
                        findViewById(R.id.homepageb3b).setBackgroundResource(i_homepageb3b_c);			        	
                	}
                	
                	int ihomepageb3a_split_c= myAct.getResources().getIdentifier("homepageb3a_split_c", "drawable", myAct.getPackageName());
                	if (ihomepageb3a_split_c != 0)
                	{                	
                        findViewById(R.id.homepageb3a_split).setBackgroundResource(ihomepageb3a_split_c);			        	
                	}
                	
		              
                }
            	else
            	{
                	findViewById(R.id.home_areab_split).setVisibility(View.GONE);
            	}
            	
            } 
            else
            {
            	findViewById(R.id.home_areab3).setVisibility(View.GONE);            	
            }
    	}
    	
    	/**
    	 * Fills the non-member page. It shows the location name, the home-store button when
    	 * locationCount is neither 0 nor 1, the login button, the enroll button when mobile
    	 * enrollment is Y, and the non-loyalty top area.
    	 */
    	public void SetNonLoyaltyInfo()
    	{
	        ((TextView)findViewById(R.id.locationName)).setText(Merchant.getInstance().locationFriendlyName);
	        findViewById(R.id.locationName).setVisibility(View.VISIBLE);
	        SetGenInfo();
	        if ( Merchant.getInstance().locationCount.equals("1") || Merchant.getInstance().locationCount.equals("0"))
	        {
            	findViewById(R.id.btnSetHomeStore).setVisibility(View.GONE);
	        }
	        else
	        {
            	findViewById(R.id.btnSetHomeStore).setVisibility(View.VISIBLE);
	        }

	        findViewById(R.id.btnLolLogin).setVisibility(View.VISIBLE);
	        if (Merchant.getInstance().mobileEnrollment.equals("Y"))
	        {
		        findViewById(R.id.btnLolEnroll).setVisibility(View.VISIBLE); 
	        }
	        else
	        {
		        findViewById(R.id.btnLolEnroll).setVisibility(View.GONE);            	
	        }

            // VV merchants keep area B hidden; their visit area is handled by SetGenInfo.
            if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV"))
            {
            	findViewById(R.id.home_areab).setVisibility(View.GONE);	            	
            }
            else
            {
            	findViewById(R.id.home_areab).setVisibility(View.VISIBLE);            	
            }
            findViewById(R.id.home_areab_split).setVisibility(View.GONE);
		       
            // set up for non loyalty
            findViewById(R.id.home_areaal).setVisibility(View.GONE);
            findViewById(R.id.home_areaanonl).setVisibility(View.VISIBLE);
            
            
			// Applied again at the end, so the name-hiding setting still holds after the
			// visibility changes above.
			if (Merchant.getInstance().hideHomeAreaAMerchantName.toString().equals("Y"))
	        {
			    findViewById(R.id.locationName).setVisibility(View.INVISIBLE);
	        }	        
    	}

    	/**
    	 * For a logged-in member, fills the loyalty page from RRMember: name, card number, points,
    	 * punch area B1, area B2, reward progress, and the card and refresh buttons. SetGenInfo
    	 * runs at the end whether or not a member is logged in.
    	 */
    	public void SetLoyaltyInfo()
    	{
                
	        if (RRMember.getInstance().memberLoggedIn)
	        {
	        	
	            String fullName;
                // An empty first name shows the last name alone; otherwise the first name, a line
                // break and the last name are shown.
                if (RRMember.getInstance().memberFirstName.equals(""))
                {
                    fullName = RRMember.getInstance().memberLastName;
                }
                else
                {
                    fullName = String.format("%s\n %s", RRMember.getInstance().memberFirstName, RRMember.getInstance().memberLastName);
                }    
	        	                   
            

	            findViewById(R.id.btnOfferAndReward).setBackgroundResource(R.drawable.homepageb_split);

	            // set and show certain buttons that will be used for loyalty member
	            findViewById(R.id.btnLolEnroll).setVisibility(View.GONE);
	            findViewById(R.id.btnLolLogin).setVisibility(View.GONE);
	            findViewById(R.id.btnLoyaltyCard).setVisibility(View.VISIBLE);
            
                // Area B1 shows only when both the merchant's punch_homeareaB1_show and the
                // member's memberPunchIsVisible are Y.
                if (Constants.StringConstant.punch_homeareaB1_show.value().equals("Y"))
                {
                	if (RRMember.getInstance().memberPunchIsVisible.equals("Y"))
                	{
                		myAct.findViewById(R.id.home_areab1).setVisibility(View.VISIBLE);	   
                	
                    	if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
                        {
                        	int myAreaB1Image=0;
                        	
                        	// Design C with a homepageb1_c drawable shows the custom image and
                        	// overlay and hides the stock button, x and xx views, which keep their
                        	// space.
                        	myAreaB1Image= myAct.getResources().getIdentifier("homepageb1_c", "drawable", myAct.getPackageName());
                        	if (myAreaB1Image != 0)
                        	{
                                ((ImageView) myAct.findViewById(R.id.home_areab1_custom)).setImageResource(myAreaB1Image);
                                myAct.findViewById(R.id.home_areab1_custom).setVisibility(View.VISIBLE);
                                myAct.findViewById(R.id.home_areab1_custom2).setVisibility(View.VISIBLE);

                                myAct.findViewById(R.id.home_areab1_btncheckin).setVisibility(View.INVISIBLE);
                                myAct.findViewById(R.id.home_areab1_x).setVisibility(View.INVISIBLE);
                                myAct.findViewById(R.id.home_areab1_xx).setVisibility(View.INVISIBLE);
                        	}

                        	
                        	
                        }
                		
	                }
                	else
                	{
                		myAct.findViewById(R.id.home_areab1).setVisibility(View.GONE);	                		
                	}
                
                }
                else
                {
            		myAct.findViewById(R.id.home_areab1).setVisibility(View.GONE);	
                }
	            
	            findViewById(R.id.btnLoyaltyMyInfo).setVisibility(View.VISIBLE);
            	findViewById(R.id.btnSetHomeStore).setVisibility(View.GONE);
            	findViewById(R.id.lblMemberName).setVisibility(View.VISIBLE);
	            ((TextView)findViewById(R.id.lblMemberName)).setText(fullName);
                findViewById(R.id.lblCardNumber).setVisibility(View.VISIBLE);

	            ((TextView)findViewById(R.id.lblCardNumber)).setText(RRMember.getInstance().memberCardNumber);

	            
	            findViewById(R.id.currentPoints).setVisibility(View.VISIBLE);
	            ((TextView)findViewById(R.id.currentPoints)).setText(RRMember.getInstance().memberCurrentPointsRD);
 
	            ((TextView)findViewById(R.id.home_areab1_currentneeded)).setText(RRMember.getInstance().memberPunchCount + "/" + Constants.StringConstant.punch_countneed.value().trim());
                // The punch count colors come from the area C button text color; a string
                // parseColor can't read throws, and the layout's color is kept.
                try
	             {
	            	TextView theTextView=((TextView)findViewById(R.id.home_areab1_currentneeded));
	            	theTextView.setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

	            	theTextView=((TextView)findViewById(R.id.home_areab1_currentneeded2));
	            	theTextView.setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));
	    		}
	            catch (Exception e)
	            {
	    			
	    		}

	            String test=Constants.StringConstant.punch_countneed.value().trim();


	            // Area B2 shows only for VP merchants with area B2 enabled; design C swaps in
	            // homepageb2_c and hides the stock controls and lay2.
	            if ( (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") ) &&
	            	 (Constants.StringConstant.visitbased_homeareab2_show.value().equals("Y"))
	            	)
	            {
	        	 
		            // show area B2
	            	findViewById(R.id.home_areab2).setVisibility(View.VISIBLE);
	        	 
	                if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C"))
	                {
	                	int myAreaB2Image=0;
	                	
	                	myAreaB2Image= myAct.getResources().getIdentifier("homepageb2_c", "drawable", myAct.getPackageName());
	                	if (myAreaB2Image != 0)
	                	{
	                        ((ImageView) myAct.findViewById(R.id.home_areab2_custom)).setImageResource(myAreaB2Image);
	                        myAct.findViewById(R.id.home_areab2_custom).setVisibility(View.VISIBLE);
	                        myAct.findViewById(R.id.home_areab2_custom2).setVisibility(View.VISIBLE);
	                        
	                        myAct.findViewById(R.id.home_areab2_btncheckin).setVisibility(View.INVISIBLE);
	                        myAct.findViewById(R.id.home_areab2_x).setVisibility(View.INVISIBLE);
	                        myAct.findViewById(R.id.home_areab2_xx).setVisibility(View.INVISIBLE);
	                        myAct.findViewById(R.id.home_areab2_lay2).setVisibility(View.GONE);
	                	}
	                	
	                }	                	                
	                
	             }
	            else
	            {
	            	findViewById(R.id.home_areab2).setVisibility(View.GONE);
	            }
	            
	            // Reward method B shows the banked view instead of points-to-next-reward and skips
	            // the rewards-waiting labels. Otherwise 0 points away shows the reward-in-progress
	            // label, and any other value shows the count, with the singular point used only
	            // for exactly 1.
	            if (RRMember.getInstance().memberRewardStructMeth.equals("B") )
	            {
	            	// hide rewards away - show banked label
	            	findViewById(R.id.lblRewardInProgress).setVisibility(View.GONE);
	            	findViewById(R.id.currentPointsToNextReward2).setVisibility(View.GONE);
		            findViewById(R.id.currentPointsToNextReward).setVisibility(View.GONE);
		            findViewById(R.id.home_areab_viewBanked1).setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	if (RRMember.getInstance().memberPointsAwayRD.equals("0"))
		            {
		            	findViewById(R.id.lblRewardInProgress).setVisibility(View.VISIBLE);
		            	findViewById(R.id.currentPointsToNextReward2).setVisibility(View.GONE);
		            	findViewById(R.id.currentPointsToNextReward).setVisibility(View.GONE);
		            }
		            else
		            {
		            	findViewById(R.id.lblRewardInProgress).setVisibility(View.GONE);
		            	findViewById(R.id.currentPointsToNextReward2).setVisibility(View.VISIBLE);
		            	findViewById(R.id.currentPointsToNextReward).setVisibility(View.VISIBLE);
		            	((TextView)findViewById(R.id.currentPointsToNextReward)).setText(RRMember.getInstance().memberPointsAwayRD);
		            	if (RRMember.getInstance().memberPointsAwayRD.equals("1"))
			            {
			            	((TextView)findViewById(R.id.currentPointsToNextReward2)).setText("point to next reward");
			            }
			            else
			            {
			            	((TextView)findViewById(R.id.currentPointsToNextReward2)).setText("points to next reward");
			            }    
		            }            
	            
		            // The rewards labels appear when the unredeemed certificate count is neither 0
		            // nor empty.
		            if (RRMember.getInstance().memberUnRedCerts.equals("0") || RRMember.getInstance().memberUnRedCerts.equals(""))
		            {
		            	findViewById(R.id.lblYouHaveRewards).setVisibility(View.GONE);
		            	findViewById(R.id.home_areab3_YouHaveRewards).setVisibility(View.GONE);
		            	                           	
		            }
		            else
		            {
		            	findViewById(R.id.lblYouHaveRewards).setVisibility(View.VISIBLE);
		            	findViewById(R.id.home_areab3_YouHaveRewards).setVisibility(View.VISIBLE);		            	
		            }
		            
	            }
	            
	      			  final String mystring=RRMember.getInstance().memberCardNumber;
		            	Button btnScanButton= (Button) findViewById(R.id.btnLoyaltyCard);
		            					 
		                // The card button opens the member barcode screen.
		                btnScanButton.setOnClickListener(new View.OnClickListener() 
		                {
		                     public void onClick( View view) 
		                     {
		                    	 startActivity(new Intent(MRRHomeActivity.this, MRRMemberBarcode.class));
		                     }
		                 });

	                 
	                 findViewById(R.id.home_btnRefresh).setVisibility(View.VISIBLE);
	                 // Refresh re-runs LoyaltySetup with the saved member key, downloading
	                 // merchant and member data again.
	                 findViewById(R.id.home_btnRefresh).setOnClickListener(new View.OnClickListener()
	                 {

		                 @Override
		                 public void onClick(View v)
		                 {
		                	// refresh account
		                	SharedPreferences settings = getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
		        	        String loyaltymemberMIX=settings.getString("loyaltymemberMIX", "");	        	        
		        	        LoyaltySetup(loyaltymemberMIX);
		                	

						}
	                	
	                 });
	                 
    	
                // Switches the top area to the member layout and shows the area B split in place
                // of area B.
                findViewById(R.id.btnLolEnroll).setVisibility(View.GONE);    	                	        
    	        findViewById(R.id.locationName).setVisibility(View.GONE);
    	        findViewById(R.id.home_areab).setVisibility(View.GONE);
    	        findViewById(R.id.home_areab_split).setVisibility(View.VISIBLE);
    	        
    	        findViewById(R.id.home_areaal).setVisibility(View.VISIBLE);
    	        findViewById(R.id.home_areaanonl).setVisibility(View.GONE);
    	        
                
    	        if (Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV"))
                {
            	  // VV stamps are drawn as logged in here; SetGenInfo below draws them again with
            	  // the member's current flag.
            	  setVisitVisitStuff( Boolean.valueOf(true));            	  
                }
	            
	        }
	
	        // A new SetPageInfo is made for the shared part; SetGenInfo reads only shared state,
	        // so which instance runs it does not matter.
	        SetPageInfo mypageSetup=new SetPageInfo();
	        
	        mypageSetup.SetGenInfo();
    	}
    	
    }

}
