// Stand-in for Google Play services (LocationRequest), written for this project.
package com.google.android.gms.location;

// The stand-in forwards every platform fix, so the settings are kept for nothing.
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * A negative interval is accepted here, while Play services throws IllegalArgumentException.
	 */
	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
