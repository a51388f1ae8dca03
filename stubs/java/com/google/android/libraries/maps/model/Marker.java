// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps.model;

import java.util.List;

/**
 * A marker on a stand-in map, made by GoogleMap.addMarker.
 */
public final class Marker extends MapObject {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public Marker(MarkerOptions options, List<Marker> owner) {
		super(owner);
		mPosition = options.position;
		mIcon = options.icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	/**
	 * Not in the real API: the icon last given, for tests.
	 */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
