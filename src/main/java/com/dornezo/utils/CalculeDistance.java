/*
 * Turns two latitude and longitude pairs into a distance on a sphere of the Earth's mean radius.
 */
package com.dornezo.utils;

public class CalculeDistance {

	/**
	 * Haversine great-circle distance in kilometres between two points given in degrees.
	 */
	public static double calculateDistance(double lat1, double long1, double lat2, double long2) {
		double earthRadius = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(long2 - long1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * (Math.sin(dLng / 2) * Math.sin(dLng / 2));
		// Example: (0, 0) to (1, 0) gives a ≈ 7.615e-5, c ≈ 0.017453 rad, and a result of about
		// 111.19 km.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * c;
	}
}
