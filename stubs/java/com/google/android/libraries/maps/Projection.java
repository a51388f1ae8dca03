// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps;

import android.graphics.Point;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.VisibleRegion;

/**
 * Web Mercator between degrees and the map view's pixels, for the camera and view size at the
 * time GoogleMap.getProjection was called. The whole world is 256 dp wide at zoom 0 and doubles
 * with each zoom level; the camera target is the centre of the view.
 */
public final class Projection {

	private final double mWorld, mCenterX, mCenterY;
	private final int mWidth, mHeight;

	Projection(CameraPosition camera, int width, int height, float density) {
		mWorld = 256 * density * Math.pow(2, camera.zoom);
		mCenterX = x(camera.target.longitude);
		mCenterY = y(camera.target.latitude);
		mWidth = width;
		mHeight = height;
	}

	private double x(double longitude) {
		return (longitude + 180) / 360 * mWorld;
	}

	private double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorld;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(x(location.longitude) - mCenterX + mWidth / 2.0),
				(int) Math.round(y(location.latitude) - mCenterY + mHeight / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = (point.x - mWidth / 2.0 + mCenterX) / mWorld;
		double y = (point.y - mHeight / 2.0 + mCenterY) / mWorld;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
		LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
		LatLng farLeft = fromScreenLocation(new Point(0, 0));
		LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
	}
}
