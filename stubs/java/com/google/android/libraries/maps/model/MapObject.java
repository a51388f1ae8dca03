// Part of the stand-in for the Maps SDK v3 model classes (not served): what GroundOverlay, Marker
// and Circle share.
package com.google.android.libraries.maps.model;

import java.util.List;

/**
 * An object the code has added to a map: it sits in the map's list until removed.
 */
abstract class MapObject {

	private final List<? extends MapObject> mOwner;
	private Object mTag;
	private boolean mVisible = true;
	private float mZIndex;

	MapObject(List<? extends MapObject> owner) {
		mOwner = owner;
	}

	public void remove() {
		mOwner.remove(this);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
