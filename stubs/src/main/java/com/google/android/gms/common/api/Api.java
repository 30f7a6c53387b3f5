// Stand-in for Google Play services' Api (a host app that no machine here has): names an API added to
// a GoogleApiClient, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
