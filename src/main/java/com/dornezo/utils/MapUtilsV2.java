/*
 * Converts between GeoPointV2 microdegrees and LatLng degrees, and derives an area height that
 * shrinks with distance from the equator.
 */
package com.dornezo.utils;

import com.dornezo.mapv2.GeoPointV2;
import com.google.android.libraries.maps.model.LatLng;

public class MapUtilsV2 {
	
	public static LatLng convertGeoPointToLatLng(GeoPointV2 obPoint) {
		return new LatLng(obPoint.getLatitudeE6()/1000000.0, obPoint.getLongitudeE6()/1000000.0);
	}
	
	public static GeoPointV2 convertLatLngToGeoPoint(LatLng obPoint) {
		// Degrees to microdegrees, truncated toward zero.
		return new GeoPointV2((int)(obPoint.latitude * 1e6), (int)(obPoint.longitude * 1e6));
	}

	/**
	 * At the equator cos is 1, giving 30000/10 = 3000. At 60 degrees (60000000) it gives 30000/20
	 * = 1500.
	 */
	public static int getAreaHeight(long iLatitude) {
		double latrad= Math.toRadians(iLatitude/1e6);
		return (int) Math.floor(30000/Math.round(10/Math.cos(latrad)));
	}

}
