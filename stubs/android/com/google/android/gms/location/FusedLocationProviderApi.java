// Stand-in for Google Play services (fused location), written for this project.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

// Works on the platform LocationManager: the newest last known fix, and updates forwarded from the platform.
public class FusedLocationProviderApi {
	private final Map<LocationListener, Forward> mForwards = new HashMap<LocationListener, Forward>();

	FusedLocationProviderApi() {}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = LocationServices.locationManager(client.getContext());
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		Forward forward = new Forward(client, listener);
		mForwards.put(listener, forward);
		// The LocationRequest is ignored: updates come as often as the platform provider gives
		// them, with minimum time and distance zero, while the public API follows the request's
		// interval and priority.
		forward.lm.requestLocationUpdates(LocationServices.provider(forward.lm), 0, 0, forward, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		Forward forward = mForwards.remove(listener);
		if (forward != null) {
			forward.lm.removeUpdates(forward);
		}
	}

	// Updates end with the client's connection, as with the real client.
	private final class Forward implements android.location.LocationListener {
		final GoogleApiClient client;
		final LocationListener listener;
		final LocationManager lm;

		Forward(GoogleApiClient client, LocationListener listener) {
			this.client = client;
			this.listener = listener;
			this.lm = LocationServices.locationManager(client.getContext());
		}

		@Override
		public void onLocationChanged(Location location) {
			if (client.isConnected()) {
				listener.onLocationChanged(location);
			} else {
				removeLocationUpdates(client, listener);
			}
		}
	}
}
