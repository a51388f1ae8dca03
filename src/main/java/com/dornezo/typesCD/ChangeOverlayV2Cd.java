package com.dornezo.typesCD;

import android.graphics.Bitmap;

import com.google.android.libraries.maps.model.GroundOverlay;

/**
 * Links a ground overlay to its square and an optional bitmap
 * 
 *
 */
public class ChangeOverlayV2Cd {

	/** A groundOverlay defines this type of zone */
	GroundOverlay groundOverlay;
	/** The square can have a bitmap sets */
	Bitmap bitmapDescriptor;
	/** The squareV2Cd defines this type of zone */
	SquareV2Cd squareV2Cd;

	/**
	 * Constructor
	 * 
	 * @param groundOverlay The groundOverlay
	 * @param squareV2Cd The squareV2Cd
	 */
	public ChangeOverlayV2Cd(GroundOverlay groundOverlay,SquareV2Cd squareV2Cd) {
		// Keeps both references as given; the overlay and the square are not copied.
		super();
		this.groundOverlay = groundOverlay;
		this.squareV2Cd = squareV2Cd;
	}
	public SquareV2Cd getSquareV2Cd() {
		return squareV2Cd;
	}
	/**
	 * Not set by the constructor, so getBitmapDescriptor returns null until this is called.
	 */
	public void setBitmapDescriptor(Bitmap bitmapDescriptor) {
		this.bitmapDescriptor=bitmapDescriptor;
	}
	public GroundOverlay getGroundOverlay() {
		return groundOverlay;
	}
	public Bitmap getBitmapDescriptor() {
		return bitmapDescriptor;
	}
	
}
