// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps.model;

import java.util.List;

/**
 * A ground overlay on a stand-in map, made by GoogleMap.addGroundOverlay.
 */
public final class GroundOverlay extends MapObject {

	private static final double EARTH_RADIUS = 6371009;

	private final LatLng mPosition;
	private final float mWidth, mHeight, mAnchorU, mAnchorV;
	private final boolean mClickable;
	private BitmapDescriptor mImage;
	private float mTransparency;

	public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
		super(owner);
		mPosition = options.location;
		mWidth = options.width;
		mHeight = options.height >= 0 ? options.height : options.image == null ? options.width
				: options.width * options.image.bitmap.getHeight() / options.image.bitmap.getWidth();
		mAnchorU = options.anchorU;
		mAnchorV = options.anchorV;
		mClickable = options.clickable;
		mImage = options.image;
	}

	/**
	 * The anchor's place on the ground.
	 */
	public LatLng getPosition() {
		return mPosition;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public LatLngBounds getBounds() {
		double dLat = Math.toDegrees(mHeight / EARTH_RADIUS);
		double dLng = Math.toDegrees(mWidth / (EARTH_RADIUS * Math.cos(Math.toRadians(mPosition.latitude))));
		double north = mPosition.latitude + mAnchorV * dLat, west = mPosition.longitude - mAnchorU * dLng;
		return new LatLngBounds(new LatLng(north - dLat, west), new LatLng(north, west + dLng));
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setImage(BitmapDescriptor image) {
		mImage = image;
	}

	/**
	 * Not in the real API: the image last given, for tests.
	 */
	public BitmapDescriptor getImage() {
		return mImage;
	}

	public void setTransparency(float transparency) {
		mTransparency = transparency;
	}

	public float getTransparency() {
		return mTransparency;
	}
}
