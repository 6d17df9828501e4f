/*
 * Lets the user pick a merchant location and preview that location's special images. onCreate
 * wires four view buttons and a tap-to-close image area, then starts ASYNCGetLocations, which
 * fills the store spinner from the location list. Choosing a location starts ASYNCGetTestImages,
 * which stores up to four image names in the hp_specialimage fields and shows a button for each
 * non-empty one. A button starts DownloadHPSPECIALIMAGEAsyncTaskA with the name held at click
 * time; it fetches the image, scales it to the screen and shows it in the image area. The tasks
 * reach views through myAct, so they must not start before onCreate has set it.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRTestImages extends MRRMenuNonActivity {
	
	private static final String theGAPageName = "RRA_TestImages";

	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	/**
	 * The four image names are written by ASYNCGetTestImages and read by the button listeners;
	 * each starts empty and is reset to empty on every new location result.
	 */
	private String hp_specialimage_1 = "";
	private String hp_specialimage_2 = "";
	private String hp_specialimage_3 = "";
	private String hp_specialimage_4 = "";
	
	/**
	 * Set in onCreate and used by every task for dialogs and view lookups.
	 */
	private Activity myAct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.testimages);
		myAct =this;
		// Below Honeycomb there is no action bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		

		// The field is read when the button is clicked, not when the listener is set, so the
		// download uses the latest location's image name.
		findViewById(R.id.testimages_viewtest1).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				DownloadHPSPECIALIMAGEAsyncTaskA myDownloadHPSPECIALIMAGEAsyncTaskA = new DownloadHPSPECIALIMAGEAsyncTaskA (hp_specialimage_1);
	        	 myDownloadHPSPECIALIMAGEAsyncTaskA.execute(new String[]{});
			}
			});
		
		findViewById(R.id.testimages_viewtest2).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				DownloadHPSPECIALIMAGEAsyncTaskA myDownloadHPSPECIALIMAGEAsyncTaskA = new DownloadHPSPECIALIMAGEAsyncTaskA (hp_specialimage_2);
	        	 myDownloadHPSPECIALIMAGEAsyncTaskA.execute(new String[]{});
			}
			});
		
		findViewById(R.id.testimages_viewtest3).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				DownloadHPSPECIALIMAGEAsyncTaskA myDownloadHPSPECIALIMAGEAsyncTaskA = new DownloadHPSPECIALIMAGEAsyncTaskA (hp_specialimage_3);
	        	 myDownloadHPSPECIALIMAGEAsyncTaskA.execute(new String[]{});
			}
			});
		
		findViewById(R.id.testimages_viewtest4).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				DownloadHPSPECIALIMAGEAsyncTaskA myDownloadHPSPECIALIMAGEAsyncTaskA = new DownloadHPSPECIALIMAGEAsyncTaskA (hp_specialimage_4);
	        	 myDownloadHPSPECIALIMAGEAsyncTaskA.execute(new String[]{});
			}
			});
		
		// Tapping the large image hides its area and releases the bitmap from the view.
		findViewById(R.id.testimages_areae1_hpspecialimage).setOnClickListener(new View.OnClickListener() { 
       	 	public void onClick(View v) {

    	    		myAct.findViewById(R.id.testimages_areae1_layout).setVisibility(View.GONE);
    	    		
    	            // close the big area...
    	    		((ImageView) myAct.findViewById(R.id.testimages_areae1_hpspecialimage)).setImageBitmap(null);
    	
           	 	}
       	 	});
    		
    		// Get list of locations...
    		ASYNCGetLocations myASYNCGetLocations = new ASYNCGetLocations();
    		// The location list is requested once per onCreate; image requests follow only from
    		// spinner selections.
    		myASYNCGetLocations.execute(new String[]{});
		
	}
	
	@Override
	public void onResume() {
		// The spinner stays hidden until the location list has loaded with at least one entry.
		super.onResume();
		Spinner storeSpin = (Spinner) findViewById(R.id.testimages_spinner_store);
		if (storeSpin.getAdapter() == null) storeSpin.setVisibility(View.GONE);
	
	}
	
	/**
	 * Fetches every location for the merchant and loads them into the store spinner.
	 */
	private class ASYNCGetLocations extends AsyncTask<String, Void, String> {
			
	         ProgressDialog mDialog;

	         public ASYNCGetLocations() {

	         }
	         
	 		@Override
	 		protected void onPreExecute() {
	 			      
	 	        mDialog = new ProgressDialog(myAct);
	 	        mDialog.setMessage("Please wait...");
	 	        // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
	 	        // dialog.
	 	        mDialog.setCancelable(false);
	 	        mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
	 	        mDialog.show();
	 			
	 		}
	 		
	 		@Override
	 		protected String doInBackground(String... urls) {  	
	 	
	 			MRRConnection myWebConn = new MRRConnection();
	            
	            // Generate the auto XML snippit...
	 			String myXML = MRRXMLGenerate.generateXMLForgetAllLocations(Constants.StringConstant.MERCHANT_ID.value());
	 			
	 		  try {
	 		            return myWebConn.downloadUrl(mUrl,myXML);
	 		        } catch (IOException e) {
	 		            // On an IOException this text takes the place of the reply; if parsing it
	 		            // throws, onPostExecute shows the toast.
	 		            return "Unable to retrieve web page. URL may be invalid.";
	 	        }
	 		}
	 	
	 		// onPostExecute displays the results of the AsyncTask.
	         @Override
	         protected void onPostExecute(String result) {
	         	
	 			  try {
	         		  // Dismissed before parsing so the dialog closes even when loadThisPage
	         		  // fails.
	         		  if (mDialog.isShowing()) mDialog.dismiss();
	         		  loadThisPage(result);
	         	  } catch (Exception e) {
	         		  Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	         	  }
	          }   

	 		/**
	 		 * Reads each merchLocation element's locID and locName into two parallel lists, then
	 		 * builds the spinner from the names.
	 		 */
	 		private void loadThisPage(String result) {
	 			
	 			String locID = "";
	 			String locName= "";
				
				ArrayList<String> stringList = new ArrayList<String>();
				ArrayList<String> valueList = new ArrayList<String>();
				
				// Load the locations into the store spinner...
        		Spinner storeSpin = (Spinner) myAct.findViewById(R.id.testimages_spinner_store);
        		XMLParser parser = new XMLParser();       
                Document doc = parser.getDomElement(result);
                NodeList nl = doc.getElementsByTagName("merchLocation");
                for (int i = 0; i < nl.getLength(); i++) {

                	Element thisE = (Element) nl.item(i);
                	
                	// The spinner shows names, and valueList keeps the ID at the same index.
                	locID = parser.getValue(thisE, "locID");
                	locName = parser.getValue(thisE, "locName");
            	  	
                	// Both values must be non-null, or neither is added, which keeps the two lists
                	// the same length.
                	if(locName != null && locID != null) {
                		stringList.add(locName);
                		valueList.add(locID);
                	}		

                }
                
				// With no usable entries no adapter or listener is attached.
				if(stringList.size() > 0) {
				
				ArrayList<String> myfinalvalueList = valueList;

				ArrayAdapter<String> adapt = new ArrayAdapter<String>(myAct,
						android.R.layout.simple_spinner_dropdown_item, stringList);
				
				// Android usually reports the initial selection through onItemSelected once an
				// adapter is set, so the first location's images are requested without a tap.
				storeSpin.setAdapter(adapt);
				
				storeSpin.setVisibility(View.VISIBLE);

				storeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	        
					public void onItemSelected(AdapterView<?> parentView, 
						View selectedItemView, int position, long id) {
	    	        
	    	        	// Every selection, including picking the same location again, starts a new
	    	        	// ASYNCGetTestImages.
	    	        	String thisLocation = myfinalvalueList.get(position);
	    	        	
	    	            ASYNCGetTestImages thisASYNCGetTestImages = new ASYNCGetTestImages(thisLocation);
	    	            thisASYNCGetTestImages.execute(new String[]{});
	    	        	
	    	        }

	    	        public void onNothingSelected(AdapterView<?> parentView) {
	    	            
	    	        }

	    	    });
				}
			
	 			}
	 			
		}
	
	/**
	 * Fetches the image names for one location and updates the four buttons and their fields.
	 */
	private class ASYNCGetTestImages extends AsyncTask<String, Void, String> {
		
         ProgressDialog mDialog;
         String myLocationId = "";

         /**
          * The location ID comes from valueList at the selected spinner position.
          */
         public ASYNCGetTestImages (String useLocationID) {
             myLocationId = useLocationID;
         }
         
 		@Override
 		protected void onPreExecute() {
 			      
 	        mDialog = new ProgressDialog(myAct);
 	        mDialog.setMessage("Please wait...");
 	        mDialog.setCancelable(false);
 	        mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
 	        mDialog.show();
 			
 		}
 		
 		@Override
 		protected String doInBackground(String... urls) {  	
 	
 			MRRConnection myWebConn = new MRRConnection();
            
            // Generate the auto XML snippit...
 			String myXML = MRRXMLGenerate.generateXMLForGETTestImages(Constants.StringConstant.MERCHANT_ID.value(),myLocationId);
 			
 		  try {
 		            return myWebConn.downloadUrl(mUrl,myXML);
 		        } catch (IOException e) {
 		            // On failure this text becomes the reply; if parsing it throws, onPostExecute
 		            // shows the toast.
 		            return "Unable to retrieve web page. URL may be invalid.";
 	        }
 		}
 	
 		// onPostExecute displays the results of the AsyncTask.
         @Override
         protected void onPostExecute(String result) {
         	
 			  try {
         		  if (mDialog.isShowing()) mDialog.dismiss();
         		  loadThisPage(result);
         	  } catch (Exception e) {
 	        		  
         		  Toast.makeText(getApplicationContext(),
 	            	   "Unable to retrieve information at this time1" , 
 	            	   Toast.LENGTH_LONG).show();
         	  }
          }   

 		/**
 		 * Parses the result into a tag-to-text map the same way as the store-info screen, then
 		 * resets and reapplies the four image slots.
 		 */
 		private void loadThisPage(String result) {

 			String myATagName = "";
          	String myATagValue= "";
          	
          	RRHash<String,String> map = new RRHash<String,String>();
 			
 			XMLParser parser = new XMLParser();       
            Document doc = parser.getDomElement(result);
            NodeList nl = doc.getElementsByTagName("GETTestImagesResult");
            
            // Grab the test image data...
            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);
                NodeList childnl = e.getChildNodes();
                
                for (int j = 0; j < childnl.getLength(); j++){
              	  
              		  // Expects only element children under GETTestImagesResult; other node types
              		  // make the cast throw, which onPostExecute reports.
              		  Element f = (Element) childnl.item(j);
              		  myATagName = f.getTagName();
              		  myATagValue = parser.getValue(e, myATagName);
              		  map.put(myATagName,myATagValue);
                  
                }
            }
        	
            // All buttons are hidden and all names cleared first, so a new location never shows
            // the previous location's images.
            myAct.findViewById(R.id.testimages_viewtest1).setVisibility(View.GONE);
            myAct.findViewById(R.id.testimages_viewtest2).setVisibility(View.GONE);
            myAct.findViewById(R.id.testimages_viewtest3).setVisibility(View.GONE);
            myAct.findViewById(R.id.testimages_viewtest4).setVisibility(View.GONE);
            
            hp_specialimage_1 = "";
            hp_specialimage_2 = "";
            hp_specialimage_3 = "";
            hp_specialimage_4 = "";
            
            // A missing iResult, or any value other than "1", leaves all four buttons hidden.
            if(map.get("iResult") != null) {
            	
            if(map.get("iResult").equals("1")) {
            	
            	// Each slot is handled on its own: a non-empty name shows its button and stores
            	// the name for the click handler.
            	if(!map.get("hp_specialimage_1").equals((""))) {
            		myAct.findViewById(R.id.testimages_viewtest1).setVisibility(View.VISIBLE);
            		hp_specialimage_1 = map.get("hp_specialimage_1");
            	}
            	
            	if(!map.get("hp_specialimage_2").equals((""))) {
            		myAct.findViewById(R.id.testimages_viewtest2).setVisibility(View.VISIBLE);
            		hp_specialimage_2 = map.get("hp_specialimage_2");
            	}

            	if(!map.get("hp_specialimage_3").equals((""))) {
            		myAct.findViewById(R.id.testimages_viewtest3).setVisibility(View.VISIBLE);
            		hp_specialimage_3 = map.get("hp_specialimage_3");
            	}
            	if(!map.get("hp_specialimage_4").equals((""))) {
            		myAct.findViewById(R.id.testimages_viewtest4).setVisibility(View.VISIBLE);
            		hp_specialimage_4 = map.get("hp_specialimage_4");
            	}
            	
            	
            }
            
            }
		}
	}
	
	/**
	 * Downloads one image by name and shows it, scaled, in the large image area.
	 */
	private class DownloadHPSPECIALIMAGEAsyncTaskA extends AsyncTask<String, Void, Bitmap> {
		
		String imageName = "";
		
		public DownloadHPSPECIALIMAGEAsyncTaskA (String thisImageName) {
			super();
			imageName = thisImageName;
		}   

		@Override
		protected Bitmap doInBackground(String... urls) {
			
			Bitmap mBitmap = null;
			
			// The name is appended directly to the base image URL, with no separator or encoding
			// added here.
			String fileEXTURL = Constants.StringConstant.MERCHANT_HPSPECIAL_URL.value() + imageName;

			try {
				URL imageURL = new URL(fileEXTURL);
				InputStream in = imageURL.openStream();
				// decodeStream returns null for data it cannot decode, and the stream is closed in
				// finally even if decoding throws.
				try { mBitmap = BitmapFactory.decodeStream(in); } finally { in.close(); }
			}catch(IOException e){
				// A failed download also yields null, which hides the image area below.
				mBitmap = null;
			}
			
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			
			// Any exception while scaling or showing is ignored, leaving the image area as it was.
			try {
				
				LinearLayout imageArea = (LinearLayout) myAct.findViewById(R.id.testimages_areae1_layout);
				
				// A null bitmap, from a failed download or undecodable data, hides the image area.
				if (result == null) {
					imageArea.setVisibility(View.GONE);
				} else if (result != null) {
					
					Bitmap mymappy = result;

					if(mymappy != null) {

						// Scale image to 85% of the screen width...
						Display display = myAct.getWindowManager().getDefaultDisplay();
						// With a 1080-pixel-wide screen and a 600x400 image: 1080 × 0.85 = 918,
						// factor 918 / 600 = 1.53, height 400 × 1.53 = 612, giving 918x612.
						Point size = new Point();
						display.getSize(size);
						int width = size.x;
						int height = size.y;

						double newWidth = width * 0.85F;
						int scaledWidth = (int) Math.round(newWidth);
						float widthimagenew = ((float)scaledWidth / mymappy.getWidth());
						int scaledHeight = (int)(mymappy.getHeight() * widthimagenew);
						
						// Filtering is on, so the scaled image is smoothed rather than
						// pixel-sampled.
						Bitmap resizedBitmapA = Bitmap.createScaledBitmap(mymappy, scaledWidth, scaledHeight, true);

						((ImageView) myAct.findViewById(R.id.testimages_areae1_hpspecialimage)).setImageBitmap(resizedBitmapA);
						
						imageArea.setVisibility(View.VISIBLE);
						
						// The image view itself is also made visible, in case an earlier state
						// left it hidden.
						myAct.findViewById(R.id.testimages_areae1_hpspecialimage).setVisibility(View.VISIBLE);
						
					} else {
						imageArea.setVisibility(View.GONE);
						
					}
					
				} 
			} catch (Exception e) {
				
			}

		}
	} 
	
}
