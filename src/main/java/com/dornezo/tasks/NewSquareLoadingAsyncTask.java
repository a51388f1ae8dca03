/*
 * Prepares a bitmap for each map square under the active filter and passes the square-bitmap pairs
 * to a listener. onPreExecute wraps each non-null square in a change entry on the UI thread.
 * doInBackground reuses a cached bitmap keyed by square id plus filter, or draws a new one through
 * the overlay. onPostExecute delivers the list and then clears it.
 */
package com.dornezo.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dornezo.mapv2.GroundOverlayEnumFilters;
import com.dornezo.mapv2.LruBitmapCache;
import com.dornezo.typesCD.ChangeOverlayV2Cd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import overlaysV2.GroundOverlayV2;

public class NewSquareLoadingAsyncTask extends AsyncTask<String, Void, List<ChangeOverlayV2Cd>> {

    private static final String TAG = NewSquareLoadingAsyncTask.class.getSimpleName();
    private Activity context;
    GroundOverlayV2 mOverlays;
    List<GangCdV2> mGangList;
    /**
     * Held weakly; onPostExecute does nothing when it is unset or has been collected.
     */
    private WeakReference<NewLoadSqaureListener> listener;
    private String newTimeStamp = "0";
    List<SquareV2Cd> mGroundOverlayList;
    private List<ChangeOverlayV2Cd> mBitmapList;
    GroundOverlayEnumFilters mOverlayFilters;


    public NewSquareLoadingAsyncTask(Activity context, List<SquareV2Cd> groundOverlays, GroundOverlayEnumFilters mOverlayFilters, GroundOverlayV2 overlays, List<GangCdV2> gangslist) {

        this.context = context;
        this.mGroundOverlayList = groundOverlays;
        this.mOverlayFilters = mOverlayFilters;
        this.mOverlays = overlays;
        this.mGangList = gangslist;
        mBitmapList=new ArrayList<>();
    }

    public void setSquare(SquareV2Cd square) {
        this.square = square;
    }

    public void setListener(NewLoadSqaureListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private SquareV2Cd square;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Null squares are dropped here, so the worker loop never sees one.
        for(SquareV2Cd square:mGroundOverlayList) {
            if (square != null) {
                ChangeOverlayV2Cd changeOverlayDetails = new ChangeOverlayV2Cd(null, square);
                mBitmapList.add(changeOverlayDetails);
            }
        }
    }

    @Override
    protected List<ChangeOverlayV2Cd> doInBackground(String... params) {


        for (ChangeOverlayV2Cd changeOverlay : mBitmapList) {
            // Cached bitmaps are keyed by square id and the active filter
            Bitmap b = LruBitmapCache.getBitmapFromMemCache(String.valueOf(changeOverlay.getSquareV2Cd().getSquareId()) + mOverlayFilters);
            if (b == null) {
                // On a cache miss the bitmap is drawn from the square and the gang list;
                // setSquareBitmap is called here only on a cache hit.
                b = mOverlays.drawBitmapIcons(mOverlayFilters, changeOverlay.getSquareV2Cd(), mGangList);
            }else{
                changeOverlay.getSquareV2Cd().setSquareBitmap(b);
            }
            changeOverlay.setBitmapDescriptor(b);
        }
        // Returns the same list object that was built in onPreExecute, not a copy.
        return mBitmapList;
    }

    @Override
    protected void onPostExecute(List<ChangeOverlayV2Cd>  filters) {
        if (listener != null && listener.get() != null) {
                // An empty list, meaning no squares or only null ones, is reported as a load
                // failure.
                if(filters!=null && filters.size()>0){
                    listener.get().onNewSuccessLoad(filters);
                }else{
                    listener.get().onNewLoadFailure();
                }
            // Clears the shared list after the listener returns, so a listener must copy any
            // entries it needs to keep.
            filters.clear();
        }
    }




    public interface NewLoadSqaureListener {
        void onNewSuccessLoad(List<ChangeOverlayV2Cd> squares);

        void onNewLoadFailure();
    }
}
