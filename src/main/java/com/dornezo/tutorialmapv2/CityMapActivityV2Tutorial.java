/*
 * Runs a scripted map tutorial that the TutorialManager singleton steers through its current step.
 * onMapReady centres the camera on FAKE_POSITION, then calls hideOptionalElements and
 * tutorialSteps, which sets the bubble text, arrows and listeners for that step; onResume repeats
 * this after a tutorial activity returns. Clicks on overlays, the attack button, the centre-map
 * item and the tutorial button advance the step, often opening another tutorial activity. After
 * the centre-map step, real fixes feed gotLocation and checkForAreaUpdate loads squares;
 * drawOverlays draws them and broadcasts "Overlay Loaded", whose receiver draws the prison square
 * and picks a target. Most state lives in the Player singleton, static fields and
 * mGroundOverlayList.
 */
package com.dornezo.tutorialmapv2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.JSONParser;
import com.dornezo.LocationBroadcastManager;
import com.dornezo.LocationProvider;
import com.dornezo.Player;
import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CustomMapFragmentV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.mapv2.GroundOverlayEnumFilters;
import com.dornezo.model.ImageBundle;
import com.dornezo.tutorial.AttackActivityTutorial;
import com.dornezo.tutorial.MissionsViewActivityTutorial;
import com.dornezo.tutorial.PurchasePackActivityTutorial;
import com.dornezo.tutorial.TutorialManager;
import com.dornezo.tutorial.TutorialStep;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.OtherPlayerCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.CalculeDistance;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.utils.SquareUtilsV2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.Projection;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.GroundOverlayOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import overlaysV2.GroundOverlayTutorialV2;
import overlaysV2.OverlayManager;

import static com.dornezo.tutorial.TutorialManager.moveBubbleViewToBottom;
import static com.dornezo.tutorial.TutorialManager.moveBubbleViewToTop;
import static com.dornezo.tutorial.TutorialManager.startHorizontalMovement;
import static com.dornezo.tutorial.TutorialManager.startVerticalMovement;
import static com.dornezo.tutorial.TutorialManager.stopArrowMovement;

/**
 * Implements both the Play services connection callbacks and the location listeners, so the
 * GoogleApiClient, the fused client and LocationProvider all report back into this activity.
 * Html.ImageGetter lets the HTML built in resetText pull its icons from getDrawable below.
 */
public class CityMapActivityV2Tutorial extends BaseDialogClass implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        GoogleMap.OnGroundOverlayClickListener, Html.ImageGetter
        , LocationProvider.AccurateLocationListener, LocationListener {

    private static final String TAG = CityMapActivityV2Tutorial.class.getSimpleName();
    /**
     * Written only by onResumeLocation from mGoogleApiClient.isConnected(). tryToGetLocation and
     * the CLICK_ON_CENTER_THE_MAP branch start LocationProvider only while it is true.
     */
    boolean googleServiceConnected;
    /**
     * gotLocation ignores every fix while this is null and otherwise forwards a copy of the fix to
     * it. tryToGetLocation and the centre-map step replace it with a new instance.
     */
    private LocationBroadcastManager mLocationBroadcastManager;
    /**
     * Builds the bitmap icons for squares (drawIcons, drawIconPlayerSqaure, drawIconTutorial) and
     * the bordered version shown after a click.
     */
    private GroundOverlayTutorialV2 mGroundOverlay;
    /**
     * Draws the player's action-radius circle on the map from the Player position.
     */
    private PlayerOverlaysV2Tutorial mPlayerOverlay;
    private Player mPlayerClass;
    private ActionBar mActionBar;
    /**
     * Set to this in initReferences. drawOverlays returns early while it is null, and getDrawable
     * loads its icons through its resources.
     */
    private CityMapActivityV2Tutorial mActivity;
    /**
     * Built during construction on the main thread, so it is bound to the main looper;
     * drawOverlays posts every map call from its worker thread through it.
     */
    private Handler mHandlerIcon = new Handler();
    /**
     * Last known fix returned by the fused client. setLocation and location() copy it into
     * location after they request updates, so it can still be null at that point.
     */
    private Location lastLocation;
    private CustomMapFragmentV2 mMap;
    private AppCompatTextView mTextViewAreaInfo;
    private IconeGangImageView mImageViewOverlay;
    private AppCompatTextView mTextViewPlayerCash;
    private AppCompatTextView mTextViewPlayerNbMen;
    private AppCompatTextView mTextViewManPlayerIngots;
    private AppCompatImageView mImageViewPlusIngots;
    private AppCompatImageView mImageViewPlusMan;
    private AppCompatImageView mImageViewMyIngots;
    private RelativeLayout mRelativeLayoutMyIngots;
    /**
     * Static so the selection outlives this instance; onGroundOverlayClick fills all three. The
     * CLICK_ON_MISSION_REAL_ZONE listener writes the tutorial mission list into
     * mActionMissionsSquareTutorial when it is set.
     */
    public static SquareV2Cd mSelectedSquare;
    public static GangCdV2 mSelectedGang;
    public static SquareV2Cd mActionMissionsSquareTutorial;

    /*Toolbar items*/
    private MenuItem mItemReload;
    private MenuItem mItemSearch;
    private MenuItem mItemBalise;
    private MenuItem mItemSubMenu;
    private MenuItem mItemSubMenuFilter;
    private MenuItem mItemCenterMap;

    /*Tuto*/
    private boolean mRecreateInstance = false;
    private View mTutorialBubbleView;
    private TutorialManager mTutorialManager;
    /**
     * Becomes true once areaSquareLoaded picks a target square. From then on onLocationChanged
     * drops every fix, so location and the Player position stay put during the rest of the
     * tutorial. gotLocation still runs when it is called directly.
     */
    private boolean mPreventLocationChange = false;

    /*Activity components*/
    private Button mButtonAttaque = null;
    private Button mButtonMissions = null;
    private AppCompatImageView mButtonShop = null;

    /*Const*/
    private final double FAKE_POSITION_X = 37.8252;
    private final double FAKE_POSITION_Y = -122.4218;

    public TextView mTvAlcapone = null;
    /**
     * Static, so onDestroy clears it only when this instance is finishing and the view belongs to
     * this instance. A newer instance that has already stored its own arrow keeps it.
     */
    public static ImageView mTutorialAttackArrow = null;
    public ImageView mTutorialMissionArrow = null;
    public ImageView mTutorialArrowZone = null;
    public ImageView mTutorialArrowRealZone = null;
    public ImageView mTutorialArrowBuyIngots = null;
    public ImageView mTutorialArrowCenterMap = null;
    public ImageView mTutorialArrowGoToMenu = null;
    private Button mTutorialButton;
    private ImageView mTutorialNextArrow;

    public static Boolean mNeedUpdate = true;
    public static ArrayList<OtherPlayerCd> mEnemyOverlayList = null;

    /*List of loaded gang ids for the player*/
    public static ArrayList<Integer> mAlliesPlayerGangsIds;
    public static ArrayList<Integer> mEnemiesPlayerGangsIds;

    /**
     * cheapestArea is the square chosen by areaSquareLoaded, cheapestAreaClickable the same one
     * once drawn as the zone to attack. The CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS step sends a
     * capture request for it only when it is non-null.
     */
    public SqaureOverlayTutorialV2 cheapestArea = null;
    public SqaureOverlayTutorialV2 cheapestAreaClickable = null;

    private GoogleMap mGoogleMaps;

    /**
     * Only filterRally lets setAlcatrazAreaClickListener label the button as a rally; any other
     * value falls through to the defence or attack label.
     */
    private GroundOverlayEnumFilters mOverlayFilter = GroundOverlayEnumFilters.filterGangs;
    /**
     * Holds the tags of the squares on the map. areaSquareLoaded scans it for reachable squares,
     * drawOverlays clears and refills it, and drawMapCenterOverlay and areaSquareLoaded append the
     * prison and target tags.
     */
    private List<SqaureTutorialCd> mGroundOverlayList = new ArrayList<>();
    /**
     * Hold the latest square and gang lists returned through the AreaManagerV2Tutorial callback in
     * updateAreaOverlays.
     */
    ArrayList<SquareV2Cd> mSquareList = new ArrayList<>();
    List<GangCdV2> mGangList = new ArrayList<>();


    /**
     * Latest accepted fix; null until one arrives. waitUntilNearbyAreasAreLoaded and
     * areaSquareLoaded wait for it, and drawMapCenterOverlay positions the prison overlay at it.
     */
    private Location location = null;
    private com.dornezo.mapv2.GeoPointV2 mPlayerGeoPoint = null;
    private LocationProvider mLocationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper calls wrap super.onCreate so that shared setup runs on both sides of it,
        // before setContentView.
        BaseDorneZoActivityHelper.OnBeforeCreate(this);
        super.onCreate(savedInstanceState);
        BaseDorneZoActivityHelper.OnAfterCreate(this);
        setContentView(R.layout.activity_city_map_v2);
        initActionBar();

        // initReferences must run before initViews, because initViews looks up mTvAlcapone, the
        // tutorial button and the next arrow inside mTutorialBubbleView, which initReferences
        // creates.
        initReferences();
        initViews();

        // Builds the GoogleApiClient and the location request only; the client connects later, in
        // the CLICK_ON_CENTER_THE_MAP branch of tutorialSteps.
        onCreateLocation();
    }

    private void initActionBar() {
        // Home-as-up makes the toolbar send android.R.id.home to onOptionsItemSelected, the exit
        // used at GO_MENU_FROM_MAP. The title is set but hidden, and the background is the
        // top_navigation bitmap.
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getBaseContext().getString(R.string.carte));
            mActionBar.setDisplayShowTitleEnabled(false);
            Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.top_navigation);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bit);
            mActionBar.setBackgroundDrawable(bd);
        }

    }

    private void initReferences() {
        mActivity = this;
        mTutorialManager = TutorialManager.getInstance();

        // A fresh instance always takes the first branch. The second branch only matters if this
        // runs again on an instance whose bubble already exists.
        if (mTutorialBubbleView == null) {
            mTutorialBubbleView = TutorialManager.createBubbleView(this.getLayoutInflater(), this.getWindow());
        } else if (mRecreateInstance) {
            mRecreateInstance = false;
            mTutorialBubbleView = TutorialManager.createBubbleView(this.getLayoutInflater(), this.getWindow());
        }

        mGroundOverlay = new GroundOverlayTutorialV2(this);
        mPlayerClass = Player.getInstance();
        mPlayerOverlay = new PlayerOverlaysV2Tutorial(this);
        mLocationBroadcastManager = new LocationBroadcastManager(getApplicationContext());
        // location is still null here, so the broadcast manager starts without a position until
        // gotLocation calls setLocation.
        mLocationBroadcastManager.init(location);

        IntentFilter filter = new IntentFilter();
        filter.addAction("Overlay Loaded");
        // Listens for the local broadcast that drawOverlays sends once the last square has been
        // queued; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOverlayLoaded, filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before onMapReady there is no map to draw on, and onMapReady runs the same two calls
        // itself. On return from a tutorial activity the step has usually moved on, so these calls
        // show that step's interface.
        if (mGoogleMaps != null) {
            hideOptionalElements();
            tutorialSteps();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the fused updates requested in setLocation or location() and disconnects the
        // client, so neither keeps calling into a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOverlayLoaded);
        mLocationClient.removeLocationUpdates(mLocationCallback);
        mGoogleApiClient.disconnect();
        if (isFinishing() && mTutorialAttackArrow != null && mTutorialAttackArrow.getContext() == this) {
            mTutorialAttackArrow = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back does nothing in every other step. Unlike the home button,
        // Back at this step finishes without advancing the step.
        if (mTutorialManager.getCurrentStep() == TutorialStep.GO_MENU_FROM_MAP) {
            mRecreateInstance = true;
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_city_map_old, menu);
        mItemReload = menu.findItem(R.id.itemReload);
        mItemSearch = menu.findItem(R.id.itemSearch);
        // The search item gets its collapsible action view even though InitItemActionBar hides it
        // right after.
        mItemSearch.setActionView(R.layout.collapsible_edittext);
        mItemBalise = menu.findItem(R.id.itemBalise);
        mItemSubMenu = menu.findItem(R.id.itemSubMenu);
        mItemSubMenuFilter = menu.findItem(R.id.itemSubMenuFilter);
        mItemCenterMap = menu.findItem(R.id.itemCenterMap);
        // InitItemActionBar dereferences all six items, so it must run after they are found.
        // onOptionsItemSelected relies on the menu having been created first.
        InitItemActionBar();
        manageButtonCenterMap();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        InitItemActionBar();
        // Reload, search, beacon and the sub-menus stay hidden, so in practice only home and
        // centre-map reach this switch.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Outside GO_MENU_FROM_MAP the home press is consumed with no effect.
                if (mTutorialManager.getCurrentStep() == TutorialStep.GO_MENU_FROM_MAP) {
                    mTutorialManager.goToNextStep();
                    mRecreateInstance = true;
                    finish();
                }
                return true;
            }
            case R.id.itemBalise:
                return true;
            case R.id.itemSearch:
                return true;
            case R.id.itemCenterMap:
                // The centre-map item only acts at CLICK_ON_CENTER_THE_MAP; in other steps it is
                // consumed silently.
                if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_CENTER_THE_MAP) {
                    // Removes every overlay and marker, including the tutorial square and the pin
                    // placed by addFakePlayerOverlay, before the real map is loaded.
                    mGoogleMaps.clear();
                    mTutorialManager.goToNextStep();

                    mButtonAttaque.setEnabled(false);
                    mButtonAttaque.setOnClickListener(null);
                    mTutorialBubbleView.setVisibility(View.GONE);

                    stopArrowMovement(mTutorialArrowCenterMap);
                    mTutorialArrowCenterMap.setVisibility(View.GONE);

                    // Replaces the values set for the first step (money 0, 15 men). The 1200
                    // radius is what areaSquareLoaded passes to SquareUtilsV2.isReachable when it
                    // picks a square.
                    Player.getInstance().setMoney(10000);
                    Player.getInstance().setNbMen(0);
                    Player.getInstance().setIngots(100);
                    Player.getInstance().setRadius(1200);
                    Player.getInstance().setRadiusWithoutBoost(1200);

                    mTextViewPlayerCash.setText("" + Player.getInstance().getMoney());
                    mTextViewPlayerNbMen.setText("" + Player.getInstance().getNbMen());
                    mTextViewManPlayerIngots.setText("" + Player.getInstance().getIngots());
                    manageButtonCenterMap();

                    // When network location is off, the step has already advanced once and the
                    // wait is not started. The CLICK_ON_SHARE_LOCALIZATION branch of tutorialSteps
                    // repeats this same check when that step is current.
                    if (AndroidSystemHelper.isLocationNetworkActive(getApplicationContext())) {
                        goToStep_WaitUntilAreasAreLoaded();
                    } else {
                        AndroidSystemHelper.ShowAlertGeolocalisationImpossibleIfNecessary(this, true, false);
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToStep_WaitUntilAreasAreLoaded() {
        // This is the second goToNextStep in a row when called from the centre-map item. From the
        // CLICK_ON_SHARE_LOCALIZATION branch it is the only advance.
        TutorialManager.getInstance().goToNextStep();

        CameraUpdate defaultZoomForArea = CameraUpdateFactory.zoomTo(15);
        mGoogleMaps.animateCamera(defaultZoomForArea);

        mTutorialBubbleView.setVisibility(View.VISIBLE);
        mTvAlcapone.setText(R.string.tutorial_te_voila_localise);
        // With no fix yet, location updates are requested first; waitUntilNearbyAreasAreLoaded
        // then returns at once if location is still null.
        if (location == null) {
            tryToGetLocation();
        }

        waitUntilNearbyAreasAreLoaded();
    }

    private void waitUntilNearbyAreasAreLoaded() {
        if (location == null) {
            Log.v("Tutorial", "WUNAAL: Location is NULL.");
            tryToGetLocation();
        } else {
            // A fix exists: the map is cleared, so squares from an earlier pass do not pile up
            // under the new ones.
            mGoogleMaps.clear();

            if (SharesPrefHelper.getIsMapAutocenter(getApplicationContext())) {
                // The Player position holds integer E6 microdegrees; dividing by 1E6 gives
                // degrees, so 37825200 becomes 37.8252.
                CameraUpdate first = CameraUpdateFactory.newLatLng(new LatLng(mPlayerClass.getPlayerPosition().getLatitudeE6() / 1E6, mPlayerClass.getPlayerPosition().getLongitudeE6() / 1E6));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                mGoogleMaps.moveCamera(first);
                mGoogleMaps.animateCamera(zoom);
                mPlayerOverlay.addCircle(mGoogleMaps, new LatLng(mPlayerClass.getPlayerPosition().getLatitudeE6() / 1E6, mPlayerClass.getPlayerPosition().getLongitudeE6() / 1E6), false);
            }

            // Area loading depends on the camera's current zoom and visible width, so it runs
            // after the camera update has been issued.
            checkForAreaUpdate();
            // Autocenter is switched on after the check, so later fixes recentre the camera in
            // gotLocation and setLocation until areaSquareLoaded switches it off again.
            SharesPrefHelper.setIsMapAutocenter(getApplicationContext(), true);
        }
    }

    private void areaSquareLoaded() {
        // Keeps only the squares the player can reach with the current radius; each is paired with
        // the gang stored in its tag.
        List<SqaureOverlayTutorialV2> areasAround = new ArrayList<>();
        for (int i = 0; i < mGroundOverlayList.size(); i++) {
            SquareV2Cd square = mGroundOverlayList.get(i).getSquare();
            // Reachability is measured from the square's centre in degrees, while the height comes
            // from the top-left latitude, since area height depends on latitude.
            GeoPointV2 geoPoint = new GeoPointV2(square.getAreaCoordLatCenterTrue() / 1E6, square.getAreaCoordLongCenterTrue() / 1E6);
            int square_height = MapUtilsV2.getAreaHeight(square.getTopLeft().getLatitudeE6());
            boolean isReachable = SquareUtilsV2.isReachable(mPlayerClass.getRadius(), geoPoint, square_height);
            if (isReachable) {
                SqaureOverlayTutorialV2 overlay = new SqaureOverlayTutorialV2();
                overlay.setSquare(square);
                overlay.setGang(mGroundOverlayList.get(i).getGangCd());
                areasAround.add(overlay);
            }
        }

        // Needs at least one reachable square and a fix. Otherwise the wait starts over through
        // waitUntilNearbyAreasAreLoaded, which clears the map again.
        if (!areasAround.isEmpty() && location != null) {
            // Freezes the position so later fixes cannot move the player away from the square
            // about to be chosen.
            mPreventLocationChange = true;
            cheapestArea = areasAround.get(0);
            for (int i = 1; i < areasAround.size(); i++) {
                // A candidate qualifies if it belongs to another gang and is neither a QG nor a
                // gang building, or if the current pick is a gang building. A qualifying candidate
                // replaces the pick when the pick is a building, a QG or the player's own square,
                // or when it has a lower powerpoint. Example: own square (5), enemy (9), enemy
                // (3), enemy (7) ends on the enemy with 3. If every square is the player's own,
                // the first one stays.
                if ((areasAround.get(i).getSquare().getId_gang() != mPlayerClass.getGangId() && !areasAround.get(i).getSquare().getIsQG() && !areasAround.get(i).getSquare().isGangBuilding()) || cheapestArea.getSquare().isGangBuilding()) {
                    if (cheapestArea.getSquare().isGangBuilding() || cheapestArea.getSquare().getIsQG() || cheapestArea.getSquare().getId_gang() == mPlayerClass.getGangId() || areasAround.get(i).getSquare().getPowerpoint() < cheapestArea.getSquare().getPowerpoint()) {
                        cheapestArea = areasAround.get(i);
                    }
                }
            }

            // The step advances before the target is drawn, so a click on it is handled under the
            // next step in setAlcatrazAreaClickListener.
            mTutorialManager.goToNextStep();

            moveBubbleViewToTop(mTutorialBubbleView);
            mTvAlcapone.setText(R.string.tutorial_commencons_par_attaquer);

            // The target is drawn 300 by 300 metres at the square's top-left corner and tagged
            // "alcatrazPrison", so a click on it goes through that branch of onGroundOverlayClick.
            BitmapDescriptor icon = mGroundOverlay.drawIconPlayerSqaure(cheapestArea.getSquare(), cheapestArea.getGang(), 100);
            GroundOverlay groundOverlay = mGoogleMaps.addGroundOverlay(new GroundOverlayOptions()
                    .image(icon)
                    .position(new LatLng(cheapestArea.getSquare().getTopLeft().getLatitudeE6() / 1E6, cheapestArea.getSquare().getTopLeft().getLongitudeE6() / 1E6), 300, 300)
                    .clickable(true));
            SqaureTutorialCd areaTag = new SqaureTutorialCd("alcatrazPrison", cheapestArea.getSquare(), cheapestArea.getGang());
            groundOverlay.setTag(areaTag);
            mGroundOverlayList.add(areaTag);
            // Set together with cheapestArea, so a non-null cheapestAreaClickable in tutorialSteps
            // also means cheapestArea can be used.
            cheapestAreaClickable = cheapestArea;

            // Autocenter goes off before the camera moves to the target, so a later fix cannot
            // pull the view back to the player.
            SharesPrefHelper.setIsMapAutocenter(getApplicationContext(), false);
            CameraUpdate first = CameraUpdateFactory.newLatLng(new LatLng(cheapestArea.getSquare().getTopLeft().getLatitudeE6() / 1E6, cheapestArea.getSquare().getTopLeft().getLongitudeE6() / 1E6));
            mGoogleMaps.moveCamera(first);
            // Re-registers this activity, since the map was cleared when the areas were loaded.
            mGoogleMaps.setOnGroundOverlayClickListener(this);

            mTutorialArrowRealZone.setVisibility(View.VISIBLE);
            Log.v("Tutorial", "Area Height: " + ((int) Math.floor(OverlayManager.getAreaHeight(cheapestArea.getSquare().getTopLeft().getLatitudeE6()) * 0.05)));
            // The arrow's top padding is 5% of the area height, rounded down; an area height of
            // 400 gives 20.
            mTutorialArrowRealZone.setPadding(0, (int) Math.floor(OverlayManager.getAreaHeight(cheapestArea.getSquare().getTopLeft().getLatitudeE6()) * 0.05), 0, 0);
            startHorizontalMovement(mTutorialArrowRealZone, false);
        } else {
            Log.v("Tutorial", Player.getInstance().getLatPos() + ":" + Player.getInstance().getLongPos());
            waitUntilNearbyAreasAreLoaded();
        }
    }

    private void checkForAreaUpdate() {
        if (mGoogleMaps != null && mMap != null && mMap.getView() != null) {
            // Screen point (0,0) is the view's top-left corner and (width, height) its
            // bottom-right. So mTopRightGeoPoint ends up holding the top-left coordinates and
            // mBottomLeftGeoPoint the bottom-right ones.
            Projection projection = mGoogleMaps.getProjection();
            LatLng centreLatLng = projection.fromScreenLocation(new Point(0, 0));
            LatLng botRightLatLng = projection.fromScreenLocation(new Point(mMap.getView().getWidth(), mMap.getView().getHeight()));

            GeoPointV2 mTopRightGeoPoint;
            GeoPointV2 mBottomLeftGeoPoint;

            mTopRightGeoPoint = new GeoPointV2(centreLatLng.latitude, centreLatLng.longitude);
            mBottomLeftGeoPoint = new GeoPointV2(botRightLatLng.latitude, botRightLatLng.longitude);

            // Measures along one latitude, between the left and right longitudes, which gives the
            // visible width of the map.
            double distanceWidth = CalculeDistance.calculateDistance(mTopRightGeoPoint.getLatitudeE6() / 1E6, mTopRightGeoPoint.getLongitudeE6() / 1E6, mTopRightGeoPoint.getLatitudeE6() / 1E6, mBottomLeftGeoPoint.getLongitudeE6() / 1E6);

            // Squares load only above zoom 13 and below a visible width of 3.5, in
            // CalculeDistance's units; otherwise the info text asks the user to zoom in.
            if (mGoogleMaps.getCameraPosition().zoom > 13) {
                if (distanceWidth < 3.5) {
                    // needToUpdate decides whether these bounds need new data; if so, the previous
                    // squares are cleaned before the request.
                    if (AreaManagerV2Tutorial.getInstance().needToUpdate(mTopRightGeoPoint, mBottomLeftGeoPoint)) {
                        AreaManagerV2Tutorial.getInstance().cleanAllMap();
                        updateAreaOverlays(mTopRightGeoPoint, mBottomLeftGeoPoint);
                    }
                } else {
                    mTextViewAreaInfo.setText(R.string.zoomez_pour_afficher_les_zones);
                }
            } else {
                mTextViewAreaInfo.setText(R.string.zoomez_pour_afficher_les_zones);
            }
            Log.v(TAG, "checkForAreaUpdate");
        }
    }

    public void updateAreaOverlays(com.dornezo.mapv2.GeoPointV2 geoPointTopRight, com.dornezo.mapv2.GeoPointV2 geoPointBottomLeft) {
        // The lambda is the square-list callback: it stores both lists and draws them. The camera
        // zoom is truncated to int, and the diff returned here is only logged.
        AreaManagerV2Tutorial.OverlayDiff diff = AreaManagerV2Tutorial.getInstance().getDiff(geoPointTopRight, geoPointBottomLeft, mPlayerClass, (int) mGoogleMaps.getCameraPosition().zoom, mTextViewAreaInfo, mButtonAttaque, mButtonMissions, getBaseContext(), (arrayList, gangs) -> {
            Log.e(TAG, "onSquareListFound: " + arrayList.size() + "list" + arrayList.toString());
            mSquareList = arrayList;
            mGangList = gangs;
            drawOverlays(mSquareList, mGangList);
        });


        Log.d(TAG, "updateAreaOverlays: " + diff);

    }

    private void drawOverlays(final ArrayList<SquareV2Cd> mSquareList, List<GangCdV2> mGangList) {
        // No drawing happens before initReferences has set mActivity.
        if (mActivity == null) {
            return;
        }
        // Bitmaps are built on a worker thread; each map call is posted to mHandlerIcon, because
        // GoogleMap must be used on the main thread.
        new Thread(() -> {
            // mGroundOverlayList is cleared here and refilled with the squares drawn below and
            // with the target and prison overlays.
            mGroundOverlayList.clear();
            for (int i = 0; i < mSquareList.size(); i++) {
                BitmapDescriptor icon = mGroundOverlay.drawIcons(mSquareList.get(i), mGangList);
                int finalI = i;
                mHandlerIcon.post(() -> {
                    // Overlay width is one tenth of the area height plus 10, in integer
                    // arithmetic: a height of 405 gives 40 + 10 = 50. With anchor (0,0) the
                    // image's top-left sits on the square's top-left corner, and its height
                    // follows the image's aspect ratio.
                    int square_height = MapUtilsV2.getAreaHeight(mSquareList.get(finalI).getTopLeft().getLatitudeE6()) / 10;
                    square_height = square_height + 10;
                    GroundOverlay groundOverlay = mGoogleMaps.addGroundOverlay(new GroundOverlayOptions()
                            .image(icon)
                            .anchor(0, 0)
                            .position(new LatLng(mSquareList.get(finalI).getTopLeft().getLatitudeE6() / 1E6, mSquareList.get(finalI).getTopLeft().getLongitudeE6() / 1E6), square_height)
                            .clickable(true));
                    // Squares whose id_gang is 1 are drawn at 50% transparency.
                    if (mSquareList.get(finalI).getId_gang() == 1) {
                        groundOverlay.setTransparency(0.5f);
                    }
                    // onGroundOverlayClick has no branch for "overlayArea", so these squares do
                    // nothing when clicked. The tag carries the gang the icon was drawn with (Al
                    // Capone's for a square nobody holds), as areaSquareLoaded may pick it.
                    SqaureTutorialCd squareTag = new SqaureTutorialCd("overlayArea", mSquareList.get(finalI), mGroundOverlay.getGang(mSquareList.get(finalI), mGangList));
                    groundOverlay.setTag(squareTag);
                    mGroundOverlayList.add(squareTag);
                });
                // The broadcast is sent once, after the last square's runnable has been posted. If
                // mSquareList is empty the loop never runs, nothing is sent and
                // drawMapCenterOverlay is not reached.
                if (i == mSquareList.size() - 1) {
                    setBroadcast();
                }
            }
        }).start();

    }

    private void drawMapCenterOverlay() {
        // addFakePlayerOverlay moves the Player to FAKE_POSITION and drops the pin there.
        // gotLocation then writes the real fix back into the Player, so when a fix exists the
        // circle is drawn at it.
        addFakePlayerOverlay();
        gotLocation(location);
        mPlayerOverlay.addCircle(mGoogleMaps, new LatLng(mPlayerClass.getPlayerPosition().getLatitudeE6() / 1E6, mPlayerClass.getPlayerPosition().getLongitudeE6() / 1E6), false);

        SquareSQLV2Tutorial instance = SquareSQLV2Tutorial.getInstance();
        // The prison square is built at FAKE_POSITION for the player's own gang, yet its overlay
        // is placed at the current fix, with a width taken from the area height.
        SquareV2Cd cd = new SquareV2Cd(new com.dornezo.mapv2.GeoPointV2(FAKE_POSITION_X, FAKE_POSITION_Y), 10, false, true, SquareV2Cd.ralliementEnum.rallieFalse, 0, Player.getInstance().getGangId(), getString(R.string.prison_d_alcatraz), false);
        GangCdV2 gang = instance.getGang(getBaseContext(), Player.getInstance().getGangId());
        BitmapDescriptor icon = mGroundOverlay.drawIconPlayerSqaure(cd, gang, 100);

        int square_height = MapUtilsV2.getAreaHeight(cd.getTopLeft().getLatitudeE6());

        GroundOverlay groundOverlay = mGoogleMaps.addGroundOverlay(new GroundOverlayOptions()
                .image(icon)
                .position(new LatLng(location.getLatitude(), location.getLongitude()), square_height)
                .clickable(true));
        SqaureTutorialCd overlayTag = new SqaureTutorialCd("alcatrazPrison", cd, gang);
        groundOverlay.setTag(overlayTag);
        // The prison tag joins the candidates that areaSquareLoaded scans next; being the player's
        // own square, any other qualifying candidate replaces it.
        mGroundOverlayList.add(overlayTag);

        areaSquareLoaded();
    }

    private void setBroadcast() {
        // LocalBroadcastManager delivers only inside this app process, to mOverlayLoaded.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction("Overlay Loaded");
        broadcastManager.sendBroadcast(intent);
    }

    private final BroadcastReceiver mOverlayLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("Overlay Loaded")) {
                // Skips drawing once the activity is finishing, since drawMapCenterOverlay adds
                // overlays to the map.
                if (CityMapActivityV2Tutorial.this != null && !CityMapActivityV2Tutorial.this.isFinishing()) {
                    drawMapCenterOverlay();
                }
            }
        }
    };

    private void tryToGetLocation() {
        // Refreshes googleServiceConnected first, because the provider is started below only when
        // the client is connected.
        onResumeLocation();
        mLocationProvider = new LocationProvider();
        mLocationBroadcastManager = new LocationBroadcastManager(getApplicationContext());
        // Resets the area manager with this activity's info view and attack button before any area
        // request is made.
        AreaManagerV2Tutorial.getInstance().init(this, mTextViewAreaInfo, mButtonAttaque);

        SquareSQLV2Tutorial squareSQL = SquareSQLV2Tutorial.getInstance();
        // Loads the allied and enemy gang ids for the player's gang from SquareSQLV2Tutorial on
        // each call.
        mAlliesPlayerGangsIds = squareSQL.getIdGangAllieArrayList(this.getApplicationContext(), mPlayerClass.getGangId());
        mEnemiesPlayerGangsIds = squareSQL.getIdGangEnemieArrayList(this.getApplicationContext(), mPlayerClass.getGangId());

        if (googleServiceConnected) {
            mLocationProvider.init(this, this, true);
        } else {
            Log.v("Tutorial", "googleService NOT connected.");
        }
    }

    private void manageButtonCenterMap() {
        // Does nothing before the menu exists; otherwise it shows one icon while autocenter is on
        // and the other while it is off.
        if (mItemCenterMap != null) {
            if (SharesPrefHelper.getIsMapAutocenter(getApplicationContext())) {
                mItemCenterMap.setIcon(R.drawable.setting_icon_vert);
            } else {
                mItemCenterMap.setIcon(R.drawable.setting_icon);
            }
        }
    }

    private void InitItemActionBar() {
        // Leaves only the centre-map item visible. It needs onCreateOptionsMenu to have found all
        // six items first.
        mItemReload.setVisible(false);
        mItemSearch.setVisible(false);
        mItemBalise.setVisible(false);
        mItemSubMenuFilter.setVisible(false);
        mItemCenterMap.setVisible(true);
        mItemSubMenu.setVisible(false);
    }

    private void tutorialSteps() {
        // Each branch sets up the screen for one step and does nothing else until a listener
        // advances the step. If no branch matches, only the cash and men counters are refreshed at
        // the end.
        if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ALCATRAZ_ZONE) {
            // The first step starts with 0 money and 15 men; the centre-map item later replaces
            // these values.
            Player.getInstance().setMoney(0);
            Player.getInstance().setNbMen(15);

            moveBubbleViewToBottom(mTutorialBubbleView);
            mTvAlcapone.setText(R.string.tutorial_tu_es_a_alcatraz);

            mTutorialArrowZone.setVisibility(View.VISIBLE);
            startHorizontalMovement(mTutorialArrowZone, true);


            SquareSQLV2Tutorial instance = SquareSQLV2Tutorial.getInstance();
            // The tutorial square is built at FAKE_POSITION for gang 1, the gang whose data is
            // loaded on the next line.
            SquareV2Cd cd = new SquareV2Cd(new com.dornezo.mapv2.GeoPointV2(FAKE_POSITION_X, FAKE_POSITION_Y), 0, false, true, SquareV2Cd.ralliementEnum.rallieFalse, 100, 1, getString(R.string.prison_d_alcatraz), false);
            GangCdV2 gang = instance.getGang(getBaseContext(), 1);

            // Stored as the selection now, so it is set even before the user clicks the square.
            mSelectedSquare = cd;
            BitmapDescriptor icon = mGroundOverlay.drawIconTutorial(cd, gang, 500);

            // Drawn 500 by 500 metres around FAKE_POSITION and tagged "alcatrazArea";
            // onGroundOverlayClick then redraws it with 50 passed to addWhiteBorder.
            GroundOverlay groundOverlay = mGoogleMaps.addGroundOverlay(new GroundOverlayOptions()
                    .image(icon)
                    .position(new LatLng(FAKE_POSITION_X, FAKE_POSITION_Y), 500, 500)
                    .clickable(true));
            groundOverlay.setTag(new SqaureTutorialCd("alcatrazArea", cd, gang));
            mGoogleMaps.setOnGroundOverlayClickListener(this);

            // Places the pin at FAKE_POSITION and writes that position into the Player.
            addFakePlayerOverlay();

            CameraUpdate first = CameraUpdateFactory.newLatLng(new LatLng(FAKE_POSITION_X, FAKE_POSITION_Y));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
            mGoogleMaps.moveCamera(first);
            mGoogleMaps.animateCamera(zoom);

            mTutorialBubbleView.setVisibility(View.VISIBLE);
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.SPY_THE_ALCATRAZ_ZONE) {
            mTutorialBubbleView.setVisibility(View.VISIBLE);

            mTutorialAttackArrow.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialAttackArrow, false);
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_RALLY) {
            moveBubbleViewToTop(mTutorialBubbleView);
            mTvAlcapone.setText(R.string.tutorial_il_y_a_40_gardiens);

            mTutorialBubbleView.setVisibility(View.VISIBLE);

            mTutorialAttackArrow.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialAttackArrow, false);
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.TRY_TO_RALLY_ALCATRAZ_ZONE) {
            mTutorialBubbleView.setVisibility(View.VISIBLE);

            mTutorialAttackArrow.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialAttackArrow, false);
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE) {
            mTutorialBubbleView.setVisibility(View.VISIBLE);

            mTutorialAttackArrow.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialAttackArrow, false);
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_NEXT_BEFORE_ATTACK) {
            // Shows "+15" fading in and out next to the men counter.
            menAddedFadeInAndOut();


            mTutorialBubbleView.setVisibility(View.VISIBLE);

            mTutorialButton.setVisibility(View.VISIBLE);

            mTutorialNextArrow.setVisibility(View.VISIBLE);
            moveBubbleViewToBottom(mTutorialBubbleView);
            startHorizontalMovement(mTutorialNextArrow, true);
            mTvAlcapone.setText(R.string.tutorial_bravo_ralliement_fonctionne);

            // The step is checked again when the button is clicked, so a click that arrives after
            // the step has moved on does nothing.
            mTutorialButton.setOnClickListener(v -> {
                if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_NEXT_BEFORE_ATTACK) {
                    moveBubbleViewToTop(mTutorialBubbleView);
                    mTutorialButton.setVisibility(View.GONE);
                    stopArrowMovement(mTutorialNextArrow);
                    mTutorialNextArrow.setVisibility(View.GONE);
                    mTutorialManager.goToNextStep();
                    mTvAlcapone.setText(R.string.tutorial_temps_de_passer_a_action);

                    mTutorialAttackArrow.setVisibility(View.VISIBLE);
                    startVerticalMovement(mTutorialAttackArrow, false);
                }
            });
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_CENTER_THE_MAP) {
            // Autocenter goes off so that the first fixes do not move the camera before the player
            // presses the centre-map item.
            SharesPrefHelper.setIsMapAutocenter(this.getApplicationContext(), false);
            // connect() returns before the connection is made; onConnected later asks for
            // permission or reads the last location.
            mGoogleApiClient.connect();
            moveBubbleViewToBottom(mTutorialBubbleView);

            mTutorialBubbleView.setVisibility(View.VISIBLE);
            mTvAlcapone.setText(R.string.tutorial_ca_y_est_libre);
            mTutorialArrowCenterMap.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialArrowCenterMap, true);
            // Reads isConnected right after the asynchronous connect(), so the flag may still be
            // false and LocationProvider.init below may be skipped.
            onResumeLocation();
            mLocationProvider = new LocationProvider();
            mLocationBroadcastManager = new LocationBroadcastManager(getApplicationContext());
            AreaManagerV2Tutorial.getInstance().init(this, mTextViewAreaInfo, mButtonAttaque);

            SquareSQLV2Tutorial squareSQL = SquareSQLV2Tutorial.getInstance();
            mAlliesPlayerGangsIds = squareSQL.getIdGangAllieArrayList(this.getApplicationContext(), mPlayerClass.getGangId());
            mEnemiesPlayerGangsIds = squareSQL.getIdGangEnemieArrayList(this.getApplicationContext(), mPlayerClass.getGangId());

            if (googleServiceConnected) {
                mLocationProvider.init(this, this, true);
            }
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_SHARE_LOCALIZATION) {
            // Same check as in the centre-map item: the area wait starts only when network
            // location is active, otherwise the geolocation alert is shown.
            if (AndroidSystemHelper.isLocationNetworkActive(getApplicationContext())) {
                goToStep_WaitUntilAreasAreLoaded();
            } else {
                AndroidSystemHelper.ShowAlertGeolocalisationImpossibleIfNecessary(this, true);
            }
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_REAL_ZONE) {
            if (mButtonMissions != null) {
                mButtonMissions.setVisibility(View.VISIBLE);
                // Clicking the mission button hides the bubble and arrow, advances the step,
                // attaches five tutorial missions to the selected square when one exists, and
                // opens MissionsViewActivityTutorial.
                mButtonMissions.setOnClickListener(v -> {
                    mTutorialBubbleView.setVisibility(View.GONE);
                    mTutorialMissionArrow.setVisibility(View.GONE);

                    stopArrowMovement(mTutorialMissionArrow);

                    mTutorialManager.goToNextStep();

                    ArrayList<ActionMissionCd> actionMissionCds = new ArrayList<>();
                    actionMissionCds.add(new ActionMissionCd(16, null, null, 0, 0, 0));
                    actionMissionCds.add(new ActionMissionCd(26, null, null, 0, 0, 0));
                    actionMissionCds.add(new ActionMissionCd(30, null, null, 0, 0, 0));
                    actionMissionCds.add(new ActionMissionCd(29, null, null, 0, 0, 0));
                    actionMissionCds.add(new ActionMissionCd(32, null, null, 0, 0, 0));

                    if (mActionMissionsSquareTutorial != null) {
                        mActionMissionsSquareTutorial.setActionMissions(actionMissionCds);
                    }

                    Intent intent = new Intent(this, MissionsViewActivityTutorial.class);
                    startActivity(intent);
                });
            }
            // Removes the attack listener, so at this step only the mission button responds.
            if (mButtonAttaque != null) {
                mButtonAttaque.setOnClickListener(null);
            }

            moveBubbleViewToTop(mTutorialBubbleView);

            mTutorialBubbleView.setVisibility(View.VISIBLE);
            mTvAlcapone.setText(R.string.tuto_mission_doMission);


            mTvAlcapone.setVisibility(View.VISIBLE);

            mTutorialMissionArrow.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialMissionArrow, false);

            // Animates to the Player position, which mPreventLocationChange has kept fixed since
            // the target was chosen.
            CameraUpdate first = CameraUpdateFactory.newLatLng(new LatLng(Player.getInstance().getPlayerPosition().getLatitudeE6() / 1E6, Player.getInstance().getPlayerPosition().getLongitudeE6() / 1E6));
            mGoogleMaps.animateCamera(first);

            mTextViewPlayerCash.setText("" + Player.getInstance().getMoney());
            mTextViewPlayerNbMen.setText("" + Player.getInstance().getNbMen());
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS) {
            // Sends the capture request for the target only if areaSquareLoaded chose one;
            // cheapestArea is set along with it, so the line below can use it.
            if (cheapestAreaClickable != null) {
                GangCdV2 cdPlayer = new GangCdV2(mPlayerClass.getGangColor(), mPlayerClass.getGangBordercolor(), cheapestArea.getGang().getIdAreaGang(), mPlayerClass.getGangTag(), mPlayerClass.getGangName(), new ImageBundle(mPlayerClass.getGangIcon()), mPlayerClass.getGangIcon());
                int lat = cheapestAreaClickable.getSquare().getTopLeft().getLatitudeE6();
                int lon = cheapestAreaClickable.getSquare().getTopLeft().getLongitudeE6();
                new JSONRequestCaptureArea(lat, lon).execute();
            }
            mButtonAttaque.setOnClickListener(null);
            moveBubbleViewToBottom(mTutorialBubbleView);

            mTutorialBubbleView.setVisibility(View.VISIBLE);

            mTutorialButton.setVisibility(View.VISIBLE);

            mTutorialNextArrow.setVisibility(View.VISIBLE);
            moveBubbleViewToBottom(mTutorialBubbleView);
            startHorizontalMovement(mTutorialNextArrow, true);

            // Raises the radius from 1200 to 2000 and redraws the circle from the Player position,
            // passing true to addCircle.
            Player.getInstance().setRadius(2000);
            mPlayerOverlay.addCircle(mGoogleMaps, new LatLng(mPlayerClass.getPlayerPosition().getLatitudeE6() / 1E6, mPlayerClass.getPlayerPosition().getLongitudeE6() / 1E6), true);
            mTvAlcapone.setText(R.string.tutorial_le_cercle_est_rayon_action);

            mTutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS) {
                        mTutorialButton.setVisibility(View.GONE);
                        stopArrowMovement(mTutorialNextArrow);
                        mTutorialNextArrow.setVisibility(View.GONE);

                        mTvAlcapone.setText(R.string.tutorial_allons_augmenter_rayon);
                        mTutorialArrowBuyIngots.setVisibility(View.VISIBLE);
                        startVerticalMovement(mTutorialArrowBuyIngots, false);

                        // This listener is set only after the tutorial button is pressed, so the
                        // ingots button does nothing until then. Its click advances the step and
                        // opens PurchasePackActivityTutorial with request code 1.
                        mImageViewPlusIngots.setOnClickListener(view -> {
                            if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS) {
                                try {
                                    mTutorialBubbleView.setVisibility(View.GONE);
                                    stopArrowMovement(mTutorialArrowBuyIngots);
                                    mTutorialArrowBuyIngots.setVisibility(View.GONE);

                                    mTutorialManager.goToNextStep();

                                    Intent intent = new Intent(CityMapActivityV2Tutorial.this, PurchasePackActivityTutorial.class);
                                    startActivityForResult(intent, 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.GO_MENU_FROM_MAP) {
            // Removes the ingots listener set in the previous step, so the button does nothing
            // from now on.
            mImageViewPlusIngots.setOnClickListener(null);
            moveBubbleViewToBottom(mTutorialBubbleView);

            mTutorialBubbleView.setVisibility(View.VISIBLE);
            mTvAlcapone.setText(R.string.tutorial_felicitations_tu_peux_attaquer);

            mTutorialArrowGoToMenu.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialArrowGoToMenu, true);
        }
        // Runs for every step, including when no branch matched.
        mTextViewPlayerCash.setText("" + Player.getInstance().getMoney());
        mTextViewPlayerNbMen.setText("" + Player.getInstance().getNbMen());
    }

    // GoogleServices
    private GoogleApiClient mGoogleApiClient;
    /**
     * Fused client that supplies the last location and the periodic updates delivered to
     * mLocationCallback.
     */
    FusedLocationProviderClient mLocationClient;
    boolean mUpdatesRequested;
    LocationRequest mLocationRequest;
    /**
     * Passes each non-empty update's newest fix to onLocationChanged, so fused updates follow the
     * same freeze rule as LocationProvider fixes.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null && locationResult.getLastLocation() != null) {
                onLocationChanged(locationResult.getLastLocation());
            }
        }
    };

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 60;
    /**
     * 1000 × 60 = 60000 ms between regular updates; FASTEST_INTERVAL below is 1000 × 1 = 1000 ms.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private final static int FASTEST_INTERVAL_IN_SECONDS = 1;
    private final static long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2000L;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    private void onCreateLocation() {
        // Registers this activity for connection callbacks and failures; the client is not
        // connected here.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mUpdatesRequested = false;
        // The request is built once here, so the boost setting is read at creation only.
        InitLocationRequest();
    }

    private void InitLocationRequest() {
        if (mLocationRequest != null) {
            mLocationRequest = null;
        }
        // High accuracy. With the boost preference the interval is 12000 ms and the fastest is 500
        // ms; without it, 60000 ms and 1000 ms.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Shorter intervals when the localisation boost is enabled
        mLocationRequest.setInterval(SharesPrefHelper.getisBoostLocalisation(this) ? 12000L : UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(SharesPrefHelper.getisBoostLocalisation(this) ? 500L : FASTEST_INTERVAL);
    }

    private void onResumeLocation() {
        // Only a snapshot; it does not follow later connection changes.
        googleServiceConnected = ((mGoogleApiClient.isConnected()));
    }

    private void addFakePlayerOverlay() {
        // Overwrites the Player position with FAKE_POSITION in both forms, so later reads of
        // getPlayerPosition use it until gotLocation replaces it. The map must already be ready
        // for the marker.
        Player.getInstance().setPlayerPosition(new GeoPointV2(FAKE_POSITION_X, FAKE_POSITION_Y));
        Player.getInstance().setLatPos(FAKE_POSITION_X);
        Player.getInstance().setLongPos(FAKE_POSITION_Y);
        MarkerOptions options = new MarkerOptions().position(new LatLng(FAKE_POSITION_X, FAKE_POSITION_Y)).icon(getMarkerIcon());
        mGoogleMaps.addMarker(options);
    }

    private BitmapDescriptor getMarkerIcon() {

        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_hat));
    }

    public void menAddedFadeInAndOut() {
        // Fades from 0 to 1 over 3000 ms, then repeats once in reverse, so the text fades in for 3
        // s and out for 3 s before the listener hides it.
        final TextView menAdded = (TextView) findViewById(R.id.menAdded);
        menAdded.setText("+15");
        menAdded.setVisibility(View.VISIBLE);
        final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(3000); //You can manage the blinking time with this parameter
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        menAdded.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextView menAdded = (TextView) findViewById(R.id.menAdded);
                menAdded.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideOptionalElements() {
        // Hides every tutorial arrow and optional control, so each step only has to show its own.
        // The ingots layout and shop button become INVISIBLE and so keep their layout space.
        mTutorialButton.setVisibility(View.GONE);
        mTutorialNextArrow.setVisibility(View.GONE);
        mTutorialAttackArrow.setVisibility(View.GONE);
        mTutorialArrowZone.setVisibility(View.GONE);
        mTutorialArrowRealZone.setVisibility(View.GONE);
        mTutorialArrowBuyIngots.setVisibility(View.GONE);
        mTutorialArrowCenterMap.setVisibility(View.GONE);
        mTutorialArrowGoToMenu.setVisibility(View.GONE);
        mImageViewPlusMan.setVisibility(View.GONE);
        mRelativeLayoutMyIngots.setVisibility(View.INVISIBLE);
        mImageViewPlusIngots.setVisibility(View.GONE);
        mImageViewMyIngots.setVisibility(View.GONE);
        mButtonShop.setVisibility(View.INVISIBLE);
        // On the tutorial island the camera returns to FAKE_POSITION at zoom 15 and the ingots
        // stay hidden; otherwise the three ingot views are shown again.
        if (mTutorialManager.isOnAlcatraz()) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(FAKE_POSITION_X, FAKE_POSITION_Y)).zoom(15).build();
            mGoogleMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            mRelativeLayoutMyIngots.setVisibility(View.VISIBLE);
            mImageViewPlusIngots.setVisibility(View.VISIBLE);
            mImageViewMyIngots.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        mImageViewOverlay = findViewById(R.id.imageViewOverlay);
        mTextViewAreaInfo = findViewById(R.id.textViewAreaInfo);
        mTextViewPlayerCash = findViewById(R.id.textViewPlayerNbGold);
        mTextViewPlayerNbMen = findViewById(R.id.textViewManPlayerNbMen);
        mTextViewManPlayerIngots = findViewById(R.id.textViewManPlayerIngots);
        mImageViewPlusIngots = findViewById(R.id.imageViewPlusIngots);
        mImageViewPlusMan = findViewById(R.id.imageViewPlusMan);
        mRelativeLayoutMyIngots = findViewById(R.id.relativeLayoutMyIngots);
        mImageViewMyIngots = findViewById(R.id.imageViewMyIngots);
        // The map fragment must exist in the layout; getMapAsync below calls onMapReady once the
        // map is ready.
        mMap = (CustomMapFragmentV2) getSupportFragmentManager().findFragmentById(R.id.mapView);
        //Setup attack and missions buttons
        mButtonAttaque = findViewById(R.id.buttonAttaque);
        mButtonAttaque.setBackgroundResource(R.drawable.btn_attackmap);
        mButtonMissions = findViewById(R.id.buttonMissions);
        mButtonMissions.setBackgroundResource(R.drawable.btn_missionmap);
        //Setup Shop button
        mButtonShop = findViewById(R.id.buttonShop);
        // The static lists are reset for every new instance, so nothing left by an earlier one
        // carries over.
        mEnemyOverlayList = new ArrayList<OtherPlayerCd>();
        mAlliesPlayerGangsIds = new ArrayList<Integer>();
        mEnemiesPlayerGangsIds = new ArrayList<Integer>();

        mNeedUpdate = true;
        mMap.getMapAsync(this);

        // These three views live in the bubble created by initReferences, not in the activity
        // layout.
        mTvAlcapone = mTutorialBubbleView.findViewById(R.id.tvAlcapone);

        mTutorialButton = mTutorialBubbleView.findViewById(R.id.tutorialButton);
        mTutorialNextArrow = mTutorialBubbleView.findViewById(R.id.tutorialNextArrow);

        mTutorialAttackArrow = findViewById(R.id.tutorialAttackArrow);

        mTutorialMissionArrow = findViewById(R.id.tutorialMissionArrow);
        mTutorialArrowCenterMap = findViewById(R.id.tutorialArrowCenterMap);
        mTutorialArrowGoToMenu = findViewById(R.id.tutorialArrowGoToMenu);

        //Define View objects for locating the selected objects.

        mTutorialArrowZone = findViewById(R.id.tutorialArrowZone);
        mTutorialArrowRealZone = findViewById(R.id.tutorialArrowRealZone);
        mTutorialArrowBuyIngots = findViewById(R.id.tutorialArrowBuyIngots);
    }

    private void setAlcatrazAreaClickListener(GangCdV2 gang, final SquareV2Cd square) {

        // Re-enables the attack button, which the centre-map item disables.
        mButtonAttaque.setVisibility(View.VISIBLE);
        mButtonAttaque.setEnabled(true);

        // The emblem drawable is looked up by name from "icon_" plus the gang's emblem number; an
        // unknown name gives 0.
        int mEmblemNumberInt = getResources().getIdentifier("icon_" + gang.getEmblemNumber(), "drawable", getPackageName());
        // Colours containing "#" go through Color.parseColor. Bare hex is parsed as a base-16 int,
        // so "FF0000" becomes 16711680, with no alpha bits.
        if (gang.getAreaBackgroundColor().contains("#")) {
            changeimageViewOverlay(mEmblemNumberInt, Color.parseColor(gang.getAreaBorderColor()), Color.parseColor(gang.getAreaBackgroundColor()), gang.getLevel());
        } else {
            changeimageViewOverlay(mEmblemNumberInt, Integer.parseInt(gang.getAreaBorderColor(), 16), Integer.parseInt(gang.getAreaBackgroundColor(), 16), gang.getLevel());
        }
        // Rally needs filterRally, an unrallied square, free room for men and a square of another
        // gang. Otherwise the player's own gang's square gets the defence label and background,
        // and anything else gets the attack label.
        if (mOverlayFilter == GroundOverlayEnumFilters.filterRally && square.getEnumPiable() == SquareV2Cd.ralliementEnum.rallieFalse && Player.getInstance().getNbMen() < Player.getInstance().getMaxMen() && square.getId_gang() != Player.getInstance().getGangId()) {
            mButtonAttaque.setText(R.string.rallier);
        } else if (gang.getIdAreaGang() == Player.getInstance().getGangId()) {
            mButtonAttaque.setText(R.string.defense_strong);
            mButtonAttaque.setBackgroundResource(R.drawable.btn_defmap);
        } else {
            mButtonAttaque.setText(R.string.attaquer);
            mButtonAttaque.setBackgroundResource(R.drawable.btn_attackmap);
        }

        resetText(square, gang);

        // The first click on the tutorial square advances CLICK_ON_ALCATRAZ_ZONE and points at the
        // attack button.
        if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ALCATRAZ_ZONE) {
            stopArrowMovement(mTutorialArrowZone);
            mTutorialArrowZone.setVisibility(View.GONE);

            mTutorialManager.goToNextStep();
            mTvAlcapone.setText(R.string.tutorial_envoi_1_homme);
            moveBubbleViewToTop(mTutorialBubbleView);

            mTutorialAttackArrow.setVisibility(View.VISIBLE);
            startVerticalMovement(mTutorialAttackArrow, false);
        } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_REAL_ZONE) {
            // On the real map the arrows are swapped only when the attack arrow is hidden; the
            // step advances either way.
            if (mTutorialAttackArrow.getVisibility() == View.GONE) {
                stopArrowMovement(mTutorialArrowRealZone);
                mTutorialArrowRealZone.setVisibility(View.GONE);

                mTutorialBubbleView.setVisibility(View.GONE);
                mTutorialAttackArrow.setVisibility(View.VISIBLE);
                startVerticalMovement(mTutorialAttackArrow, false);
            }

            mTutorialManager.goToNextStep();
        }

        // The step advances only at the four attack steps listed. The attack screen then opens
        // unless the new step is CLICK_ON_NEXT_BEFORE_ATTACK or CLICK_ON_CENTER_THE_MAP, where the
        // tutorial stays on the map.
        mButtonAttaque.setOnClickListener(v -> {
            if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_SPY) {
                mTutorialManager.goToNextStep();
            } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_RALLY) {
                mTutorialManager.goToNextStep();
            } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_ATTACK) {
                mTutorialManager.goToNextStep();
            } else if (mTutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_REAL_ZONE) {
                mTutorialManager.goToNextStep();
            }

            if (mTutorialManager.getCurrentStep() != TutorialStep.CLICK_ON_NEXT_BEFORE_ATTACK && mTutorialManager.getCurrentStep() != TutorialStep.CLICK_ON_CENTER_THE_MAP) {
                mTutorialBubbleView.setVisibility(View.GONE);
                Intent intent = new Intent(this, AttackActivityTutorial.class);
                intent.putExtra("dep", "");
                // Coordinates travel as E6 ints, the same form used in the capture request.
                intent.putExtra("squareLat", square.getTopLeft().getLatitudeE6());
                intent.putExtra("squareLong", square.getTopLeft().getLongitudeE6());
                intent.putExtra("name", square.getAreaName());
                intent.putExtra("idAreaGang", square.getId_gang());
                intent.putExtra("tagAreaGang", gang.getGangTag());
                intent.putExtra("nameAreaGang", gang.getGangName());
                intent.putExtra("nbMenDefense", square.getDefense());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    public void changeimageViewOverlay(int mEmblemNumberInt, int mGangColor, int mGangBordercolor, int mGangcdLevel) {
        // Does nothing when the view is missing; any exception from setGangData is printed and
        // swallowed.
        if (mImageViewOverlay != null) {
            try {
                mImageViewOverlay.setGangData(mEmblemNumberInt, mGangColor, mGangBordercolor, mGangcdLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetText(SquareV2Cd squareV2, GangCdV2 gangCdV2) {
        Log.v("Tutorial", "Text resetted.");

        TutorialManager tutorialManager = TutorialManager.getInstance();

        mTextViewAreaInfo.setTextSize(12);
        int basePower = squareV2.getDefense();
        // Negative defence values are shown as 0.
        if (basePower < 0) {
            basePower = 0;
        }

        if (tutorialManager.isOnAlcatraz()) {
            // Defence is shown only on the player's own gang's square, "?" elsewhere. A QG shows
            // powerpoint times 3 here, so 4 gives "4 * 3 = 40"? No: "4 * 3 = 12". Names have < and
            // > turned into &#60; and &#62; so they are not read as tags.
            Spanned content = Html.fromHtml("<img src=\"defense\"> " + (squareV2.getId_gang() == Player.getInstance().getGangId() ? basePower : "?") + "<img src=\"revenu\"> " + squareV2.getPowerpoint()
                    + (squareV2.getIsQG() ? " * 3 = " + squareV2.getPowerpoint() * 3 : "") + " <br /><img src=\"gang\"> " + getString(R.string.guardiens_d_alcatraz).replaceAll("<", "&#60;").replaceAll(">", "&#62;") + " [" + gangCdV2.getGangTag().replaceAll("<", "&#60;").replaceAll(">", "&#62;") + "]", this, null);
            mTextViewAreaInfo.setText(content);
        } else {
            // Same layout off the tutorial island, but a QG multiplies by 10 (4 gives "4 * 10 =
            // 40"). Gang names of 20 characters or more get a line break before the tag.
            Spanned content = Html.fromHtml("<img src=\"defense\"> " + (squareV2.getId_gang() == Player.getInstance().getGangId() ? basePower : "?") + "<img src=\"revenu\"> " + squareV2.getPowerpoint()
                    + (squareV2.getIsQG() ? " * 10 = " + squareV2.getPowerpoint() * 10 : "") + " <br /> <img src=\"gang\"> " + gangCdV2.getGangName().replaceAll("<", "&#60;").replaceAll(">", "&#62;") + (gangCdV2.getGangName().length() >= 20 ? "<br />" : "") + " [" + gangCdV2.getGangTag().replaceAll("<", "&#60;").replaceAll(">", "&#62;") + "]", this, null);
            mTextViewAreaInfo.setText(content);
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        // Maps the three img names used in resetText to icons; any other source leaves id at -1
        // and returns an empty LevelListDrawable.
        int id = -1;
        int left = 0;
        if (source != null) {
            if (source.equals("defense")) {
                id = R.drawable.icon_def;
            } else if (source.equals("revenu")) {
                id = R.drawable.icon_map_dollar;
                // The income icon's bounds start 40 pixels in, which adds space before it in the
                // text.
                left = 40;
            } else if (source.equals("gang")) {
                id = R.drawable.icon_gang;
            }
        }
        Drawable d = null;
        if (id != -1) {
            d = mActivity.getResources().getDrawable(id); //API level 21 getDrawable(id, theme)
        }
        LevelListDrawable ld = new LevelListDrawable();
        if (d != null) {
            ld.addLevel(0, 0, d);
            // Bounds use the intrinsic size shifted by left: a 48×48 icon gives (0,0,48,48), or
            // (40,0,88,48) for "revenu".
            ld.setBounds(left, 0, d.getIntrinsicWidth() + left, d.getIntrinsicHeight());
        }
        return ld;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are dropped once a target square has been chosen, keeping the tutorial position
        // fixed.
        if (!mPreventLocationChange) {
            this.location = location;
            Bundle extras = location.getExtras();
            if (extras != null) {
                // The satellite count is read from the extras for logging only.
                int nbSatellites = extras.getInt("satellites");
                Log.e(TAG, "onLocationChanged : nb sat " + nbSatellites);
            }
            gotLocation(location);
        }
    }

    @Override
    public void gotLocation(Location location) {
        // Ignores null fixes and does nothing before the broadcast manager exists.
        if (location != null && mLocationBroadcastManager != null) {
            this.location = location;

            // Recentres at zoom 15 only while autocenter is on, which the tutorial switches off
            // when it needs the camera to stay put.
            if (SharesPrefHelper.getIsMapAutocenter(getApplicationContext())) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();
                mGoogleMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            try {
                mPlayerGeoPoint = new com.dornezo.mapv2.GeoPointV2(location.getLatitude(), location.getLongitude());
                mPlayerClass.setLatPos(location.getLatitude());
                mPlayerClass.setLongPos(location.getLongitude());
                mPlayerClass.setPlayerPosition(mPlayerGeoPoint);

                // Errors while updating the Player are logged and the fix is still forwarded
                // below.
                mTutorialManager.isOnRealMap();
            } catch (Exception e) {
                Log.e(TAG, "Exception player.setPlayerGeoPoint", e);
            }
            mLocationBroadcastManager.setLocation(new Location(location));
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.v("Tutorial", "onConnected()");

        // Without fine-location permission it asks, with request code 123, only when no rationale
        // is due. When a rationale should be shown, nothing happens here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                return;
            }
        } else {
            // With permission granted, the last known location goes to setLocation, which also
            // starts the periodic updates.
            mLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        lastLocation = location;
                        setLocation();
                    });
        }
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services offers a resolution, its screen is started with request code 9000;
        // otherwise the error code is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "no resolution is available : code error = " + connectionResult.getErrorCode());
        }

    }

    private void setLocation() {
        if (lastLocation != null) {
            // Animates to the last known location only while autocenter is on.
            if (SharesPrefHelper.getIsMapAutocenter(getApplicationContext())) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(15).build();
                mGoogleMaps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        // Updates need fine or coarse permission; with neither, the method stops before requesting
        // them and location is left unchanged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
        // Copies the last known location, possibly null, into location without updating the
        // Player, and without the mPreventLocationChange check.
        this.location = lastLocation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the fine-location request sent with code 123 from onConnected.
        if (requestCode == 123) {
            // When granted, this repeats onConnected's path but calls location(), which moves
            // rather than animates the camera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mLocationClient.getLastLocation().addOnSuccessListener(location -> {
                    this.lastLocation = location;
                    location();
                });
            } else {
                // When refused and no rationale is due, the permission is requested again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                }
            }
        }
    }

    private void location() {
        if (lastLocation != null) {
            // Same steps as setLocation, except the camera jumps with moveCamera instead of
            // animating.
            if (SharesPrefHelper.getIsMapAutocenter(getApplicationContext())) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(15).build();
                mGoogleMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
        this.location = lastLocation;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMaps = googleMap;
        // The touch view gets the map so that it can use it for touch handling.
        mMap.mTouchView.setGoogleMap(mGoogleMaps);

        // Every fresh map starts at FAKE_POSITION, zoom 15, before any step logic runs.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(FAKE_POSITION_X, FAKE_POSITION_Y)).zoom(15).build();
        mGoogleMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Rotation and tilt are disabled so the map keeps a fixed orientation; the map toolbar is
        // also turned off.
        mGoogleMaps.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMaps.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMaps.getUiSettings().setMapToolbarEnabled(false);
        // First call of the step setup; onResume repeats it once the map exists.
        hideOptionalElements();
        tutorialSteps();
    }

    @Override
    public void onGroundOverlayClick(GroundOverlay groundOverlay) {
        // Only overlays tagged with SqaureTutorialCd are handled.
        if (groundOverlay.getTag() instanceof SqaureTutorialCd) {
            SqaureTutorialCd sqaureOverlay = ((SqaureTutorialCd) groundOverlay.getTag());
            // The tutorial square gets a border drawn with 50 passed to addWhiteBorder, and the
            // real target below with 5; both then update the static selection and the attack
            // button.
            if ("alcatrazArea".equals(sqaureOverlay.getName())) {
                mSelectedSquare = sqaureOverlay.getSquare();
                mSelectedGang = sqaureOverlay.getGangCd();
                mActionMissionsSquareTutorial = sqaureOverlay.getSquare();

                groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(mGroundOverlay.addWhiteBorder(sqaureOverlay.getSquare().getSquareBitmap(), 50, sqaureOverlay.getSquare().getBorderColorCode())));


                setAlcatrazAreaClickListener(sqaureOverlay.getGangCd(), sqaureOverlay.getSquare());

            } else if ("alcatrazPrison".equals(sqaureOverlay.getName())) {
                mSelectedSquare = sqaureOverlay.getSquare();
                mSelectedGang = sqaureOverlay.getGangCd();
                mActionMissionsSquareTutorial = sqaureOverlay.getSquare();

                groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(mGroundOverlay.addWhiteBorder(sqaureOverlay.getSquare().getSquareBitmap(), 5, sqaureOverlay.getSquare().getBorderColorCode())));


                setAlcatrazAreaClickListener(sqaureOverlay.getGangCd(), sqaureOverlay.getSquare());
            }
        }
    }


    //ASYNC

    class JSONRequestCaptureArea extends AsyncTask<String, String, String> {

        /**
         * E6 integer coordinates of the square's top-left corner, placed in the request path.
         */
        int squareLat, squareLong;

        public JSONRequestCaptureArea(int lat, int lon) {
            squareLat = lat;
            squareLong = lon;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // response is never assigned, so doInBackground returns null and onPostExecute
            // receives null.
            String response = null;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // Path built from the E6 ints, for example "squares/37825200/-122421800/newbieAttack".
            String relativeApiUrl = "squares/" + squareLat + "/" + squareLong + "/newbieAttack";

            final JSONParser jsonParser = new JSONParser(getApplicationContext());
            // POST with an empty parameter list, run on the AsyncTask worker thread.
            jsonParser.makeHttpRequest("POST", params, relativeApiUrl);

            return response;
        }

        /**
         * Nothing is done with the result.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }

}
