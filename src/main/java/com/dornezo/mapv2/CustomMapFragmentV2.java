/*
 * Wraps the map fragment's view in a TouchableWrapper so every touch passes through the wrapper
 * before it reaches the map. onCreateView must run before setOnDragListener, because the wrapper
 * is only created there.
 */
package com.dornezo.mapv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.libraries.maps.SupportMapFragment;

public class CustomMapFragmentV2 extends SupportMapFragment {
	
	public View mOriginalContentView;
    public TouchableWrapper mTouchView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
       mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);
       mTouchView = new TouchableWrapper(getActivity());
       mTouchView.addView(mOriginalContentView);
       return mTouchView;
   }

   /**
    * Returns the inner map view, not the wrapper that onCreateView hands to the framework as the
    * fragment's root.
    */
   @Override
    public View getView() {
        return mOriginalContentView;
    }

    public void setOnDragListener(TouchableWrapper.OnDragListener onDragListener) {
        mTouchView.setOnDragListener(onDragListener);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
}
