// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps.model;

/**
 * A circle on the ground: radius in metres, fill colour as ARGB.
 */
public final class CircleOptions {

	LatLng center;
	double radius;
	float strokeWidth = 10;
	int fillColor;
	float zIndex;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
