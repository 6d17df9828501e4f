package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location fix for the visit check-in. doGP connects to the fused location provider; the last
 * known location is taken at once, then one fresh fix replaces it and updates stop.
 */
public class RRVisitRewardsCheckInLoc implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	// null until a fix; read on the UI thread and by the check-in task
	public volatile Location mCurrentLocation;
	private GoogleApiClient mApiClient;

	/**
	 * Nothing arrives until the client connects; mCurrentLocation keeps its old value until then.
	 */
	public void doGP(Context myContext, Activity myActivity) {
		mApiClient = new GoogleApiClient.Builder(myContext)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		mApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation can be null with no recent fix; the field then stays null until an
		// update arrives.
		mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
		// No interval is set; only the first update is used, as onLocationChanged removes the
		// request.
		LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient,
				new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		// Updates are removed before disconnecting, while the client is still connected.
		LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, this);
		mApiClient.disconnect();
	}

	// Without a connection there is no fix, and check-in moves on to the next method.
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}
