// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

/**
 * A camera move made by CameraUpdateFactory: a new target, a new zoom, or both.
 */
public final class CameraUpdate {

	/** Null: the target stays. */
	private final LatLng mTarget;
	/** NaN: the zoom stays. */
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/**
	 * The zoom is held within 2 to 21, as on the real map.
	 */
	CameraPosition apply(CameraPosition camera) {
		float zoom = Float.isNaN(mZoom) ? camera.zoom : Math.max(2, Math.min(21, mZoom));
		return CameraPosition.fromLatLngZoom(mTarget == null ? camera.target : mTarget, zoom);
	}
}
