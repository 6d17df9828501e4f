/*
 * Builds the "More" screen from shared state and routes its buttons to other screens. onCreate
 * reads the singletons RRMember, Merchant and RRColorVars to decide which buttons and labels show,
 * then attaches listeners that start other activities. The goCalendar, goBtnextra1, goSpecials,
 * goProduct1 and goInfo methods take a View, and nothing in this class calls them. Logging out
 * asks for confirmation, sends a log-off request in the background with two saved preference
 * values, clears the saved member data and returns to MRRHomeActivity.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.prisatia.helper.RRColorVars;

import java.io.IOException;

public class MRRMoreActivity extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_More";
	/**
	 * Set in onCreate; goBtnextra1 and goProduct1 use it as the Intent context.
	 */
	private Activity myAct;
	
	/**
	 * Read once when the class is initialised, so a later change to the constant is not seen by
	 * the log-off task.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    // Stored before super.onCreate runs, so anything the base class does during setup already
	    // sees this screen's page name.
	    Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.more);
	    myAct = this;
	    // getActionBar exists only from API 11 (Honeycomb), so older devices skip the up arrow.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // The logout button depends only on the login flag; when no member is logged in the button
	    // is GONE, so its listener below can never fire.
	    if (RRMember.getInstance().memberLoggedIn) {
	       findViewById(R.id.more_btnlogout).setVisibility(View.VISIBLE);
	       // test cards get the image test screen
	       if (RRMember.getInstance().memberCardNumber.equals("999999999999") ||
	    	   RRMember.getInstance().memberCardNumber.equals("9999999999") ||
	    	   RRMember.getInstance().memberCardNumber.equals("300000000004")) {
	    	   // There is no else branch, so for any other card number this button keeps whatever
	    	   // visibility the layout gives it.
	    	   findViewById(R.id.more_btntestimages).setVisibility(View.VISIBLE);
	           
		   }
		}
	    else
	       findViewById(R.id.more_btnlogout).setVisibility(View.GONE);
	    
	    // these corporations get the location test screen
	    if (Merchant.getInstance().corpID.equals("30027") ||
	    	Merchant.getInstance().corpID.equals("30028") ||
	    	Merchant.getInstance().corpID.equals("30029") ||
	    	Merchant.getInstance().corpID.equals("30007") ||
	    	Merchant.getInstance().corpID.equals("30008") ||
	    	Merchant.getInstance().corpID.equals("30009") ||
	    	Merchant.getInstance().corpID.equals("30017") ||
	    	Merchant.getInstance().corpID.equals("30018") ||
	    	Merchant.getInstance().corpID.equals("30019") ) {
	       // An exact string match is required, so a corp ID with spaces or a different length
	       // leaves the button as the layout sets it.
	       findViewById(R.id.more_btntestlocation).setVisibility(View.VISIBLE);            
		}
	    
	    findViewById(R.id.more_btnSettings).setVisibility(View.VISIBLE);   
	    // Only the exact value "M" gives "Menu"; any other product type, including empty, gives
	    // "Products".
	    if (Merchant.getInstance().productType.equals("M"))
	    	((Button) findViewById(R.id.more_btnprod)).setText("Menu");
	    else
	    	((Button) findViewById(R.id.more_btnprod)).setText("Products");
	    
	    // The button is hidden first and shown again only when the flag is exactly "Y", so "y" or
	    // "N" leaves it hidden.
	    findViewById(R.id.more_btnextra1).setVisibility(View.GONE);   
	    
	    if (RRColorVars.getInstance().mp_extrabutton_flag.equals("Y")) {
	    	
	    	findViewById(R.id.more_btnextra1).setVisibility(View.VISIBLE);
	    	((Button) findViewById(R.id.more_btnextra1)).setText(RRColorVars.getInstance().mp_extrabutton_wording);
	    }
	        
	    findViewById(R.id.more_btnSettings).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            startActivity(new Intent(MRRMoreActivity.this,MRRSettingsActivity.class));
	        }
	    });
	    
	    findViewById(R.id.more_btnAck).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            startActivity(new Intent(MRRMoreActivity.this,MRRInfoAckActivity.class));
	        }
	    });
	    
	    findViewById(R.id.more_feedback2).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            startActivity(new Intent(MRRMoreActivity.this,MRRInfoFeedback2Activity.class));
	        }
	    });  
	    
	    
		// Listeners are attached even when the test buttons stay hidden; a hidden view gets no
		// clicks.
		findViewById(R.id.more_btntestlocation).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            startActivity(new Intent(MRRMoreActivity.this,TestFindLoc.class));
	        }
	    }); 
		
		findViewById(R.id.more_btntestimages).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            startActivity(new Intent(MRRMoreActivity.this,MRRTestImages.class));
	        }
	    }); 
		
        Button btnLogout = (Button) this.findViewById(R.id.more_btnlogout);
        final Activity activity = this;
        btnLogout.setOnClickListener(new View.OnClickListener() {
		
		       public void onClick(View view) {
			 
		          AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
		          myAlertDialog.setTitle("Log Out");
		          myAlertDialog.setMessage("Are you sure you want to log out of your loyalty account?");
		      	  myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		                // The saved values are read before the editor below clears them, so the
		                // log-off request still carries the member's details.
		                SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		                String userRRUID = settings.getString("RRUIDD", "");
		                String loyaltymemberMIX = settings.getString("loyaltymemberMIX", "");
		                
		                AsyncTaskLogOff getDataInfo = new AsyncTaskLogOff();
		             	// Argument order matters: loyaltymemberMIX becomes urls[0] and RRUIDD
		             	// becomes urls[1] in doInBackground. The task's result is ignored, so the
		             	// local logout goes ahead whatever the server answers.
		             	getDataInfo.execute(loyaltymemberMIX, userRRUID); 
		            	
		             	// clear the saved member data
		        		SharedPreferences.Editor prefEditor = settings.edit();
		        		
		        		// Only these three keys are reset; RRUIDD is left as it is.
		        		prefEditor.putString("loyaltymemberMIX", "");
		        		prefEditor.putString("typeDefault", "C");    //reset 
		    		    prefEditor.putString("nonloyalSavedLocation", "");
		        		
		        		// commit writes the changes synchronously, so they are stored before the
		        		// home screen starts and reads them.
		        		prefEditor.commit();
		        		
		    			Intent intent = new Intent(activity,MRRHomeActivity.class); 
		    		    // With CLEAR_TOP, if MRRHomeActivity is already in the task, the
		    		    // activities above it, including this one, are finished rather than
		    		    // stacked again.
		    		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    		    MRRMoreActivity.this.startActivity(intent);
		            }
		        });

		        // Cancel does nothing beyond the dialog closing itself.
		        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            }
		        });
			
		       	myAlertDialog.show();
		      }			
        
        });	    
        
        // The badge starts hidden and is shown only when specials_showbadge is "Y" and
        // specials_count is neither "0" nor empty. For example, a count of "3" shows a badge
        // reading 3.
        findViewById(R.id.more_specials_badge).setVisibility(View.GONE);   
	    
	    if (!RRColorVars.getInstance().specials_showbadge.equals("Y")) {
	    	
	    } else {
			if (!RRColorVars.getInstance().specials_count.equals("0") && !RRColorVars.getInstance().specials_count.equals("")) {
				((Button) findViewById(R.id.more_specials_badge)).setText(RRColorVars.getInstance().specials_count);
				findViewById(R.id.more_specials_badge).setVisibility(View.VISIBLE);
			}
		}
	    
	}
	
	public void goCalendar(View v) {
		   	 
   	   Intent intent;
   	   
   	   // Picks the calendar activity by platform level: API 11 and above gets MRRCalendarActivity,
   	   // older devices get MRRCalendarAPI10Activity.
   	   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
   		   intent = new Intent(this,MRRCalendarActivity.class); 	   
   	   else
   		   intent = new Intent(this,MRRCalendarAPI10Activity.class);
   	   
       startActivity(intent);
   }
	
	public void goBtnextra1(View v) {	   
	   	 
	    // Opens the web screen at the configured extra-button address, passed under the
	    // MERCHANTWEBPAGE key.
	    Intent i = new Intent(myAct, MRRMenuWeb.class);       
	  	i.putExtra("MERCHANTWEBPAGE", RRColorVars.getInstance().mp_extrabutton_http);
	  	startActivity(i);
	}
	
	public void goSpecials(View v) {	   
	   	 
	   Intent intent = new Intent(this,MRRSpecialsActivity.class);    
	   startActivity(intent);
	}
	
	public void goProduct1(View v) {
		
		String whereToGo = "DEFAULT";
		
		// All three conditions must hold for "WEB": design type "C", option "1" and a non-empty
		// address. Any other case falls back to the built product-menu URL.
		if (Constants.StringConstant.MERCHANT_APPDESIGNTYPE.value().equals("C") && RRColorVars.getInstance().productmenu_option.equals("1") && !RRColorVars.getInstance().productmenu_option_http.equals(""))
		   whereToGo = "WEB";
		
		if (whereToGo.equals("WEB")) {
		   Intent i = new Intent(myAct, MRRMenuWeb.class);    	
		   i.putExtra("MERCHANTWEBPAGE", RRColorVars.getInstance().productmenu_option_http);    	
		   startActivity(i);
		} else {	
		   Intent i = new Intent(myAct, MRRMenuWeb.class);    	
		   // The query is built by plain concatenation. For example, a merchant ID of 12 and a
		   // location of 5 make the URL end in "?c=12&l=5".
		   String myURL = Constants.StringConstant.MERCHANT_PRODMENU_URL.value();
	       myURL += "?c=" + Constants.StringConstant.MERCHANT_ID.value();
	       myURL += "&l=" + Constants.StringConstant.DEFAULT_LOCATIONID.value();
		   i.putExtra("MERCHANTWEBPAGE", myURL);
		   startActivity(i);
		}
	}
	
	public void goInfoAbout(View v) {
		
		Intent intent;
		    	
    	intent = new Intent(this,MRRInfoAboutActivity.class);    	
    	startActivity(intent);
	}
	
	public void goInfoFeedback(View v) {
		
	    Intent intent;
		    	
    	intent = new Intent(this,MRRInfoFeedback1Activity.class);    	
    	startActivity(intent);
	}
	
	public void goInfoLoyalty(View v) {
		
		Intent intent;
		    	
    	intent = new Intent(this,MRRInfoLoyaltyActivity.class);    	
    	startActivity(intent);
	}
	

@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

   /**
    * Fire-and-forget log-off request. onPreExecute and onPostExecute do nothing, so neither the
    * user nor the caller sees the outcome.
    */
   private class AsyncTaskLogOff extends AsyncTask<String, Void, String> {
		
		public AsyncTaskLogOff() {
         
		}
		@Override
		protected void onPreExecute(){
			
		}
		@Override
		protected String doInBackground(String... urls) { 
		 MRRConnection myWebConn = new MRRConnection();		 
		 // The varargs carry the member values, not URLs; the request always posts to mUrl.
		 String myXML = MRRXMLGenerate.generateXMLForlolMemLogOff(Constants.StringConstant.MERCHANT_ID.value(), urls[0], urls[1]);
	            
		          // This fallback is returned when downloadUrl throws an IOException, but nothing
		          // reads the returned text.
		          String myTextAnswer = "Unable to retrieve web page. URL may be invalid.";
		          try {
		              myTextAnswer = myWebConn.downloadUrl(mUrl,myXML);
		          } catch (IOException e) {
		          }
		          
		          return myTextAnswer;        		          
		}
		@Override
	    protected void onPostExecute(String result) {          

	    }
	}
}
