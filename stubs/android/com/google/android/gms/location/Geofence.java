// Stand-in for Google Play services (Geofence), written for this project.
package com.google.android.gms.location;

public final class Geofence {
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final long NEVER_EXPIRE = -1L;

	final String requestId;
	final int transitionTypes;
	final double latitude;
	final double longitude;
	final float radius;

	private Geofence(Builder b) {
		requestId = b.requestId;
		transitionTypes = b.transitionTypes;
		latitude = b.latitude;
		longitude = b.longitude;
		radius = b.radius;
	}

	public String getRequestId() {
		return requestId;
	}

	public static final class Builder {
		private String requestId;
		private int transitionTypes;
		private double latitude;
		private double longitude;
		private float radius;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		// Fences do not expire in the stand-in.
		public Builder setExpirationDuration(long durationMillis) {
			return this;
		}

		/**
		 * No checks in this stub: a missing request id, transition types or region still builds,
		 * while the public Builder throws IllegalArgumentException.
		 */
		public Geofence build() {
			return new Geofence(this);
		}
	}
}
