// Stand-in for Google Play services' LocationServices: the real fused location provider lives in the
// Google Play services app, a host app that no machine here has. This one hands on to Android's
// LocationManager: the last known location of the GPS provider, else of the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}

	public static final class FusedLocationProviderApi {

		// null while the client is not connected or has not LocationServices.API, or no provider has a fix
		public Location getLastLocation(GoogleApiClient client) {
			if (client == null || !client.isConnected() || !client.hasApi(API))
				return null;
			LocationManager manager = (LocationManager) client.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location;
		}
	}
}
