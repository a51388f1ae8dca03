// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps.model;

import java.util.List;

/**
 * A circle on a stand-in map, made by GoogleMap.addCircle.
 */
public final class Circle extends MapObject {

	private final LatLng mCenter;
	private final double mRadius;
	private final float mStrokeWidth;
	private final int mFillColor;

	public Circle(CircleOptions options, List<Circle> owner) {
		super(owner);
		setZIndex(options.zIndex);
		mCenter = options.center;
		mRadius = options.radius;
		mStrokeWidth = options.strokeWidth;
		mFillColor = options.fillColor;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public double getRadius() {
		return mRadius;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public int getFillColor() {
		return mFillColor;
	}
}
