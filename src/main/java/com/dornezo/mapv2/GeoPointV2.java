package com.dornezo.mapv2;

import java.io.Serializable;

/**
 * A map point in microdegrees (degrees x 1E6), the unit of squares and bundles. It travels inside
 * SquareV2Cd, so it is Serializable.
 */
public class GeoPointV2 implements Serializable {

	public int latitude;
	public int longitude;

	public GeoPointV2(int latitudeE6, int longitudeE6) {
		latitude = latitudeE6;
		longitude = longitudeE6;
	}

	/**
	 * Takes degrees. Rounding to the nearest microdegree makes an E6 value divided by 1E6 come
	 * back unchanged, e.g. 48856600 / 1E6 gives 48856600 again.
	 */
	public GeoPointV2(double latitude, double longitude) {
		this((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	public int getLatitudeE6() {
		return latitude;
	}

	public int getLongitudeE6() {
		return longitude;
	}
}
