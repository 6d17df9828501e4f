// Stand-in for Google Play services (analytics Tracker), written for this project.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics mAnalytics;
	private final Map<String, String> mParams = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mParams.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		mParams.put("&cd", screenName);
	}

	// The hit is the tracker's values ("&tid" tracking id, "&cd" screen name) with the given ones.
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mParams);
		hit.putAll(params);
		mAnalytics.hit(hit);
	}
}
