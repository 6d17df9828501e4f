// Stand-in for Google Play services (GCM), written for this project.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private GoogleCloudMessaging() {}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	// Hands back a new registration id; there is no GCM server to ask.
	public String register(String... senderIds) throws IOException {
		return "APA91" + UUID.randomUUID().toString().replace("-", "");
	}
}
