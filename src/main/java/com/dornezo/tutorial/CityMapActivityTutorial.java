/*
 * Runs the map screen of the game's tutorial. On every resume it reads the current step from
 * TutorialManager and sets up the arrows, the guide panel, the fixed Alcatraz areas, the player
 * stats and the click handlers for that step. Button and menu handlers advance the step with
 * nextStep and then often open another tutorial activity or finish, so the next onResume shows the
 * following stage. Location fixes flow from LocationClient through onLocationChanged and
 * onLocationUpdate into PlayerState, the player pin and LocationTracker, while scrolling and
 * AreaManager diffs add and remove area overlays. Much of the state is public static and outlives
 * single instances of this activity.
 */
package com.dornezo.tutorial;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.dialog.WaitingActivity;
import com.dornezo.map.AreaBundle;
import com.dornezo.map.CustomMapView;
import com.dornezo.typesCD.SquareCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionPlayerView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.lanretro.dornezo.R;
import com.supersonicads.sdk.controller.OpenUrlActivity$a;

import java.util.ArrayList;
import java.util.List;

import unnamed.AreaDiff;
import unnamed.AreaListener;
import unnamed.AreaLoader;
import unnamed.AreaManager;
import unnamed.AreaOverlay;
import unnamed.DialogHelper;
import unnamed.EnemiesListener;
import unnamed.EnemyOverlay;
import unnamed.GangEmblem;
import unnamed.GangIcon;
import unnamed.GangRepository;
import unnamed.LifecycleHooks;
import unnamed.LocationSharing;
import unnamed.LocationTracker;
import unnamed.LocationUpdateListener;
import unnamed.MapPreferences;
import unnamed.MapScrollListener;
import unnamed.Mission;
import unnamed.PlayerPinOverlay;
import unnamed.PlayerState;
import unnamed.RallyManager;
import unnamed.TargetAreaTask;
import unnamed.TutorialManager;

/**
 * Listens for Play Services location callbacks, map scrolling, area removals, location updates and
 * enemy loads, and each of these ends up changing this activity's map overlays or PlayerState.
 */
public class CityMapActivityTutorial extends SherlockMapActivity implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, MapScrollListener, AreaListener, LocationUpdateListener, EnemiesListener
{
    private static final String TAG = CityMapActivityTutorial.class.getSimpleName();

    /**
     * Set to the newest instance in onCreate and cleared in onDestroy only if it still points to
     * this one, so an older instance's teardown does not wipe a newer instance that was created
     * first.
     */
    public static SherlockMapActivity activeInstance;

    // MapView
    CustomMapView mapView = null;

    MapController mapController = null;
    TextView areaInfoText = null;
    Button attackButton = null;
    Button missionsButton = null;
    /**
     * Taken from PlayerState.getInstance() in onResume; reloadRallyState, scheduleLocationCheck
     * and the location callbacks read it and rely on onResume having run first.
     */
    PlayerState playerState = null;

    public static AreaOverlay pendingOverlay = null;

    // position et distance
    Location lastLocation = null;
    /**
     * Last fix as a microdegree GeoPoint, also copied into PlayerState.position; being static, it
     * outlives this instance.
     */
    private static GeoPoint lastGeoPoint = null;
    /**
     * Player coordinates captured in onCreate, before any tutorial step overwrites PlayerState
     * with the fixed Alcatraz values, and written back in onDestroy.
     */
    private double savedLat;
    private double savedLon;

    private RallyManager rallyManager = null;
    private LocationTracker locationTracker;
    private AreaLoader areaLoader;
    /**
     * Static, so once the first usable fix has built the pin, later instances of this activity
     * skip that setup in onLocationChanged.
     */
    private static boolean locationInitialized;
    /**
     * Handler of the latest scheduleLocationCheck call, the one holding the pending check;
     * onDestroy clears its callbacks so no check runs after the activity is gone.
     */
    private Handler locationCheckHandler;

    /**
     * Barre de chargement de la map
     */
    private ProgressBar loadingBar;

    private ActionBar actionBar;
    private MenuItem reloadItem;
    private MenuItem searchItem;
    private MenuItem baliseItem;
    private MenuItem filterItem;
    private MenuItem centerMapItem;
    private MenuItem subMenuItem;

    private float searchRadius = 50000.0F;

    public static SquareCd currentSquare = null;

    /**
     * Recreated empty in each onCreate; onEnemiesLoaded refills it and refreshOverlays copies it
     * into tutorialOverlays.
     */
    public static ArrayList<EnemyOverlay> enemyOverlays = null;

    /**
     * Filled from GangRepository for the player's id when the real-map stage starts, in the
     * CLICK_ON_CENTER_THE_MAP branch of onResume or in reloadRallyState.
     */
    public static ArrayList<Integer> ownerIds = null;

    public static ArrayList<Integer> ownerCounts = null;

    private SharedPreferences playerPrefs;

    // LOCATION PARAMETERS
    private LocationClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Set true by scheduleLocationCheck once a target area is chosen. From then on
     * onLocationChanged drops every fix, which freezes the player position during the attack
     * stage. Because it is static, it also applies to later instances.
     */
    static boolean skipLocationUpdates = false;
    /**
     * Written by checkPlayServices; the rally manager is started only when this is true.
     */
    private boolean playServicesAvailable;

    public static int overlayCap = 0;
    public static int overlayCountA = 0;
    public static int overlayCountB = 0;

    /**
     * These static views are looked up again in every onResume, so after each resume they point
     * into the current layout and the current guide panel.
     */
    public static TextView tutorialText = null;
    public static ImageView missionArrow = null;
    public static ImageView zoneArrow = null;
    public static ImageView realZoneArrow = null;
    public static ImageView buyIngotsArrow = null;
    public static ImageView attackArrow = null;
    private static ImageView centerMapArrow = null;
    private static ImageView goToMenuArrow = null;
    /**
     * targetOverlay is the area picked by scheduleLocationCheck, and attackOverlay is the enlarged
     * copy drawn in its place. The two are assigned together, and the upgrade-radius branch of
     * onResume relies on this when it reads targetOverlay after checking only attackOverlay.
     */
    public static AreaOverlay targetOverlay = null;
    public static AreaOverlay attackOverlay = null;

    /**
     * Guide panel made by TutorialManager.createPanel from this activity's window. It is static,
     * so it survives across instances, and onResume rebuilds it only when it is missing or after
     * the player has gone back to the menu.
     */
    static View tutorialPanel = null;

    /**
     * Set when the player leaves for the menu at GO_MENU_FROM_MAP; the next onResume rebuilds the
     * panel and resets this flag.
     */
    private static boolean returnedToMenu = false;

    /**
     * Player pin, built by setupPinOverlay at the fixed Alcatraz point or by the first usable fix
     * in onLocationChanged. Several paths remove it and add it again so that it is last in the
     * list and drawn on top.
     */
    PlayerPinOverlay myLocationOverlay;

    Button tutorialButton;
    ImageView tutorialNextArrow;

    // The top menu
    private TextView goldText, menText, ingotsText;
    private RelativeLayout ingotsLayout;
    ImageView plusIngotsButton;
    private ImageView myIngotsButton;
    private ImageView plusMenButton;
    private ImageView shopButton;
    private IconeGangImageView gangImage;

    /**
     * Overlays that loadAreasInView moves to the end of the map's list after each diff, so newly
     * added area overlays do not cover them; refreshOverlays rebuilds this list from the enemies
     * and the pin.
     */
    private List<Overlay> tutorialOverlays;

    /**
     * Tutorial manager
     */
    TutorialManager tutorialManager;

    /**
     * Microdegree centre of attackOverlay, stored in the upgrade-radius step just before
     * TargetAreaTask starts and exposed through the static getters below; both stay 0 until then.
     */
    private int targetLatE6;
    private int targetLonE6;

    /**
     * Only initialises fields. tutorialOverlays must exist before refreshOverlays or
     * loadAreasInView run, because both iterate it.
     */
    public CityMapActivityTutorial()
    {
        this.loadingBar = null;

        this.goldText = null;
        this.menText = null;
        this.ingotsText = null;

        this.ingotsLayout = null;

        plusIngotsButton = null;
        plusMenButton = null;

        myIngotsButton = null;
        shopButton = null;

        tutorialOverlays = new ArrayList < Overlay > ( );

        gangImage = null;
    }

    /**
     * Static accessors that take the instance and return the stored target centre, or 0 before the
     * upgrade-radius step has set it.
     */
    public static int getTargetLatE6(CityMapActivityTutorial instance) { return instance.targetLatE6; }
    public static int getTargetLonE6(CityMapActivityTutorial instance) { return instance.targetLonE6; }

    /**
     * Builds the location request, wires the views and the map, resets the static overlay lists
     * and applies any coordinates passed in the Intent. The LocationClient only connects later, in
     * onStart. mapController must be assigned before handleIntent(null), because centring uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LifecycleHooks.beforeCreate(this);
        super.onCreate(savedInstanceState);
        LifecycleHooks.afterCreate(this);

        activeInstance = this;
        setContentView(R.layout.activity_city_map);

        // The activity is both the connection callback and the failure callback; connect and
        // disconnect happen in onStart and onStop.
        this.locationClient = new LocationClient(this, this, this);
        if (this.locationRequest != null)
        {
            this.locationRequest = null;
        }
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fast mode asks for updates every 1 s with a 0.5 s floor; otherwise the interval is 5 s
        // with a 1 s floor.
        this.locationRequest.setInterval(MapPreferences.useFastLocationUpdates(this) ? 1000L : 5000L);
        this.locationRequest.setFastestInterval(MapPreferences.useFastLocationUpdates(this) ? 500L : 1000L);

        // Read before any tutorial step overwrites PlayerState with Alcatraz coordinates;
        // onDestroy writes these values back.
        savedLat = PlayerState.getInstance().latitude;
        savedLon = PlayerState.getInstance().longitude;

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getBaseContext().getString(R.string.carte));
        actionBar.setDisplayShowTitleEnabled(false);
        Drawable actionBackground = this.getResources().getDrawable(R.drawable.top_navigation);
        actionBar.setBackgroundDrawable(actionBackground);

        findViewById(R.id.arrow_show_overlay_text);
        areaInfoText = (TextView) findViewById(R.id.textViewAreaInfo);

        // Instantiate Map view
        mapView = (CustomMapView) findViewById(R.id.mapView);

        if (MapPreferences.showZoomControls(this))
        {
            mapView.setBuiltInZoomControls(true);
        }
        mapView.setOnScrollListener(this);
        gangImage = (IconeGangImageView) findViewById(R.id.imageViewOverlay);

        attackButton = (Button) findViewById(R.id.buttonAttaque);
        attackButton.setBackgroundResource(R.drawable.btn_attackmap);

        missionsButton = (Button) findViewById(R.id.buttonMissions);
        missionsButton.setBackgroundResource(R.drawable.btn_missionmap);

        ProgressionPlayerView pText = (ProgressionPlayerView) findViewById(R.id.progressionPlayerView);
        if (pText != null)
        {
            pText.setVisibility(View.GONE);
        }

        if (gangImage != null)
        {
            try
            {
                gangImage.setCadre(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        this.loadingBar = (ProgressBar) findViewById(R.id.progressBarCityMapLoading);

        // Fresh static lists for each instance, so enemies and owners from an earlier instance are
        // not reused.
        enemyOverlays = new ArrayList<EnemyOverlay>();
        ownerIds = new ArrayList<Integer>();
        ownerCounts = new ArrayList<Integer>();

        overlayCap = 300;
        overlayCountA = 0;

        mapController = mapView.getController();
        // Zoom 17 is the starting view; handleIntent may change it right after.
        this.mapController.setZoom(17);

        // Returning true for ACTION_MOVE marks the move as consumed, so the MapView's own touch
        // handling does not receive it. Other actions, such as down and up, return false and reach
        // the map as usual.
        mapView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, MotionEvent event)
            {
                boolean consume = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    consume = true;
                    mapController.stopAnimation(true); // Stop any ongoing animation when the user takes direct control by touching the MapView.
                }
                return consume;
            }
        });

        this.playerPrefs = getSharedPreferences("playerPrefs", MODE_PRIVATE);
        Integer.parseInt(playerPrefs.getString("filtre", "0"));

        // Also registered in onResume; onPause sets the listener to null so area callbacks do not
        // arrive while paused.
        AreaManager.getInstance().setAreaListener(this);

        // With null, only this activity's own Intent is read.
        handleIntent(null);

        this.areaLoader = AreaLoader.getInstance();
        this.areaLoader.init(getBaseContext(), this.mapView, this.areaInfoText, this.attackButton);

        ImageView btnEvents = (ImageView) findViewById(R.id.btnEvents);
        if (btnEvents != null)
        {
            btnEvents.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Centres the map on microdegree coordinates from the extras coordlat and coordlong. The
     * activity's own Intent is read first, and lastSetIntent is used only when that gives latitude
     * 0. onNewIntent does not replace getIntent(), so once the first call has removed the
     * coordinate extras it reads 0, and later calls fall back to the new Intent. Any exception
     * thrown while centring is swallowed and leaves the map as it was.
     */
    private void handleIntent(Intent lastSetIntent)
    {
        try
        {
            if (getIntent() != null)
            {
                int latitude = getIntent().getIntExtra("coordlat", 0);
                int longitude = getIntent().getIntExtra("coordlong", 0);
                boolean locateplayer = getIntent().getBooleanExtra("locateplayer", false);

                // locateplayer is also taken from lastSetIntent here, replacing the value from
                // getIntent(), which keeps that extra because only the coordinates are removed
                // below.
                if (latitude == 0 && lastSetIntent != null)
                {
                    latitude = lastSetIntent.getIntExtra("coordlat", 0);
                    longitude = lastSetIntent.getIntExtra("coordlong", 0);
                    locateplayer = lastSetIntent.getBooleanExtra("locateplayer", false);
                }

                // Centering happens only when either microdegree value is non-zero; missing
                // extras give 0 and 0 and are skipped.
                if (latitude != 0 || longitude != 0)
                {
                    // Explicit coordinates win over following the player: following is switched
                    // off and the menu icon is updated to match.
                    MapPreferences.setCenterOnPlayer(getApplicationContext(), false);
                    updateSettingsIcon();

                    int zoom;
                    // With locateplayer the point itself is shown at zoom 17; otherwise the zoom
                    // is 18 and the centre is shifted away from the target.
                    if (locateplayer)
                    {
                        zoom = 17;
                    }
                    else
                    {
                        zoom = 18;
                        // Offset the center from the target point
                        AreaManager.getInstance();
                        // Latitude moves down by the area height returned for that latitude
                        // divided by 2.1, and longitude moves east by 1428.57 microdegrees, both
                        // truncated to int; for example, longitude 2000000 becomes 2001428.
                        latitude = (int) (latitude - AreaOverlay.getAreaHeight(AreaManager.toLatLng(latitude, longitude).latitude) / 2.1);
                        longitude = (int) (longitude + 1428.5714285714284);
                    }

                    // animateTo is followed by setCenter on the same point, so the map lands there
                    // at once whether or not the animation completes.
                    GeoPoint targetPoint = new GeoPoint(latitude, longitude);
                    mapController.animateTo(targetPoint);
                    mapController.setZoom(zoom);
                    mapController.setCenter(targetPoint);
                    mapView.invalidate();
                }
                // Removing the extras stops a later call from centring on the same point again;
                // locateplayer is left in place.
                getIntent().removeExtra("coordlat");
                getIntent().removeExtra("coordlong");
            }
        }
        catch (Exception e)
        {
            // Invalid coordinates are ignored
        }
    }

    /**
     * Wrapped in LifecycleHooks like the other lifecycle overrides; the new Intent is passed as
     * the fallback source of coordinates.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        LifecycleHooks.beforeNewIntent();

        super.onNewIntent(intent);
        handleIntent(intent);

        LifecycleHooks.afterNewIntent(this, intent);
    }

    /**
     * Menu items are cached so that hideMenuItems and updateSettingsIcon can change them later; in
     * the tutorial only the centre-map item stays visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_city_map, menu);
        reloadItem = menu.findItem(R.id.itemReload);
        searchItem = menu.findItem(R.id.itemSearch);
        baliseItem = menu.findItem(R.id.itemBalise);
        filterItem = menu.findItem(R.id.itemSubMenuFilter);
        centerMapItem = menu.findItem(R.id.itemCenterMap);
        subMenuItem = menu.findItem(R.id.itemSubMenu);
        hideMenuItems();
        updateSettingsIcon();
        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Needs onCreateOptionsMenu to have found all six items. It runs again on every selection, so
     * the action bar keeps only the centre-map entry.
     */
    private void hideMenuItems()
    {
        reloadItem.setVisible(false);
        searchItem.setVisible(false);
        baliseItem.setVisible(false);
        filterItem.setVisible(false);
        centerMapItem.setVisible(true);
        subMenuItem.setVisible(false);
    }

    /**
     * Each known item acts only at its matching tutorial step, and the method returns true at
     * other steps as well, so those taps are swallowed; unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        hideMenuItems();
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // This is called when the Home (Up) button is pressed in the action bar.
                if (this.tutorialManager.getCurrentStep() == TutorialStep.GO_MENU_FROM_MAP)
                {
                    // On continue le tutorial
                    this.tutorialManager.nextStep();

                    // On avertit que l'on revient au menu
                    CityMapActivityTutorial.returnedToMenu = true ;
                    // finish() leaves this screen; returnedToMenu makes the next onResume rebuild
                    // the guide panel.
                    finish();
                }
                break;
            }
            case R.id.itemBalise:
            case R.id.itemSearch:
            {
                break;
            }
            case R.id.itemCenterMap:
            {
                // At this step the Alcatraz scene gives way to the real map: attacking is
                // disabled, the guide and its arrow are hidden, and the player gets fixed starting
                // stats.
                if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_CENTER_THE_MAP)
                {
                	this.tutorialManager.nextStep();

                	this.attackButton.setEnabled(false);
                	this.attackButton.setOnClickListener(null);
                	CityMapActivityTutorial.tutorialPanel.setVisibility(View.GONE);
                	TutorialManager.clearAnimation(CityMapActivityTutorial.centerMapArrow);
                	CityMapActivityTutorial.centerMapArrow.setVisibility(View.GONE);
                	
                	// Fixed starting stats are 10000 gold, 0 men, 100 ingots and 1200 of 1200
                	// energy; the text views are updated right after.
                	PlayerState.getInstance().money = 10000;
            		PlayerState.getInstance().men = 0;
            		PlayerState.getInstance().ingots = 100;
            		PlayerState.getInstance().energy = 1200;
            		PlayerState.getInstance().maxEnergy = 1200;
             
            		goldText.setText("" + (int)PlayerState.getInstance().money);
            		menText.setText("" + PlayerState.getInstance().men);
            		ingotsText.setText("" + PlayerState.getInstance().ingots);
                	
                	// Following the player is turned on. If location sharing is already enabled,
                	// the next step starts at once through showLocatedState; otherwise
                	// LocationSharing asks the player to enable it.
                	MapPreferences.setCenterOnPlayer(this.getApplicationContext(), true);
                	updateSettingsIcon();
                	if (LocationSharing.isEnabled(this.getApplicationContext())) this.showLocatedState();
                	else LocationSharing.askToEnable(this, true, false);
                }
                break;
            }
            default:
            {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Shows the green icon while the map follows the player and the plain icon otherwise. The null
     * check is needed because handleIntent can call this from onCreate before the menu exists.
     */
    private void updateSettingsIcon()
    {
        if (centerMapItem != null)
        {
            if (MapPreferences.isCenterOnPlayer(this.getApplicationContext()))
            {
                centerMapItem.setIcon(R.drawable.setting_icon_vert);
            }
            else
            {
                centerMapItem.setIcon(R.drawable.setting_icon);
            }
        }
    }

    /**
     * Back does something only at GO_MENU_FROM_MAP, where it leaves like the Up button but without
     * calling nextStep. At every other step the press is ignored, because super is not called.
     */
    @Override
    public void onBackPressed()
    {
        if (this.tutorialManager.getCurrentStep() == TutorialStep.GO_MENU_FROM_MAP)
        {
            // On avertit que l'on revient au menu
            CityMapActivityTutorial.returnedToMenu = true ;
            finish();
        }
    }

    /**
     * Returns the first digitCount decimal digits of value as an int; for example, 8000 with 1
     * gives 8 and 25000 with 2 gives 25. value needs at least digitCount characters or substring
     * throws, and for a negative value the leading minus sign is taken as a character.
     */
    private static int leadingDigits(int value, int digitCount)
    {
        return Integer.parseInt(String.valueOf(value).substring(0, digitCount));
    }

    /**
     * Rebuilds the tutorial scene for the current step each time the activity returns, which is
     * how the map reacts after another tutorial screen has advanced the step. Views are looked up,
     * every arrow and extra control is hidden, and then the matching step branch shows what that
     * step needs. A step with no branch gets only the lookups, the hidden controls and the stats
     * text.
     */
    @Override
    protected void onResume()
    {
        // AreaManager is resumed and this activity registered as its listener before the
        // framework's onResume; onPause undoes both.
        AreaManager.getInstance().resume();
        AreaManager.getInstance().setAreaListener(this);
        
        LifecycleHooks.beforeResume(this);
        
        super.onResume();
        
        playerState = PlayerState.getInstance();
        
        LifecycleHooks.afterResume(this);
        
        this.mapController = mapView.getController();
        
        this.goldText = (TextView) findViewById(R.id.textViewPlayerNbGold);
        this.menText = (TextView) findViewById(R.id.textViewManPlayerNbMen);
        this.ingotsText = (TextView) findViewById(R.id.textViewManPlayerIngots);
        this.ingotsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMyIngots);
        this.plusIngotsButton = (ImageView) findViewById(R.id.imageViewPlusIngots);
        this.plusMenButton = (ImageView) findViewById(R.id.imageViewPlusMan);
        this.myIngotsButton = (ImageView) findViewById(R.id.imageViewMyIngots);
        this.shopButton = (ImageView) findViewById(R.id.buttonShop);

        // Max gold is shown in thousands: below 10000 with one leading digit (9000 gives 9k),
        // otherwise with two (25000 gives 25k). The bare counts written at the end of this method
        // replace this text.
        if (PlayerState.getInstance().maxMoney < 10000)
        {
        	this.goldText.setText("" + (int) PlayerState.getInstance().money + "/" + leadingDigits(PlayerState.getInstance().maxMoney, 1) + "k");
        }
        else
        {
        	this.goldText.setText("" + (int) PlayerState.getInstance().money + "/" + leadingDigits(PlayerState.getInstance().maxMoney, 2) + "k");
        }

        this.menText.setText("" + PlayerState.getInstance().men + "/" + PlayerState.getInstance().maxMen);

        // Following the player is turned off on every resume; the centre-map menu step turns it
        // back on.
        MapPreferences.setCenterOnPlayer(this.getApplicationContext(), false);

        AreaManager.getInstance().bindViews(this, this.areaInfoText, this.attackButton);

        this.tutorialManager = TutorialManager.getInstance();
        // The panel is shared across instances: it is created once and recreated after a return to
        // the menu, since createPanel is given this activity's window.
        if (CityMapActivityTutorial.tutorialPanel == null)
        {
        	// On initialise le panel du gangster qui donne les indications du tutorial.
        	CityMapActivityTutorial.tutorialPanel = TutorialManager.createPanel(this.getLayoutInflater(), this.getWindow());
        }
        else if (returnedToMenu)
        {
        	// Reset the flag
        	CityMapActivityTutorial.returnedToMenu = false ;
        	// On régénère le layout.
        	CityMapActivityTutorial.tutorialPanel = TutorialManager.createPanel(this.getLayoutInflater(), this.getWindow());
        }
        
       	// These lookups expect the panel to hold the text, button and next arrow, and the layout
       	// to hold all six arrows; the hide calls below dereference each one.
       	CityMapActivityTutorial.tutorialText = (TextView)CityMapActivityTutorial.tutorialPanel.findViewById(R.id.tvAlcapone);
       	this.tutorialButton = (Button)CityMapActivityTutorial.tutorialPanel.findViewById(R.id.tutorialButton) ;
       	this.tutorialNextArrow = (ImageView)CityMapActivityTutorial.tutorialPanel.findViewById(R.id.tutorialNextArrow) ;
       	
       	CityMapActivityTutorial.attackArrow = (ImageView)this.findViewById(R.id.tutorialAttackArrow);
       	CityMapActivityTutorial.missionArrow = (ImageView)this.findViewById(R.id.tutorialMissionArrow);
       	CityMapActivityTutorial.centerMapArrow = (ImageView)this.findViewById(R.id.tutorialArrowCenterMap) ;
       	CityMapActivityTutorial.goToMenuArrow = (ImageView)this.findViewById(R.id.tutorialArrowGoToMenu) ;
       	CityMapActivityTutorial.zoneArrow = (ImageView)this.findViewById(R.id.tutorialArrowZone) ;
       	CityMapActivityTutorial.realZoneArrow = (ImageView)this.findViewById(R.id.tutorialArrowRealZone) ;
       	CityMapActivityTutorial.buyIngotsArrow = (ImageView)this.findViewById(R.id.tutorialArrowBuyIngots) ;

       	// On s'assure d'abord que tous les éléments sont cachés pour n'en montrer que certains.
       	this.tutorialButton.setVisibility(View.GONE) ;
       	this.tutorialNextArrow.setVisibility(View.GONE) ;
       	
       	CityMapActivityTutorial.attackArrow.setVisibility(View.GONE) ;
       	CityMapActivityTutorial.zoneArrow.setVisibility(View.GONE) ;
       	CityMapActivityTutorial.realZoneArrow.setVisibility(View.GONE) ;
       	CityMapActivityTutorial.buyIngotsArrow.setVisibility(View.GONE) ;
       	CityMapActivityTutorial.centerMapArrow.setVisibility(View.GONE) ;
       	CityMapActivityTutorial.goToMenuArrow.setVisibility(View.GONE) ;

       	this.plusMenButton.setVisibility(View.GONE);
       	this.ingotsLayout.setVisibility(View.INVISIBLE);
       	this.plusIngotsButton.setVisibility(View.GONE);
       	this.myIngotsButton.setVisibility(View.GONE);
       	this.shopButton.setVisibility(View.INVISIBLE);

        // On the Alcatraz stage the map is held on the fixed Alcatraz point and the ingot controls
        // stay hidden; on the real map the ingot controls are shown.
        if (this.tutorialManager.isOnAlcatraz())
        {
        	mapController.setCenter(new GeoPoint(37825200, -122421800));
        }
        else
        {
        	this.ingotsLayout.setVisibility(View.VISIBLE);
        	this.plusIngotsButton.setVisibility(View.VISIBLE);
        	this.myIngotsButton.setVisibility(View.VISIBLE);
        }

        // Alcatraz intro: the player starts with 0 gold and 15 men, the pin is fixed at Alcatraz,
        // and a highlighted Alcatraz area is added for the player to tap.
        if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ALCATRAZ_ZONE)
        {
        	PlayerState.getInstance().money = 0;
        	PlayerState.getInstance().men = 15;
        	
    		TutorialManager.clearAnimation(CityMapActivityTutorial.tutorialPanel);
    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_tu_es_a_alcatraz);
    		CityMapActivityTutorial.zoneArrow.setVisibility(View.VISIBLE);
    		TutorialManager.pulseArrow(CityMapActivityTutorial.zoneArrow, true);
    		
    		// On ajoute l'overlay du pin qui signale où se trouve le joueur.
    		this.setupPinOverlay();
    		
    		// The Alcatraz area is built locally with the gang icon for id 1 and the prison name
    		// string; it is not loaded through AreaManager.
    		GangRepository gangRepository = GangRepository.getInstance();
			SquareCd alcatrazSquare = new SquareCd(new GeoPoint(37826616, -122422941), 0, Boolean.valueOf(false), SquareCd.ralliementEnum.rallieFalse, 100, 1, this.getString(R.string.prison_d_alcatraz), false);
			
    		AreaOverlay alcatrazOverlay = new AreaOverlay(gangRepository.getGangIcon(this.getBaseContext(), 1), alcatrazSquare, this.getApplicationContext(), this.areaInfoText, this.attackButton, this.missionsButton, 15);
    		alcatrazOverlay.setHighlighted(true);
    		mapView.getOverlays().add(alcatrazOverlay);

    		// Zoom is set first, then setCenter and animateTo on the same point, so the map sits
    		// on Alcatraz whether or not the animation runs.
    		mapController.setZoom(18);
    		mapView.invalidate();
    		mapController.setCenter(new GeoPoint(37825200, -122421800));
    		
    		mapController.animateTo(new GeoPoint(37825200, -122421800));
    		
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);
    		
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.SPY_THE_ALCATRAZ_ZONE)
        {
    		// The steps between spying and selecting men only show the panel and a bouncing arrow
    		// on the attack button.
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

    		CityMapActivityTutorial.attackArrow.setVisibility(View.VISIBLE);
    		TutorialManager.bounceArrow(CityMapActivityTutorial.attackArrow, false);
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_RALLY)
        {
    		// This step also animates the panel in and changes the guide text.
    		TutorialManager.animatePanel(CityMapActivityTutorial.tutorialPanel);
    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_il_y_a_40_gardiens);

    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);
    		
    		CityMapActivityTutorial.attackArrow.setVisibility(View.VISIBLE);
    		TutorialManager.bounceArrow(CityMapActivityTutorial.attackArrow, false);
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.TRY_TO_RALLY_ALCATRAZ_ZONE)
        {
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

    		CityMapActivityTutorial.attackArrow.setVisibility(View.VISIBLE);
    		TutorialManager.bounceArrow(CityMapActivityTutorial.attackArrow, false);
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE)
        {
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

    		CityMapActivityTutorial.attackArrow.setVisibility(View.VISIBLE);
    		TutorialManager.bounceArrow(CityMapActivityTutorial.attackArrow, false);
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_NEXT_BEFORE_ATTACK)
        {
    		// On montre l'ajout des hommes.
    		final TextView addedMen = (TextView) this.findViewById(R.id.menAdded);
    		
    		// Shows the 15 men just gained. The label fades in over 3 s, and with one repeat in
    		// mode 2 (Animation.REVERSE) it fades back out over another 3 s before the listener
    		// hides it.
    		addedMen.setText("+15");
    		addedMen.setVisibility(View.VISIBLE);
    		
    		// Fade in, then fade out once.
    		Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
    		fadeInAnimation.setDuration(3000L);
    		fadeInAnimation.setRepeatCount(1);
    		fadeInAnimation.setRepeatMode(2);
    		
    		addedMen.startAnimation(fadeInAnimation);
    		
    		// Hiding at the end matters: once the animation is over the view returns to its own
    		// full opacity, so without this the label would appear again.
    		Animation.AnimationListener hidingListener = new Animation.AnimationListener()
    		{
    			
    			@Override
    			public void onAnimationEnd(Animation animation)
    			{
    				// On cache les hommes qui viennent d'être reçus.
    				final TextView addedMenZ = (TextView) CityMapActivityTutorial.this.findViewById(R.id.menAdded);
    				addedMenZ.setVisibility(View.GONE);
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation)
    			{
    			}
    			
    			@Override
    			public void onAnimationStart(Animation animation)
    			{
    			}
    		};
    		fadeInAnimation.setAnimationListener(hidingListener);

    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

    		this.tutorialButton.setVisibility(View.VISIBLE);
    		this.tutorialNextArrow.setVisibility(View.VISIBLE);

    		TutorialManager.clearAnimation(CityMapActivityTutorial.tutorialPanel);
    		TutorialManager.pulseArrow(this.tutorialNextArrow, true);

    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_bravo_ralliement_fonctionne);
    		
    		// The click checks the step again, so another tap after nextStep does nothing; it then
    		// hides the next controls and points at the attack button.
    		this.tutorialButton.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_NEXT_BEFORE_ATTACK)
    				{
    					TutorialManager.animatePanel(CityMapActivityTutorial.tutorialPanel);
    		    		
    		    		// On met en invisible le bouton et la flèche.
    		    		CityMapActivityTutorial.this.tutorialButton.setVisibility(View.GONE);
    		    		TutorialManager.clearAnimation(CityMapActivityTutorial.this.tutorialNextArrow);
    		    		CityMapActivityTutorial.this.tutorialNextArrow.setVisibility(View.GONE);

    					tutorialManager.nextStep();

    		    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_temps_de_passer_a_action);
    		    		
    		    		CityMapActivityTutorial.attackArrow.setVisibility(View.VISIBLE);
    		    		TutorialManager.bounceArrow(CityMapActivityTutorial.attackArrow, false);
    				}
    			}
    			});
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_CENTER_THE_MAP)
        {
        	// After the rally, Alcatraz belongs to the player: the overlays are cleared, and the
        	// area is redrawn with the player's id and gang icon, followed by the pin. The player
        	// is then pointed at the centre-map menu item.
        	TutorialManager.clearAnimation(CityMapActivityTutorial.tutorialPanel);
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

    		// On signale l'overlay.
    		mapView.getOverlays().clear();
    		GangRepository gangRepository = GangRepository.getInstance();
			SquareCd alcatrazSquare = new SquareCd(new GeoPoint(37826616, -122422941), 10, Boolean.valueOf(false), SquareCd.ralliementEnum.rallieFalse, 0, PlayerState.getInstance().id, this.getString(R.string.prison_d_alcatraz), false);
			
			AreaOverlay alcatrazOverlay =  new AreaOverlay(gangRepository.getGangIcon(this.getBaseContext(), PlayerState.getInstance().id), alcatrazSquare, this.getApplicationContext(), this.areaInfoText, this.attackButton, this.missionsButton, 15);
    		mapView.getOverlays().add(alcatrazOverlay);

    		// On ajoute l'overlay du pin qui signale où se trouve le joueur.
    		this.setupPinOverlay();
        	
    		mapView.invalidate();
    		
    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_ca_y_est_libre);
    		
    		CityMapActivityTutorial.centerMapArrow.setVisibility(View.VISIBLE);
	    	TutorialManager.bounceArrow(CityMapActivityTutorial.centerMapArrow, true);
	    	
	    	// Play Services are checked first so that playServicesAvailable is current when the
	    	// rally manager start is decided below.
	    	this.checkPlayServices() ;
			
			rallyManager = new RallyManager();
			locationTracker = new LocationTracker(getApplicationContext());
			
			AreaManager.getInstance().bindViews(this, this.areaInfoText, this.attackButton);
			
			GangRepository ownersRepository = GangRepository.getInstance();
			// The owner ids and counts for the player's gang are loaded here, where the real-map
			// part begins.
			CityMapActivityTutorial.ownerIds = ownersRepository.getOwnerIds(this.getApplicationContext(), playerState.id);
	    	CityMapActivityTutorial.ownerCounts = ownersRepository.getOwnerCounts(this.getApplicationContext(), playerState.id);
			
			if (this.playServicesAvailable)
			{
				rallyManager.start(this, this, true);
			}

			// areaLoader is normally set in onCreate; this only covers a missing loader.
			if (areaLoader == null)
			{
				areaLoader = AreaLoader.getInstance();
				this.areaLoader.init(getBaseContext(), this.mapView, this.areaInfoText, this.attackButton);
			}
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_SHARE_LOCALIZATION)
        {
        	// Same split as in the centre-map menu handler: with sharing already on, the located
        	// state is shown at once.
        	if (LocationSharing.isEnabled(this.getApplicationContext()))
        	{
        		this.showLocatedState();
        	}
        	else LocationSharing.askToEnable(this, true);
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_REAL_ZONE)
        {
        	// Mission stage: the missions button opens the tutorial missions screen, attacking is
        	// blocked, and the view returns to the player, whose pin is redrawn in red on top.
        	if (this.missionsButton != null)
        	{
        		this.missionsButton.setVisibility(View.VISIBLE);
        		this.missionsButton.setOnClickListener(new View.OnClickListener()
        		{
        			@Override
        			public void onClick(View view)
        			{
        				CityMapActivityTutorial.tutorialPanel.setVisibility(View.GONE);
        				CityMapActivityTutorial.missionArrow.setVisibility(View.GONE);
    	        		TutorialManager.clearAnimation(CityMapActivityTutorial.missionArrow);
        				
        				tutorialManager.nextStep();
        				
        				// Five missions with fixed ids are attached to currentSquare, when one is
        				// set, before the missions screen starts.
        				ArrayList<Mission> missions = new ArrayList<Mission>();
        			 	missions.add(new Mission(16, null, null, 0, 0, 0));
        			 	missions.add(new Mission(26, null, null, 0, 0, 0));
        			 	missions.add(new Mission(30, null, null, 0, 0, 0));
        			 	missions.add(new Mission(29, null, null, 0, 0, 0));
        			 	missions.add(new Mission(32, null, null, 0, 0, 0));
        			 	
        			 	if (CityMapActivityTutorial.currentSquare != null)
        			 	{
        			 		CityMapActivityTutorial.currentSquare.missions = missions;
        			 	}

        			 	// On lance l'activity des missions en mode tutorial.
        			 	Intent missionsIntent = new Intent(CityMapActivityTutorial.this, MissionsViewActivityTutorial.class);
        			 	CityMapActivityTutorial.this.startActivity(missionsIntent);
        			}
        		});
        	}
        	
        	if (this.attackButton != null)
        	{
        		// Il ne peut pas attaquer.
        		this.attackButton.setOnClickListener(null);
        	}
			
    		TutorialManager.animatePanel(CityMapActivityTutorial.tutorialPanel);
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

    		CityMapActivityTutorial.tutorialText.setText(R.string.tuto_mission_doMission);
    		CityMapActivityTutorial.tutorialText.setVisibility(View.VISIBLE);
    		
    		CityMapActivityTutorial.missionArrow.setVisibility(View.VISIBLE);
    		TutorialManager.bounceArrow(CityMapActivityTutorial.missionArrow, false);

    		if (this.mapController != null)
    		{
    			mapController.animateTo(PlayerState.getInstance().position);
    		}
    		
			// Removing the pin and adding it again puts it last in the list, so it is drawn above
			// the areas; invalidate repaints it with the new colour.
			if (this.mapView != null && this.mapView.getOverlays().contains(myLocationOverlay))
			{
				this.mapView.getOverlays().remove(myLocationOverlay);
				myLocationOverlay.setColor(Color.RED);
				this.mapView.invalidate();
				this.mapView.getOverlays().add(myLocationOverlay);
			}
			
			this.goldText.setText("" + (int)PlayerState.getInstance().money);
			this.menText.setText("" + PlayerState.getInstance().men);
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS)
        {
        	// On recrée la zone pour apercevoir plus clairement la zone.
        	if (attackOverlay != null)
        	{
        		// The enlarged attackOverlay is taken off, and the same square is redrawn in the
        		// player's gang colours and icon parts with a 10-pixel border.
        		mapView.getOverlays().remove(attackOverlay);
	            // gangColor1 and gangColor2 are parsed as hexadecimal; "FF0000" gives 16711680. An
	            // eight-digit value above 7FFFFFFF does not fit an int, and parseInt throws.
	            final GangIcon actionIcon = new GangIcon(Integer.parseInt(playerState.gangColor1, 16), Integer.parseInt(playerState.gangColor2, 16), targetOverlay.icon.shape, playerState.gangIconUp, playerState.gangIconDown, new GangEmblem(playerState.gangEmblem), playerState.gangEmblem);
	            final AreaOverlay finalAction = new AreaOverlay(actionIcon, targetOverlay.square, this.getBaseContext(), this.areaInfoText, this.attackButton, this.missionsButton, 1);
	            finalAction.getBorderPaint().setStrokeWidth(10.0F);
	            mapView.getOverlays().add(finalAction);
	            mapView.invalidate();
	            
	            // The target centre is stored before the task starts, so getTargetLatE6 and
	            // getTargetLonE6 already return it.
	            targetLatE6 = attackOverlay.square.location.getLatitudeE6();
	            targetLonE6 = attackOverlay.square.location.getLongitudeE6();
	            
	            new TargetAreaTask(CityMapActivityTutorial.this).execute(new String[0]);
        	}

        	// Il ne peut plus attaquer pour l'instant.
    		this.attackButton.setOnClickListener(null);

        	TutorialManager.clearAnimation(CityMapActivityTutorial.tutorialPanel);
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);
    		
    		// On montre le bouton pour poursuivre.
    		this.tutorialButton.setVisibility(View.VISIBLE);
    		this.tutorialNextArrow.setVisibility(View.VISIBLE);

    		TutorialManager.clearAnimation(CityMapActivityTutorial.tutorialPanel);
    		TutorialManager.pulseArrow(this.tutorialNextArrow, true);

    		// On recentre la vue sur le joueur.
    		mapController.animateTo(PlayerState.getInstance().position);

			if (mapView.getOverlays().contains(myLocationOverlay))
			{
				mapView.getOverlays().remove(myLocationOverlay);
				myLocationOverlay.setColor(Color.RED);
				mapView.invalidate();
				mapView.getOverlays().add(myLocationOverlay);
			}

    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_le_cercle_est_rayon_action);
    		
    		// Le bouton sert à continuer le tutorial.
    		this.tutorialButton.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS)
    				{
    					// On cache le bouton et la flèche.
    		    		CityMapActivityTutorial.this.tutorialButton.setVisibility(View.GONE);
    		    		TutorialManager.clearAnimation(CityMapActivityTutorial.this.tutorialNextArrow);
    		    		CityMapActivityTutorial.this.tutorialNextArrow.setVisibility(View.GONE);
	        			
    		    		CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_allons_augmenter_rayon);
    		    		
    		    		// On montre la flèche pour le bouton buy ingots.
    		    		CityMapActivityTutorial.buyIngotsArrow.setVisibility(View.VISIBLE);
    		    		TutorialManager.bounceArrow(CityMapActivityTutorial.buyIngotsArrow, false);
    		    		
    		    		// On peut cliquer le bouton plusIngots.
        				CityMapActivityTutorial.this.plusIngotsButton.setOnClickListener(new View.OnClickListener()
        				{
        					@Override
        					public void onClick(View view)
        					{
        						if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUTTON_TO_UPGRADE_ACTION_RADIUS)
    		    				{
        				        	try
        							{
        			     				CityMapActivityTutorial.tutorialPanel.setVisibility(View.GONE);
        					    		TutorialManager.clearAnimation(buyIngotsArrow);
        					    		CityMapActivityTutorial.buyIngotsArrow.setVisibility(View.GONE);
        					        	
        					        	tutorialManager.nextStep();
        					        	
        					        	Intent newActivity = new Intent(CityMapActivityTutorial.this, PurchasePackActivityTutorial.class);
        					        	// The result comes back through onActivityResult, which
        					        	// only forwards it to LifecycleHooks.
        					        	startActivityForResult(newActivity, 1);

        							}
        							catch (Exception e)
        							{
        								e.printStackTrace();
        							}
    		    				}
        					}
        				}) ;
    				}
    			}
    		});
        }
        else if (this.tutorialManager.getCurrentStep() == TutorialStep.GO_MENU_FROM_MAP)
        {
        	// On ne peut plus augmenter l'action radius.
        	this.plusIngotsButton.setOnClickListener(null);
        	// Last map step: the ingot button is disarmed and an arrow points to the Up button,
        	// which onOptionsItemSelected and onBackPressed turn into a return to the menu.
        	mapView.invalidate();
        	
        	TutorialManager.clearAnimation(CityMapActivityTutorial.tutorialPanel);
    		CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);

        	CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_felicitations_tu_peux_attaquer);
        	
        	// On montre la flèche qui doit l'orienter vers le retour au menu.
        	CityMapActivityTutorial.goToMenuArrow.setVisibility(View.VISIBLE);
        	TutorialManager.bounceArrow(CityMapActivityTutorial.goToMenuArrow, true);
        }
        
        // These lines run at every step and replace the gold/max text above with bare counts, so
        // the player sees any change a step made to money and men, such as 0 gold and 15 men in
        // the Alcatraz intro.
        goldText.setText("" + (int)PlayerState.getInstance().money);
		menText.setText("" + PlayerState.getInstance().men);
    }

    /**
     * Advances past the location-sharing step, zooms to 17 and tells the player they are located.
     * With no fix yet, the rally state is rebuilt so fixes can start flowing; then a periodic
     * check looks for a nearby area to attack.
     */
    private void showLocatedState()
    {
    	TutorialManager.getInstance().nextStep();

    	mapController.setZoom(17);
    	
       	CityMapActivityTutorial.tutorialPanel.setVisibility(View.VISIBLE);
       	
       	CityMapActivityTutorial.tutorialText.setText(R.string.tutorial_te_voila_localise);
       	
       	if (this.lastLocation == null)
       	{
       		this.reloadRallyState() ;
       	}
    	
       	// On va donner la prochaine zone à taper.
       	scheduleLocationCheck();
    }
    
    /**
     * Clears every overlay, puts the pin back, and starts a fresh RallyManager and
     * LocationTracker; the new tracker is what lets onLocationUpdate start passing fixes on. The
     * owner lists are reloaded, and the rally manager starts only when Play Services report
     * success.
     */
    final void reloadRallyState()
    {
    	CityMapActivityTutorial.this.mapView.getOverlays().clear();

		if (!CityMapActivityTutorial.this.mapView.getOverlays().contains(CityMapActivityTutorial.this.myLocationOverlay)){
			CityMapActivityTutorial.this.mapView.getOverlays().add(CityMapActivityTutorial.this.myLocationOverlay);
		}

		CityMapActivityTutorial.this.mapView.invalidate();
		
		CityMapActivityTutorial.this.checkPlayServices() ;
		
		CityMapActivityTutorial.this.rallyManager = new RallyManager();
		
		CityMapActivityTutorial.this.locationTracker = new LocationTracker(getApplicationContext());
		
		AreaManager.getInstance().bindViews(getBaseContext(), this.areaInfoText, this.attackButton);
		
		GangRepository ownersRepository = GangRepository.getInstance();
		CityMapActivityTutorial.ownerIds = ownersRepository.getOwnerIds(this.getApplicationContext(), playerState.id);
    	CityMapActivityTutorial.ownerCounts = ownersRepository.getOwnerCounts(this.getApplicationContext(), playerState.id);
		
		if (CityMapActivityTutorial.this.playServicesAvailable)
		{
			CityMapActivityTutorial.this.rallyManager.start(this, CityMapActivityTutorial.this, true);
		}
    	
    }
    
    /**
     * Posts a check 10 s later on a new Handler bound to the calling thread's looper. The check
     * schedules itself again until an area within the player's action radius is found while a fix
     * is known. Each call replaces locationCheckHandler with the handler that holds the single
     * pending check, so onDestroy can cancel it.
     */
    final void scheduleLocationCheck()
    {
    	final Handler metersHandler = new Handler() ;
    	locationCheckHandler = metersHandler ;
		Runnable run = new Runnable()
		{			
			@Override
			public void run()
			{
				// With no fix the rally state is rebuilt again, which also clears the overlays;
				// with a fix the map centres on the player and loads the visible areas.
				if (CityMapActivityTutorial.this.lastLocation == null)
				{
					CityMapActivityTutorial.this.reloadRallyState() ;
				}
		       	else
		       	{
		        	mapController.setCenter(playerState.position);

		    		if (!CityMapActivityTutorial.this.mapView.getOverlays().contains(CityMapActivityTutorial.this.myLocationOverlay))
		        	{
		    			CityMapActivityTutorial.this.mapView.getOverlays().add(CityMapActivityTutorial.this.myLocationOverlay);
		        	}
		    		
		    		CityMapActivityTutorial.this.updateVisibleAreas();
		       	}
				
				// Zones à portée du joueur
				List<AreaOverlay> listNearGang = new ArrayList<AreaOverlay>() ;
	    		
	    		List<Overlay> listOverlay = CityMapActivityTutorial.this.mapView.getOverlays();

	    		// Only overlays whose class is exactly AreaOverlay count here, so enemies, the pin
	    		// and any subclass of AreaOverlay are skipped.
	    		for (int i = 0; i < listOverlay.size(); i++)
	    		{
	    			if (listOverlay.get(i).getClass() == AreaOverlay.class)
	    			{
	    				AreaOverlay gangOverlay = (AreaOverlay) listOverlay.get(i);

	    				if (gangOverlay.isInRange((double) playerState.getActionRadius()))
	    				{
	    					listNearGang.add((AreaOverlay)listOverlay.get(i)) ;
	    				}
	    			}
	    		}
	    		
	    		// A target is chosen only when at least one area is in range and a fix exists;
	    		// otherwise the check is scheduled again.
	    		if (!listNearGang.isEmpty() && CityMapActivityTutorial.this.lastLocation != null)
	    		{
		    		// Stops onLocationChanged from handling fixes, so the player position stays
		    		// put while the attack stage is shown.
		    		CityMapActivityTutorial.skipLocationUpdates = true ;
		    		
		    		// On choisit la zone cible parmi les zones à portée.
		    		CityMapActivityTutorial.targetOverlay = listNearGang.get(0);
		    		// Starting from the first area in range, a later area replaces the current
		    		// pick when it is an enemy area that is neither permanent nor under
		    		// construction (or the pick is under construction), and the pick is under
		    		// construction, permanent, the player's own, or farther away. If the pick is
		    		// the player's own and the candidate is an ordinary enemy area, it is
		    		// replaced. If the pick is an enemy at distance 200 and the candidate an enemy
		    		// at 100, it is replaced. A candidate owned by the player never replaces a
		    		// pick that is not under construction.
		    		for (int i = 1; i < listNearGang.size(); i++)
		    		{
	    				if (
	    					(
	    						(listNearGang.get(i).square.ownerId != playerState.id && !listNearGang.get(i).square.isPermanent && !listNearGang.get(i).square.isConstruction)
	    					||
	    						CityMapActivityTutorial.targetOverlay.square.isConstruction
	    					)
	    					&&
	    					(
	    						CityMapActivityTutorial.targetOverlay.square.isConstruction
	    					||
	    						CityMapActivityTutorial.targetOverlay.square.isPermanent
	    					||
	    						CityMapActivityTutorial.targetOverlay.square.ownerId == playerState.id
	    					||
	    						listNearGang.get(i).square.getDistance() < CityMapActivityTutorial.targetOverlay.square.getDistance()
	    					)
	    				)
	    				{ CityMapActivityTutorial.targetOverlay = listNearGang.get(i); }
		    		}
		    		
		            tutorialManager.nextStep();
		            
		            TutorialManager.animatePanel(tutorialPanel);
		            tutorialText.setText(R.string.tutorial_commencons_par_attaquer);
		            
	    			// The chosen area is swapped for an enlarged copy, and following the player is
	    			// turned off so the map can stay on the target.
	    			CityMapActivityTutorial.this.mapView.getOverlays().remove(targetOverlay) ;
	    			
	    			// Affiche la zone plus grande
	    			attackOverlay = new AreaOverlay(targetOverlay.icon, targetOverlay.square, CityMapActivityTutorial.this.getBaseContext(), CityMapActivityTutorial.this.areaInfoText, CityMapActivityTutorial.this.attackButton, CityMapActivityTutorial.this.missionsButton, true);
		    		attackOverlay.setEnlarged(true) ;
		    		CityMapActivityTutorial.this.mapView.getOverlays().add(attackOverlay);

		    		CityMapActivityTutorial.this.mapView.invalidate();
		    		
		    		MapPreferences.setCenterOnPlayer(getApplicationContext(), false);
					
					mapController.animateTo(new GeoPoint(targetOverlay.square.location.getLatitudeE6(), targetOverlay.square.location.getLongitudeE6()));
    		    	
    		    	// On signale l'overlay.
    		    	CityMapActivityTutorial.realZoneArrow.setVisibility(View.VISIBLE);
    		    	
    		    	// On ajuste le padding.
    		    	CityMapActivityTutorial.realZoneArrow.setPadding(0, (int)Math.floor(AreaOverlay.getAreaHeight(targetOverlay.square.location.getLatitudeE6()) * 0.05), 0, 0) ;

    		    	TutorialManager.pulseArrow(CityMapActivityTutorial.realZoneArrow, false);

	    		}
		        else
		        {
		        	// On réessaie plus tard.
		        	scheduleLocationCheck();
		        }
			}
		};

		// 10 secondes
		metersHandler.postDelayed(run, 1000 * 10) ;
    }

    /**
     * Connects the LocationClient, after which onConnected starts the updates; the analytics
     * session opened here is closed in onStop.
     */
    @Override
    protected void onStart()
    {
    	LifecycleHooks.beforeStart();
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        locationClient.connect();
        LifecycleHooks.afterStart();
    }

    @Override
    public void onUserLeaveHint()
    {
        LifecycleHooks.beforeUserLeaveHint();
        super.onUserLeaveHint();
        LifecycleHooks.afterUserLeaveHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LifecycleHooks.beforeActivityResult();
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleHooks.afterActivityResult(this, requestCode, resultCode);
    }

    /**
     * Updates are removed only while the client is connected, since removeLocationUpdates needs a
     * connected client; disconnect runs in either case.
     */
    @Override
    protected void onStop()
    {
        // On cancel tous les callbacks
        if (locationClient.isConnected())
        {
            locationClient.removeLocationUpdates(this);
        }
        locationClient.disconnect();
        LifecycleHooks.beforeStop(this);
        FlurryAgent.onEndSession(this);
        super.onStop();
        LifecycleHooks.afterStop();
    }

    /**
     * Cancels the pending location check, clears the shared currentSquare and writes back the
     * latitude and longitude saved in onCreate, undoing the Alcatraz values and any later fixes.
     */
    @Override
    protected void onDestroy()
    {
        if (activeInstance == this) activeInstance = null;
        if (locationCheckHandler != null) locationCheckHandler.removeCallbacksAndMessages(null);

        currentSquare = null;

        PlayerState.getInstance().latitude = savedLat;
        PlayerState.getInstance().longitude = savedLon;

        super.onDestroy();
    }

    /**
     * Mirrors onResume: AreaManager is paused and this listener removed before the framework's
     * pause.
     */
    @Override
    protected void onPause()
    {
        LifecycleHooks.beforePause();
        AreaManager.getInstance().pause();
        AreaManager.getInstance().setAreaListener(null);
        super.onPause();
        LifecycleHooks.afterPause();
    }

    /**
     * Required by MapActivity; no route is shown on this map.
     */
    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    /**
     * Passes the gang ids to the emblem view, with -1 as the last argument. Nothing happens if the
     * view was not found, and errors from the view are printed and ignored.
     */
    public final void setGangData(int gangIdUp, int gangIdDown, int gangV)
    {
        if (gangImage != null)
        {
            try
            {
                gangImage.setGangData(gangIdUp, gangIdDown, gangV, -1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the map follows the player, the last known fix centres it, converted from degrees to
     * microdegrees (45.5 becomes 45500000); then updates are requested. lastLocation is set to
     * null here when no last fix exists.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        Location aLocation = locationClient.getLastLocation();
        if (aLocation != null && MapPreferences.isCenterOnPlayer(getApplicationContext()))
        {
            mapController.setCenter(new GeoPoint((int) (aLocation.getLatitude() * 1E6), (int) (aLocation.getLongitude() * 1E6)));
        }
        locationClient.requestLocationUpdates(locationRequest, this);
        lastLocation = aLocation;
    }

    @Override
    public void onDisconnected()
    {
        // Nothing done here.
    }

    /**
     * Only errors with a resolution are acted on, by starting that resolution with request code
     * 9000; other errors are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        if (connectionResult.hasResolution())
        {
            try
            {
                connectionResult.startResolutionForResult(this, 9000);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available.
     */
    private void checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        this.playServicesAvailable = resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Handles when the physical location is changing.
     */
    @Override
    public void onLocationChanged(Location aLocation)
    {
        // Once skipLocationUpdates is set, every fix is ignored. Otherwise, while
        // locationInitialized is false, the first usable fix closes any WaitingActivity, writes
        // the position into PlayerState and builds the pin; each accepted fix then goes on to
        // onLocationUpdate.
        if (!skipLocationUpdates)
        {
            lastLocation = aLocation;
            Bundle b = lastLocation.getExtras();
            if (b != null)
            {
                int satellites = b.getInt("satellites");
            }
            if (!locationInitialized)
            {
                Location currentLocation = lastLocation;
                // Les coordonnées par défaut signifient que la position n'est pas encore connue.
                if (currentLocation != null && (playerState.latitude != 45.780394 || playerState.longitude != 4.851705))
                {
                    // The check looks at PlayerState's stored coordinates, not at the new fix;
                    // while they still hold the defaults, the fix is not used for setup and a
                    // waiting message may be shown.
                    if (WaitingActivity.instance != null)
                    {
                        WaitingActivity.instance.finish();
                        WaitingActivity.instance = null;
                    }
                    locationInitialized = true;
                    playerState.latitude = currentLocation.getLatitude();
                    playerState.longitude = currentLocation.getLongitude();
                    // Degrees become microdegrees by truncation; 45.5 becomes 45500000.
                    int latitude = (int) (currentLocation.getLatitude() * 1E6);
                    int longitude = (int) (currentLocation.getLongitude() * 1E6);
                    lastGeoPoint = new GeoPoint(latitude, longitude);
                    playerState.position = lastGeoPoint;

                    Drawable drawable = getResources().getDrawable(R.drawable.pin_hat);
                    // refreshOverlays runs only when no pin existed before, that is, the first
                    // time this instance builds one.
                    boolean refreshOverlays = myLocationOverlay == null;
                    Bitmap bitmap = toBitmap(drawable);
                    GeoPoint geoPoint = lastGeoPoint;
                    float radius = searchRadius;
                    myLocationOverlay = new PlayerPinOverlay(bitmap, geoPoint);
                    if (refreshOverlays)
                    {
                        refreshOverlays();
                    }
                }
                else
                {
                    locationInitialized = false ;
                    
                    // The message appears only when no WaitingActivity is open and location
                    // sharing is on.
                    if (WaitingActivity.instance == null && LocationSharing.isEnabled(this.getApplicationContext()))
                    {
                        DialogHelper.showMessage(this.getBaseContext(), getString(R.string.location_encours), getString(R.string.g_olocalisation_impossible_pour_le_moment_veuillez_patienter_));
                    }
                }
            }
            onLocationUpdate(aLocation);
        }
    }
    
    /**
     * Empties the map and rebuilds tutorialOverlays, with the enemies on the real-map stage only
     * and then the pin. These overlays are not put on the map directly; loadAreasInView appends
     * them when it applies a diff, which updateVisibleAreas may trigger here. The pin is added
     * after that call, so it reaches the map on a later diff. Being synchronized, only one thread
     * at a time runs this on an instance.
     */
    private synchronized void refreshOverlays()
    {
        mapView.getOverlays().clear();
        this.tutorialOverlays.clear() ;
        
        if (tutorialManager.isOnRealMap())
        {
	        for (int i = 0; i < enemyOverlays.size(); i++)
	        {
	            tutorialOverlays.add(enemyOverlays.get(i));
	        }
	        updateVisibleAreas();
	        loadingBar.setVisibility(ProgressBar.INVISIBLE);
        }
        if (myLocationOverlay != null)
        {
            tutorialOverlays.add(myLocationOverlay);
        }
        mapView.invalidate();
    }

    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size. A drawable without an intrinsic size reports -1, and
     * createBitmap then throws.
     */
    private static Bitmap toBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Holds the player at the fixed Alcatraz point for the Alcatraz stage: PlayerState's position,
     * latitude and longitude are overwritten, and a new pin is added after the current overlays.
     * onDestroy restores only the latitude and longitude.
     */
    private void setupPinOverlay()
    {
        // On bloque la position sur Alcatraz.
        PlayerState.getInstance().position = new GeoPoint(37825200, -122421800);
        PlayerState.getInstance().latitude = 37.827887 ;
        PlayerState.getInstance().longitude = -122.422814 ;
        
		Drawable drawable = getResources().getDrawable(R.drawable.pin_hat);
		myLocationOverlay = new PlayerPinOverlay(toBitmap(drawable), new GeoPoint(37825200, -122421800));
		mapView.getOverlays().add(myLocationOverlay);
    }
    
    public static View getTutorialPanel()
    {
    	return CityMapActivityTutorial.tutorialPanel ;
    }

    /**
     * Does nothing until a LocationTracker exists, and only the real-map stage creates one (the
     * CLICK_ON_CENTER_THE_MAP branch or reloadRallyState). Each fix is then stored, optionally
     * used to centre the map, and copied into PlayerState; on the real map it also moves the pin
     * and brings it to the top. The tracker receives a copy of the Location, even when the
     * PlayerState update failed.
     */
    @Override
    public final void onLocationUpdate(final Location l)
    {
    	if (l != null && locationTracker != null)
        {
            lastLocation = l;
            
            // si le joueur a choisi de centrer la carte sur sa position
            if (MapPreferences.isCenterOnPlayer(getApplicationContext()))
            	mapController.setCenter(new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6)));
            try
            {
                lastGeoPoint = new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
                playerState.latitude = l.getLatitude();
                playerState.longitude = l.getLongitude();
                playerState.position = lastGeoPoint;
                
                if (tutorialManager.isOnRealMap())
                {
                    myLocationOverlay.setPosition(lastGeoPoint);
                    if (mapView.getOverlays().contains(myLocationOverlay))
                    {
                        // Put the pin back on top
                        mapView.getOverlays().remove(myLocationOverlay);
                        mapView.getOverlays().add(myLocationOverlay);
                    }
                }
            }
            catch (Exception e)
            {
                // Position update is skipped on error
            }
            locationTracker.updateLocation(new Location(l));
        }
    }
    
    /**
     * After a scroll, reloads the areas in the visible rectangle on the UI thread when the zoom is
     * above 13 and calculateDistance gives less than 3.5. Unlike updateVisibleAreas, it skips the
     * needsUpdate check and leaves areaInfoText alone.
     */
    @Override
    public final void onScrollEnd()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mapView.getZoomLevel() > 13)
                {
                    Projection proj = mapView.getProjection();
                    GeoPoint topleftGP = proj.fromPixels(0, 0);
                    GeoPoint bottomrightGP = proj.fromPixels(mapView.getWidth(), mapView.getHeight());
                    // The span measured runs along the top edge: both points use the top-left
                    // latitude, one with the left longitude and one with the right.
                    double height = OpenUrlActivity$a.calculateDistance((double) topleftGP.getLatitudeE6()/1E6, (double) topleftGP.getLongitudeE6()/1E6,
                                (double) topleftGP.getLatitudeE6()/1E6, (double) bottomrightGP.getLongitudeE6()/1E6);
                    if (height < 3.5)
                    {
                        loadAreasInView(topleftGP, bottomrightGP);
                    }
                }
            }
        });
    }

    /**
     * Loads areas only at zoom 14 or more, with a top-edge span below 3.5, and when AreaManager
     * reports that the rectangle needs an update; otherwise it asks the player to zoom in. The
     * loader gets the span times 10000 on every call, even when nothing is loaded; 2.0 becomes
     * 20000.
     */
    final void updateVisibleAreas()
    {
        Projection proj = mapView.getProjection();
        GeoPoint topleftGP = proj.fromPixels(0, 0);
        GeoPoint bottomrightGP = proj.fromPixels(mapView.getWidth(), mapView.getHeight());
        double width = OpenUrlActivity$a.calculateDistance((double) topleftGP.getLatitudeE6()/1E6, (double) topleftGP.getLongitudeE6()/1E6,
                    (double) topleftGP.getLatitudeE6()/1E6, (double) bottomrightGP.getLongitudeE6()/1E6);
        if (mapView.getZoomLevel() > 13)
        {
            if (width < 3.5)
            {
                if (AreaManager.getInstance().needsUpdate(topleftGP, bottomrightGP))
                {
                    loadAreasInView(topleftGP, bottomrightGP);
                }
            }
            else
            {
                areaInfoText.setText(R.string.zoomez_pour_afficher_les_zones);
            }
        }
        else
        {
            areaInfoText.setText(R.string.zoomez_pour_afficher_les_zones);
        }
        areaLoader.setVisibleDistance(width * 10000.0);
    }

    /**
     * Applies AreaManager's diff for the rectangle: the overlays of removed bundles come off the
     * map, those of added bundles go on, and then tutorialOverlays move to the end so they are
     * drawn above the areas. A null diff changes nothing, but the map is still repainted.
     */
    public final void loadAreasInView(GeoPoint topLeft, GeoPoint bottomRight)
    {
        List<Overlay> overlays = mapView.getOverlays();
        AreaDiff diff = AreaManager.getInstance().computeDiff(topLeft, bottomRight, mapView.getZoomLevel(), this.areaInfoText, this.attackButton, getBaseContext());
        if (diff != null)
        {
            for (AreaBundle bundle : diff.removed)
            {
                List<Overlay> list = AreaManager.getInstance().getOverlays(bundle);
                if (list != null)
                {
                    for (Overlay overlay : list)
                    {
                        overlays.remove(overlay);
                    }
                }
            }
            for (AreaBundle bundle : diff.added)
            {
                List<Overlay> list = AreaManager.getInstance().getOverlays(bundle);
                if (list != null)
                {
                    for (Overlay overlay : list)
                    {
                        overlays.add(overlay);
                    }
                }
            }
            // Keep the tutorial overlays on top
            for (Overlay overlay : tutorialOverlays)
            {
                overlays.remove(overlay);
                overlays.add(overlay);
            }
        }
        mapView.invalidate();
    }

    /**
     * Takes a dropped bundle's overlays off the map; a null list, and overlays not on the map, are
     * skipped.
     */
    @Override
    public final void onAreaRemoved(AreaBundle bundle)
    {
        List<Overlay> overlays = mapView.getOverlays();
        List<Overlay> list = AreaManager.getInstance().getOverlays(bundle);
        if (list != null && overlays != null)
        {
            for (Overlay overlay : list)
            {
                if (overlays.contains(overlay))
                {
                    overlays.remove(overlay);
                }
            }
        }
    }

    /**
     * No action; visible areas are refreshed through scrolling and the location checks.
     */
    @Override
    public final void onAreasUpdated()
    {
    }

    public final void onEnemiesLoaded(ArrayList<EnemyOverlay> list)
    {
        // A null or empty list keeps the previous enemies. Otherwise the previous enemies are taken
        // off the map, enemyOverlays is refilled and each enemy is appended to the map.
        if (list != null && list.size() > 0)
        {
            this.mapView.getOverlays().removeAll(enemyOverlays);
            // refreshOverlays copied the enemies into tutorialOverlays, so they are removed there
            // too, which keeps loadAreasInView from adding the old enemies back. The new enemies
            // go onto the map only.
            tutorialOverlays.removeAll(enemyOverlays);
            enemyOverlays.clear();
            for (int i = 0; i < list.size(); i++)
            {
                enemyOverlays.add(list.get(i));
                this.mapView.getOverlays().add((Overlay) list.get(i));
            }
            this.mapView.invalidate();
        }
    }
}
