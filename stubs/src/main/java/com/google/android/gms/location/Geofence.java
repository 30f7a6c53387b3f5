// Stand-in for Google Play services' Geofence (the Google Play services app is a host app that no
// machine here has). Actv8Activity only keeps a list of them, so it has no members.
package com.google.android.gms.location;

public interface Geofence {
}
