/*
 * Frame layout placed around the map view that sees each touch first. It hands the event to the
 * drag listener, then changes the map's scroll and zoom gestures, and then passes the event on to
 * its children. The gesture changes only happen after setGoogleMap has supplied a map, while the
 * drag listener works without one.
 */
package com.dornezo.mapv2;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.GroundOverlay;

public class TouchableWrapper extends FrameLayout {

	private GoogleMap mGoogleMap = null; 
	private long mLastTouchTime = -1;
	Context context;

	public TouchableWrapper(Context context) {
		super(context);
		this.context = context;
	}

	public void setGoogleMap (GoogleMap googleMap)
	{
		this.mGoogleMap = googleMap;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The listener sees every action that reaches this wrapper, and it runs before any gesture
		// setting changes.
		if ( mOnDragListener != null) {
			mOnDragListener.onDrag(ev);
		}

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:        	

			if (mGoogleMap != null)
			{
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);

				mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);

				long currentTime = System.currentTimeMillis();
				// Same double-tap rule as the map view: a down within the timeout after the last
				// first tap leaves zoom off and resets mLastTouchTime to -1, so the next down is
				// treated as a new first tap.
				if ((currentTime - mLastTouchTime) < ViewConfiguration.getDoubleTapTimeout()) {
					mLastTouchTime = -1;
				} else {
					mLastTouchTime = currentTime;
					mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
					mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:        	
			if (mGoogleMap != null) 
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);         
			break;
		case MotionEvent.ACTION_UP:        	
			if (mGoogleMap != null) 
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:        	
			if (mGoogleMap != null) 
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private OnDragListener mOnDragListener;

	public interface OnDragListener {
		public void onDrag(MotionEvent motionEvent);
	}

	public void setOnDragListener(OnDragListener onDragListener) {
		mOnDragListener = onDragListener;
	}
	
	private void setBroadcast (GroundOverlay mOverlay){
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("Map Double Tap");
        bm.sendBroadcast(intent);
    }

}
