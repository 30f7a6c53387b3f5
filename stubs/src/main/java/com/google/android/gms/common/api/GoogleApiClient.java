// Stand-in for Google Play services' GoogleApiClient: the real client only talks to the Google Play
// services app, a host app that no machine here has. Written from Actv8Activity's calls: the builder,
// connect/disconnect/isConnected; the location itself comes from Android's LocationManager
// (LocationServices.FusedLocationApi).
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		// errorCode: CONNECTION_NO_LOCATION_MANAGER
		void onConnectionFailed(int errorCode);
	}

	public static final int CONNECTION_NO_LOCATION_MANAGER = 1;

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final List<Api> apis;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
		apis = builder.apis;
	}

	public Context getContext() {
		return context;
	}

	public boolean hasApi(Api api) {
		return apis.contains(api);
	}

	// Connects when the context has a LocationManager; reports the outcome to the listeners
	public void connect() {
		if (connected)
			return;
		if (context.getSystemService(Context.LOCATION_SERVICE) instanceof LocationManager) {
			connected = true;
			for (ConnectionCallbacks c : callbacks)
				c.onConnected(null);
		} else {
			for (OnConnectionFailedListener l : failedListeners)
				l.onConnectionFailed(CONNECTION_NO_LOCATION_MANAGER);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
