/*
 * Shows one deal or reward offer for the logged-in member and lets them redeem it. onCreate starts
 * InfoDownLoadTask, which posts an XML request built from the member id, lookup key and source.
 * The reply fills the header, HTML body, barcode and Use Now button. Confirming Use Now runs
 * asyncRedeemRewardOffer, which posts a redeem request using either the offer code saved by the
 * first task (source "C") or the lookup key, and starts a countdown on success. The outer fields
 * carry state between the two tasks, and inExitWarning switches the Home and Back handlers to ask
 * before leaving.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.prisatia.repeatrewardsmemmoblib.Constants.StringConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Redeem Options
public class MRRDealsOffers2a extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_DealsOffers2a";
	private Activity myAct1;
	private static final String mUrl = StringConstant.MERCHANT_URL.value();
	/**
	 * The lookup key and its source come from the starting intent. A source of "C" selects the
	 * certificate-style requests and result tags throughout; any other value selects the PR ones.
	 */
	String lookupKey = "";
	String lookupKeySRC = "";
	String loyaltymemberMIX = "";
	/**
	 * Filled by InfoDownLoadTask from a non-blank offerCode and sent by the redeem request when
	 * the source is "C". It stays empty if the reply had none.
	 */
	String lookupOfferCode = "";
	/**
	 * "N" until a redeem succeeds, then "Y", which makes Home and Back ask for confirmation.
	 */
	String inExitWarning = "N";
	/**
	 * Created only after a successful redeem and cancelled in onDestroy.
	 */
	CountDownTimer myCountDown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		
		// getActionBar exists only from Honeycomb on, so older devices get no up arrow.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.dealsoffers2a);
		myAct1 = this;
		
		// A member id that was never saved reads as empty, and that empty value is still sent with
		// the request.
		SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
		loyaltymemberMIX = settings.getString("loyaltymemberMIX", "");
		// getExtras() is used without a check, so the activity must be started with these extras.
		lookupKey = getIntent().getExtras().getString("RRKeyToLookUp");
		lookupKeySRC = getIntent().getExtras().getString("RRKeyToLookUpSource");
		
		//Get Data Info
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this, lookupKeySRC);
		// Parameter order matters: doInBackground reads urls[0] as the address, urls[1] as the
		// member id, urls[2] as the key and urls[3] as the source.
		getDataInfo.execute(mUrl, loyaltymemberMIX, lookupKey, lookupKeySRC);
		// The not-found notice stays hidden until loadThisPage decides the lookup failed.
		this.findViewById(R.id.dealsoffers2a_notfound).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.dealsoffers2a_btnUseNow)).setText("Use Now");
		
	}//End onCreate	
	
	
	//Button with arrow selected from action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {			
		case android.R.id.home:
			// Home asks first only after a successful redeem; otherwise the superclass handles it.
			if(inExitWarning.equals("Y"))
			{	
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(myAct1);
				myAlertDialog.setTitle("Redeem");
				myAlertDialog.setMessage("Are you sure you wish to leave this page?");
		    	myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface arg0, int arg1) 
            		{
		    			Intent intent;
		    			// Members of a "VP" points program whose reward structure method is "B" go
		    			// back to the banked screen; everyone else goes to the deals list.
		    			if(StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VP") && RRMember.getInstance().memberRewardStructMeth.equals("B"))
		    				intent = new Intent(MRRDealsOffers2a.this.myAct1, MRRMemberBanked.class);
		    			else
		    				intent = new Intent(MRRDealsOffers2a.this.myAct1, MRRDealsOffersActivity.class);
					    // If the target is already on the back stack, CLEAR_TOP finishes the
					    // activities above it, this page included.
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
            		}});	
		    	myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface arg0, int arg1) 
		    		{}});		    	
		    	myAlertDialog.show();				
				retValue = true;
			}
			else
				retValue = super.onOptionsItemSelected(item);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
	    return retValue;		
	}//end menu event
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer write to this page's views once it is
		// destroyed.
		if (myCountDown != null) myCountDown.cancel();
	}

	//set back im navigation bar
	@Override
	public void onBackPressed() {
		
		// The dialog cannot be dismissed by tapping outside it, and only Yes finishes the
		// activity.
		if(inExitWarning.equals("Y"))
		{
			new AlertDialog.Builder(this)
			   .setMessage("Are you sure you want to leave this page?")
			   .setCancelable(false)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {	
			    	  myAct1.finish();
			      }
			      })
			   .setNegativeButton("No", null)
			   .show();
		}
		else
			myAct1.finish();
	}
		

	//Get Info Task
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
     
    	ProgressDialog mDialog;
    	Activity myActivity;
    	/**
    	 * This copy, passed in from onCreate, hides the outer field of the same name inside the
    	 * task.
    	 */
    	String lookupKeySRC;
    	
    	public InfoDownLoadTask(Activity activity, String inputlookupKeySRC) {
    	    myActivity = activity;
    	    lookupKeySRC = inputlookupKeySRC;
    	}
        /**
         * The spinner cannot be cancelled, so the page stays blocked until onPostExecute dismisses
         * it.
         */
        protected void onPreExecute() {
            mDialog = new ProgressDialog(myActivity);
			mDialog.setMessage("Please wait...");
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
        
        protected String doInBackground(String... urls) {
        	
        	String result;
        	String myXML;
            MRRConnection myWebConn = new MRRConnection();
            result = "Unable to retrieve web page. URL may be invalid.";
            try {
   	    	 	// With source "C" the RW generator builds the request, otherwise the PR generator
   	    	 	// does. Both receive the merchant id, member id and key.
   	    	 	if(urls[3].equals("C"))
   	    	 	{
   	    	 		myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberOneRW(StringConstant.MERCHANT_ID.value(), urls[1], urls[2]);
   	    	 	}
   	    	 	else
   	    	 	{
   	    	 		myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberOnePR(StringConstant.MERCHANT_ID.value(), urls[1], urls[2]);
   	    	 	}
           	    // If downloadUrl throws IOException, the fixed error text set above is returned
           	    // instead of XML and is still handed to loadThisPage.
           	    result = myWebConn.downloadUrl(urls[0], myXML);
   	    	 	
   	    	} catch (IOException e) { }
            
            return result;   
        }
     
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
				
				try{
    		    	// Any exception while dismissing or filling the page ends in a toast instead
    		    	// of a crash. Views already changed before the exception stay changed.
    		    	if (mDialog.isShowing()) 		mDialog.dismiss();
    		    	loadThisPage(result);
    		               
    	         }catch(Exception e){
    	         Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
    	         }
        	
        }
        
    	private void loadThisPage(String result){
        	
        	HashMap<String, String> map = new HashMap<String, String>();
        	
        	/* Get all the info */
        	XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			
			TextView specials2_offerHDR = (TextView) myActivity.findViewById(R.id.dealsoffers2a_offerHDR);
			WebView specials2_info = (WebView) myActivity.findViewById(R.id.dealsoffers2a_info);
			Button button = (Button) myActivity.findViewById(R.id.dealsoffers2a_btnViewBarcode);
			
			String mybNotFound = "";
			String mybERR = "";
			boolean bFoundInfo = false;
			String offerRedeemWarning="Are you sure you wish to redeem this item?";
			
			NodeList nl;
			
			// The result tag must match the request doInBackground chose from the same source
			// value.
			if (lookupKeySRC.equals("C"))
	        	nl = doc.getElementsByTagName("GetMAWOneResult");
	        else
	        	nl = doc.getElementsByTagName("GetMPROneResult");
			
			for (int i = 0; i < nl.getLength(); i++) 
			{
				Element e = (Element) nl.item(i);
				
				// Each result element overwrites both flags, so the last element decides the
				// success test below. bFoundInfo only records that some element carried both
				// flags.
				mybNotFound = parser.getValue(e, "bNotFound");
				mybERR = parser.getValue(e, "bERR");
				// Only elements carrying both flags fill the map, and a later element replaces an
				// earlier one's values.
				if(mybNotFound !=null && mybERR !=null)
				{	
					bFoundInfo = true;
					//look up info
			        map.put("mybNotFound", parser.getValue(e, "mybNotFound"));
					map.put("mybERR", parser.getValue(e, "mybERR"));
					map.put("offerHDR", parser.getValue(e, "offerHDR"));
					map.put("offerDesc", parser.getValue(e, "offerDesc"));
					map.put("offerExpire", parser.getValue(e, "offerExpire"));
					map.put("offerDisclaimer", parser.getValue(e, "offerDisclaimer"));
					map.put("offerBarcode", parser.getValue(e, "offerBarcode"));
					map.put("offerCode", parser.getValue(e, "offerCode"));
					map.put("offerFound", parser.getValue(e, "offerFound"));
					map.put("offerHTML", parser.getValue(e, "offerHTML"));
					map.put("offerRedeemWarning", parser.getValue(e, "offerRedeemWarning"));
					
				}
			}
			
			if(bFoundInfo)
			{	
				// Success needs both flags to be exactly the string "false". Any other text, such
				// as "true", shows the not-found notice.
				if(mybNotFound.equals("false") && mybERR.equals("false"))
				{
					specials2_offerHDR.setText(map.get("offerHDR"));
					specials2_offerHDR.setVisibility(View.VISIBLE);
					
					myActivity.findViewById(R.id.dealsoffers2a_btnUseNow).setVisibility(View.VISIBLE);
					
					// The server text replaces the default warning only when it is non-blank. A
					// missing value throws inside the try, and the default is kept.
					try  {if(!map.get("offerRedeemWarning").trim().equals("")) offerRedeemWarning = map.get("offerRedeemWarning").trim();} catch (Exception e){}
					// Saved in the outer field so the redeem task can send it later.
					try  {if(!map.get("offerCode").trim().equals("")) lookupOfferCode = map.get("offerCode").trim();} catch (Exception e){}
					
					try {
			        	// loadData reads its text as percent-encoded, while URLEncoder turns
			        	// spaces into "+". Turning the plus signs back into spaces keeps them from
			        	// showing literally: "Buy one" becomes "Buy+one" and then "Buy one". A
			        	// real plus sign was already encoded as %2B, so it is untouched.
			        	specials2_info.loadData(URLEncoder.encode(map.get("offerHTML"), "UTF-8").replaceAll("\\+"," "), "text/html", "UTF-8");
						
					} catch (UnsupportedEncodingException e) { }
					specials2_info.setVisibility(View.VISIBLE);
					// Copied into a local so the anonymous click listener can capture it.
					String myofferRedeemWarning = offerRedeemWarning.trim();
					Button btnOk = (Button) myActivity.findViewById(R.id.dealsoffers2a_btnUseNow);					
					btnOk.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(myActivity);
							myAlertDialog.setTitle("Redeem");
							myAlertDialog.setMessage(myofferRedeemWarning);
					    	myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface arg0, int arg1) 
		                		{
		                			// Each OK creates a new redeem task, since one AsyncTask
		                			// instance cannot be executed twice.
		                			asyncRedeemRewardOffer myasyncRedeemRewardOffer = new asyncRedeemRewardOffer(myActivity);
		                			myasyncRedeemRewardOffer.execute();
		                		}});		
					    	myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface arg0, int arg1) 
					    		{
					    			
					    		}});		    	
					    	myAlertDialog.show();
						}	
					});
					
					// An absent or empty barcode hides the image view instead of drawing one.
					if(map.get("offerBarcode") != null && !map.get("offerBarcode").equals(""))
					{
						   String myCode = map.get("offerBarcode").trim();
					    
						   try {
							   	 Bitmap bitmap;
							   	 // Barcode type "2" asks for a 400 by 400 QR code; any other
							   	 // setting asks for a 600 by 200 Code 39 bar.
							   	 if(StringConstant.DEFAULT_BarCodeType.value.trim().equals("2"))
							   		bitmap = encodeAsBitmap(myCode, BarcodeFormat.QR_CODE, 400, 400);
							   	 else
							   		bitmap = encodeAsBitmap(myCode, BarcodeFormat.CODE_39, 600, 200);
							   	 
								  Bitmap bMapRotate;
								  // Content the format can't encode gives no bitmap, and the view shows none.
								  if(StringConstant.DEFAULT_BarCodeType.value.trim().equals("2") || bitmap == null)
								  {			  
									  bMapRotate = bitmap;
								  }
								  else
								  {
									  // A scale of 1 in both directions makes createBitmap return
									  // a copy with whatever width and height the encoder
									  // produced.
									  Matrix matrix = new Matrix();
									  matrix.postScale(1f, 1f);
									  int newWidth = bitmap.getWidth();
									  int newHeight = bitmap.getHeight();
									  bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight, matrix, true);
								  }
								  
								  ImageView iv = (ImageView) myActivity.findViewById(R.id.dealsoffers2a_viewbarcode);
								  iv.setImageBitmap(bMapRotate);
								
							} catch (WriterException e) { }
					}//Bar code
					else
					{
						  myActivity.findViewById(R.id.dealsoffers2a_viewbarcode).setVisibility(View.GONE);
					}
					
				}//end No errors NOt Found
				else
				{
					// Reached when both flags were present but were not both "false".
					myActivity.findViewById(R.id.dealsoffers2a_notfound).setVisibility(View.VISIBLE);	
					specials2_offerHDR.setVisibility(View.GONE);
					specials2_info.setVisibility(View.GONE);
				}
			}
			else
			{
				// Reached when no result element carried both flags, which includes a reply with
				// no result elements at all.
				myActivity.findViewById(R.id.dealsoffers2a_notfound).setVisibility(View.VISIBLE);	
				specials2_offerHDR.setVisibility(View.GONE);
				specials2_info.setVisibility(View.GONE);
			}
        	
        }//load results
    }//end InfoDownLoadTask
    
  //Redeem Offer Task
    private class asyncRedeemRewardOffer extends AsyncTask<String, Void, String> {
     
    	ProgressDialog mDialog;
    	Activity myActivity;
    	
    	public asyncRedeemRewardOffer(Activity activity) {
    	    myActivity = activity;
    	}
        protected void onPreExecute() {
            mDialog = new ProgressDialog(myActivity);
			mDialog.setMessage("Please wait...");
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
        
        /**
         * The params are unused. Everything comes from the outer fields set by onCreate and
         * InfoDownLoadTask.
         */
        protected String doInBackground(String... urls) {
        	
        	String result;
        	String myXML;
            MRRConnection myWebConn = new MRRConnection();
            result = "Unable to retrieve web page. URL may be invalid.";
            // With source "C" the offer code from the lookup reply is sent, otherwise the original
            // lookup key.
            try {
   	    	 	//Offer Code
   	    	 	if(lookupKeySRC.equals("C"))
   	    	 	{
   	    	 		myXML = MRRXMLGenerate.generateXMLForPOSTMVisitRedCert(StringConstant.MERCHANT_ID.value(), loyaltymemberMIX, lookupOfferCode);
   	    	 	}
   	    	 	else
   	    	 	{
   	    	 		myXML = MRRXMLGenerate.generateXMLForPOSTMVisitRedPR(StringConstant.MERCHANT_ID.value(), loyaltymemberMIX, lookupKey);
   	    	 	}
           		// As in the lookup task, a failed connection leaves the fixed error text as the
           		// result.
           		result = myWebConn.downloadUrl(mUrl, myXML);
           	    
   	    	 	
   	    	} catch (IOException e) { }
            
            return result;   
        }
     
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
				
				try{
    		    	if (mDialog.isShowing()) 		mDialog.dismiss();
    		    	loadThisPage(result);
    		               
    	         }catch(Exception e){
    	         Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
    	         }
        	
        }
        
    	private void loadThisPage(String result){
        	
        	boolean errFound=false;
        	String errFoundMessage="";
        	String iResult="";
        	String addlMsg="";
        	String iRedeemTimer="0";
        	String OfferShowCertNum="";
        	String sCertNum="";
        	/* Get all the info */
        	List<HashMap<String, String>> infotList = new ArrayList<HashMap<String, String>>();
        	
        	/* Get all the info */
        	XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			
			NodeList nl;
			// The tag names mirror the request doInBackground chose.
			if(lookupKeySRC.equals("C"))
	        	nl = doc.getElementsByTagName("POSTMVisitRedCertResult");
	        else
	        	nl = doc.getElementsByTagName("POSTMVisitRedPRResult");
			
			// Values from the last result element win. With no elements, iResult stays empty and
			// the redeem counts as failed.
			for (int i = 0; i < nl.getLength(); i++) 
			{
				Element e = (Element) nl.item(i);
				
				HashMap<String, String> map = new HashMap<String, String>();
			
				iResult = parser.getValue(e, "iResult");
				addlMsg = parser.getValue(e, "addlMsg");
				iRedeemTimer = parser.getValue(e, "iRedeemTimer");
				
			}
			
			// Only a result of exactly "1" counts as success.
			if(iResult.equals("1"))
			{
				// From here on, Home and Back ask before leaving the page.
				inExitWarning = "Y";
				
				// The timer is given in minutes and may carry a fraction, which is dropped. For
				// example, "2.5" becomes 2, and the next line gives 2 * 1000 * 60 = 120000 ms.
				int myRedeemTimer = Double.valueOf(iRedeemTimer).intValue();
				long myCountDownMilli = myRedeemTimer  * 1000 * 60;
				
				// Hiding Use Now keeps a second redemption from being started on this page.
				myActivity.findViewById(R.id.dealsoffers2a_btnUseNow).setVisibility(View.GONE);
				myActivity.findViewById(R.id.dealsoffers2a_countdown).setVisibility(View.VISIBLE);
				((TextView) myActivity.findViewById(R.id.dealsoffers2a_countdown2)).setText(addlMsg);
				myActivity.findViewById(R.id.dealsoffers2a_countdown2).setVisibility(View.VISIBLE);
				if(OfferShowCertNum.equals("Y") && lookupKeySRC.equals("C"))
				{
					((TextView) myActivity.findViewById(R.id.dealsoffers2a_countdown3)).setText("Certificate Number:  " + sCertNum);
					myActivity.findViewById(R.id.dealsoffers2a_countdown3).setVisibility(View.VISIBLE);
				}
				
				// The timer ticks once a second until it ends or the activity is destroyed. A
				// zero duration goes straight to onFinish.
				myCountDown = new CountDownTimer(myCountDownMilli, 1000) {
					 
				     public void onTick(long millisUntilFinished) {
				         // The remaining time shows as minutes and zero-padded seconds. For
				         // example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds, shown
				         // as "Time Remaining: 2:05".
				         long theSecondsRemaining = millisUntilFinished / 1000;
				    	 int theMinutes;
				    	 int theSeconds;
				    	 theMinutes = (int)(theSecondsRemaining / 60);
				    	 theSeconds = (int)(theSecondsRemaining % 60);
				         ((TextView)myActivity.findViewById(R.id.dealsoffers2a_countdown)).setText(String.format("Time Remaining: %s:%02d", String.valueOf(theMinutes), theSeconds)); 
				     }
				 
				     public void onFinish() {
				    	 ((TextView)myActivity.findViewById(R.id.dealsoffers2a_countdown)).setText("Time has run out.");
				     }
				  }.start();
			}
			else
			{
				// Any other result, including none, shows a generic error dialog and leaves the
				// page unchanged.
				errFound=true;
				errFoundMessage = "Unable to process your request at this time.  Please try again.";
			}
			
			

			if(errFound)
		     {
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		    	 builder.setMessage(errFoundMessage)
		    	    	   .setTitle("Error")
		    	    	   .setPositiveButton("OK",null);
		    	 AlertDialog dialog = builder.create();
		    	 dialog.show();
		     }
		     
        	
        }//load results
    }//end asyncRedeemRewardOffer
    
    
  //Encode a barcode
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Turns ZXing's bit matrix for the given content, format and size into an opaque
     * black-on-white bitmap. Null content, or an IllegalArgumentException from the writer, returns
     * null, which the caller passes straight to the image view. A WriterException goes to the
     * caller.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is added only when the content needs UTF-8; otherwise the writer
        // uses its own default.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // The requested size is passed through, and the size of the returned matrix sets the
            // bitmap size below.
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row, so point (x, y) lands at index y * width + x. For example,
        // x = 5 on row 2 of a 600-wide matrix is index 1205.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        
        // ARGB_8888 keeps the fully opaque black and white values exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character lies above 0xFF, past the one-byte Latin-1 range,
     * and null otherwise. "café" stays null, while a euro sign (0x20AC) gives "UTF-8". Empty
     * content also returns null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
