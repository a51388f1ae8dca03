package com.dornezo.model;

import java.io.Serializable;

/**
 * A point in microdegrees that can travel in a Bundle with the area it belongs to (AreaCd).
 */
public class SerializableGeoPoint implements Serializable {

	private int latitudeE6;
	private int longitudeE6;

	public SerializableGeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
