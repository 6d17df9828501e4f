/*
 * Opens a merchant web page inside a WebView, taking the address from the launching intent's
 * MERCHANTWEBPAGE extra. JavaScript is on, the cache is bypassed and form data is not saved; load
 * errors show a toast, and on Lollipop and later cookies are flushed after each page finishes.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

//Things to do when forwarding to merchant webpage...

public class MainWebGo extends MRRMenuNonActivity {

	// GoogleAnalytics codes for this activity...
	private static final String theGAPageName = "RRA_WebForward";

	private static final String mUrl = Constants.StringConstant.MERCHANT_URL.value();

	private Activity myACT;
	/**
	 * Always replaced in onCreate by the intent extra.
	 */
	private String mHomepageUrl = "https://www.loyaltyhost.example"; // DEFAULT...

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);

		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.mainwebgo);

		// The launching intent must carry extras; if the key is absent, Bundle.getString returns
		// null and that null replaces the default.
		mHomepageUrl = getIntent().getExtras().getString("MERCHANTWEBPAGE");

		myACT = this;

		WebView mWebView = (WebView) findViewById(R.id.mainwebgo_merchsite);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled so pages that need scripts work in the view.
		webSettings.setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient());

		// LOAD_NO_CACHE fetches every page from the network instead of serving cached copies.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.loadUrl(mHomepageUrl);
		// Form data is neither saved nor kept from earlier sessions, so typed entries are not
		// suggested again.
		mWebView.getSettings().setSaveFormData(false);
		mWebView.clearFormData();

		mWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// The WebView's own error description is appended to the toast text.
				Toast.makeText(myACT, "Unable to connect! " + description , Toast.LENGTH_LONG).show();

			}
			public void onPageFinished(WebView view, String url) {
				// CookieManager.flush exists only from Lollipop on; it writes the current cookies
				// to storage so they persist after the page loads.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) CookieManager.getInstance().flush();
			}
		});


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
