// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * A box whose west edge lies east of its east edge crosses the 180th meridian.
	 */
	public boolean contains(LatLng point) {
		double w = southwest.longitude, e = northeast.longitude, x = point.longitude;
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& (w <= e ? x >= w && x <= e : x >= w || x <= e);
	}
}
