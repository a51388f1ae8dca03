/*
 * Builds, for each ground overlay tagged with a square, a pairing of that overlay and its square,
 * then gives every pairing a bitmap and hands the list to a listener. onPreExecute runs on the UI
 * thread and collects the pairings from the overlay tags. doInBackground takes each bitmap from
 * the shared memory cache or draws it. onPostExecute reports success or failure, then empties the
 * list. setListener must be called before execution, or no result is delivered.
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
import com.google.android.libraries.maps.model.GroundOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import overlaysV2.GroundOverlayV2;

/**
 * Chargement de carré : prépare la liste de bitmapdiscriptor a utiliser pour les drawable
 */
public class SquareLoadingAsyncTask extends AsyncTask<String, Void, List<ChangeOverlayV2Cd>> {
    private static final String TAG = SquareLoadingAsyncTask.class.getSimpleName();

    /**
     * onSuccessLoad receives the filled list only when it has at least one entry; otherwise
     * onLoadFailure is called.
     */
    public interface LoadSqaureListener {
        void onSuccessLoad(List<ChangeOverlayV2Cd> mBitmapList);

        void onLoadFailure();
    }

    private Activity context;
    private SquareV2Cd square;
    private String newTimeStamp = "0";

    /**
     * Created empty in the constructor, filled in onPreExecute, completed in doInBackground and
     * cleared after the callback, so a listener must copy any entries it wants to keep past
     * onSuccessLoad.
     */
    private List<ChangeOverlayV2Cd> mBitmapList;
    GroundOverlayEnumFilters mOverlayFilters;
    GroundOverlayV2 mOverlays;

    List<GroundOverlay> mGroundOverlayList;
    List<GangCdV2> mGangList;

    public SquareLoadingAsyncTask(Activity activity, List<GroundOverlay> overlays, GroundOverlayEnumFilters overlayFilters, GroundOverlayV2 overlay, List<GangCdV2> gangList) {
        context = activity;
        mGroundOverlayList = overlays;
        mOverlayFilters = overlayFilters;
        mOverlays = overlay;
        mGangList = gangList;
        mBitmapList = new ArrayList<ChangeOverlayV2Cd>();
    }

    /**
     * Held weakly so the task does not keep the listener alive; if it has been collected by
     * onPostExecute, no callback is made.
     */
    private WeakReference<LoadSqaureListener> listener;

    public void setSquare(SquareV2Cd sq) {
        square = sq;
    }

    public void setListener(LoadSqaureListener list) {
        listener = new WeakReference<LoadSqaureListener>(list);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        for (GroundOverlay overlay : mGroundOverlayList) {
            // Each overlay tag is cast to SquareV2Cd, so a tag of another type throws
            // ClassCastException; overlays with no tag are skipped.
            SquareV2Cd cd = (SquareV2Cd) overlay.getTag();

            if (cd != null) {
                ChangeOverlayV2Cd overlayCd = new ChangeOverlayV2Cd(overlay, cd);
                mBitmapList.add(overlayCd);
            }
        }

    }

    /**
     * The cache key is the square id followed by the string form of mOverlayFilters, so square 42
     * gets "42" plus that text and the same square under other filters gets a separate entry.
     * Either branch ends by setting the resolved bitmap as the pairing's descriptor.
     */
    @Override
    protected List<ChangeOverlayV2Cd> doInBackground(String... params) {

        //rechercher la/les clé correspondante en cache
        // si non trouvée, création des bitmap à partir de rien.
        for (ChangeOverlayV2Cd overlayCd : mBitmapList) {

            //Formatage du nom de la Cle
            String cacheKey = String.valueOf(overlayCd.getSquareV2Cd().getSquareId()) + mOverlayFilters;

            //Récupération du bitmap en cache
            Bitmap squareBitmap = LruBitmapCache.getBitmapFromMemCache(cacheKey);

            // Only the cache-hit branch attaches the bitmap to the square here; on a miss,
            // attaching or caching is left to drawBitmapIcons.
            if (squareBitmap == null) { //Si le bitmap n'est pas en cache

                //Construckt bitmap and provide it to current clicked square
                squareBitmap = mOverlays.drawBitmapIcons(mOverlayFilters, overlayCd.getSquareV2Cd(), mGangList);
            } else {

                //Association du bitmap en cache au carré
                overlayCd.getSquareV2Cd().setSquareBitmap(squareBitmap);
            }

            //Construction et charge le BitmapDescriptor
            overlayCd.setBitmapDescriptor(squareBitmap);
        }

        return mBitmapList;
    }

    @Override
    protected void onPostExecute(List<ChangeOverlayV2Cd> bitmapList) {

        if (listener != null && listener.get() != null) {
            // An empty list, meaning no overlay carried a square tag, counts as failure.
            if (bitmapList != null && bitmapList.size() > 0) {
                listener.get().onSuccessLoad(bitmapList);
            } else {
                listener.get().onLoadFailure();
            }

            // Runs after either callback, so the listener sees the entries only during its call.
            bitmapList.clear();
        }
    }

}
