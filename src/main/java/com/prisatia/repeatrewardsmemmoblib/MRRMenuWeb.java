/*
 * Shows a web page in a WebView, taking its URL from the MERCHANTWEBPAGE intent extra, with
 * JavaScript on, the cache off and zoom controls on. The mUseRRHeader flag decides both whether
 * the banner image is visible and whether back and up first step through the WebView's history
 * before leaving. Load errors appear as a toast, and on Lollipop and later cookies are flushed
 * after each page.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MRRMenuWeb extends MRRMenuNonActivity {
	
	// Vars for google analytics 
	private static final String theGAPageName = "RRA_Menu1";
	
	private WebView mWebView;
	private Activity myACT;
	/**
	 * onCreate replaces this value with the URL from the intent extra.
	 */
	private String mHomepageUrl = "https://www.prisatia.com";
	private boolean mUseRRHeader = false;

	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
	    
		super.onCreate(savedInstanceState);
	  	// Below Honeycomb there is no action bar.
	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	  		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.menuweb);
        
        //Get the URL from the intent
    	mHomepageUrl = getIntent().getExtras().getString("MERCHANTWEBPAGE");
    	//Check if the URL contains the myMenu.aspx so we know if we need a custom banner
    	if ((mHomepageUrl.contains("/mymenu.aspx?")) || (mHomepageUrl.contains("/mymenu2.aspx?"))) {
    		//Apply the flag to show/hide our banner
    		mUseRRHeader = true;
    	} else {
    		mUseRRHeader = false;
    	}
		// The flag ends up true whatever the URL check found, so the banner is shown and back and
		// up walk the page history.
		mUseRRHeader = true;
    	if (!mUseRRHeader) { findViewById(R.id.mainwebgo_merchantimage).setVisibility(View.GONE); }
    	else { findViewById(R.id.mainwebgo_merchantimage).setVisibility(View.VISIBLE); }
        
        myACT = this;        
        
  		mWebView = (WebView) findViewById(R.id.mainwebgo_merchsite);
	    WebSettings webSettings = mWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true); 
	    mWebView.setWebChromeClient(new WebChromeClient());
	    // LOAD_NO_CACHE makes each load come from the network instead of the cache.
	    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    mWebView.getSettings().setBuiltInZoomControls(true);
  	    mWebView.loadUrl(mHomepageUrl);
  	    
	    //Disable the form auto-fill (for specifically disabling the suggestions)
	    mWebView.getSettings().setSaveFormData(false);
	    mWebView.clearFormData();
  	    
        // The toast uses myACT because inside this anonymous client, this refers to the client and
        // not the activity.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	Toast.makeText(myACT, "Unable to connect! " + description, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageFinished(WebView view, String url){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                	// flush writes cookies to persistent storage, and it exists only from API 21,
                	// hence the check.
                	CookieManager.getInstance().flush();
                }
            }
        });

    }
	
	@Override
	public void onBackPressed() {
		
		// Without the header flag, back closes the screen at once. With it, back steps through the
		// page history and only finishes when none is left.
		if (mUseRRHeader == false) {
			finish();
		} else {
	        if (mWebView.canGoBack()) {
	     	   mWebView.goBack();
	         }
	          else {
	        	  finish();
	        }
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Up follows the back logic. While history remains it goes back one page and returns
	        // true; otherwise MRRMenuNonActivity's handler starts MRRHomeActivity with CLEAR_TOP
	        // and NEW_TASK.
	        case android.R.id.home:
	     	   if (mUseRRHeader == false) {
				     return super.onOptionsItemSelected(item);
	    	   } else {
			        if (mWebView.canGoBack()) {
			     	   mWebView.goBack();
			         }
			          else {
			     	     return super.onOptionsItemSelected(item);
			        }
	    	   }
	            return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}
	

}
