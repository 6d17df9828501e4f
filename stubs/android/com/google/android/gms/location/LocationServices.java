// Stand-in for Google Play services (LocationServices), written for this project.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final GeofencingApi GeofencingApi = new GeofencingApi();

	private LocationServices() {}

	static LocationManager locationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// The provider that updates are asked from: the platform's best enabled one (GPS when it is on).
	static String provider(LocationManager lm) {
		String provider = lm.getBestProvider(new Criteria(), true);
		return provider != null ? provider : LocationManager.PASSIVE_PROVIDER;
	}
}
