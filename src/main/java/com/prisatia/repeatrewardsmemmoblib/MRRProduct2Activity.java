/*
 * Shows the items of one category picked in MRRProduct1Activity. onCreate reads the category name
 * and ID from the Intent extras, puts the name in the heading and posts a details request through
 * InfoDownLoadTask, using the same spinner, background download and toast-on-error flow as the
 * category screen. loadThisPage turns each dtlPMenuInfo element into a map of key, name,
 * description and formatted price. A SimpleAdapter binds those maps to the row views. The rows
 * have no click handling.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

public class MRRProduct2Activity extends MRRMenuNonActivity { 
	
	private static final String theGAPageName = "RRA_ProductMenu2";
	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);  
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product2);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	getActionBar().setDisplayHomeAsUpEnabled(true);		
		
		// Requires the extras put by MRRProduct1Activity; if the activity is started with no
		// extras, getExtras() returns null and this line throws.
		String categoryName = this.getIntent().getExtras().getString("Product1NameUsed");
		String categoryID = this.getIntent().getExtras().getString("Product1IDUsed");
		
		
		TextView product2_category = (TextView)  findViewById(R.id.product2_category);
        product2_category.setText(categoryName);
	
	    // The category key chosen on the previous screen selects which item details the server
	    // returns.
	    String myXML = MRRXMLGenerate.generateXMLForgetCProdMenuDtls(Constants.StringConstant.MERCHANT_ID.value(), categoryID);
	    
	      
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this); 
	 	getDataInfo.execute(mUrl, myXML);  
	}
	
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		ProgressDialog mDialog;
		Activity activity;

     public InfoDownLoadTask(Activity act) {
         this.activity = act;
     } 
	
	@Override
	  protected void onPreExecute() {
		mDialog = new ProgressDialog(activity);
	    mDialog.setMessage("Please wait...");
	    // Not cancellable, so the screen stays blocked until onPostExecute dismisses the spinner.
	    mDialog.setCancelable(false);
	    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mDialog.show();

	    } 
	
	@Override
	protected String doInBackground(String... urls) { 
	  MRRConnection myWebConn = new MRRConnection();		           
	  // On an IOException this non-XML text is handed to loadThisPage; any exception it then
	  // raises leads to the toast in onPostExecute.
	  String myTextAnswer = "Unable to retrieve web page. URL may be invalid.";
	  try {
	      myTextAnswer = myWebConn.downloadUrl(urls[0], urls[1]);
	  } catch (IOException e) {
	  }	          
	  return myTextAnswer;           
	  } 
	
	@Override
	protected void onPostExecute(String result) {
	  try {
	      // Dismissing first keeps the spinner from staying up when loadThisPage throws.
	      if (mDialog.isShowing()) {
	          mDialog.dismiss();
	      }
	      loadThisPage(result);
	  } catch (Exception e) {
		  Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	  }
	}
	
	private void loadThisPage(String result){
		 final ArrayList<String> theKeysgoingList = new ArrayList<String>();
		 final ListView productsList = (ListView) activity.findViewById(R.id.products2_listview);
		 
		 try {
	    	 ArrayList<String> newList = parseMyXml(result);
	        } catch (Exception e) {
	        }
	          
	         Document doc;
	         ArrayList<HashMap<String,String>> myItems;
	         XMLParser parser = new XMLParser();
	         doc = parser.getDomElement(result); // getting DOM element

	         myItems = new ArrayList<HashMap<String,String>>();
	         // No matching elements gives an empty item list, so the list simply shows no rows;
	         // this screen has no separate empty-state view.
	         NodeList nl = doc.getElementsByTagName("dtlPMenuInfo");

	         // looping through all item nodes <item>
	         for (int i = 0; i < nl.getLength(); i++) {
	        	HashMap<String, String> map = new HashMap<String, String>();
	            Element e = (Element) nl.item(i);
	            
	            String key = parser.getValue(e, "dtlKey"); 
	            String name = parser.getValue(e, "dtlName");
	            
	            // Items without both a name and a key are left out; the description and price may
	            // still be empty.
	            if (name != null && key != null) {
	               map.put("dtlKey", parser.getValue(e, "dtlKey"));             	
	     	       map.put("dtlName", parser.getValue(e, "dtlName"));
	     	       map.put("dtlDesc", parser.getValue(e, "dtlDesc"));
	     	       // The price is a string check: "" or exactly "0.00" gives a blank price, while
	     	       // "4.50" gives "$4.50". A value such as "0.0" is not equal to "0.00", so it
	     	       // shows as "$0.0".
	     	       if ((parser.getValue(e, "dtlDollarValue").length()>0) && !(parser.getValue(e, "dtlDollarValue").equals("0.00")))
	     	    	   map.put("dtlDollarValue", "$"+ parser.getValue(e, "dtlDollarValue"));
	     	       else
	     	    	  map.put("dtlDollarValue","");
	    	       
	               myItems.add(map);
	   	           
	            } //if
	            
	        }
	         
	         // The from and to arrays pair by position: dtlName to the name view, dtlDesc to the
	         // description view and dtlDollarValue to the price view. dtlKey is stored in each map
	         // but bound to no view.
	         ListAdapter adapt = new SimpleAdapter(activity, myItems, R.layout.product2_menu,new String[]{"dtlName", "dtlDesc", "dtlDollarValue"}, new int[]{R.id.product2_menu_name, R.id.product2_menu_desc, R.id.product2_menu_price});
	      	 
	      	 productsList.setAdapter(adapt);
	      	 
		 
	} /*loadthispage here*/
	
	/**
	 * Walks the same dtlPMenuInfo elements but keeps only those with both a key and a description.
	 * Descriptions and keys go into parallel lists in matching order.
	 */
	private ArrayList<String> parseMyXml(String result) throws XmlPullParserException, IOException {
        ArrayList<String> stringListDesc = new ArrayList<String>();
        final ArrayList<String> stringListKeys = new ArrayList<String>();
        
    	
	    Document doc;
   	
	    XMLParser parser = new XMLParser();
	    doc = parser.getDomElement(result); // getting DOM element

	    NodeList nl = doc.getElementsByTagName("dtlPMenuInfo");
	    // looping through all item nodes <item>
	    for (int i = 0; i < nl.getLength(); i++) {
	       Element e = (Element) nl.item(i);
	       String key = parser.getValue(e, "dtlKey"); 
	       String description = parser.getValue(e, "dtlDesc");
	      
	       if (description != null && key != null) {
	    	  stringListDesc.add(description);
	    	  stringListKeys.add(key);
	      } //if
	     } /*for*/ 
	
		// Only the descriptions are returned; the key list stays local to this method.
		return stringListDesc;
	}

	} /*class here*/
	
	/**
	 * Returning true lets the inflated main menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
