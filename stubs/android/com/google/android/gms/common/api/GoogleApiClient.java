// Stand-in for Google Play services (GoogleApiClient), written for this project.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

// Connecting always succeeds: connect() calls onConnected(null) from the main Looper, as the real one does later.
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * The API is ignored here; the public Builder records each API, and the client connects to
		 * them.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		// Never called: connecting does not fail here.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private boolean mWanted;
	private boolean mConnected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		mWanted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mWanted || mConnected) {
					return;
				}
				mConnected = true;
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mWanted = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
