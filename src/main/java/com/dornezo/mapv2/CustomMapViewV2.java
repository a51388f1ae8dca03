/*
 * Map view that passes map readiness on to a caller while keeping the GoogleMap for itself, and
 * changes the map's scroll and zoom gestures on each touch. getMapAsync registers this view as the
 * real callback, so onMapReady stores the map first and then forwards it. Until then, touches go
 * straight to the map unchanged.
 */
package com.dornezo.mapv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.GoogleMapOptions;
import com.google.android.libraries.maps.MapView;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.LatLng;

public class CustomMapViewV2 extends MapView implements OnMapReadyCallback {
	
	private GoogleMap mGoogleMap;
	
	private LatLng mZoomCenter;
	private long mLastTouchTime = -1;
	private OnMapReadyCallback mMapReadyCallback;

    public CustomMapViewV2(Context context) {
    	super(context);
        init();
    }

    public CustomMapViewV2(Context context, AttributeSet attrs) {
    	super(context, attrs);
        init();
    }

    public CustomMapViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomMapViewV2(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
        init();
    }
    
    private void init() {
    	
    }
    
    @Override
    public void getMapAsync(OnMapReadyCallback callback)
    {
        // The caller's callback is kept here and called from onMapReady after mGoogleMap is set.
        this.mMapReadyCallback = callback;
        super.getMapAsync(this);
    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mMapReadyCallback.onMapReady(googleMap);
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mGoogleMap == null)
            return super.dispatchTouchEvent(e);
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
        // A first tap turns zoom back on. A second tap within the double-tap timeout leaves zoom
        // off for that gesture and resets the timer, so a third tap counts as a new first tap.
        // Example with a 300 ms timeout: downs at 1000 and 1200 ms give 200 < 300, so zoom stays
        // off. A down at 1400 ms is then measured against -1, so zoom is on again.
        case MotionEvent.ACTION_DOWN:        	
        	mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        	
        	mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);

            mZoomCenter = mGoogleMap.getCameraPosition().target;
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mLastTouchTime) < ViewConfiguration.getDoubleTapTimeout())
                mLastTouchTime = -1;
            else {
                mLastTouchTime = currentTime;
                mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
            }
            break;
        // A second finger turns panning off so a pinch does not also scroll the map. Lifting any
        // finger turns panning back on.
        case MotionEvent.ACTION_POINTER_DOWN:        	
        	mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);         
            break;
        case MotionEvent.ACTION_UP:        	
        	mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        	break;
        case MotionEvent.ACTION_POINTER_UP:        	
        	mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        	break;
        }
        return super.dispatchTouchEvent(e);
    }

}
