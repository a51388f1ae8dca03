/*
 * Keeps a map viewport supplied with grid cells ("bundles") of squares, 30000 E6 units on a side,
 * and reports which cells appear or disappear. getDiff turns the viewport into cells through
 * getVisibleBundles, which answers from the mOverlayBundles cache and starts a GetSquareAsyncTask
 * for cells that are neither cached nor already in loadingBundle. The task calls back into the
 * onGetSquareFromBundle methods. On success the server squares are paired with gangs, sorted into
 * their cells, padded with placeholder squares for empty grid slots, cached, and handed to the
 * SquareListFound listener, and the squares within the player's radius are recorded. The drawable
 * methods read the Context passed to init, so init must run before them.
 */
package com.dornezo.mapv2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.Player;
import com.dornezo.events.SuccessEvents;
import com.dornezo.model.SerializableGeoPoint;
import com.dornezo.tasks.GetSquareAsyncTask;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.utils.SquareUtilsV2;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the GetSquareAsyncTask listener, so loaded data flows back into this object's
 * cache.
 */
public class AreaManagerV2 implements GetSquareAsyncTask.GetSquareFromBundleListener {

    private static final boolean DEBUG = false;
    private static final String TAG = AreaManagerV2.class.getSimpleName();

    /**
     * Set by init and used to load drawables and the default gang for placeholder squares; null
     * until init runs.
     */
    private Context mContext;
    private Button mAttackButton;
    private Button mMissionButton;
    private TextView mTextView;
    /**
     * Assigned on every getDiff call and invoked after each successful load.
     */
    private SquareListFound mSquareFoundListener;

    /**
     * Notified from onAreaBundleLoaded when a loaded cell belongs to the latest viewport; may be
     * left null.
     */
    private BundleLoadListener mBundleLoadListener;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AreaManagerV2 getInstance() {
        if (instance == null) {
            instance = new AreaManagerV2();
        }
        return instance;
    }



    public void setBundleLoadListener(BundleLoadListener bundleLoadListener) {
        mBundleLoadListener = bundleLoadListener;
    }

    public interface SquareListFound {
        /**
         * Receives the full grid list (server squares plus placeholders) and the response's gang
         * list.
         */
        public void onSquareListFound(ArrayList<SquareV2Cd> list, List<GangCdV2> gangsToCenter);
    }

    /**
     * Grid bounds in E6 units, written by getVisibleBundles and compared by needToUpdate; the max
     * values carry a +1 so loops using < still reach the last cell.
     */
    private long minLat;
    private long minLong;
    private long maxLat;
    private long maxLong;

    /**
     * Maps each loaded cell to its overlays; a cell counts as loaded only when it has an entry
     * here, and getBundle returns null for the rest.
     */
    private final HashMap<AreaBundleV2, List<OverlayV2>> mOverlayBundles = new HashMap<>();
    /**
     * Cells currently reported as shown by getDiff; each getDiff call drops cells that left the
     * view and appends new ones.
     */
    private final List<AreaBundleV2>                     overlaysBundles = new ArrayList<>();
    /**
     * Every cell of the latest viewport, cached or not; rebuilt by each getVisibleBundles call, so
     * load notifications go out only for cells still in view.
     */
    private final List<AreaBundleV2> requestedBundle = new ArrayList<>();
    /**
     * Cells whose request is still in flight.
     */
    private final List<AreaBundleV2> loadingBundle = new ArrayList<>();

    /**
     * Passed to every GetSquareAsyncTask; this class never adds to it.
     */
    private List<AreaBundleV2> mBundleList = new ArrayList<>();
    /**
     * Longitude width of one square in E6 units and the column step inside a cell: 30000 / 3000
     * gives ten columns per cell.
     */
    public static final long AREA_WIDHT = 3000;
    /**
     * Padding in E6 units added around the viewport before snapping to the grid, so cells just off
     * screen are loaded too.
     */
    public static final long MARGIN = 1000;
    /**
     * Side of one cell in E6 units; every cell coordinate is a multiple of it.
     */
    public static final long BUNDLE_WIDHT = 30000;

    /**
     * True from a task's start callback until its success or failure callback.
     */
    private boolean mIsSquareLoadingFromBundle = false;

    /**
     * All overlays of the last successful response, cell after cell; createFullList walks this
     * list.
     */
    private ArrayList<OverlayV2>                  mFullBundleList   = new ArrayList<>();
    /**
     * Same grid as mFullBundleList, but it holds the server square wherever one matches by center;
     * this is the list handed to SquareListFound.
     */
    private ArrayList<SquareV2Cd>                 mFullSquareList   = new ArrayList<>();
    public static AreaManagerV2                   instance;
    //Overlay Managment
    private Drawable                              iconTickCollectedPA  = null;
    /**
     * Loaded lazily on the first call of getBuildingImage or getBuildingImageInactive and reused
     * afterwards.
     */
    private Drawable                              iconBuildingActive1      = null;
    private Drawable                              iconBuildingActive2      = null;
    private Drawable                              iconBuildingActive3      = null;
    private Drawable                              iconBuildingActive4      = null;
    private Drawable                              iconBuildingInactive1    = null;
    private Drawable                              iconBuildingInactive2    = null;
    private Drawable                              iconBuildingInactive3    = null;
    private Drawable                              iconBuildingInactive4    = null;
    private Drawable                              iconCasinoActive1    = null;
    private Drawable                              iconCasinoActive2    = null;
    private Drawable                              iconCasinoActive3    = null;
    private Drawable                              iconCasinoActive4    = null;
    private Drawable                              iconCasinoInactive1  = null;
    private Drawable                              iconCasinoInactive2  = null;
    private Drawable                              iconCasinoInactive3  = null;
    private Drawable                              iconCasinoInactive4  = null;
    private Drawable                              iconBankInactive     = null;


    /**
     * Ids of reachable squares from the most recent response only; the field is static, so every
     * user of the class shares it.
     */
    public static List<String> reachableSqaureIdsList = new ArrayList<>();
    /**
     * Squares matching reachableSqaureIdsList, in the same order.
     */
    public List<SquareV2Cd> reachableSqaureList = new ArrayList<>();




    public interface BundleListInterface {
        public void addBundleTolist(AreaBundleV2 area, ReentrantLock lock);
        public void delBundleTolist(AreaBundleV2 area, ReentrantLock lock);
        public List<AreaBundleV2>      getBundlelist(ReentrantLock test);
    }

    public interface BundleLoadListener {
        void onBundleLoaded();
        void onBundleRefresh( AreaBundleV2 bundle ) ;
    }

    /**
     * Result of getDiff: the cells to take off the map and the cells to draw.
     */
    public static class OverlayDiff {
        public ArrayList<AreaBundleV2> remove;
        /**
         * Stays null until getDiff assigns the list of new cells.
         */
        public ArrayList<AreaBundleV2> add;

        public OverlayDiff() {
            remove = new ArrayList<>();
        }
    }


    /**
     * Stores a cell's overlays in the cache, replacing any earlier list, and takes the cell out of
     * loadingBundle. The listener fires once for each cell that is part of the latest viewport, so
     * a response covering several such cells triggers several onBundleLoaded calls. Cells that
     * have already scrolled away are cached without notice.
     */
    public void onAreaBundleLoaded(AreaBundleV2 bundle, List<OverlayV2> ovrlayLists ) {
        Log.v("RELOAD", "RELOAD EVERYTHING");
        if( mOverlayBundles.containsKey(bundle) == false ) {

            mOverlayBundles.put(bundle, ovrlayLists );
        }
        else {
            mOverlayBundles.put(bundle, ovrlayLists);
        }
        loadingBundle.remove(bundle);
        if( requestedBundle.contains(bundle)) {
            if(mBundleLoadListener != null ) {
                mBundleLoadListener.onBundleLoaded();
            }
        }
    }


    /**
     * Runs when a task begins; the progress loader is shown only while the map activity's static
     * reference is set.
     */
    @Override
    public void onGetSquareFromBundleStarted() {
        mIsSquareLoadingFromBundle = true;
        if ( CityMapsV2Activity.mActivity != null ) {
            CityMapsV2Activity.mActivity.startProgressLoader();
        }
    }



    /**
     * Handles a finished request, and the order of the steps matters. createOverlayList fills each
     * cell's ovrlayList and mFullBundleList, createFullList then reads mFullBundleList, and
     * onAreaBundleLoaded caches the filled ovrlayList. Running a later step earlier would cache or
     * report empty lists.
     */
    @Override
    public void onGetSquareFromBundleSucced(List<AreaBundleV2> rBundleList, List<SquareV2Cd> rSquareList, List<GangCdV2> rGangList) {

        mIsSquareLoadingFromBundle = false;
        if ( CityMapsV2Activity.mActivity != null ) {
            CityMapsV2Activity.mActivity.stopProgressLoader();
        }

        createOverlayList(rSquareList, rGangList, rBundleList);
        createFullList(rSquareList);

        SuccessEvents successEvent = new SuccessEvents();
        successEvent.setSuccess(true);
        EventBus.getDefault().post(successEvent);

        for (AreaBundleV2 b : rBundleList ) {
            onAreaBundleLoaded( b, b.ovrlayList );
        }

        // mSquareFoundListener is set by getDiff, so getDiff must have run before any load
        // completes.
        mSquareFoundListener.onSquareListFound(mFullSquareList, rGangList);


        // Reachability is recomputed only over this response's server squares; placeholders are
        // not tested.
        reachableSqaureIdsList.clear();
        reachableSqaureList.clear();
        Player player=Player.getInstance();
        for (SquareV2Cd square : rSquareList) {
            // The center is converted from E6 to degrees for GeoPointV2 and back to E6 for LatLng;
            // the area height for the radius test comes from the top-left latitude.
            GeoPointV2 location = new GeoPointV2(square.getAreaCoordLatCenterTrue() / 1E6, square.getAreaCoordLongCenterTrue() / 1E6);
            int currentArea = MapUtilsV2.getAreaHeight(square.getTopLeft().getLatitudeE6());
            if (SquareUtilsV2.isReachable(player.getRadius(), currentArea,
                    new LatLng(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6),
                    player.getLatPos(), player.getLongPos())) {
                reachableSqaureList.add(square);
                reachableSqaureIdsList.add(String.valueOf(square.getSquareId()));
                Log.e("ReachbeleSquare", square.getSquareId() + "  k " + reachableSqaureIdsList.size());
            }
        }


    }

    /**
     * Snaps a top-left point to the cell that contains it. Division truncates toward zero, and the
     * -1 moves a latitude lying exactly on a grid line into the cell below: 48,900,000 gives
     * 48,899,999 / 30000 = 1629, so 48,870,000, while 48,900,001 gives 48,900,000. Longitude has
     * no -1, so 12,345,678 snaps to 12,330,000.
     */
    public AreaBundleV2 getBunldeforPoint( int topLatE6, int topLongE6) {
        AreaBundleV2 bundle = new AreaBundleV2();


        SerializableGeoPoint topLeft = new SerializableGeoPoint(topLatE6, topLongE6);
        bundle.latitude = (int)((topLeft.getLatitudeE6() - 1) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        bundle.longitude = (int)((topLeft.getLongitudeE6()) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        return bundle;
    }


    /**
     * Builds the overlays for one response. Each square pairs with the first gang whose
     * getIdAreaGang equals the square's getId_gang, and a square with no such gang gets no
     * overlay. Each overlay is appended to the response cell equal to the one getBunldeforSquare
     * computes for it, and is dropped when no cell matches. The padding step then adds
     * placeholders, and mFullBundleList becomes all cells' overlays joined in order.
     */
    private void createOverlayList( List<SquareV2Cd> rSquareList, List<GangCdV2> rGangList, List<AreaBundleV2> rBundleList ) {
        mFullBundleList.clear();
        ArrayList<OverlayV2> rOverlayList = new ArrayList<>();
        // create overlay from square and gang
        for (SquareV2Cd square : rSquareList ) {
            for (GangCdV2 gang : rGangList) {
                if (gang.getIdAreaGang() == square.getId_gang() ) {
                    OverlayV2 overly = new OverlayV2(square, gang);
                    rOverlayList.add(overly);
                    break;
                }
            }
        }

        for ( OverlayV2 overly : rOverlayList ) {
            AreaBundleV2 bundleInfo = getBunldeforSquare(overly.square);
            for ( AreaBundleV2 bundle : rBundleList ) {
                if (bundle.equals(bundleInfo)) {
                    bundle.ovrlayList.add(overly);
                    break;
                }
            }
        }

        //create full list of overlay
        for ( AreaBundleV2 bundle : rBundleList ) {
            // The returned list is the same object, so bundle.ovrlayList must be an ArrayList for
            // the cast inside createFullListOverlay to succeed.
            bundle.ovrlayList = createFullListOverlay(bundle, bundle.ovrlayList);
            mFullBundleList.addAll(bundle.ovrlayList);
        }

        Log.e("SquareListSize", String.valueOf(mFullBundleList.size()));
    }

    /**
     * Applies the snapping of getBunldeforPoint to a square's top-left corner; it agrees with the
     * row tops generated in createFullListOverlay, so a generated square maps back to its own
     * cell.
     */
    public AreaBundleV2 getBunldeforSquare ( SquareV2Cd square) {
        AreaBundleV2 bundle = new AreaBundleV2();

        bundle.latitude =(int)((square.getTopLeft().getLatitudeE6() -1) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        bundle.longitude = (int)((square.getTopLeft().getLongitudeE6()) / BUNDLE_WIDHT) * BUNDLE_WIDHT;

        return bundle;
    }



    /**
     * Adds a placeholder for each grid slot of the cell that no existing overlay covers with the
     * same top-left corner, so real squares added earlier are kept. Rows step by the area height
     * for the cell's latitude, from one height up to the full cell width inclusive. Columns step
     * by AREA_WIDHT. Coordinates move away from zero: for a cell at latitude 48,870,000 the row
     * tops run from 48,870,000 plus one height to at most 48,900,000.
     */
    private ArrayList<OverlayV2> createFullListOverlay(AreaBundleV2 bundle, List<OverlayV2> overlayList ) {
        int deltaLat = MapUtilsV2.getAreaHeight(bundle.latitude);
        double curentLatitude  = bundle.latitude;
        double curentLongitude = bundle.longitude;
        // For cells at longitude zero or below, columns start one width out and end at the full
        // width: a cell at -2,340,000 gets longitudes -2,343,000 through -2,370,000. A positive
        // cell uses offsets 0 through 27,000.
        int minLong = 0;
        if (bundle.longitude <= 0) {
            minLong = (int)AREA_WIDHT;
        }
        for ( int dLat = deltaLat; dLat <= BUNDLE_WIDHT; dLat += deltaLat ) {
            for ( int dlong = minLong; dlong < BUNDLE_WIDHT + minLong; dlong += AREA_WIDHT ) {
                double latTmp = 0.0;
                double longTmp = 0.0;

                if ( curentLatitude >= 0.0 ) {
                    latTmp = curentLatitude + dLat;
                } else {
                    latTmp = curentLatitude - dLat;
                }

                if ( curentLongitude >= 0.0 ) {
                    longTmp = curentLongitude + dlong;
                } else {
                    longTmp = curentLongitude - dlong;
                }
                addSquareInOverlay(overlayList, (int)latTmp, (int)longTmp);
            }
        }
        return (ArrayList<OverlayV2>) overlayList;
    }

    /**
     * Offsets a latitude away from zero by dLat, as createFullListOverlay does, and adds a
     * placeholder at that latitude and the given longitude.
     */
    private void addSquareInOverlayLatitude(AreaBundleV2 bundle, List<OverlayV2> overlayList, int dLat, int dLong) {
        if ( bundle.latitude >= 0.0 ) {
            addSquareInOverlay(overlayList, (int)(bundle.latitude + dLat), dLong );
        } else {
            addSquareInOverlay(overlayList, (int)(bundle.latitude - dLat), dLong );
        }
    }

    /**
     * Builds a placeholder square owned by the default gang at the given E6 point (dividing by
     * 10E5, which is one million, gives degrees). It is added only if no overlay in the list
     * already has that top-left corner.
     */
    private void addSquareInOverlay(List<OverlayV2> overlayList, long dLatTmp, long dLongTmp) {
        SquareV2Cd newSquare = new SquareV2Cd(new GeoPointV2(dLatTmp / 10E5 , dLongTmp / 10E5 ), 0,
                false, true, SquareV2Cd.ralliementEnum.rallieFalse, -1, 1, "", false);
        if ( !squareOverlayListContaintSquareCd(overlayList, newSquare) ) {
            OverlayV2 overly = new OverlayV2(newSquare, GangCdV2.getDefaultCaponeGang(mContext) );
            overlayList.add(overly);
        }
    }

    /**
     * Linear scan comparing top-left latitude and longitude exactly; each padding insert scans the
     * whole list, so the work grows with the square of a cell's overlay count.
     */
    private static Boolean squareOverlayListContaintSquareCd(List<OverlayV2> rOverlayList, SquareV2Cd square) {
        for (OverlayV2 overly : rOverlayList ) {
            if (square.getTopLeft().latitude == overly.square.getTopLeft().latitude &&
                    square.getTopLeft().longitude == overly.square.getTopLeft().longitude) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks mFullBundleList in order and keeps the server square when one shares the overlay's
     * area center, otherwise the overlay's own square, giving one entry per overlay.
     */
    private void createFullList( List<SquareV2Cd> mSquareList ) {
        mFullSquareList.clear();
        for ( OverlayV2 overly : mFullBundleList  ) {
            int index = checkIfContainsItem(mSquareList, overly.square);
            if ( index != -1 ) {
                mFullSquareList.add(mSquareList.get(index));
            } else {
                mFullSquareList.add(overly.square);
            }
        }
    }

    /**
     * Returns the index of the first square whose area center equals the given one's, or -1 when
     * there is none.
     */
    private int checkIfContainsItem(List<SquareV2Cd> mSquareList, SquareV2Cd square) {
        for ( int i = 0; i < mSquareList.size(); i++ ) {
            SquareV2Cd squareToCheck = mSquareList.get(i);
            if ( square.getAreaCoordLatCenter() == squareToCheck.getAreaCoordLatCenter() &&
                    square.getAreaCoordLongCenter() == squareToCheck.getAreaCoordLongCenter() ) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSquareLoadingFromBundle() {
        return mIsSquareLoadingFromBundle;
    }

    /**
     * Clears every in-flight mark, not only this task's cells, so the next viewport query requests
     * all missing cells again.
     */
    @Override
    public void onGetSquareFromBundleFailed() {
        mIsSquareLoadingFromBundle = false;
        loadingBundle.clear();
        if ( CityMapsV2Activity.mActivity != null ) {
            CityMapsV2Activity.mActivity.stopProgressLoader();
        }
    }

    /**
     * Empties the cache and tracking lists but leaves overlaysBundles, so the next getDiff finds
     * none of the shown cells cached, lists them all in remove and requests them again.
     */
    public void cleanAllMap()
    {
        if (mOverlayBundles != null)
            mOverlayBundles.clear();
        if ( loadingBundle != null)
            loadingBundle.clear();
        if (requestedBundle != null)
            requestedBundle.clear();


    }



    /**
     * Must run before any drawable method, since those read mContext. It forgets the shown cells
     * and the full lists but keeps the overlay cache.
     */
    public void init(Context context, TextView textView, Button attackButton, Button missionButton) {
        overlaysBundles.clear();
        mContext = context;
        mAttackButton = attackButton;
        mMissionButton = missionButton;
        mTextView  = textView;
        mFullSquareList = new ArrayList<>();
        mFullBundleList = new ArrayList<>();
    }

    /**
     * Works out which cells to take off and put on the map for a viewport. Cells that are shown
     * and still visible appear in neither list. Shown cells that are no longer visible go to
     * remove and leave overlaysBundles. The other visible cached cells go to add and join
     * overlaysBundles. Cells still loading are left out here; the load listener reports them and a
     * later call includes them.
     */
    public OverlayDiff getDiff(final GeoPointV2 topLeft, final GeoPointV2 bottomRight,
                               final Player player, final int zoomLevel,
                               final TextView textView,
                               final Button attackButton,
                               final Button missionButton,
                               final Context context, SquareListFound listener) {
        final OverlayDiff result = new OverlayDiff();
        mSquareFoundListener  = listener;
        final List<AreaBundleV2> newOverlays = getVisibleBundles( player, topLeft, bottomRight, zoomLevel, textView, attackButton, context );
        //search old bundle to be removed
        for(Iterator<AreaBundleV2> iterator = overlaysBundles.iterator(); iterator.hasNext();) {
            AreaBundleV2 bundle = iterator.next();
            if (newOverlays.contains(bundle)){
                newOverlays.remove(bundle);
            }
            else {
                result.remove.add(bundle);
                iterator.remove();
            }
        }
        //add new bundle
        for (AreaBundleV2 bundle : newOverlays) {
            overlaysBundles.add(bundle);
        }
        // The cast holds because getVisibleBundles builds an ArrayList.
        result.add = (ArrayList<AreaBundleV2>) newOverlays;

        return result;
    }

    /*
    *   topleft latlong
     *   bottomRight latlong
     *   player
    * */
    private List<AreaBundleV2> getVisibleBundles( Player player, GeoPointV2 topLeft, GeoPointV2 bottomRight, int zoomLevel, TextView textView, Button attackButton, Context context) {

        // Returns the visible cells that are already cached and requests the uncached, not-loading
        // ones in a single background task.
        List<AreaBundleV2>bundleList = new ArrayList<>();
        List<AreaBundleV2> requestList = new ArrayList<>();

        requestedBundle.clear();



        // Snaps the padded viewport to the grid. With a top latitude of 48,905,000 and a bottom of
        // 48,850,000, maxLat is (48,906,000 / 30000 = 1630) × 30000 + 1 = 48,900,001 and minLat is
        // 1628 × 30000 = 48,840,000, so the loop visits rows 48,840,000, 48,870,000 and
        // 48,900,000.
        this.minLong = (int)((topLeft.getLongitudeE6() - MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        this.minLat  = (int)((bottomRight.getLatitudeE6() - MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        this.maxLong = (int)((bottomRight.getLongitudeE6() + MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        this.maxLat  = (int)((topLeft.getLatitudeE6() + MARGIN) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;

        for (long lat = minLat; lat < maxLat; lat += BUNDLE_WIDHT) {
            for (long lng = minLong; lng < maxLong; lng += BUNDLE_WIDHT) {

                // A newly built cell finds its cache entry only if AreaBundleV2 equality compares
                // latitude and longitude.
                AreaBundleV2 curBundle = new AreaBundleV2();
                curBundle.latitude = lat;
                curBundle.longitude = lng;


                List<OverlayV2> overlayLists = getBundle( curBundle, zoomLevel, textView, attackButton, context);
                if(overlayLists != null)
                    bundleList.add(curBundle);
                else {
                    // A bundle in loadingBundle is not requested again. Entries leave it only in
                    // onAreaBundleLoaded, cleanAllMap or onGetSquareFromBundleFailed.
                    if (!loadingBundle.contains(curBundle)) {
                        loadingBundle.add(curBundle);
                        requestList.add(curBundle);
                    }
                }
                // Recorded whether cached or not, so onAreaBundleLoaded can tell that the cell is
                // still wanted.
                requestedBundle.add(curBundle);
            }
        }

        if (requestList.size() > 0) {
            // The task gets its own copy of the requested cells.
            List<AreaBundleV2> listRequest = new ArrayList<>();
            listRequest.addAll(requestList);
            requestList.clear();
             new GetSquareAsyncTask(context,
                    listRequest, mBundleList, player, "test", this).execute();
        }


        return bundleList;
    }



    /**
     * Returns the cached overlays, or null when the cell has not been loaded.
     */
    private List<OverlayV2> getBundle( AreaBundleV2 bundle,  int zoomLevel, TextView textView, Button attackButton, Context context) {
        List<OverlayV2> overlays = mOverlayBundles.get(bundle);
       return overlays;
    }


    /**
     * Loads all eight active icons on the first call and keeps them. Levels map to icons by range:
     * up to 4 gives level one, 5 to 9 level two, 10 to 14 level three and exactly 15 level four,
     * while anything above 15 falls back to level one. Any type other than "mansion" takes the
     * casino icons.
     */
    public  Drawable getBuildingImage( SquareV2Cd square, int buildingLevel, String type, String date1, String date2,  int isBankPlaced) {
        int drawableBuildingResourceId = 0;

        if ( iconBuildingActive4 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level4_256x256;
            iconBuildingActive4 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconBuildingActive3 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level3_256x256;
            iconBuildingActive3 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconBuildingActive2 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level2_256x256;
            iconBuildingActive2 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconBuildingActive1 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level1_256x256;
            iconBuildingActive1 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoActive4 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl4_256x256;
            iconCasinoActive4 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoActive3 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl3_256x256;
            iconCasinoActive3 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoActive2 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl2_256x256;
            iconCasinoActive2 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoActive1 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl1_256x256;
            iconCasinoActive1 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if (type.equals("mansion") ) {
            if ( buildingLevel <= 4 ) return iconBuildingActive1;
            if ( buildingLevel <= 9 ) return iconBuildingActive2;
            if ( buildingLevel <= 14 ) return iconBuildingActive3;
            if ( buildingLevel == 15 ) return iconBuildingActive4;

            return iconBuildingActive1;
        }

        // Casino
        if ( buildingLevel <= 4 ) return iconCasinoActive1;
        if ( buildingLevel <= 9 ) return iconCasinoActive2;
        if ( buildingLevel <= 14 ) return iconCasinoActive3;
        if ( buildingLevel == 15 ) return iconCasinoActive4;

        return iconCasinoActive1;
    }


    /**
     * Picks the bank icon for a square whose building is a bank, or returns null when it should
     * stay hidden, which includes every non-bank building. Unlike the building icons, a new
     * drawable is loaded on each call.
     */
    public  Drawable checkIfBankShouldShowOrNot(SquareV2Cd squareCd, String startDate, String stopDate)
    {
        Drawable drawable;
        Player player=Player.getInstance();
        int myGang=player.getGangId();
        GangBatimentCd buildingInfo = squareCd.getBuildingToShow();
        if(buildingInfo.getType().equals("bank"))
        {
            boolean hiddenState=DateUtil.isBankHidden(startDate,stopDate);
            boolean bankPlaced=buildingInfo.isBankPlaced();
            boolean bankActive=buildingInfo.isActive();
            String bankInAction=buildingInfo.getIsActiveCount();
            boolean isLeader= Player.getInstance().getIsLeader();
            boolean isBanker=Player.getInstance().getIsBanker();
            Log.e("checkIfBankShould"," 1 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );


            // For the player's own gang with a placed bank that is active above level zero, the
            // icon shows normally; during the hidden period only the leader or banker sees it. A
            // hidden, active level-2 bank returns the bank icon for a banker and null for an
            // ordinary member.
            if(buildingInfo.getId_gang() == myGang) // means this is my gang bank
            {
                if(bankPlaced) // bank is on the map
                {
                    if(bankActive && buildingInfo.getCurrentlevel()>0)
                    {
                        if(hiddenState==false)
                        {
                            drawable= mContext.getResources().getDrawable(R.drawable.bank);
                            Log.e("checkIfBankShould"," 2 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );
                            return drawable;
                        }
                        else//hidden situation
                        {
                            if(Player.getInstance().getIsLeader() || Player.getInstance().getIsBanker())
                            {

                                drawable= mContext.getResources().getDrawable(R.drawable.bank);
                                Log.e("checkIfBankShould"," 1 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );
                                return drawable;
                            }
                        }

                    }
                    else if(buildingInfo.getCurrentlevel()!=0) // bank is deactivated
                    {
                        drawable= mContext.getResources().getDrawable(R.drawable.bank_deactivate);
                        Log.e("checkIfBankShould"," 4 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );
                        return drawable;

                    }
                    else if(Player.getInstance().getIsLeader()) // it is the leader himself
                    {
                            Log.e("checkIfBankShould"," 3 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );
                            if(bankActive) {
                                drawable=mContext.getResources().getDrawable(R.drawable.bank);
                            }
                            else
                             drawable= mContext.getResources().getDrawable(R.drawable.bank_deactivate);
                            return drawable;
                    }
                }
                else // gang bank is not on the map
                {
                    // An unplaced own bank is visible only to the leader, with the icon chosen by
                    // the active flag.
                    if(Player.getInstance().getIsLeader()) {
                        Log.e("checkIfBankShould"," 5 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );
                        if (bankActive)
                            drawable = mContext.getResources().getDrawable(R.drawable.bank);
                        else
                            drawable = mContext.getResources().getDrawable(R.drawable.bank_deactivate);

                        return drawable;

                    }
                }
            }

            else // this is enemy gang bank.
            {
                    // An enemy bank shows only outside its hidden period and when its active count
                    // string is not "0".
                    if(!hiddenState &&!bankInAction.equals("0"))
                    {
                        Log.e("checkIfBankShould"," 6 "+hiddenState+" k "+bankPlaced+" k  "+bankActive+" k "+isLeader +" k "+isBanker );
                        if(bankActive)
                            drawable= mContext.getResources().getDrawable(R.drawable.bank);
                        else
                            drawable= mContext.getResources().getDrawable(R.drawable.bank_deactivate);
                        return drawable;
                    }
                }
        }
        return null;
    }






    /**
     * Uses the same lazy loading and level ranges as getBuildingImage, with the deactivated icon
     * set.
     */
    public  Drawable getBuildingImageInactive(int buildingLevel, String type) {
        int drawableBuildingResourceId = 0;


        if ( iconBuildingInactive4 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level4_deactivate;
            iconBuildingInactive4 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconBuildingInactive3 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level3_deactivate;
            iconBuildingInactive3 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconBuildingInactive2 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level2_deactivate;
            iconBuildingInactive2 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconBuildingInactive1 == null ) {
            drawableBuildingResourceId = R.drawable.mansion_level1_deactivate;
            iconBuildingInactive1 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoInactive4 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl4_deactivate;
            iconCasinoInactive4 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoInactive3 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl3_deactivate;
            iconCasinoInactive3 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoInactive2 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl2_deactivate;
            iconCasinoInactive2 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if ( iconCasinoInactive1 == null ) {
            drawableBuildingResourceId = R.drawable.casino_lvl1_deactivate;
            iconCasinoInactive1 = mContext.getResources().getDrawable(drawableBuildingResourceId);
        }

        if (type.equals("mansion") ) {
            if ( buildingLevel <= 4 ) return iconBuildingInactive1;
            if ( buildingLevel <= 9 ) return iconBuildingInactive2;
            if ( buildingLevel <= 14 ) return iconBuildingInactive3;
            if ( buildingLevel == 15 ) return iconBuildingInactive4;
            return iconBuildingInactive1;
        }

        // Casino
        if ( buildingLevel <= 4 ) return iconCasinoInactive1;
        if ( buildingLevel <= 9 ) return iconCasinoInactive2;
        if ( buildingLevel <= 14 ) return iconCasinoInactive3;
        if ( buildingLevel == 15 ) return iconCasinoInactive4;

        return iconCasinoInactive1;

    }

    /**
     * Recomputes the four bounds exactly as getVisibleBundles does and returns true as soon as any
     * differs from the stored ones, so the viewport can move within the same set of cells without
     * a refresh.
     */
    public boolean needToUpdate(final GeoPointV2 topLeft, final GeoPointV2 bottomRight) {

        long offscrenMargin = MARGIN;
        long minLong1 = (int)((bottomRight.getLatitudeE6() - offscrenMargin) / BUNDLE_WIDHT) * BUNDLE_WIDHT;

        if (minLong1 != minLat) return true;

        minLong1  = (int)((topLeft.getLongitudeE6() - offscrenMargin) / BUNDLE_WIDHT) * BUNDLE_WIDHT;
        if (minLong1 != minLong) return true;


        minLong1 = (int)((bottomRight.getLongitudeE6() + offscrenMargin) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        if (minLong1 != maxLong) return true;

        minLong1  = (int)((topLeft.getLatitudeE6() + offscrenMargin) / BUNDLE_WIDHT) * BUNDLE_WIDHT + 1;
        if (minLong1 != maxLat) return true;

        return false;

    }

    /**
     * Searches only cells that are shown and cached, matching the top-left corner exactly in E6
     * units; returns null when no overlay has that corner.
     */
    public SquareV2Cd getSquareFromPoint(int topLat, int topLong) {
        for( AreaBundleV2 bunlde : overlaysBundles)
        {
            if (mOverlayBundles.containsKey(bunlde))
            for( OverlayV2 overlay : mOverlayBundles.get(bunlde))
            {
                if( overlay != null && overlay.square != null ) {
                    if (overlay.square.getTopLeft().getLatitudeE6() == topLat
                            && overlay.square.getTopLeft().getLongitudeE6() == topLong)
                        return overlay.square;
                }
            }
        }
        return null;
    }
}
