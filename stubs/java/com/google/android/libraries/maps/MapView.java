// Stand-in for the Maps SDK v3 class of the same name (not served; the SDK is a renderer), written
// from its callers: a plain view of one colour that holds a stand-in GoogleMap.
package com.google.android.libraries.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap mGoogleMap = new GoogleMap(this);

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		init();
	}

	/**
	 * The grey of a map whose tiles have not loaded.
	 */
	private void init() {
		setBackgroundColor(0xFFE5E3DF);
	}

	/**
	 * As on the real map, the callback runs later on the main thread.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mGoogleMap));
	}
}
