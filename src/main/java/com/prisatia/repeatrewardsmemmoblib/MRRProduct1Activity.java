/*
 * Lists the merchant's product or menu categories, fetched from the server. onCreate builds an XML
 * request for the category menus, and InfoDownLoadTask posts it to mUrl off the UI thread behind a
 * non-cancellable spinner. On the UI thread, loadThisPage parses the hdrPMenuInfo elements into a
 * list of descriptions with matching keys. Tapping a row starts MRRProduct2Activity with that
 * category's key and name as extras. If there are no elements, an empty-state view replaces the
 * list, and any exception while handling the response ends in a toast.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MRRProduct1Activity extends MRRMenuNonActivity {  
	
	private static final String theGAPageName = "RRA_ProductMenu1";

	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName); 
		
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.product1);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Only "M" gives the "Menu" heading; any other product type gives "Products".
		if (Merchant.getInstance().productType.equals("M"))
		   ((TextView) findViewById(R.id.product_wordingoption)).setText("Menu");
		else
		   ((TextView) findViewById(R.id.product_wordingoption)).setText("Products");
	
	    String myXML = MRRXMLGenerate.generateXMLForgetCProdMenus(Constants.StringConstant.MERCHANT_ID.value());  
	    
		InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this); 
	 	// The URL goes first and the XML body second, matching urls[0] and urls[1] in
	 	// doInBackground.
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
	    // Not cancellable, so the user cannot leave the spinner before onPostExecute dismisses it.
	    mDialog.setCancelable(false);
	    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mDialog.show();

	    } 
	
	@Override
	protected String doInBackground(String... urls) { 
	  MRRConnection myWebConn = new MRRConnection();		           
	  // On an IOException this text, which is not XML, reaches loadThisPage; any exception thrown
	  // while handling it ends in the toast in onPostExecute.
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
	      // The spinner is dismissed before parsing, so it closes even when loadThisPage throws.
	      if (mDialog.isShowing()) {
	          mDialog.dismiss();
	      }
	      loadThisPage(result);
	  } catch (Exception e) {
		  Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	  }
	}
	
	private void loadThisPage(String result){
	 ArrayList<String> stringList = new ArrayList<String>();
	 final ArrayList<String> valueList = new ArrayList<String>();
	 final String[] valueArray;
	 final ListView productsList = (ListView) activity.findViewById(R.id.products1_listview);
	 final ArrayList<String> theKeysgoingList = new ArrayList<String>();
	          
	 Document doc;
	 XMLParser parser = new XMLParser();
	 doc = parser.getDomElement(result); // getting DOM element

	 NodeList nl = doc.getElementsByTagName("hdrPMenuInfo");
	 // Zero category elements hides the list and shows the empty-state view instead.
	 if (nl.getLength()<=0) {
		// no products 
		activity.findViewById(R.id.products1_listview).setVisibility(View.GONE);
	    activity.findViewById(R.id.product1_noproducts).setVisibility(View.VISIBLE);			 
	 }
	 else {
		activity.findViewById(R.id.products1_listview).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.product1_noproducts).setVisibility(View.GONE);
	 
	    // looping through all item nodes <item>
	    for (int i = 0; i < nl.getLength(); i++) {
	       Element e = (Element) nl.item(i);
	       String key = parser.getValue(e, "hdrKey"); 
	       String description = parser.getValue(e, "hdrCatDesc");
	      
	       // An element missing either its key or its description is skipped in both lists
	       // together, so index i of stringList and valueList always describe the same category.
	       if (description != null && key != null) {
	    	  stringList.add(description);
	    	  valueList.add(key);
	      } //if
	     } /*for*/ 
	 
	     // The array is taken once so the click listener can hold a final copy of the keys.
	     valueArray = valueList.toArray(new String[0]); 
	 
	     ArrayAdapter<String> adapt = new ArrayAdapter<String>(activity, R.layout.product1_menu, stringList); 
	  	 
	  	 productsList.setAdapter(adapt);
	  	 productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {		   
	        
	        public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
	   	 
	   	      // The row is cast to TextView, which holds only while the product1_menu row layout
	   	      // is a single TextView, as ArrayAdapter needs here.
	   	      String myChosen = ((TextView) itemClicked).getText().toString();         
	              
	              Intent i = new Intent(activity, MRRProduct2Activity.class);
	              // ArrayAdapter returns the row position as the item id, so id indexes valueArray
	              // directly. For example, tapping the third row gives id 2 and the key at
	              // valueArray[2].
	              i.putExtra("Product1IDUsed", valueArray[(int)id]);
	              i.putExtra("Product1NameUsed", myChosen);
	              startActivity(i);
	        
	   }});
	 
	 
	 }	  /*END ELSE*/  
	} 
	} /*class here*/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
