// Stand-in for Google Play services (GeofencingEvent), written for this project.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

// Reads back the extras the stand-in GeofencingApi sends.
public class GeofencingEvent {
	static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";

	private final int mTransition;
	private final List<Geofence> mTriggering = new ArrayList<Geofence>();

	private GeofencingEvent(Intent intent) {
		mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
		if (ids != null) {
			for (String id : ids) {
				mTriggering.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return new GeofencingEvent(intent);
	}

	// An intent the stand-in did not send carries no transition.
	public boolean hasError() {
		// Play services reads an error code, while this stub checks only the transition.
		return mTransition == -1;
	}

	public int getGeofenceTransition() {
		return mTransition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return mTriggering;
	}
}
