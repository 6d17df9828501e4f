/*
 * Writes geofences to private SharedPreferences, keyed by the id argument rather than by the
 * geofence's own mId.
 */
package com.prisatia.geohelp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps geofences in the "SharedPreferencesLOC" preferences, one entry per id:
 * "lat|lng|radius|expiration|transition".
 */
public class SimpleGeofenceStore {
	private final SharedPreferences mPrefs;

	public SimpleGeofenceStore(Context context) {
		mPrefs = context.getSharedPreferences("SharedPreferencesLOC", Context.MODE_PRIVATE);
	}

	public void setGeofence(String id, SimpleGeofence geofence) {
		// commit writes synchronously and replaces any entry with that id; e.g. 40.5, -3.25, 100f,
		// 3600000, 1 is stored as "40.5|-3.25|100.0|3600000|1".
		mPrefs.edit().putString(id, String.format("%s|%s|%s|%s|%s", geofence.mLatitude, geofence.mLongitude,
				geofence.mRadius, geofence.mExpirationDuration, geofence.mTransitionType)).commit();
	}
}
