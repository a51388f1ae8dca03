/*
 * Keeps the tutorial map's cache of square overlays per bundle and works out which bundles the
 * viewport needs. A bundle is a block BUNDLE_WIDHT wide in E6 coordinates, aligned to multiples of
 * that width. getDiff takes the bundle grid from getVisibleBundles and reports cached bundles as
 * added or removed since the previous call. Uncached bundles are queued for a GetSquareAsyncTask
 * and for the GetExistingBundleThreadV2Tutorial worker. Results arrive through the callbacks,
 * where each bundle's list is completed with default-gang squares, cached and announced. init must
 * run first, because getVisibleBundles uses the worker it creates.
 */
package com.dornezo.tutorialmapv2;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.Player;
import com.dornezo.events.SuccessEvents;
import com.dornezo.mapv2.AreaBundleV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.mapv2.OverlayV2;
import com.dornezo.tasks.GetSquareAsyncTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.MapUtilsV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Both loaders report here: the async task reports squares for a batch of bundles, the area thread
 * reports one finished bundle at a time, and both paths end in onAreaBundleLoaded.
 */
public class AreaManagerV2Tutorial implements GetSquareAsyncTask.GetSquareFromBundleListener, GetAreaBundleThreadV2Tutorial.AreaBundleLoadlistener{
    private static final String TAG = AreaManagerV2Tutorial.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Width of one square column in the same E6 units as getLongitudeE6; ten columns make one
     * bundle.
     */
    public static final long AREA_WIDHT = 3000;
    public static final long BUNDLE_WIDHT = 3000 * 10;
    /**
     * Added around the viewport before snapping to the bundle grid, so a bundle is requested once
     * the view comes within this distance of it.
     */
    public static final long MARGIN = 1000;

    /**
     * Finished overlay lists keyed by bundle; getBundle treats a bundle as loaded exactly when it
     * has an entry here.
     */
    private final HashMap<AreaBundleV2, List<OverlayV2>> mOverlayBundles = new HashMap<AreaBundleV2, List<OverlayV2>>();
    /**
     * Bundles reported to the caller by the last getDiff; the next call diffs against this list,
     * and getSquareFromPoint searches only these.
     */
    private final List<AreaBundleV2> overlaysBundles = new ArrayList<AreaBundleV2>();
    /**
     * Every bundle in the grid of the last getVisibleBundles, loaded or not; a finished load calls
     * onBundleLoaded only for bundles listed here.
     */
    private final List<AreaBundleV2> requestedBundle = new ArrayList<AreaBundleV2>();
    /**
     * Bundles sent for loading whose result has not come back; this keeps getVisibleBundles from
     * requesting the same bundle twice.
     */
    private final List<AreaBundleV2> loadingBundle = new ArrayList<AreaBundleV2>();

    private GetAreaBundleThreadV2Tutorial mGetAreaBundleThread;
    private GetExistingBundleThreadV2Tutorial mGetExistingBundleThread;
    private Context mContext;

    private ArrayList<SquareV2Cd> mFullSquareList = new ArrayList<>();
    private ArrayList<OverlayV2> mFullBundleList = new ArrayList<>();
    private List<AreaBundleV2> mBundleList = new ArrayList<>();
    private SquareListFound mSquareFoundListener;
    private boolean mIsSquareLoadingFromBundle = false;

    /**
     * Grid bounds of the last getVisibleBundles; needToUpdate compares fresh bounds against these.
     */
    private long minLat;
    private long maxLat;
    private long minLong;
    private long maxLong;

    public static AreaManagerV2Tutorial instance;
    private BundleLoadListener mBundleLoadListener;
    private Button mMissionButton;

    private Button mAttackButton;
    private TextView mTextView;

    public void setBundleLoadListener(BundleLoadListener listener ) {
        mBundleLoadListener = listener;
    }

    public static AreaManagerV2Tutorial getInstance(){
        if(instance == null){
            instance = new AreaManagerV2Tutorial();
        }
        return (instance);
    }

    @Override
    public void onGetSquareFromBundleStarted() {
        mIsSquareLoadingFromBundle = true;
    }

    @Override
    public void onAreaBundleLoaded(final AreaBundleV2 areaBundle, final List<OverlayV2> ovrlayList ) {
        Log.v("RELOAD", "RELOAD EVERYTHING");

        if (!mOverlayBundles.containsKey(areaBundle)) {
            mOverlayBundles.put(areaBundle, ovrlayList);
        } else {
            mOverlayBundles.put(areaBundle, ovrlayList);
        }
        loadingBundle.remove(areaBundle);

        // Bundles already scrolled out of the grid update the cache without notifying the
        // listener.
        if (requestedBundle.contains(areaBundle)) {
            if (mBundleLoadListener != null)
                mBundleLoadListener.onBundleLoaded();
        }
    }

    @Override
    public void onGetSquareFromBundleSucced(List<AreaBundleV2> bundleListUsed, List<SquareV2Cd> squareList, List<GangCdV2> gangList ) {
        mIsSquareLoadingFromBundle = false;
        // createOverlayList must run before createFullList, which reads the mFullBundleList that
        // createOverlayList rebuilds.
        createOverlayList(squareList, gangList, bundleListUsed);
        createFullList(squareList);
        SuccessEvents successin = new SuccessEvents();
        successin.setSuccess(true);
        EventBus.getDefault().post(successin);

        // Each used bundle now holds its completed list in ovrlayList, so this loop caches it.
        for (AreaBundleV2 bundle : bundleListUsed) {
            onAreaBundleLoaded(bundle, bundle.ovrlayList);
        }
        mSquareFoundListener.onSquareListFound(mFullSquareList, gangList);
    }

    /**
     * Pairs each server square with the first gang whose getIdAreaGang equals its getId_gang;
     * squares with no such gang are dropped. Each pair goes to the used bundle equal to
     * getBunldeforSquare's result, or is dropped when none matches.
     */
    private void createOverlayList(List<SquareV2Cd> listFromServer, List<GangCdV2> gangList, List<AreaBundleV2> bundleListUsed) {
        mFullBundleList.clear();

        ArrayList<OverlayV2> overlayList = new ArrayList<OverlayV2>();
        for (SquareV2Cd sqTemp : listFromServer) {
            for (final GangCdV2 gangCdTemp : gangList) {
                if (gangCdTemp.getIdAreaGang() == sqTemp.getId_gang()) {
                    OverlayV2 overlay = new OverlayV2(sqTemp, gangCdTemp);
                    overlayList.add(overlay);
                    break;
                }
            }
        }

        // Create for this bundle the list of ONLY the Squares returned by the server
        for (OverlayV2 overlay : overlayList) {
            AreaBundleV2 tempBundle = getBunldeforSquare(overlay.getSquareCd());
            for (AreaBundleV2 bTemp : bundleListUsed) {
                if (bTemp.equals(tempBundle))
                {
                    bTemp.ovrlayList.add(overlay);
                    break;
                }
            }
        }

        // Create a full list with all the squares for THAT bundle with default gang
        for (AreaBundleV2 bTemp : bundleListUsed) {
            bTemp.ovrlayList = createFullListOverlay(bTemp, bTemp.ovrlayList);
            mFullBundleList.addAll(bTemp.ovrlayList);
        }

        Log.e("SquareListSize", String.valueOf(mFullBundleList.size()));
    }

    /**
     * Snaps the top-left corner to the grid by integer division, which truncates toward zero. The
     * -1 puts a square whose top edge lies on a boundary into the bundle below: latitude 45030000
     * gives 45029999 / 30000 = 1500, so bundle latitude 45000000. Longitude 7003000 gives 233 *
     * 30000 = 6990000.
     */
    public AreaBundleV2 getBunldeforSquare(SquareV2Cd sqRequest) {
        AreaBundleV2 bunldeReturn = new AreaBundleV2();

        bunldeReturn.latitude = (int) ((sqRequest.getTopLeft().getLatitudeE6() - 1) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        bunldeReturn.longitude = (int) ((sqRequest.getTopLeft().getLongitudeE6()) / BUNDLE_WIDHT) * BUNDLE_WIDHT;

        return bunldeReturn;
    }

    /**
     * Adds a default square at every grid corner of the bundle that the list lacks. It returns the
     * same list object cast to ArrayList, so the input must be an ArrayList. Rows step by the area
     * height that MapUtilsV2 gives for the bundle latitude.
     */
    private ArrayList<OverlayV2> createFullListOverlay(AreaBundleV2 bToCreate, List<OverlayV2> ovrlayList) {
        ArrayList<OverlayV2> tempOvrlayList = (ArrayList<OverlayV2>) ovrlayList;
        int areaHeight = MapUtilsV2.getAreaHeight(bToCreate.latitude);
        int startWith = 0;

        // West of longitude 0, columns run from the bundle longitude minus 3000 down to minus
        // 30000, instead of from +0 to +27000.
        if (bToCreate.longitude < 0) {
            startWith = (int) (3000);
        }

        int endTo = (int) BUNDLE_WIDHT;
        // North of the equator, rows run from one area height up to BUNDLE_WIDHT, which matches
        // the -1 in getBunldeforSquare. With bundle latitude 45000000 and height h, corners are
        // 45000000 + h, + 2h and so on, up to 45030000 at most. Otherwise rows start at 0 and stop
        // one height short.
        if (bToCreate.latitude <= 0) {
            endTo = (int) (BUNDLE_WIDHT - areaHeight);
        }

        for (int incDown = (bToCreate.latitude > 0) ? areaHeight : 0; incDown <= endTo; incDown += areaHeight) {
            for (int incRight = startWith; incRight < startWith + BUNDLE_WIDHT; incRight += AREA_WIDHT) {
                if (bToCreate.longitude > 0) {
                    addSquareInOverlayLatitude(bToCreate, tempOvrlayList, incDown, (int) (bToCreate.longitude + incRight));
                } else if (bToCreate.longitude < 0) {
                    addSquareInOverlayLatitude(bToCreate, tempOvrlayList, incDown, (int) (bToCreate.longitude - incRight));
                } else {
                    addSquareInOverlayLatitude(bToCreate, tempOvrlayList, incDown, (int) (bToCreate.longitude - incRight - AREA_WIDHT));
                    addSquareInOverlayLatitude(bToCreate, tempOvrlayList, incDown, (int) (bToCreate.longitude + incRight));
                }
            }
        }
        return tempOvrlayList;
    }

    /**
     * Turns a row offset into an absolute latitude: up for northern bundles, down for southern
     * ones, and both ways for latitude 0, where the northern row is shifted up one area height.
     */
    private void addSquareInOverlayLatitude(AreaBundleV2 bToCreate, List<OverlayV2> listoverlay, int incDown, int intValue) {
        if (bToCreate.latitude > 0) {
            addSquareInOverlay(listoverlay, (int) (bToCreate.latitude + incDown), intValue);
        } else if (bToCreate.latitude < 0) {
            addSquareInOverlay(listoverlay, (int) (bToCreate.latitude - incDown), intValue);
        } else {
            int areaHeight = MapUtilsV2.getAreaHeight(bToCreate.latitude);
            addSquareInOverlay(listoverlay, (int) (bToCreate.latitude + areaHeight + incDown), intValue);
            addSquareInOverlay(listoverlay, (int) (bToCreate.latitude - incDown) , intValue);
        }
    }

    /**
     * The E6 values are divided by 1E6 to give the degrees that GeoPointV2 takes.
     */
    private void addSquareInOverlay(List<OverlayV2> listoverlay, long topLeftLat, long topLeftLon) {
        SquareV2Cd sqTemp = new SquareV2Cd(new GeoPointV2(topLeftLat/1E6, topLeftLon / 1E6),
                0, false, true,
                SquareV2Cd.ralliementEnum.rallieFalse, -1, 1, "", false);

        if (!squareOverlayListContaintSquareCd(listoverlay, sqTemp)) {
            listoverlay.add(new OverlayV2(sqTemp, GangCdV2.getDefaultCaponeGang(mContext)));
        }
    }

    private static Boolean squareOverlayListContaintSquareCd( List<OverlayV2> list, SquareV2Cd testedsquareCd) {

        for (OverlayV2 squaristList: list) {
            if (testedsquareCd.getTopLeft().getLatitudeE6() == (squaristList.getSquareCd().getTopLeft().getLatitudeE6())
                    && testedsquareCd.getTopLeft().getLongitudeE6() == (squaristList.getSquareCd().getTopLeft().getLongitudeE6())) {
                return true;
            }
        }
        return false;
    }

    public interface SquareListFound {
        public void onSquareListFound(ArrayList<SquareV2Cd> squareList, List<GangCdV2> gangList);
    }

    /**
     * Rebuilds mFullSquareList in the order of mFullBundleList. Where the server list holds an
     * equal SquareV2Cd, that instance is used; otherwise the overlay's default square is used.
     */
    private void createFullList(List<SquareV2Cd> listSquareCdRetrieve) {
        mFullSquareList.clear();

        for (OverlayV2 oT : mFullBundleList) {
            if (listSquareCdRetrieve.contains(oT.getSquareCd())) {
                int indexSquare = listSquareCdRetrieve.indexOf(oT.getSquareCd());
                mFullSquareList.add(listSquareCdRetrieve.get(indexSquare));
            } else {
                mFullSquareList.add(oT.getSquareCd());
            }
        }
    }

    public boolean isSquareLoadingFromBundle() {
        return mIsSquareLoadingFromBundle;
    }

    @Override
    public void onGetSquareFromBundleFailed() {
        // Clears every pending mark, not only this batch's, so the next getVisibleBundles requests
        // all uncached bundles again.
        mIsSquareLoadingFromBundle = false;
        loadingBundle.clear();
    }

    static public class OverlayDiff {
        public ArrayList<AreaBundleV2> add;
        public ArrayList<AreaBundleV2> remove = new ArrayList<AreaBundleV2>();
    }

    public interface BundleLoadListener {
        public void onBundleLoaded();
        public void onBundleRefresh(AreaBundleV2 areaBundleTemp);
    }

    public interface BundleListInterface {
        public void addBundleTolist(AreaBundleV2 b, ReentrantLock lock);
        public void delBundleTolist(AreaBundleV2 b, ReentrantLock lock);
        public List<AreaBundleV2>getBundlelist(ReentrantLock lock);
    }

    /**
     * overlaysBundles is kept, so the next getDiff reports the previously shown bundles as removed
     * until they are loaded again.
     */
    public void cleanAllMap() {
        if (mOverlayBundles != null) mOverlayBundles.clear();
        if (loadingBundle != null) loadingBundle.clear();
        if (requestedBundle != null) requestedBundle.clear();
    }



    /**
     * Starts the area thread and the existing-bundle thread, each on its own single-thread
     * executor; the second thread receives the first one.
     */
    public void init(final Context context, TextView textView, Button attaque ) {
        overlaysBundles.clear();
        mContext = context;
        mAttackButton = attaque;
        mTextView = textView;
        mFullSquareList = new ArrayList<>();
        mFullBundleList = new ArrayList<>();
        mGetAreaBundleThread = new GetAreaBundleThreadV2Tutorial(context, this, textView, attaque);
        Executors.newSingleThreadExecutor().submit(mGetAreaBundleThread);

        mGetExistingBundleThread = new GetExistingBundleThreadV2Tutorial(context, mGetAreaBundleThread, this);
        Executors.newSingleThreadExecutor().submit(mGetExistingBundleThread);
    }

    /**
     * Stores listFound for onGetSquareFromBundleSucced, then diffs the cached visible bundles
     * against overlaysBundles. For example, {A, B} against visible {B, C} gives remove {A} and add
     * {C}, and overlaysBundles becomes {B, C}. A bundle still loading is in neither list until a
     * later call finds it cached.
     */
    public OverlayDiff getDiff(GeoPointV2 topLeft, GeoPointV2 bottomRight, Player player, int numberOfPointSelected, TextView maxInfluence, Button sliderView, Button buttonOk, Context context, SquareListFound listFound) {

        mSquareFoundListener = listFound;

        List<AreaBundleV2> oBundeListTmp = getVisibleBundles(player, topLeft, bottomRight, numberOfPointSelected, maxInfluence, sliderView, context);
        ArrayList<AreaBundleV2> tmp = (ArrayList<AreaBundleV2>) oBundeListTmp;
        OverlayDiff toReturn = new OverlayDiff();
        Iterator<AreaBundleV2> iterator = overlaysBundles.iterator();
        while(iterator.hasNext()) {
            AreaBundleV2 bToCheck = iterator.next();
            if (tmp.contains(bToCheck)) {
                tmp.remove(bToCheck);
            } else {
                toReturn.remove.add(bToCheck);
                iterator.remove();
            }
        }
        for (AreaBundleV2 ooT: tmp) {
            overlaysBundles.add(ooT);
        }

        toReturn.add = tmp;
        return toReturn;
    }

    /**
     * Records each grid bundle in requestedBundle and returns only the cached ones. An uncached
     * bundle with no pending load is marked as loading, given the stored timestamp if the database
     * has one, and handed to the existing-bundle thread. All such bundles then go to a single
     * GetSquareAsyncTask.
     */
    private List<AreaBundleV2> getVisibleBundles(Player player, GeoPointV2 topLeft, GeoPointV2 bottomRight, int numberOfPointSelected, TextView maxInfluence, Button sliderView, Context context) {
        List<AreaBundleV2> toReturn = new ArrayList<AreaBundleV2>();
        List<AreaBundleV2> bundleToGet = new ArrayList<AreaBundleV2>();
        requestedBundle.clear();
        // The +1 on the max bounds lets the loops' < include the last aligned bundle. For example,
        // longitudes 7010000 to 7050000 give minLong 6990000 and maxLong 7050001, so the loop
        // visits 6990000, 7020000 and 7050000.
        minLong = (int) ((topLeft.getLongitudeE6() - MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        minLat = (int) ((bottomRight.getLatitudeE6() - MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        maxLong = (int) ((bottomRight.getLongitudeE6() + MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        maxLat = (int) ((topLeft.getLatitudeE6() + MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        for (long cpt = minLat; cpt < maxLat ; cpt += BUNDLE_WIDHT) {
            for (long cptb = minLong; cptb < maxLong; cptb += BUNDLE_WIDHT)  {
                AreaBundleV2 tempBundleToget = new AreaBundleV2();
                tempBundleToget.latitude = cpt;
                tempBundleToget.longitude = cptb;
                List<OverlayV2> overlay = getBundle(tempBundleToget, numberOfPointSelected, maxInfluence, sliderView, context);
                if (overlay != null) {
                    toReturn.add(tempBundleToget);
                } else if (!loadingBundle.contains(tempBundleToget)) {
                    loadingBundle.add(tempBundleToget);

                    // Get area in db to check if it exists, and time stamp if so
                    AreaBundleV2 bTemp = SquareSQLV2Tutorial.getInstance().getAreaBundleFromCoord(context, (int) tempBundleToget.latitude, (int) tempBundleToget.longitude);
                    if (bTemp != null)
                    {
                        tempBundleToget.timestamp = bTemp.timestamp;
                    }

                    bundleToGet.add(tempBundleToget);

                    if (mGetExistingBundleThread == null) {
                        Log.v("Tutorial", "mGetExistingBundleThread is null");
                    }
                     mGetExistingBundleThread.addRequestedBundle(tempBundleToget);
                }
                requestedBundle.add(tempBundleToget);
            }
        }
        if (bundleToGet.size() > 0) {
            // The task gets a copy, so clearing bundleToGet cannot change the list the task works
            // on.
            List<AreaBundleV2> copyList = new ArrayList<>();
            copyList.addAll(bundleToGet);
            bundleToGet.clear();
            (new GetSquareAsyncTask(context, copyList, mBundleList, player, "test", this)).execute();
        }
        return toReturn;
    }

    private List<OverlayV2> getBundle(AreaBundleV2 areaTemp, int numberOfPointSelected, TextView maxInfluence, Button sliderView, Context context) {
        List<OverlayV2> toReturn = null;
        toReturn = mOverlayBundles.get(areaTemp);
        return (ArrayList<OverlayV2>) toReturn;
    }

    /**
     * Returns true when the recomputed bounds differ, which means the view has moved onto a
     * different set of bundles. Before the first getVisibleBundles call, all stored bounds are 0.
     */
    public boolean needToUpdate(GeoPointV2 topLeft, GeoPointV2 bottomRight) {
        long minLongtemp = (int) ((topLeft.getLongitudeE6() - MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        long minLatTemp = (int) ((bottomRight.getLatitudeE6() - MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        long maxLongTemp = (int) ((bottomRight.getLongitudeE6() + MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        long maxLatTemp = (int) ((topLeft.getLatitudeE6() + MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        if (minLongtemp != minLong || minLatTemp != minLat || maxLongTemp != maxLong || maxLatTemp != maxLat) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first cached square whose top-left E6 corner exactly equals the point. Only
     * bundles in overlaysBundles that have a cached list are searched; returns null when nothing
     * matches.
     */
    public SquareV2Cd getSquareFromPoint( int selectedCoordLatitude,  int selectedCoordLongitude) {
        Iterator<AreaBundleV2> iterator = overlaysBundles.iterator();
        while(iterator.hasNext()) {
            AreaBundleV2 bToCheck = iterator.next();
            if( mOverlayBundles.containsKey(bToCheck)) {
                List<OverlayV2> squareListForBundle = mOverlayBundles.get(bToCheck);
                for (OverlayV2 ovToCheck : squareListForBundle) {
                    if (ovToCheck != null && ovToCheck.getSquareCd() != null) {
                        if (ovToCheck.getSquareCd().getTopLeft().getLatitudeE6() == selectedCoordLatitude && ovToCheck.getSquareCd().getTopLeft().getLongitudeE6() == selectedCoordLongitude) {
                            return ovToCheck.getSquareCd();
                        }
                    }
                }
            }
        }
        return null;
    }
}
