/*
 * Draws a square's icons into a bitmap off the UI thread and then puts that bitmap on a ground
 * overlay. Every setter that run relies on must be called before start, because run reads overlay,
 * mOverlayFilters, square, mGangList, uiHandler and groundOVerLay without checks.
 */
package com.dornezo.mapv2;

import android.os.Handler;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.GroundOverlay;

import java.util.List;

import overlaysV2.GroundOverlayV2;

public class GetSquareThreadV2 extends Thread{
	
	GroundOverlayEnumFilters mOverlayFilters;
	GroundOverlayV2 overlay;
	List<GangCdV2> mGangList;
	private SquareV2Cd square;
	private Handler uiHandler;
	private GroundOverlay groundOVerLay; 

	public GroundOverlay getGroundOVerLay() {
		return groundOVerLay;
	}


	public void setGroundOVerLay(GroundOverlay groundOVerLay) {
		this.groundOVerLay = groundOVerLay;
	}


	public GroundOverlayEnumFilters getmOverlayFilters() {
		return mOverlayFilters;
	}


	public void setmOverlayFilters(GroundOverlayEnumFilters mOverlayFilters) {
		this.mOverlayFilters = mOverlayFilters;
	}


	public GroundOverlayV2 getOverlay() {
		return overlay;
	}


	public void setOverlay(GroundOverlayV2 overlay) {
		this.overlay = overlay;
	}


	public List<GangCdV2> getmGangList() {
		return mGangList;
	}


	public void setmGangList(List<GangCdV2> mGangList) {
		this.mGangList = mGangList;
	}


	public Handler getUiHandler() {
		return uiHandler;
	}


	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}


	public SquareV2Cd getSquare() {
		return square;
	}


	public void setSquare(SquareV2Cd square) {
		this.square = square;
	}


	public void run() 
	{
		// Drawing happens on this worker thread. Only the finished descriptor is handed over to
		// the handler's thread.
		final BitmapDescriptor bitmap = overlay.drawIcons(mOverlayFilters, square, mGangList);
		// The overlay is changed inside a Runnable so that setImage runs on the thread that owns
		// uiHandler, which must be the main thread for map objects.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() 
			{
				groundOVerLay.setImage(bitmap);
				
			}
		});
	}	
}
