/*
 * Keeps the location field shared on CoreLibrary current and exposes it through
 * User.LocationInterface. refreshLocation first asks the context, as an Actv8Activity, for a
 * location, then falls back to two last-known-location lookups on the system LocationManager. The
 * getters only read that shared field, so getLatitude and getLongitude throw NullPointerException
 * until a refresh has stored a non-null location.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.location.LocationManager;

import me.actv8.core.classes.User;
import me.actv8.core.util.Actv8Activity;
import me.actv8.core.util.CLog;

class CoreLibraryLocationProvider implements User.LocationInterface {
	final Context context;
	final CoreLibrary coreLibrary;
    LocationManager locationManager;
	CoreLibraryLocationProvider(CoreLibrary coreLibrary, Context context) {

		this.coreLibrary = coreLibrary;
		this.context = context;
		// The service name comes from run(""), and the cast assumes the returned service is a
		// LocationManager.
		locationManager = (LocationManager) this.context.getSystemService(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""));
	}
	
	@Override
	public void refreshLocation() {
		if (context != null) {
			// A context that is not an Actv8Activity throws ClassCastException; a null result here
			// replaces any earlier location.
			coreLibrary.location = ((Actv8Activity) context).returnLocation();
		} 
		if (coreLibrary.location == null && locationManager != null) {
			coreLibrary.location = locationManager.getLastKnownLocation(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""));
			if(coreLibrary.location == null){
                CLog.w(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""), ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""));
				coreLibrary.location=locationManager.getLastKnownLocation(ModuleFactory$CoreLibrary$LISTENNING_STATE.run(""));
			}
		}
	}

	@Override
	public double getLongitude() {
		return coreLibrary.location.getLongitude();
	}

	@Override
	public Object getLocation() {
		return coreLibrary.location;
	}

	@Override
	public double getLatitude() {
		return coreLibrary.location.getLatitude();
	}
}
