// Stand-in for the Maps SDK v3 interface of the same name (not served); written from its callers.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
