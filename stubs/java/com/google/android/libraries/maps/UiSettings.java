// Stand-in for the Maps SDK v3 class of the same name (not served); written from its callers.
package com.google.android.libraries.maps;

/**
 * The stand-in map has no gestures or buttons of its own, so these settings change nothing.
 */
public final class UiSettings {

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}
}
