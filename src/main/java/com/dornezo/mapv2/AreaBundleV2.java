package com.dornezo.mapv2;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of the square grid, BUNDLE_WIDHT (30000 E6) wide, named by its origin in microdegrees.
 * It is a HashMap key and a list element in AreaManagerV2, so two bundles with the same origin
 * are equal whatever their timestamp or overlays.
 */
public class AreaBundleV2 {

	public long latitude;
	public long longitude;
	/** Sent back to squares/diffInfoNew_v2 with the bundle; 0 for a bundle never loaded. */
	public int timestamp;
	public List<OverlayV2> ovrlayList = new ArrayList<>();

	public AreaBundleV2() {
	}

	public AreaBundleV2(long latitude, long longitude, int timestamp) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.timestamp = timestamp;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AreaBundleV2 && ((AreaBundleV2) o).latitude == latitude && ((AreaBundleV2) o).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return (int) (latitude * 31 + longitude);
	}
}
