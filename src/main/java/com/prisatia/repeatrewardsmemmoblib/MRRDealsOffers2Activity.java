/*
 * Shows the details of one loyalty offer. onCreate reads a lookup key and its source from the
 * intent extras, and the saved loyaltymemberMIX value from preferences. It then starts
 * InfoDownLoadTask, which posts a generated XML request to the merchant URL off the UI thread and
 * parses the XML reply on it. From that reply it fills the header and the HTML web view, and draws
 * the offer barcode through encodeAsBitmap with ZXing. A source of "C" selects the reward request
 * and the GetMAWOneResult tag, and any other value selects the promotion request and
 * GetMPROneResult.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRDealsOffers2Activity extends MRRMenuNonActivity {
	/**
	 * Read once, when the class is loaded, and passed to the task as its first parameter.
	 */
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
    /**
     * Opaque ARGB colours: set matrix bits become black pixels and clear bits become white.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final String theGAPageName = "RRA_RewardsOffers2";    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class's setup
		// runs.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dealsoffers2);
        // getActionBar exists from Honeycomb on, so older devices skip the up-navigation setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Hidden at start and shown only when the reply proves the offer missing or in error.
        findViewById(R.id.dealsoffers2_notfound).setVisibility(View.GONE);            
        findViewById(R.id.dealsoffers2_btnViewBarcode).setVisibility(View.GONE);            

        final SharedPreferences settings = getSharedPreferences("RRInfoSaved", Activity.MODE_PRIVATE);		
        // The intent must carry extras, because getExtras is dereferenced directly.
        final String lookupKey = getIntent().getExtras().getString("RRKeyToLookUp");        
        final String lookupKeySRC = getIntent().getExtras().getString("RRKeyToLookUpSource");        
        // Falls back to an empty string when nothing has been saved under this key.
        final String loyaltymemberMIX = settings.getString("loyaltymemberMIX", "");
    	InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this, lookupKeySRC);
    	// Parameter order matters: doInBackground reads url[0] as the address, url[1] as the
    	// member value, url[2] as the key and url[3] as the source.
    	getDataInfo.execute(mUrl, loyaltymemberMIX, lookupKey, lookupKeySRC);   	
    }   
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
	  
    /**
     * Returns null for null contents or for a format the writer rejects; otherwise it returns a
     * black-on-white bitmap whose size comes from the returned matrix.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
    String contentsToEncode = contents;
    if (contentsToEncode == null) {
      return null;
    }
    Map<EncodeHintType,Object> hints = null;
    // A character-set hint is added only when some character needs UTF-8; otherwise the writer
    // uses its default.
    String encoding = guessAppropriateEncoding(contentsToEncode);
    if (encoding != null) {
      hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, encoding);
    }

    MultiFormatWriter writer = new MultiFormatWriter();
    BitMatrix result;
    try {
      result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
    } catch (IllegalArgumentException iae) {
      // Unsupported format
      return null;
    }
    int width = result.getWidth();
    int height = result.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      // Row-major layout: with width 600, row y=2 starts at offset 1200.
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The stride equals the width because the pixel array has no padding between rows.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
    
    /**
     * Returns "UTF-8" as soon as a character lies above 0xFF, and null otherwise; "café" gives
     * null because é is 0xE9.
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
    //Load the offer details
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
    	 */
    	ProgressDialog mDialog;
        Activity activity;
        String lookupKeySRC;
        public InfoDownLoadTask(Activity pActivity, String plookupKeySRC) {
            super();
            this.activity = pActivity;
            this.lookupKeySRC = plookupKeySRC;	
        }
        
	         @Override
	         protected void onPreExecute(){	    	    	
	        	 mDialog = new ProgressDialog(activity);
	    	    	mDialog.setMessage("Please wait...");
	    	    	// Not cancelable, so the screen stays blocked until the reply has been
	    	    	// handled.
	    	    	mDialog.setCancelable(false);
	    	    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	        mDialog.show();
	         }
	         
	         @Override
	         protected String doInBackground(String...url) {
	        	 
	     		MRRConnection myWebConn = new MRRConnection();									
	     		// If the download throws IOException, this text is what onPostExecute receives in
	     		// place of XML.
	     		String page = "Unable to retrieve web page. URL may be invalid.";
	            String myXML;		     		
	             try {  
	            	 // "C" requests the reward (MAW) entry, anything else the promotion (MPR) entry
	            	 if (url[3].equals("C")) {
	            		 myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberOneRW(Constants.StringConstant.MERCHANT_ID.value(), url[1], url[2]);
	            	 } else {
	            		 myXML = MRRXMLGenerate.generateXMLForgetLoyaltyMemberOnePR(Constants.StringConstant.MERCHANT_ID.value(), url[1], url[2]);
	            	 }		     		
	                 // Runs on the background thread, so the network call stays off the UI thread.
	                 page = myWebConn.downloadUrl(url[0], myXML);
	             } catch (IOException e) { }
	             return page;
	         }

	         @Override
	         protected void onPostExecute(String result) {	        	 
	        	 try{
	        		 // Dismissed before parsing, so the spinner goes away even when loading the
	        		 // page throws.
	        		 if (mDialog.isShowing()) {
	        			 mDialog.dismiss();
	        		 }
	        		 
	            		 loadThisPage(result);

	                	 }
	     	           catch (Exception e){
	     	            // Any exception raised while loading ends here; views updated before the
	     	            // failure keep their state.
	     	            Toast.makeText(MRRDealsOffers2Activity.this.getApplicationContext(),
	     	            		"Unable to retrieve information at this time",
	     	                    Toast.LENGTH_LONG).show();
	                    }
	         }
			private void loadThisPage(String result) {
				// Becomes true once any result element carries both the bNotFound and bERR
				// children.
				boolean bFoundInfo = false;
				HashMap<String, String> map = new HashMap<String, String>();
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(result); // getting DOM element
				
          	 final TextView specials2_offerHDR = (TextView)activity.findViewById(R.id.dealsoffers2_offerHDR);          	 
          	 final WebView specials2_info = (WebView)activity.findViewById(R.id.dealsoffers2_info);
          	 final Button btnViewBarcode = (Button)activity.findViewById(R.id.dealsoffers2_btnViewBarcode);
          	 
          	 String mybNotFound;
          	 String mybERR;
          	 NodeList nl;
	             // The tag must match the request type chosen in doInBackground from the same
	             // source value.
	             if (this.lookupKeySRC.equals("C")) { 
	            	 nl = doc.getElementsByTagName("GetMAWOneResult");
		        } else {            		 
		        	 nl = doc.getElementsByTagName("GetMPROneResult");         	 
	            }
	             mybNotFound = ""; mybERR = "";
	             // Each qualifying element overwrites the map and the flags, so the last element
	             // in the list decides what is shown.
	             for (int i = 0; i < nl.getLength(); i++) {
	                 Element e = (Element) nl.item(i);
	                 mybNotFound = parser.getValue(e, "bNotFound");
	                 mybERR = parser.getValue(e, "bERR");	                 
			 		//Checking to see if the information even exists
	                 if ((mybNotFound != null) && (mybERR != null)) {
				        	bFoundInfo = true;	                        	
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
	                 }
	             }	             
	             if (bFoundInfo) {
	            	 // The offer is displayed only when both flags are exactly the string "false".
	            	 if (mybNotFound.equals("false") && (mybERR.equals("false"))) {	            		 
				            specials2_offerHDR.setText(map.get("offerHDR"));
				            specials2_offerHDR.setVisibility(View.VISIBLE);
                            try {
                                // URLEncoder turns spaces into '+', and loadData would show them
                                // literally, so they are turned back: "a b%" becomes "a+b%25" and
                                // then "a b%25".
                                specials2_info.loadData(java.net.URLEncoder.encode(map.get("offerHTML"), "UTF-8").replaceAll("\\+", " "), "text/html", "UTF-8");
                            } catch (UnsupportedEncodingException e) {}
                            specials2_info.setVisibility(View.VISIBLE);
		         		    // A null or empty barcode value hides the image view instead of
		         		    // drawing anything.
		         		    if (map.get("offerBarcode") != null && !map.get("offerBarcode").equals("")) {	            		 	
					            final String myCode = map.get("offerBarcode").trim();
				            		try {
				            			 Bitmap bitmap = null;
				            			 // A configured type of "2" gives a 400x400 QR code; any
				            			 // other value gives a 600x200 Code 39 barcode.
				            			 if (Constants.StringConstant.DEFAULT_BarCodeType.value.trim().equals("2")) {
                                             bitmap = encodeAsBitmap(myCode, BarcodeFormat.QR_CODE, 400, 400);
				            	        } else {	            	        	
                                             bitmap = encodeAsBitmap(myCode, BarcodeFormat.CODE_39, 600, 200);	            						            	        	
				            	        }				            	         
				            	        Bitmap bMapRotate;
				            	        // Content the format can't encode gives no bitmap, and the view shows none.
				            	        if (Constants.StringConstant.DEFAULT_BarCodeType.value.trim().equals("2") || bitmap == null) {
				            	        	bMapRotate = bitmap;
				            	        } else {            	        	
				            	        	// The matrix scales by 1 on both axes, so the filtered
				            	        	// copy keeps the original size and orientation.
				            	        	Matrix matrix = new Matrix();
				            	        	matrix.postScale(1f, 1f);
				            	        	int newWidth = bitmap.getWidth();
				            	        	int newHeight = bitmap.getHeight();
				            	        	bMapRotate = Bitmap.createBitmap(
				            	        			bitmap,
				            	        			0,
				            	        			0,
				            	        			newWidth,
				            	        			newHeight,
				            	        			matrix,
				            	        			true);
				            	        }		            	        
				                	   
				            	        // Only the bitmap is set here; the view's visibility is
				            	        // left as the layout defines it.
				            	        final ImageView v = (ImageView)activity.findViewById(R.id.dealsoffers2_viewbarcode);
                                        v.setImageBitmap(bMapRotate);
				            		 }				            		 
		            		 		catch (WriterException e) {
		            		 		}		         		    
		         		} else {
		            	 	activity.findViewById(R.id.dealsoffers2_viewbarcode).setVisibility(View.GONE);
		         		}
		            	 
	            	 } else {
	            		 // The reply had the entry, but a flag was not "false", so the not-found
	            		 // message replaces the offer views.
	            		 activity.findViewById(R.id.dealsoffers2_notfound).setVisibility(View.VISIBLE);  		 
			        	 specials2_offerHDR.setVisibility(View.GONE);
			        	 specials2_info.setVisibility(View.GONE);	            		 
	            	 }
             	} else {
	            	 // No result element carried both flags, so the entry is treated as missing.
	            	 activity.findViewById(R.id.dealsoffers2_notfound).setVisibility(View.VISIBLE);  		 
		        	 specials2_offerHDR.setVisibility(View.GONE);
		        	 specials2_info.setVisibility(View.GONE);
		        	}

			}
	}   

}
