/*
 * A worker thread that builds overlay lists for queued bundle requests. addRequestedBundleID
 * appends to requestedBundleIDs and notifies under that list's monitor. run waits while the queue
 * is empty, then takes the head, loads its overlays from SquareSQLV2Tutorial by bundle id and pads
 * the bundle's grid with default-gang squares. It passes the result to the listener on this
 * thread, and stopThread ends the loop.
 */
package com.dornezo.tutorialmapv2;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.mapv2.AreaBundleV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.mapv2.OverlayV2;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.MapUtilsV2;

import java.util.ArrayList;
import java.util.List;

public class GetAreaBundleThreadV2Tutorial extends Thread {
    private boolean keepRunning = true;

    private AreaBundleLoadlistener mAreaBundleLoadlistener;
    /**
     * FIFO queue shared with producer threads; every access holds the list's monitor.
     */
    private final List<GetExistingBundleThreadV2Tutorial.AreaBundleId> requestedBundleIDs = new ArrayList<GetExistingBundleThreadV2Tutorial.AreaBundleId>();
    private GangCdV2 defaultGang;
    private Context mContext;
    private TextView textView;
    private Button buttonAttaque;

    public interface AreaBundleLoadlistener {
        public void onAreaBundleLoaded(AreaBundleV2 areaBundle, List<OverlayV2> ovrlayList);
    }

    public GetAreaBundleThreadV2Tutorial(Context context, AreaBundleLoadlistener listener, TextView maxInfluence, Button buttonOk) {
        mAreaBundleLoadlistener = listener;
        mContext = context;
        buttonAttaque = buttonOk;
        textView = maxInfluence;
        defaultGang = SquareSQLV2Tutorial.getInstance().getGang(context, 1);
    }

    public void addRequestedBundleID(GetExistingBundleThreadV2Tutorial.AreaBundleId request) {
        synchronized (requestedBundleIDs) {
            requestedBundleIDs.add(request);
            // Wakes run if it is waiting on an empty queue.
            requestedBundleIDs.notify();
        }
    }

    @Override
    public void run() {
        // Any exception inside the loop is caught outside it, which ends the thread.
        try {
            while(keepRunning) {
                if (isRequestQueueEmpty()) {
                    synchronized (requestedBundleIDs) {
                        try {
                            // Checking again while holding the lock keeps a request added after
                            // isRequestQueueEmpty returned from being missed through a notify that
                            // already happened. The outer loop checks again after any wake-up.
                            if (requestedBundleIDs.isEmpty()) {
                                requestedBundleIDs.wait();
                            }
                        } catch (InterruptedException ioe) {
                            // An interrupt from stopThread ends the thread while it is waiting.
                            return;
                        }
                    }
                } else {
                    GetExistingBundleThreadV2Tutorial.AreaBundleId requestedThreadId;
                    synchronized (requestedBundleIDs) {
                        // Takes the oldest request and releases the lock before the database load,
                        // so producers are not blocked during the load.
                        requestedThreadId = requestedBundleIDs.get(0);
                        requestedBundleIDs.remove(requestedThreadId);
                    }

                    List<OverlayV2> ovrlayList = SquareSQLV2Tutorial.getInstance().getAreaOverlayListFromBundleId(mContext, requestedThreadId.bundleId, mContext, textView, buttonAttaque, 0);

                    // For every bundle, rows step the area height from one height up to
                    // BUNDLE_WIDHT, and columns step AREA_WIDHT from 0 to 27000. A default is
                    // added only where no square has that top-left corner, so loaded squares win.
                    int areaHeight = MapUtilsV2.getAreaHeight(requestedThreadId.areaBundle.latitude);
                    for (int incDown = areaHeight; incDown <= AreaManagerV2Tutorial.BUNDLE_WIDHT; incDown += areaHeight) {
                        for (int incRight = 0; incRight < AreaManagerV2Tutorial.BUNDLE_WIDHT; incRight += AreaManagerV2Tutorial.AREA_WIDHT) {
                            // Bundles north of or on the equator grow upwards, the others downwards
                            int latitudeE6 = (int) (requestedThreadId.areaBundle.latitude >= 0
                                    ? requestedThreadId.areaBundle.latitude + incDown
                                    : requestedThreadId.areaBundle.latitude - incDown);
                            SquareV2Cd sqTemp = null;
                            if (requestedThreadId.areaBundle.longitude > 0) {
                                sqTemp = new SquareV2Cd(new GeoPointV2(latitudeE6 / 1E6, (int) (requestedThreadId.areaBundle.longitude + incRight) / 1E6),
                                        0, false, true,
                                        SquareV2Cd.ralliementEnum.rallieFalse, -1, 0,  "", false);
                                if (!squareOverlayListContaintSquareCd(ovrlayList, sqTemp)) {
                                    ovrlayList.add(new OverlayV2(sqTemp, GangCdV2.getDefaultCaponeGang(mContext)));
                                }
                            } else if (requestedThreadId.areaBundle.longitude < 0) {
                                sqTemp = new SquareV2Cd(new GeoPointV2(latitudeE6 / 1E6, (int) (requestedThreadId.areaBundle.longitude - incRight) / 1E6),
                                        0,false, true,
                                        SquareV2Cd.ralliementEnum.rallieFalse, -1, 0, "", false);
                                if (!squareOverlayListContaintSquareCd(ovrlayList, sqTemp)) {
                                    ovrlayList.add(new OverlayV2(sqTemp, GangCdV2.getDefaultCaponeGang(mContext)));
                                }
                            } else {
                                // On longitude 0 each column is added both west and east; at
                                // incRight 0 the two corners coincide, and the duplicate check
                                // keeps only one.
                                sqTemp = new SquareV2Cd(new GeoPointV2(latitudeE6 / 1E6, (int) (requestedThreadId.areaBundle.longitude - incRight) / 1E6),
                                        0,false, true,
                                        SquareV2Cd.ralliementEnum.rallieFalse, -1, 0, "", false);
                                if (!squareOverlayListContaintSquareCd(ovrlayList, sqTemp)) {
                                    ovrlayList.add(new OverlayV2(sqTemp, GangCdV2.getDefaultCaponeGang(mContext)));
                                }
                                sqTemp = new SquareV2Cd(new GeoPointV2(latitudeE6 / 1E6, (int) (requestedThreadId.areaBundle.longitude + incRight) / 1E6),
                                        0,false, true,
                                        SquareV2Cd.ralliementEnum.rallieFalse, -1, 0, "", false);
                                if (!squareOverlayListContaintSquareCd(ovrlayList, sqTemp)) {
                                    ovrlayList.add(new OverlayV2(sqTemp, GangCdV2.getDefaultCaponeGang(mContext)));
                                }
                            }
                        }
                    }

                    // With AreaManagerV2Tutorial as the listener, the list is cached and its
                    // callbacks run on this worker thread.
                    if (mAreaBundleLoadlistener != null) {
                        mAreaBundleLoadlistener.onAreaBundleLoaded(requestedThreadId.areaBundle, ovrlayList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isRequestQueueEmpty() {
        synchronized (requestedBundleIDs) {
            return requestedBundleIDs.isEmpty();
        }
    }

    /**
     * Compares top-left latitude and longitude in E6 against each list entry; every call scans the
     * whole list.
     */
    private static Boolean squareOverlayListContaintSquareCd( List<OverlayV2> list, SquareV2Cd testedsquareCd) {
        for (OverlayV2 squaristList: list) {
            if (testedsquareCd.getTopLeft().getLatitudeE6() == (squaristList.getSquareCd().getTopLeft().getLatitudeE6())
                    && testedsquareCd.getTopLeft().getLongitudeE6() == (squaristList.getSquareCd().getTopLeft().getLongitudeE6())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The interrupt wakes a waiting run, which then returns. If run is busy, keepRunning set to
     * false stops the loop at its next check.
     */
    public void stopThread() {
        interrupt();
        keepRunning = false;
    }
}
