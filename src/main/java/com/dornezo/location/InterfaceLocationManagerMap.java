/*
 * Declares callbacks that set up a map, either alone or from a given Location.
 */
package com.dornezo.location;

import android.location.Location;

public interface InterfaceLocationManagerMap {

	void InitMapAndLocation();
	void initwithLocation(Location location);
}
