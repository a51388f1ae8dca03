/*
 * Draws the overlay bitmaps for a list of map squares off the UI thread and hands them to a
 * listener. onPreExecute runs on the UI thread and wraps each non-null square in a
 * ChangeOverlayV2Cd with no bitmap yet. doInBackground fills in each bitmap from
 * GroundOverlayV2.drawBitmapIcons, using the filters and the gang list. onPostExecute reports
 * success only when at least one square was wrapped.
 */
package com.dornezo.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.dornezo.mapv2.GroundOverlayEnumFilters;
import com.dornezo.typesCD.ChangeOverlayV2Cd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;

import java.util.ArrayList;
import java.util.List;

import overlaysV2.GroundOverlayV2;

public class SquareLoadFirstTimeAsyncTask extends AsyncTask<String, Void, List<ChangeOverlayV2Cd>> {

	private static final String TAG = SquareLoadFirstTimeAsyncTask.class
			.getSimpleName();

	private Activity context;

	List<SquareV2Cd> mSquareList;

	GroundOverlayEnumFilters mOverlayFilters;
	
	GroundOverlayV2 mOverlays;
	
	List<GangCdV2> mGangList;
	
	private LoadSqaureListener listener;
	
	private SquareV2Cd square;
	

	/**
	 * Shared by all three steps: filled in onPreExecute, completed in doInBackground and returned
	 * as the result.
	 */
	private List<ChangeOverlayV2Cd> mBitmapList;
	/**
	 * @param square
	 *            the square to set
	 */
	public void setSquare(SquareV2Cd square) {
		this.square = square;
	}

	public interface LoadSqaureListener {
		public void onSuccessLoad(List<ChangeOverlayV2Cd> mBitmapList);
		public void onLoadFailure();
	}

	public SquareLoadFirstTimeAsyncTask(Activity context,
			List<SquareV2Cd> squares, GroundOverlayEnumFilters overlayFilters,
			GroundOverlayV2 overlays, List<GangCdV2> gangs, LoadSqaureListener listener) {
		this.context = context;
		this.mSquareList = squares;
		this.mOverlayFilters = overlayFilters;
		this.mOverlays = overlays;
		this.mGangList = gangs;
		this.listener = listener;
		this.mBitmapList = new ArrayList<ChangeOverlayV2Cd>();
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Null squares are skipped, so an empty or all-null list ends in onLoadFailure.
		for (SquareV2Cd cSquare : mSquareList) {
			if (cSquare != null) {
				ChangeOverlayV2Cd co = new ChangeOverlayV2Cd(null, cSquare);
				mBitmapList.add(co);
			}
		}
	}

	@Override
	protected List<ChangeOverlayV2Cd> doInBackground(String... arg0) {
		// Relies on onPreExecute having filled mBitmapList; AsyncTask runs onPreExecute before
		// doInBackground.
		for (ChangeOverlayV2Cd co : mBitmapList) {		
			co.setBitmapDescriptor(mOverlays.drawBitmapIcons(mOverlayFilters,
					co.getSquareV2Cd(), mGangList));
		}
		return mBitmapList;
	}

	protected void onPostExecute(final List<ChangeOverlayV2Cd> result) {
		if (listener != null ){
			// result is mBitmapList itself, so its size equals the number of non-null squares
			// given to the constructor.
			if (result!=null&&result.size()>0){
				listener.onSuccessLoad(result);
			}else{
				listener.onLoadFailure();
			}
		}
	}

}
