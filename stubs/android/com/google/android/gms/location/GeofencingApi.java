// Stand-in for Google Play services (geofencing), written for this project.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Keeps the fences and watches the platform LocationManager; a fix inside a fence (entering it, or inside
// already when it is added) sends the fence's PendingIntent with what GeofencingEvent.fromIntent reads.
public class GeofencingApi {
	private final List<Fence> mFences = new ArrayList<Fence>();
	private Context mContext;
	private LocationManager mLm;
	private final android.location.LocationListener mWatcher = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			check(location);
		}
	};

	GeofencingApi() {}

	public void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
		Context context = client.getContext().getApplicationContext();
		if (context != mContext) {
			// Another application (a new test run): fences of the old one are gone, as after a reboot.
			mFences.clear();
			mLm = null;
			mContext = context;
		}
		for (Geofence geofence : geofences) {
			for (Iterator<Fence> it = mFences.iterator(); it.hasNext();) {
				if (it.next().geofence.requestId.equals(geofence.requestId)) {
					it.remove();
				}
			}
			mFences.add(new Fence(geofence, pendingIntent));
		}
		if (mLm == null) {
			mLm = LocationServices.locationManager(mContext);
			mLm.requestLocationUpdates(LocationServices.provider(mLm), 0, 0, mWatcher, Looper.getMainLooper());
		}
		Location last = LocationServices.FusedLocationApi.getLastLocation(client);
		if (last != null) {
			check(last);
		}
	}

	public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		for (Iterator<Fence> it = mFences.iterator(); it.hasNext();) {
			if (it.next().pendingIntent.equals(pendingIntent)) {
				it.remove();
			}
		}
		if (mFences.isEmpty() && mLm != null) {
			mLm.removeUpdates(mWatcher);
			mLm = null;
		}
	}

	private void check(Location location) {
		Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
		float[] distance = new float[1];
		for (Fence fence : mFences) {
			Geofence g = fence.geofence;
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude, distance);
			boolean inside = distance[0] <= g.radius;
			// Only entering is reported: leaving a fence updates its inside flag but sends
			// nothing, while the public API can also report exits.
			if (inside && !fence.inside && (g.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
				if (!entered.containsKey(fence.pendingIntent)) {
					entered.put(fence.pendingIntent, new ArrayList<String>());
				}
				entered.get(fence.pendingIntent).add(g.requestId);
			}
			fence.inside = inside;
		}
		for (Map.Entry<PendingIntent, ArrayList<String>> e : entered.entrySet()) {
			Intent fillIn = new Intent();
			fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
			fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, e.getValue());
			try {
				e.getKey().send(mContext, 0, fillIn);
			} catch (PendingIntent.CanceledException ex) {
			}
		}
	}

	private static final class Fence {
		final Geofence geofence;
		final PendingIntent pendingIntent;
		boolean inside;

		Fence(Geofence geofence, PendingIntent pendingIntent) {
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
		}
	}
}
