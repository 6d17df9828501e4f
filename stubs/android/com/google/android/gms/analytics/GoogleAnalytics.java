// Stand-in for Google Play services (GoogleAnalytics), written for this project.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Keeps the hits its trackers send (none while opted out); a test reads them with getSentHits().
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Context mContext;
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();
	private boolean mOptOut;

	private GoogleAnalytics(Context context) {
		mContext = context;
	}

	// One instance per application (so each test's application starts with no hits).
	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new GoogleAnalytics(app);
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public void setAppOptOut(boolean optOut) {
		mOptOut = optOut;
	}

	/**
	 * Ignored: hits are kept at once, where the real library dispatches them periodically.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	synchronized void hit(Map<String, String> hit) {
		if (!mOptOut) {
			mSentHits.add(hit);
		}
	}

	// Test hook: the hits sent so far, oldest first.
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(mSentHits);
	}
}
