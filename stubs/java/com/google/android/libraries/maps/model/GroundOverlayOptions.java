// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps.model;

/**
 * An image laid on the ground: width and height in metres, anchored at a point of the image
 * (0,0 its top-left corner, 1,1 its bottom-right, the centre unless set).
 */
public final class GroundOverlayOptions {

	BitmapDescriptor image;
	LatLng location;
	float width;
	/** Negative: worked out from the width and the image's shape. */
	float height = -1;
	float anchorU = 0.5f, anchorV = 0.5f;
	boolean clickable;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions position(LatLng location, float width) {
		this.location = location;
		this.width = width;
		return this;
	}

	public GroundOverlayOptions position(LatLng location, float width, float height) {
		position(location, width);
		this.height = height;
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public GroundOverlayOptions clickable(boolean clickable) {
		this.clickable = clickable;
		return this;
	}
}
