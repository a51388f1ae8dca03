// Stand-in for the Maps SDK v3 class of the same name (not served; the SDK is a renderer), written
// from its callers: a fragment whose view is a stand-in MapView. It works from a layout's
// <fragment> tag and when made in code.
package com.google.android.libraries.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private MapView mMapView;
	/** Callbacks asked for before the view exists. */
	private final List<OnMapReadyCallback> mPending = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(inflater.getContext());
		for (OnMapReadyCallback callback : mPending) {
			mMapView.getMapAsync(callback);
		}
		mPending.clear();
		return mMapView;
	}

	/**
	 * The map is ready once the fragment's view exists.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMapView == null) {
			mPending.add(callback);
		} else {
			mMapView.getMapAsync(callback);
		}
	}
}
