/*
 * Runs the game's city map screen: it builds the HUD and map, follows the player's position
 * through Google Play services location updates or a fallback locator, and keeps the map's overlay
 * list in step with enemy, ward, area and player-marker overlays. Location callbacks go through
 * applyLocation and onLocationUpdate, which move the player marker and pass positions to the area
 * sync, while map moves and AreaManager callbacks call updateOverlays to swap area bundles on and
 * off the map. Public static fields such as activeInstance, filterMode, wardMode, selectedOverlay
 * and enemyOverlays hold screen-wide state outside any instance. onCreate must run first, since it
 * creates the location client, timers, lists and view references; onStart connects the client,
 * onResume starts the satellite service, locator and reset timer, and onPause and onStop stop them
 * again.
 */
package com.dornezo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.commerce.PurchaseWardsActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.dialog.WaitingActivity;
import com.dornezo.enums.StatusGPS;
import com.dornezo.events.PopupNewEventActivity;
import com.dornezo.events.PopupStepActivity;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.irishguy.IrishOfferActivity;
import com.dornezo.map.AreaBundle;
import com.dornezo.map.CustomMapView;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.services.ServiceSat;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.typesCD.SquareCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionPlayerView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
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
import com.supersonicads.sdk.controller.OpenUrlActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActionRewardListener;
import unnamed.ActionTask;
import unnamed.AddressSearchTask;
import unnamed.AreaDiff;
import unnamed.AreaDisplayListener;
import unnamed.AreaLoadListener;
import unnamed.AreaManager;
import unnamed.AreaSync;
import unnamed.BadgeState;
import unnamed.BadgeToast;
import unnamed.Bubble;
import unnamed.Dialogs;
import unnamed.EnemyOverlay;
import unnamed.EventCheckListener;
import unnamed.EventCheckTask;
import unnamed.EventManager;
import unnamed.EventsListener;
import unnamed.IrishOfferManager;
import unnamed.ItemCatalog;
import unnamed.ItemCatalogTask;
import unnamed.LastKnownLocator;
import unnamed.LifecycleHooks;
import unnamed.LocationChecker;
import unnamed.LocationModeTask;
import unnamed.LocationProviderListener;
import unnamed.MapScrollListener;
import unnamed.MockLocationChecker;
import unnamed.NearbyWardsTask;
import unnamed.Player;
import unnamed.PlayerDataListener;
import unnamed.PlayerDataTask;
import unnamed.PlayerMarker;
import unnamed.PlayerRecord;
import unnamed.PositionListener;
import unnamed.PositionTracker;
import unnamed.ProgressionStore;
import unnamed.SatReceiver;
import unnamed.ScreenState;
import unnamed.SearchActionListener;
import unnamed.SelectableOverlay;
import unnamed.SquareOverlay;
import unnamed.StyledToast;
import unnamed.TutorialState;
import unnamed.UserPrefs;
import unnamed.WardAdapter;
import unnamed.WardCache;
import unnamed.WardConfirmTask;
import unnamed.WardItem;
import unnamed.WardOverlay;
import unnamed.ZoneManager;

/**
 * 'Carte' screen Handles the display and interaction with the city map
 */
@SuppressLint("UseSparseArrays")
public class CityMapActivity extends SherlockMapActivity
		implements
			GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener,
			LocationListener,
			LocationProviderListener,
			AreaLoadListener,
			AreaDisplayListener,
			EventsListener,
			ActionRewardListener,
			PlayerDataListener,
			EventCheckListener,
			PositionListener,
			MapScrollListener
{
	/**
	 * Static pointer to the current instance
	 */
	public static SherlockMapActivity activeInstance;

	/**
	 * Both lists are set to empty lists in onCreate and replaced in each onResume by the lists
	 * ProgressionStore loads for the player's account key.
	 */
	public static ArrayList<Integer> cachedIds;
	public static ArrayList<Integer> secondaryIds;

	public static SquareOverlay touchOverlay = null;

	/**
	 * The gang opened when the gang icon is clicked
	 */
	public static int gangId = -1;
	/**
	 * The overlay whose details are currently shown
	 */
	public static SelectableOverlay selectedOverlay = null;

	private static final String TAG = CityMapActivity.class.getSimpleName();

	/**
	 * True when the player location is known
	 */
	public static boolean locationKnown = false;

	public static Boolean localAreaFlag = true;

	/**
	 * Last position as a GeoPoint in microdegrees (degrees times 1,000,000), rebuilt by
	 * applyLocation and onLocationUpdate; being static, it outlives the instance that set it.
	 */
	private static GeoPoint lastGeoPoint = null;

	/**
	 * 1 while a ward is being placed, 0 otherwise
	 */
	public static int wardMode = 0;

	/**
	 * The enemy player overlays currently on screen
	 */
	public static ArrayList<EnemyOverlay> enemyOverlays = null;

	/**
	 * The wards mini tutorial while it is attached; removeTutorialView detaches it from its parent
	 * and clears the field, so calling it again when nothing is shown does nothing.
	 */
	private static View miniTutorialView = null;

	/**
	 * Current location provider
	 */
	public static PositionTracker positionTracker = null;

	public static int defaultRadius = 0;
	public static int mapMode = 0;

	/**
	 * Current map filter
	 */
	public static int filterMode = -1;

	/**
	 * Bottom HUD panel; it is hidden while the ward list is open and shown again when the list
	 * closes or a ward selection ends.
	 */
	private RelativeLayout bottomPanel;

	/**
	 * When true and IrishOfferManager holds an offer, onResume opens IrishOfferActivity and clears
	 * this flag, so the offer screen opens once each time the flag is set.
	 */
	public static boolean irishOfferShown = false;

	/**
	 * These menu items stay null until onCreateOptionsMenu runs; showMenuItems, updateBoostMenu
	 * and updateWardIcon use them without a check, while updateSettingsIcon and onResume check
	 * first.
	 */
	private MenuItem menuCenterMap;
	private MenuItem menuBalise;
	private MenuItem menuNotifications;
	private MenuItem menuBoost;

	private ActionBar actionBar;
	private MenuItem menuReload;

	private MenuItem menuSearch;

	private MenuItem menuSubMenu;
	private MenuItem menuSubMenuFilter;
	private WardAdapter wardAdapter;

	/**
	 * Repeating timer that posts resetTask; it is null whenever stopped, and startDiffTimer
	 * creates a new one only in that state.
	 */
	private Timer diffinfoTimer = null;

	/**
	 * Registered for the "sendData" broadcast only in locationMode 2; stopSatService unregisters
	 * it and sets it back to null so the next onResume registers a fresh receiver.
	 */
	private SatReceiver satReceiver;

	/**
	 * Started with lastLocation in onLocationReady, given a copy of each update in
	 * onLocationUpdate, and stopped in onPause.
	 */
	private AreaSync areaSync;

	private ZoneManager zoneManager;

	/**
	 * Created in onCreate with this activity as both connection and failure callback, connected in
	 * onStart and disconnected in onStop; results arrive in onConnected or onConnectionFailed.
	 */
	public LocationClient locationClient;
	private LocationRequest locationRequest;
	/**
	 * Posts refreshTask to the UI thread every 30 seconds from onCreate until onDestroy cancels
	 * it.
	 */
	private Timer refreshTimer;
	/**
	 * Set in each onResume from GooglePlayServicesUtil; when false the fallback locator supplies
	 * lastLocation and onPause stops it, and the boost menu item is hidden.
	 */
	public boolean playServicesAvailable;

	/**
	 * Cached Player singleton, taken again in onResume; the location callbacks and onPlayerData
	 * write into it in place.
	 */
	private Player player = null;
	/**
	 * Replaced by applyLocation on each usable fix and null before the first one; while null, the
	 * setPoint call in onLocationUpdate throws and is caught there.
	 */
	private PlayerMarker playerMarker = null;
	private SharedPreferences timerPrefs;
	private SharedPreferences playerPrefs;

	/**
	 * Main-thread handler used to delay the keyboard request when the search field expands.
	 */
	Handler uiHandler = new Handler();
	private WardCache wardCache = null;
	private CustomMapView mapView = null;
	private MapController mapController = null;
	private Location lastLocation = null;

	/**
	 * Set just before PurchaseIngotsActivity opens so onActivityResult reloads player data for
	 * request code 1 even when the result is not RESULT_OK; cleared once used.
	 */
	boolean returningFromPurchase = false;
	/**
	 * False only between OnWardClicked and either the confirm button or finishWardSelection; the
	 * cancel button, back key, toggleWardList and onDestroy test it so a pending placement is
	 * undone at most once.
	 */
	boolean wardDone = false;

	/**
	 * Time of the last area recompute in onMapMoved, used to allow at most one recompute every
	 * 2000 ms.
	 */
	private long lastRefreshTime = 0;

	private float searchRadius = 50000f;

	/**
	 * Which alignment rule the next tap on boosterLayout applies: true adds align-parent-right,
	 * false adds align-parent-left; each tap flips it.
	 */
	boolean rightAligned = true;

	private TextView goldText = null;
	private TextView menText = null;
	TextView areaInfoText = null;
	private TextView boosterText = null;
	private TextView ingotsText = null;
	RelativeLayout boosterLayout = null;
	private ImageView boostImage = null;

	private TextView noWardText = null;
	private ImageView plusIngotsButton = null;
	private IconeGangImageView gangOverlayView = null;
	private ProgressionPlayerView progressionView = null;
	private ImageView plusManButton = null;
	private Button attackButton = null;
	private Button missionsButton = null;
	private ProgressBar cityLoadingBar = null;

	ImageView eventsButton = null;

	/**
	 * These three let the 30-second reset cycle resume where it stopped: startDiffTimer uses
	 * remainingDiffTime as the first delay and keeps it in previousDiffTime, and stopDiffTimer
	 * turns the time run since diffStartTime into the next remaining delay.
	 */
	private long diffStartTime = 0;
	private long remainingDiffTime = 30000;
	long previousDiffTime = 30000;

	private ListView wardList = null;
	private Button buyWardsButton = null;
	private ImageView shopButton = null;
	private ImageView profileButton = null;
	private Toast badgeToast = null;

	private ArrayList<WardItem> wards = null;
	Button confirmWardButton = null;
	Button cancelWardButton = null;
	/**
	 * Id of the ward being placed, taken from the tapped list row; 0 until a ward is tapped.
	 */
	private int selectedWardId = 0;
	ProgressBar mapLoadingBar = null;
	private LastKnownLocator lastKnownLocator = null;
	private ArrayList<WardOverlay> wardOverlays = null;
	EditText searchEditText = null;
	/**
	 * The overlays refreshOverlays last put on the map, kept so the next call can take exactly
	 * those off before adding the new set.
	 */
	private List<Overlay> allOverlays = new ArrayList<Overlay>();
	/**
	 * True from onCreate until the end of the first onResume; only that resume resets AreaManager
	 * before anything else.
	 */
	private boolean firstResume = true;
	/**
	 * Makes onPlayerData pass the progression to progressionView at most once per activity
	 * instance.
	 */
	private boolean progressionSet = false;

	/**
	 * Set in onResume: isFakeGPS when mock locations are enabled and the player may not use them,
	 * isRealGPS otherwise, and left unchanged in locationMode 2. onConnected uses the Play
	 * services fix only when it is isRealGPS.
	 */
	public StatusGPS gpsStatus = StatusGPS.beingAnalyzed;

	/**
	 * Bubble on the profile button while a new badge is pending; onPause stops it but keeps it, so
	 * the next onResume restarts the same bubble.
	 */
	Bubble levelBubble = null;

	/**
	 * Last rally message from onRallyResult, cancelled before the next one is shown so those
	 * messages do not queue behind each other.
	 */
	private Toast rallyToast = null;

	/**
	 * Run on the UI thread by refreshTimer so the bonus countdowns in boosterText are redrawn
	 * every 30 seconds.
	 */
	final Runnable refreshTask = new Runnable()
	{
		public final void run()
		{
			updateBoosterText();
		}
	};

	/**
	 * Run on the UI thread each time diffinfoTimer fires; it puts previousDiffTime back to the
	 * full 30000 ms and resets AreaManager, and does nothing once no instance is active.
	 */
	final Runnable resetTask = new Runnable()
	{
		public final void run()
		{
			if (activeInstance != null)
			{
				previousDiffTime = 30000;
				AreaManager.getInstance().reset();
			}
		}
	};

	/**
	 * Keeps the keyboard and menu in step with the collapsible search field: collapsing hides the
	 * keyboard and restores the menu items that the search item hid, expanding shows the keyboard.
	 */
	private MenuItem.OnActionExpandListener searchExpandListener = new MenuItem.OnActionExpandListener()
	{
		public boolean onMenuItemActionCollapse(
				MenuItem paramAnonymousMenuItem)
		{
			InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
			try
			{
				// Below API 11 the focused view's window token is used; later versions use the
				// search field's token and, if that throws, for example while searchEditText is
				// still null, the current focus's token with HIDE_NOT_ALWAYS (2). Any further
				// exception is printed, so the menu items are still restored.
				if (Build.VERSION.SDK_INT < 11)
				{
					localInputMethodManager.hideSoftInputFromWindow(
							getWindow().getCurrentFocus().getWindowToken(), 0);
				} else
				{
					try
					{
						localInputMethodManager.hideSoftInputFromWindow(
								searchEditText.getWindowToken(), 0);
					} catch (Exception localException)
					{
						localInputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 2);
					}
				}
			} catch (Exception localException)
			{
				localException.printStackTrace();
			}
			showMenuItems();
			return true;
		}

		public boolean onMenuItemActionExpand(
				MenuItem paramAnonymousMenuItem)
		{
			// The keyboard request is posted 400 ms later rather than run inside the expand
			// callback, and the field's focus is cleared before the request and requested again
			// after it.
			uiHandler.postDelayed(
					new Runnable()
					{
						/**
						 * At the moment the collapsible EditText is shown,
						 * ensure the app keyboard is displayed and focused.
						 */
						public final void run()
						{
							searchEditText.clearFocus();
							InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
							if (Build.VERSION.SDK_INT < 11)
							{
								// noinspection deprecation
								localInputMethodManager
										.toggleSoftInput(
												InputMethodManager.SHOW_FORCED,
												InputMethodManager.HIDE_IMPLICIT_ONLY);
							} else
							{
								localInputMethodManager.showSoftInput(
										searchEditText,
										InputMethodManager.SHOW_IMPLICIT);
							}
							searchEditText.requestFocus();
						}
					}, 400L);
			return true;
		}
	};

	Bubble eventBubble = null;

	private TextWatcher searchTextWatcher = new TextWatcher()
	{
		public final void afterTextChanged(
				Editable paramAnonymousEditable)
		{
		}

		public final void beforeTextChanged(
				CharSequence paramAnonymousCharSequence,
				int paramAnonymousInt1, int paramAnonymousInt2,
				int paramAnonymousInt3)
		{
		}

		public final void onTextChanged(
				CharSequence paramAnonymousCharSequence,
				int paramAnonymousInt1, int paramAnonymousInt2,
				int paramAnonymousInt3)
		{
		}
	};

	/**
	 * Static accessors that let anonymous listeners and other classes read or set private fields
	 * of a given instance; they add no checks of their own.
	 */
	public static Player getPlayer(CityMapActivity paramCityMapActivity)
	{
		return paramCityMapActivity.player;
	}

	public static WardCache getWardCache(CityMapActivity paramCityMapActivity)
	{
		return paramCityMapActivity.wardCache;
	}

	public static CustomMapView getMapView(CityMapActivity paramCityMapActivity)
	{
		return paramCityMapActivity.mapView;
	}

	public static int getSelectedWardId(CityMapActivity paramCityMapActivity)
	{
		return paramCityMapActivity.selectedWardId;
	}

	public static void setWardOverlays(CityMapActivity paramCityMapActivity,
			ArrayList au)
	{
		paramCityMapActivity.wardOverlays = au;
	}

	public static ArrayList getWardOverlays(CityMapActivity paramCityMapActivity)
	{
		return paramCityMapActivity.wardOverlays;
	}

	public static MenuItem getSearchItem(CityMapActivity paramCityMapActivity)
	{
		return paramCityMapActivity.menuSearch;
	}

	public static void stopSatServiceFrom(CityMapActivity paramCityMapActivity)
	{
		paramCityMapActivity.stopSatService();
	}

	/**
	 * Acts only in locationMode 2, the mode in which onResume starts ServiceSat and registers
	 * satReceiver. The receiver is unregistered and nulled before the service stops, so a repeated
	 * stop skips the unregister and a later onResume can register again.
	 */
	private void stopSatService()
	{
		if ((this.player != null) && (this.player.locationMode == 2))
		{
			if (satReceiver != null)
			{
				unregisterReceiver(this.satReceiver);
				satReceiver = null;
			}
			stopService(new Intent(this, ServiceSat.class));
		}
	}

	/**
	 * Does nothing while a timer exists, so the calls from onCreate and onResume do not stack
	 * timers. The first reset fires after remainingDiffTime and then every 30 s; that first delay
	 * is kept in previousDiffTime for stopDiffTimer, and remainingDiffTime returns to 30000 for
	 * the next start.
	 */
	private void startDiffTimer()
	{
		String msg = "diffinfo START " + this.remainingDiffTime;
		if (this.diffinfoTimer == null)
		{
			this.diffinfoTimer = new Timer();
			try
			{
				// Start time in milliseconds; stopDiffTimer measures elapsed time from here.
				this.diffStartTime = new Date().getTime();
			} catch (Exception localException)
			{
				localException.printStackTrace();
			}
			this.diffinfoTimer.scheduleAtFixedRate(new TimerTask()
			{
				public final void run()
				{
					runOnUiThread(resetTask);
				}
			}, this.remainingDiffTime, 30000);
			this.previousDiffTime = this.remainingDiffTime;
			this.remainingDiffTime = 30000;
		}
	}

	private void stopDiffTimer()
	{
		if (diffinfoTimer != null)
		{
			diffinfoTimer.cancel();
			diffinfoTimer = null;
			long delta;
			try
			{
				long now = new Date().getTime();
				delta = (now - this.diffStartTime) % 30000;
			} catch (Exception localException)
			{
				localException.printStackTrace();
				delta = 0;
			}
			// set the remaining diffinfo time
			remainingDiffTime = (30000 - (delta + (30000 - previousDiffTime)));
			if (remainingDiffTime < 0)
			{
				remainingDiffTime = 0;
			}
			previousDiffTime = 30000;
		}
		String msg = "diffinfo STOP " + remainingDiffTime;
	}

	/**
	 * Sets the remaining delay to 0; if a timer is running it is replaced by one that fires
	 * resetTask at once and then every 30 s. With no running timer only the 0 is kept, so the next
	 * startDiffTimer fires immediately.
	 */
	public final void resetDiffTimer()
	{
		this.remainingDiffTime = 0;
		if (this.diffinfoTimer != null)
		{
			this.diffinfoTimer.cancel();
			this.diffinfoTimer = null;
			startDiffTimer();
		}
		String msg = "diffinfo RESET set startTimeDiffinfo "
				+ this.remainingDiffTime;
	}

	public final void updateProgression(ProgressionCd pProgression)
	{
		try
		{
			if (this.progressionView != null)
			{
				this.progressionView.updateProgression(pProgression);
			}
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	/**
	 * Builds the screen in an order the later steps rely on: views are found before listeners are
	 * set, mapView before mapController is taken from it, and the location client, request and
	 * overlay lists exist before any callback can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LifecycleHooks.onCreateBegin(this);
		super.onCreate(savedInstanceState);
		LifecycleHooks.onCreateEnd(this);

		activeInstance = this;

		// Timer tasks run on a background thread, so the booster refresh is handed to
		// runOnUiThread; the first run comes after 30 s, then every 30 s.
		this.refreshTimer = new Timer();
		this.refreshTimer.scheduleAtFixedRate(new TimerTask()
		{
			public final void run()
			{
				runOnUiThread(refreshTask);
			}
		}, 30000, 30000);

		setContentView(R.layout.activity_city_map);

		startDiffTimer();

		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getBaseContext().getString(R.string.carte));
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.top_navigation));
		}

		this.player = Player.getInstance();
		this.wardCache = WardCache.getInstance();
		this.firstResume = true;
		this.locationClient = new LocationClient(this, this, this);

		if (this.locationRequest != null)
			locationRequest = null;
		this.locationRequest = LocationRequest.create();
		this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// With boost on, updates come every 1000 ms and no faster than every 500 ms; otherwise
		// every 5000 ms and no faster than 1000 ms. The preference is read only here, which is why
		// toggling boost restarts the activity.
		this.locationRequest.setInterval(UserPrefs.isBoostLocalisation(this) ? 1000 : 5000); // milliseconds
		this.locationRequest.setFastestInterval(UserPrefs.isBoostLocalisation(this) ? 500 : 1000); // milliseconds
		this.timerPrefs = getSharedPreferences("timerPrefs", Context.MODE_PRIVATE);
		this.gangOverlayView = ((IconeGangImageView) findViewById(R.id.imageViewOverlay));

		this.progressionView = ((ProgressionPlayerView) findViewById(R.id.progressionPlayerView));
		this.areaInfoText = ((TextView) findViewById(R.id.textViewAreaInfo));
		this.goldText = ((TextView) findViewById(R.id.textViewPlayerNbGold));
		this.menText = ((TextView) findViewById(R.id.textViewManPlayerNbMen));
		this.ingotsText = ((TextView) findViewById(R.id.textViewManPlayerIngots));
		this.boosterText = ((TextView) findViewById(R.id.textViewBooster));
		this.boosterLayout = ((RelativeLayout) findViewById(R.id.relativeLayoutBooster));
		this.boostImage = ((ImageView) findViewById(R.id.imageViewBoost));

		this.cityLoadingBar = ((ProgressBar) findViewById(R.id.progressBarCityMapLoading));
		this.mapLoadingBar = ((ProgressBar) findViewById(R.id.progressBarMapLoading));
		this.eventsButton = ((ImageView) findViewById(R.id.btnEvents));

		this.plusIngotsButton = ((ImageView) findViewById(R.id.imageViewPlusIngots));
		this.plusManButton = ((ImageView) findViewById(R.id.imageViewPlusMan));

		this.bottomPanel = ((RelativeLayout) findViewById(R.id.relativeLayoutBottomInside));

		this.mapView = ((CustomMapView) findViewById(R.id.mapView));
		// With zoom controls off, the bottom panel gets an empty click listener, which makes it
		// clickable so taps on it stay with the panel; with them on, the map's built-in zoom
		// controls are shown.
		if (!UserPrefs.useZoomControls(this))
		{
			if (this.bottomPanel != null)
			{
				this.bottomPanel.setOnClickListener(new View.OnClickListener()
				{
					public final void onClick(View paramAnonymousView)
					{
					}
				});
			}
		} else
		{
			mapView.setBuiltInZoomControls(true);
		}
		if (this.mapView != null)
		{
			this.mapView.setOnScrollListener(this);
			if (this.mapView.getOverlays() != null)
			{
				// The map starts with an empty overlay list; refreshOverlays and updateOverlays
				// fill it later.
				this.mapView.getOverlays().clear();
			}
		}

		this.attackButton = ((Button) findViewById(R.id.buttonAttaque));
		this.attackButton.setBackgroundResource(R.drawable.btn_attackmap);
		this.missionsButton = ((Button) findViewById(R.id.buttonMissions));
		this.missionsButton.setBackgroundResource(R.drawable.btn_missionmap); 
		this.wardList = ((ListView) findViewById(R.id.liste_elements));

		this.confirmWardButton = ((Button) findViewById(R.id.buttonConfirmWard));
		this.cancelWardButton = ((Button) findViewById(R.id.buttonCancelWard));
		this.buyWardsButton = ((Button) findViewById(R.id.buttonBuyMoreWards));
		this.shopButton = ((ImageView) findViewById(R.id.buttonShop));
		this.profileButton = ((ImageView) findViewById(R.id.buttonProfile));

		if (this.gangOverlayView != null)
		{
			try
			{
				this.gangOverlayView.setCadre(true);
				this.gangOverlayView.setOnClickListener(new View.OnClickListener()
				{
					public final void onClick(View paramAnonymousView)
					{
						// -1 means no gang is known and the tap does nothing; otherwise the id is
						// passed to the gang screen as a string.
						if (CityMapActivity.gangId != -1)
						{
							Intent localIntent1 = new Intent(getBaseContext(),
									OneGangSherlockActivity.class);

								localIntent1
									.putExtra(OneGangActivity.EXTRA_GANG_ID,
											new StringBuilder().append(
													CityMapActivity.gangId)
													.toString());

							startActivity(localIntent1);
						}
					}
				});
			} catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}

		// enemyOverlays, cachedIds and secondaryIds are static yet replaced with empty lists on
		// each creation, so entries from an earlier instance are dropped.
		enemyOverlays = new ArrayList();
		this.wardOverlays = new ArrayList();

		this.cachedIds = new ArrayList();
		this.secondaryIds = new ArrayList();

		this.localAreaFlag = true;

		this.defaultRadius = 300;
		this.mapMode = 0;

		if (this.profileButton != null)
		{
			this.profileButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					try
					{
						// Opening the profile stops and drops the badge bubble on its button.
						if (CityMapActivity.this.levelBubble != null)
						{
							CityMapActivity.this.levelBubble.stop();
							CityMapActivity.this.levelBubble = null;
						}
						Intent localIntent1 = new Intent(getBaseContext(),
								CompteActivity.class);
						localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						localIntent1.putExtra("id", "self");
						localIntent1.putExtra("tabToView", 1);
						getBaseContext().startActivity(localIntent1);
					} catch (Exception localException)
					{
						localException.printStackTrace();
					}
				}
			});
		}
		if (this.shopButton != null)
		{
			this.shopButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					try
					{
						Intent localIntent1 = new Intent(getBaseContext(),
								CommerceTabActivity.class);
						localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						localIntent1.putExtra("tabToView", 0);
						getBaseContext().startActivity(localIntent1);
					} catch (Exception localException)
					{
						localException.printStackTrace();
					}
				}
			});
		}
		if (this.plusIngotsButton != null)
		{
			this.plusIngotsButton
					.setOnClickListener(new View.OnClickListener()
					{
						public final void onClick(View paramAnonymousView)
						{
							try
							{
								CityMapActivity.this.returningFromPurchase = true;

								Intent localIntent1 = new Intent(
										CityMapActivity.this,
										PurchaseIngotsActivity.class);
								CityMapActivity.this.startActivityForResult(
										localIntent1, 1);
							} catch (Exception localException)
							{
								localException.printStackTrace();
							}
						}
					});
		}
		if (this.plusManButton != null)
		{
			this.plusManButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					try
					{
						Intent localIntent1 = new Intent(getBaseContext(),
								CommerceTabActivity.class);
						localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						localIntent1.putExtra("tabToView", 1);
						getBaseContext().startActivity(localIntent1);
					} catch (Exception localException)
					{
						localException.printStackTrace();
					}
				}
			});
		}
		if (this.boosterLayout != null)
			this.boosterLayout.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					try
					{
						// Both alignment rules, 11 (align parent right) and 9 (align parent left),
						// are cleared first so only one applies; starting with rightAligned true,
						// the first tap adds 11 and the next adds 9.
						RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) boosterLayout.getLayoutParams();
						localLayoutParams.addRule(11, 0);
						localLayoutParams.addRule(9, 0);
						localLayoutParams.addRule(rightAligned ? 11 : 9);
						boosterLayout.setLayoutParams(localLayoutParams);
						rightAligned = !rightAligned;
					} catch (Exception localException)
					{
						localException.printStackTrace();
					}
				}
			});
		if (this.confirmWardButton != null)
		{
			this.confirmWardButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					// Confirming marks the cached ward with state 3 and highlighted, leaves ward
					// mode and sends WardConfirmTask; setting wardDone stops the cancel button,
					// back key and onDestroy from undoing the placement afterwards.
					CityMapActivity.this.confirmWardButton
							.setVisibility(View.GONE);
					CityMapActivity.this.cancelWardButton
							.setVisibility(View.GONE);
					CityMapActivity.getWardCache(CityMapActivity.this)
							.getWard(Integer.valueOf(CityMapActivity.getSelectedWardId(CityMapActivity.this)))
							.state = 3;
					CityMapActivity.getWardCache(CityMapActivity.this)
							.getWard(Integer.valueOf(CityMapActivity.getSelectedWardId(CityMapActivity.this)))
							.highlighted = true;
					CityMapActivity.this.wardMode = 0;
					updateWardIcon();
					new WardConfirmTask(CityMapActivity.this).execute(new String[0]);
					wardDone = true;
				}
			});
		}
		if (this.buyWardsButton != null)
		{
			this.buyWardsButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					Intent localIntent1 = new Intent(CityMapActivity.this,
							PurchaseWardsActivity.class);
					CityMapActivity.this.startActivityForResult(localIntent1, 1);
				}
			});
		}
		if (this.cancelWardButton != null)
			this.cancelWardButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					// Cancelling undoes the placement only while the selected ward is still cached
					// and not yet confirmed.
					if ((WardCache.getInstance().getWard(Integer.valueOf(CityMapActivity.getSelectedWardId(CityMapActivity.this))) != null)
							&& (!wardDone))
						finishWardSelection();
				}
			});
		this.mapController = this.mapView.getController();
		// Players below level 2 start centred on their stored position converted to microdegrees,
		// so a latitude of 45.5 becomes 45,500,000. Zoom 17 is the level at which refreshUi stops
		// showing the zoom hint.
		if ((this.player != null) && (this.player.progression != null)
				&& (this.player.progression.getLevel() < 2))
			this.mapController.setCenter(new GeoPoint((int) (this.player.latitude * 1000000.0D),
					(int) (this.player.longitude * 1000000.0D)));
		this.mapController.setZoom(17);
		// While a finger moves on the map, clicks on square and ward overlays are turned off, and
		// lifting the finger turns them back on. Returning false leaves the gesture to the map.
		this.mapView.setOnTouchListener(new View.OnTouchListener()
		{
			public final boolean onTouch(View paramAnonymousView,
					MotionEvent paramAnonymousMotionEvent)
			{
				switch (paramAnonymousMotionEvent.getAction())
				{
					case MotionEvent.ACTION_UP:
						SquareOverlay.setClickEnabled(true);
						WardOverlay.setClickEnabled(true);
						break;
					case MotionEvent.ACTION_MOVE:
						SquareOverlay.setClickEnabled(false);
						WardOverlay.setClickEnabled(false);
						break;
					default :
						break;
				}
				return false;
			}
		});
		// First player data load, with this activity passed as the task's listener.
		if (this.player != null)
			new PlayerDataTask(getBaseContext(), this.player.id, true, this)
					.execute(new String[0]);
		this.playerPrefs = getSharedPreferences("playerPrefs",
				Context.MODE_PRIVATE);

		// filterMode is static, so the saved "filtre" preference is read only while it is still
		// -1; a stored value above 6 is capped, so "9" becomes 6.
		if ((filterMode == -1)
				&& ((filterMode = Integer.parseInt(this.playerPrefs.getString(
						"filtre", "0"))) > 6))
			filterMode = 6;

		this.lastKnownLocator = new LastKnownLocator();
		this.areaSync = new AreaSync(getApplicationContext());
		// Clears AreaManager's state and registers this activity for its area callbacks before any
		// overlays are requested.
		if (AreaManager.getInstance() != null)
		{
			AreaManager.getInstance().reset();
			AreaManager.getInstance().setListener(this);
		}

		// With no new intent, only the launch intent's coordinates are used.
		handleIntentCoords(null);

		this.zoneManager = ZoneManager.getInstance();
		if (this.zoneManager != null)
		{
			this.zoneManager.init(getBaseContext(), this.mapView,
					this.areaInfoText, this.attackButton, this.missionsButton);
		}
		// The events button is shown and wired only when events exist at creation;
		// onEventAvailable can show and wire it later.
		if (EventManager.getInstance().hasEvents())
		{
			this.eventsButton.setVisibility(View.VISIBLE);
			this.eventsButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					Intent localIntent = new Intent(getBaseContext(),
							PopupStepActivity.class);
					startActivity(localIntent);
					EventManager.getInstance().highlightEvents = false;
					if (eventBubble != null)
					{
						eventBubble.stop();
						eventBubble = null;
					}
				}
			});
			EventManager.getInstance().addListener(this);
		} else
			this.eventsButton.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy()
	{
		// Any unconfirmed ward placement is undone before teardown so its cached ward does not
		// stay in state 4.
		if ((WardCache.getInstance().getWard(Integer.valueOf(this.selectedWardId)) != null)
				&& (!wardDone))
			finishWardSelection();
		this.refreshTimer.cancel();
		AreaManager.getInstance().reset();
		this.selectedOverlay = null;
		if (this.mapView != null)
		{
			this.mapView.getOverlays().clear();
		}
		// mapView and activeInstance are cleared only while this instance is still the active one,
		// so an instance created later keeps its pointer.
		if (activeInstance == this)
			this.mapView = null;
		if (activeInstance == this)
			activeInstance = null;
		EventManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent paramIntent)
	{
		LifecycleHooks.onNewIntentBegin();
		String tag = CityMapActivity.TAG;
		String msg = new StringBuilder()
		.append("onNewIntent ").append(getClass().getSimpleName()).toString();

		super.onNewIntent(paramIntent);
		handleIntentCoords(paramIntent);
		LifecycleHooks.onNewIntentEnd(this, paramIntent);
	}

	/**
	 * The launch intent is checked first; a new intent's extras are used only when the launch
	 * intent's coordlat is 0. Coordinates are GeoPoint microdegrees and (0, 0) means none.
	 * Afterwards coordlat and coordlong are removed from the launch intent, so the same point is
	 * not applied on a later call. Exceptions are swallowed.
	 */
	private void handleIntentCoords(Intent pIntent)
	{
		try
		{
			if (getIntent() != null)
			{
				int i = getIntent().getIntExtra("coordlat", 0);
				int j = getIntent().getIntExtra("coordlong", 0);
				boolean bool = getIntent().getBooleanExtra("locateplayer",
						false);
				if ((i == 0) && (pIntent != null))
				{
					i = pIntent.getIntExtra("coordlat", 0);
					j = pIntent.getIntExtra("coordlong", 0);
					bool = pIntent.getBooleanExtra("locateplayer", false);
				}
				if ((i != 0) || (j != 0))
				{
					// Following is switched off so the next location update does not pull the map
					// back from the requested point.
					UserPrefs.setFollowPlayer(getApplicationContext(), false);
					updateSettingsIcon();
					// locateplayer selects zoom 17 and centres on the point itself; otherwise zoom
					// 18 is used and the centre's latitude is reduced by the square height at that
					// latitude divided by 2.1 while its longitude is increased by the fixed
					// offset.
					int k = bool ? 17 : 18;
					if (!bool)
					{
						// shift the center away from the requested point
						AreaManager.getInstance();
						int m = (int) (i - (SquareOverlay.getSquareHeight(AreaManager.toLatLng(i, j).latitude) / 2.1));
						int n = (int) (j + 1428.5714285714284);
						i = m;
						j = n;
					}
					GeoPoint localGeoPoint = new GeoPoint(i, j);
					this.mapController.animateTo(localGeoPoint);
					this.mapController.setZoom(k);
					this.mapController.setCenter(localGeoPoint);
					if (this.mapView != null)
						this.mapView.invalidate();
				}
				getIntent().removeExtra("coordlat");
				getIntent().removeExtra("coordlong");
			}
		} catch (Exception localException)
		{
			String tag = TAG;
		}
	}

	/**
	 * Undoes a pending placement: restores the HUD buttons and bottom panel, sets the cached ward
	 * back to state 2 without highlight, takes the ward overlays off the map and rebuilds the
	 * list. Setting wardDone keeps the callers' checks from running it twice for one placement. It
	 * uses the views found in onCreate without checks.
	 */
	public final void finishWardSelection()
	{
		this.confirmWardButton.setVisibility(View.GONE);
		this.cancelWardButton.setVisibility(View.GONE);
		this.buyWardsButton.setVisibility(View.INVISIBLE);
		this.bottomPanel.setVisibility(View.VISIBLE);
		this.wardMode = 0;
		if (WardCache.getInstance().getWard(Integer.valueOf(this.selectedWardId)) != null)
		{
			WardCache.getInstance().getWard(Integer.valueOf(this.selectedWardId)).state = 2;
			WardCache.getInstance().getWard(Integer.valueOf(this.selectedWardId)).highlighted = false;
		}
		if (this.mapView != null)
		{
			int i = 0;
			// Removes the overlays in wardOverlays, the list OnWardClicked or refreshOverlays last
			// took from WardCache.
			while (i < this.wardOverlays.size())
			{
				this.mapView.getOverlays().remove(this.wardOverlays.get(i));
				i++;
			}
			if (this.mapView != null)
				this.mapView.invalidate();
		}
		refreshWardList();
		updateWardIcon();
		wardDone = true;
	}

	/**
	 * Stores the menu items that later code uses without checks, gives the search item its
	 * collapsible field and expand listener, then sets visibility and icons from the current
	 * state.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu)
	{
		getSupportMenuInflater().inflate(R.menu.activity_city_map, paramMenu);
		this.menuReload = paramMenu.findItem(R.id.itemReload);
		this.menuSearch = paramMenu.findItem(R.id.itemSearch);
		this.menuSearch.setOnActionExpandListener(searchExpandListener);
		this.menuSearch.setActionView(R.layout.collapsible_edittext);
		this.menuBalise = paramMenu.findItem(R.id.itemBalise);
		this.menuSubMenu = paramMenu.findItem(R.id.itemSubMenu);
		this.menuSubMenuFilter = paramMenu.findItem(R.id.itemSubMenuFilter);
		this.menuCenterMap = paramMenu.findItem(R.id.itemCenterMap);
		this.menuNotifications = paramMenu.findItem(R.id.itemNotifications);
		this.menuBoost = paramMenu.findItem(R.id.itemBoostLocalisation);
		showMenuItems();
		updateSettingsIcon();
		return super.onCreateOptionsMenu(paramMenu);
	}

	/**
	 * Makes every item visible again, undoing what selecting search hides; the boost item then
	 * follows playServicesAvailable.
	 */
	final void showMenuItems()
	{
		this.menuReload.setVisible(true);
		this.menuSearch.setVisible(true);
		this.menuBalise.setVisible(true);
		this.menuSubMenuFilter.setVisible(true);
		this.menuCenterMap.setVisible(true);
		this.menuNotifications.setVisible(true);
		this.menuSubMenu.setVisible(true);
		this.menuNotifications.setTitle(R.string.notificationsZones);
		updateBoostMenu();
	}

	/**
	 * In this class the boost setting feeds only locationRequest, which is used only with the Play
	 * services client, so the item is shown only when those services are available; its check mark
	 * mirrors the stored preference.
	 */
	private void updateBoostMenu()
	{
		this.menuBoost.setVisible(playServicesAvailable);
		this.menuBoost.setChecked(UserPrefs.isBoostLocalisation(this));
	}

	/**
	 * showMenuItems runs first, so each selection starts from the full item set and only search
	 * hides items again. Filter items return true at once; other handled items return bool, and
	 * unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem)
	{
		boolean bool = false;
		showMenuItems();
		switch (paramMenuItem.getItemId())
		{
			default :
				return super.onOptionsItemSelected(paramMenuItem);

			case android.R.id.home :
				finish();
				break;

			// Reload restarts the reset timer, so resetTask fires at once when a timer is running,
			// then recomputes the visible area and reloads player data.
			case R.id.itemReload :
				resetDiffTimer();
				updateVisibleArea();
				reloadPlayerData();

				if (this.mapView != null)
					this.mapView.invalidate();

				break;

			// Search closes an open ward list, hides the other items until the field collapses,
			// and configures the action view as a search field only the first time.
			case R.id.itemSearch :
				bool = true;

				if (wardList.getVisibility() == View.VISIBLE)
				{
					buyWardsButton.setVisibility(View.INVISIBLE);
					wardList.setVisibility(View.INVISIBLE);
					bottomPanel.setVisibility(View.VISIBLE);
					updateWardIcon();
				}

				menuSubMenu.setVisible(false);
				menuBalise.setVisible(false);
				menuSubMenuFilter.setVisible(false);
				menuCenterMap.setVisible(false);
				menuNotifications.setVisible(false);

				if (searchEditText == null)
				{
					searchEditText = (EditText) paramMenuItem.getActionView();
					searchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
					searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
					searchEditText.addTextChangedListener(this.searchTextWatcher);
					searchEditText
							.setOnEditorActionListener(new SearchActionListener(
									this));
				}
				searchEditText.requestFocus();

				break;

			// Filters 0 to 6 are gang, rally, mission, income, diplomacy, players and my gang;
			// choosing one only sets the static filterMode and redraws the map.
			case R.id.itemFilterGang :
				filterMode = 0;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemFilterRally :
				filterMode = 1;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemFilterMission :
				filterMode = 2;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemFilterIncome :
				filterMode = 3;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemFilterDiplomacy :
				filterMode = 4;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemFilterPlayers :
				filterMode = 5;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemFilterMyGang :
				filterMode = 6;
				if (this.mapView != null)
					this.mapView.invalidate();
				return true;

			case R.id.itemBalise :
				toggleWardList();
				bool = true;
				break;

			case R.id.itemSubMenuFilter :
				if (this.wardList.getVisibility() == View.VISIBLE)
					toggleWardList();
				bool = true;

				break;

			// The follow setting toggles only once a location exists, and turning it on centres on
			// the last fix at once. The info text then shows gold and men either way, with gold
			// cast to an int, so 1234.7 shows as 1234.
			case R.id.itemCenterMap :
				{
					if (lastLocation != null)
					{
						UserPrefs.setFollowPlayer(getApplicationContext(), !UserPrefs.isFollowPlayer(getApplicationContext()));
						updateSettingsIcon();
						if (UserPrefs.isFollowPlayer(getApplicationContext()))
						{
							mapController.setCenter(new GeoPoint((int) (lastLocation.getLatitude() * 1000000), (int) (lastLocation.getLongitude() * 1000000)));
						}
					}
					this.areaInfoText.setText(new StringBuilder().append(getString(R.string.string_argent)).append(" : ").append((int) this.player.gold)
							.append("  ").append(getString(R.string.achat_hommes)).append(" : ").append(this.player.men)
							.toString());
					bool = true;
				}
				break;

			case R.id.itemNotifications :
				{
				Intent localIntent = new Intent(this, NotificationsActivity.class);
				localIntent.putExtra(NotificationsActivity.EXTRA_ZONES, true);
				startActivity(localIntent);
				}
				break;

			// Toggling boost restarts the activity with its own intent, because onCreate is the
			// only place the request intervals are set.
			case R.id.itemBoostLocalisation :
				{
				UserPrefs.setBoostLocalisation(this, !UserPrefs.isBoostLocalisation(this));
				if (UserPrefs.isBoostLocalisation(this))
					StyledToast.makeText(this, R.string.activation_boost_localisation, 0, StyledToast.DEFAULT_STYLE)
							.show();
				else
					StyledToast.makeText(this, R.string.desactivation_boost_localisation, 0, StyledToast.DEFAULT_STYLE)
							.show();
				Intent localIntent = getIntent();
				finish();
				startActivity(localIntent);
				bool = false;
				}
				break;
		} // end switch
		return bool;
	}

	/**
	 * Static so the tutorial button's listener and the back key can call it; once the view is
	 * gone, further calls do nothing.
	 */
	static void removeTutorialView()
	{
		if (miniTutorialView != null)
		{
			((ViewGroup) miniTutorialView.getParent())
					.removeView(miniTutorialView);
			miniTutorialView = null;
		}
	}

	/**
	 * Opening ends any pending placement, applies the last location and starts NearbyWardsTask for
	 * it when a location is known, then shows the list, its buy button and the no-ward text in
	 * place of the bottom panel. Closing reverses that and removes the tutorial bubble. Either way
	 * the menu icon follows the list state.
	 */
	private void toggleWardList()
	{
		if (this.wardList.getVisibility() == View.INVISIBLE)
		{
			if ((WardCache.getInstance().getWard(Integer.valueOf(this.selectedWardId)) != null)
					&& (!this.wardDone))
				finishWardSelection();
			if ((this.lastLocation != null) && (locationKnown))
			{
				applyLocation(this.lastLocation);
				new NearbyWardsTask(this
						.getApplicationContext())
						.execute(new GeoPoint[]{new GeoPoint(
								(int) (lastLocation
										.getLatitude() * 1E6),
								(int) (lastLocation
										.getLongitude() * 1E6))});
			}
			this.wardList.setVisibility(View.VISIBLE);
			this.buyWardsButton.setVisibility(View.VISIBLE);
			this.bottomPanel.setVisibility(View.INVISIBLE);
			if (this.noWardText != null)
				this.noWardText.setVisibility(View.VISIBLE);
			// The wards tutorial appears on the first opening only, because the preference is set
			// as soon as it is shown, not when it is dismissed.
			if (!UserPrefs.isWardsTutorialShown(getApplicationContext()))
			{
				miniTutorialView = MiniTutorialManager.showBubble(getLayoutInflater(),
						getWindow());

				TextView engineerdText = ((TextView) miniTutorialView
						.findViewById(R.id.tvAlcapone));
				Button nextButton = ((Button) miniTutorialView
						.findViewById(R.id.tutorialButton));
				ImageView arrowImage = ((ImageView) miniTutorialView
						.findViewById(R.id.tutorialNextArrow));
				nextButton.setText(R.string.ok);
				arrowImage.setVisibility(View.GONE);
				engineerdText
						.setText(R.string.mini_tutorial_wards);

				UserPrefs.setWardsTutorialShown(getApplicationContext(), true);

				nextButton
						.setOnClickListener(new View.OnClickListener()
						{
							public final void onClick(View paramAnonymousView)
							{
								removeTutorialView();
							}
						});
			}
		} else
		{
			this.buyWardsButton.setVisibility(View.INVISIBLE);
			this.wardList.setVisibility(View.INVISIBLE);
			this.bottomPanel.setVisibility(View.VISIBLE);
			if (this.noWardText != null)
				this.noWardText.setVisibility(View.GONE);
			removeTutorialView();
		}
		updateWardIcon();
	}

	/**
	 * Chooses map_icon while the list is INVISIBLE and map_icon_vert otherwise; it reads
	 * menuBalise without a check, so it must run after onCreateOptionsMenu.
	 */
	final void updateWardIcon()
	{
		if (this.wardList.getVisibility() == View.INVISIBLE)
			this.menuBalise.setIcon(R.drawable.map_icon);
		else
			this.menuBalise.setIcon(R.drawable.map_icon_vert);
	}

	/**
	 * Checks for null because handleIntentCoords can call it from onCreate before the menu exists.
	 */
	private void updateSettingsIcon()
	{
		if (this.menuCenterMap != null)
		{
			if (UserPrefs.isFollowPlayer(getApplicationContext()))
				this.menuCenterMap
						.setIcon(R.drawable.setting_icon_vert);
			else
				this.menuCenterMap.setIcon(R.drawable.setting_icon);
		}
	}

	public final void showGangData(int pGangId, int pGangOnlineMembers,
			int pGangInfluence, int pGangWardCount)
	{
		if (this.gangOverlayView != null)
		{
			try
			{
				this.gangOverlayView.setGangData(pGangId,
						pGangOnlineMembers, pGangInfluence, pGangWardCount);
			} catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}
	}

	/**
	 * Truncate an integer to <pDigits> digits
	 * 
	 * @param pNum
	 *            A number to be truncated
	 * @param pDigits
	 *            The number of digits to keep. If pNum has less digits than
	 *            pDigits, pNum is returned without change.
	 * @return The truncated number with only <pDigits> digits
	 */
	private static int truncateDigits(int pNum, int pDigits)
	{
		String result = String.valueOf(pNum);
		// Example: 25000 with 2 digits becomes "25"; 7 with 1 digit fails the check (1 <= 0) and
		// stays 7. The minus sign counts as a character, so -25000 with 2 gives -2.
		if (pDigits <= result.length() - 1)
			result = result.substring(0, pDigits);

		return Integer.parseInt(result);
	}

	/**
	 * Format a bonus name with a duration
	 * 
	 * @param pResults
	 *            The existing result string
	 * @param pName
	 *            The name of the bonus, to be appended to the result string. It
	 *            will be prepended by a newline character if pResult's length
	 *            is non-zero.
	 * @param pMinutes
	 *            The amount of minutes the bonus is active to be appended to
	 *            the result string
	 * @return The altered string
	 */
	private static String appendBonusTime(String pResults, String pName,
			long pMinutes)
	{
		// Example: 125 minutes gives hours 2 and mins 5, formatted "2H05"; 5 minutes has no hours
		// and gives " 5min", padded to two characters. A non-empty pResults first gets a newline,
		// so each bonus takes its own line.
		String result = (pResults.length() > 0) ? pResults + "\n" : pResults;

		int hours = (int) (pMinutes / 60);
		int mins = (int) (pMinutes % 60);
		String duration = (hours > 0) ? String.format("%dH%02d", hours, mins)
				: String.format("%2dmin", mins);

		return result + pName + " " + duration;
	}

	/**
	 * Builds one line per active bonus in the order attack, rally, radius, income, each with the
	 * minutes value for its end date, or 0 when the player has no end date for it. The layout and
	 * boost image are shown if any bonus is active and hidden otherwise; nothing changes when
	 * player is null.
	 */
	final void updateBoosterText()
	{
		String str = "";
		if (this.player != null)
		{
			if (player.isAttackBonusActive())
			{
				str = appendBonusTime(str,
						getString(R.string.bonus_attack),
						this.player.hasDate(player.attackBonusEnd) ? OpenUrlActivity.a
								.getDateDiffInMinutesNoNegative(
										player.attackBonusEnd,
										this.player.getCurrentDate()) : 0);
			}
			if (player.isRallyBonusActive())
			{
				str = appendBonusTime(str,
						getString(R.string.bonus_rally),
						this.player.hasDate(player.rallyBonusEnd) ? OpenUrlActivity.a
								.getDateDiffInMinutesNoNegative(
										player.rallyBonusEnd,
										this.player.getCurrentDate()) : 0);
			}
			if (player.isRadiusBonusActive())
			{
				str = appendBonusTime(str,
						getString(R.string.bonus_radius),
						this.player.hasDate(player.radiusBonusEnd) ? OpenUrlActivity.a
								.getDateDiffInMinutesNoNegative(
										player.radiusBonusEnd,
										this.player.getCurrentDate()) : 0);
			}
			if (player.isIncomeBonusActive())
			{
				str = appendBonusTime(str,
						getString(R.string.bonus_income),
						this.player.hasDate(player.incomeBonusEnd) ? OpenUrlActivity.a
								.getDateDiffInMinutesNoNegative(
										player.incomeBonusEnd,
										this.player.getCurrentDate()) : 0);
			}
			this.boosterText.setText(str);
			boolean display = player.isRallyBonusActive()
					|| player.isAttackBonusActive()
					|| player.isIncomeBonusActive()
					|| player.isRadiusBonusActive();
			if (display)
			{
				// 0 is View.VISIBLE.
				this.boosterLayout.setVisibility(0);
				this.boostImage.setVisibility(View.VISIBLE);
			} else
			{
				this.boosterLayout.setVisibility(View.INVISIBLE);
				this.boostImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Max gold keeps one leading digit below 10000 and two from 10000 up, so gold 3456.9 with max
	 * 9000 shows "3456/9k". Men, ingots and the avatar are read from the Player singleton
	 * directly.
	 */
	public final void updateResources()
	{
		if (this.player != null)
		{
			int i = this.player.maxGold;
			if (i < 10000)
				this.goldText.setText(new StringBuilder().append((int) Player.getInstance().gold).append("/")
						.append(truncateDigits(Player.getInstance().maxGold, 1)).append("k").toString());
			else
			{
				this.goldText.setText(new StringBuilder().append((int) Player.getInstance().gold).append("/")
						.append(truncateDigits(Player.getInstance().maxGold, 2)).append("k").toString());
			}
		}
		this.menText.setText(new StringBuilder().append(Player.getInstance().men)
				.append("/").append(Player.getInstance().maxMen).toString());
		this.ingotsText.setText(new StringBuilder().append(Player.getInstance().ingots).toString());
		updateAvatar();
	}

	/**
	 * The avatar number picks a resource such as drawable/ic_account_3; getIdentifier returns 0
	 * when no such resource exists, getDrawable(0) then throws NotFoundException, and ic_account_1
	 * is used instead.
	 */
	private void updateAvatar()
	{
		String str = "drawable/ic_account_" + Player.getInstance().avatar;
		int i = getResources().getIdentifier(str, null, getPackageName());
		Drawable localDrawable = null;
		try
		{
			localDrawable = getResources().getDrawable(i);
		} catch (Resources.NotFoundException localNotFoundException)
		{
			localDrawable = getResources().getDrawable(R.drawable.ic_account_1);
		}
		this.profileButton.setImageDrawable(localDrawable);
	}

	/**
	 * Restores the running state in order: AreaManager reset on the first resume, daily
	 * progression reset, satellite service or GPS status, keep-screen-on, AreaManager attach, a
	 * new PositionTracker, saved ids, location request, reset timer, then any level, badge, event
	 * and offer prompts.
	 */
	@Override
	protected void onResume()
	{
		String tag = CityMapActivity.TAG;
		WaitingActivity.current = null;
		if (this.firstResume)
			AreaManager.getInstance().reset();

		LifecycleHooks.onResumeBegin(this);
		super.onResume();

		try
		{
			// The next reset is tomorrow at 04:00:00: DATE plus 1, AM_PM set to AM, HOUR_OF_DAY 4,
			// MINUTE and SECOND 0, so a resume on the 10th at 23:00 targets the 11th at 04:00. A
			// stored -1 means none yet and one is stored; once now passes the stored time, daily
			// progression is reset and the next time stored.
			Calendar localCalendar1 = Calendar.getInstance();
			localCalendar1.add(5, 1);
			localCalendar1.set(9, 0);
			localCalendar1.set(11, 4);
			localCalendar1.set(12, 0);
			localCalendar1.set(13, 0);
			long l = UserPrefs.getNextDailyReset(getApplicationContext());
			if (l == -1)
				UserPrefs.setNextDailyReset(getApplicationContext(),
						localCalendar1.getTimeInMillis());
			else
			{
				Calendar localCalendar2 = Calendar.getInstance();
				long l1 = localCalendar2.getTimeInMillis();
				if (l1 > l)
				{
					ProgressionStore.getInstance().resetDaily(getApplicationContext());
					UserPrefs.setNextDailyReset(getApplicationContext(),
							localCalendar1.getTimeInMillis());
				}
			}
		} catch (Exception localException1)
		{
			localException1.printStackTrace();
		}
		LifecycleHooks.onResumeEnd(this);
		// locationMode 1 starts LocationModeTask on each resume.
		if (Player.getInstance().locationMode == 1)
			new LocationModeTask(this, "CityMap", true)
					.execute(new String[0]);

		ImageView localImageView7 = (ImageView) findViewById(R.id.tutorialAttackArrow);
		ImageView localImageView12 = (ImageView) findViewById(R.id.tutorialArrowCenterMap);
		ImageView localImageView11 = (ImageView) findViewById(R.id.tutorialArrowGoToMenu);
		ImageView localImageView8 = (ImageView) findViewById(R.id.tutorialArrowZone);
		ImageView localImageView9 = (ImageView) findViewById(R.id.tutorialArrowRealZone);
		ImageView localImageView6 = (ImageView) findViewById(R.id.tutorialArrowBuyIngots);

		// All tutorial arrows start hidden on every resume.
		localImageView6.setVisibility(View.GONE);
		localImageView7.setVisibility(View.GONE);
		localImageView9.setVisibility(View.GONE);
		localImageView8.setVisibility(View.GONE);
		localImageView11.setVisibility(View.GONE);
		localImageView12.setVisibility(View.GONE);

		// In locationMode 2 the satellite service is started and its broadcasts received;
		// gpsStatus is left unchanged there, so onConnected skips the Play services fix unless an
		// earlier resume set isRealGPS.
		if ((this.player != null) && (this.player.locationMode == 2))
		{
			startService(new Intent(this, ServiceSat.class));
			if (this.satReceiver == null)
			{
				this.satReceiver = new SatReceiver(this, (byte) 0);
				registerReceiver(this.satReceiver, new IntentFilter("sendData"));
			}
		} else if ((MockLocationChecker.isMockLocationEnabled())
				&& ((this.player == null) || (!this.player.canUseMockLocation())))
			this.gpsStatus = StatusGPS.isFakeGPS;
		else
			this.gpsStatus = StatusGPS.isRealGPS;

		// 0 is ConnectionResult.SUCCESS.
		this.playServicesAvailable = (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this) == 0);
		// 128 is FLAG_KEEP_SCREEN_ON, kept while the map is in front and cleared in onPause.
		getWindow().addFlags(128);
		updateResources();
		AreaManager.getInstance().attach(this, this.areaInfoText, this.attackButton,
				this.missionsButton);

		// A new PositionTracker goes into the static field on each resume, with this activity as
		// its listener.
		this.positionTracker = new PositionTracker(getApplicationContext(), this);

		ScreenState.setMapVisible(this, true);
		Boolean.valueOf(true);
		this.player = Player.getInstance();
		this.wardCache = WardCache.getInstance();
		updateBoosterText();

		ProgressionStore localProgressionStore = ProgressionStore.getInstance();
		// Needs this.player set, since its accountKey keys both loads.
		this.cachedIds = localProgressionStore.loadIds(getApplicationContext(),
				this.player.accountKey);
		this.secondaryIds = localProgressionStore.loadSecondaryIds(getApplicationContext(),
				this.player.accountKey);

		// Without Play services the locator's returned location becomes lastLocation at once; with
		// them the returned value is ignored and the fix arrives through onConnected.
		if (!playServicesAvailable)
			lastLocation = lastKnownLocator.requestLocation(this, this, false);
		else
			lastKnownLocator.requestLocation(this, this, true);

		if (menuBoost != null)
			updateBoostMenu();

		// onLocationReady runs here only when a location is already held, from the fallback
		// locator or a previous fix.
		if (lastLocation != null)
			onLocationReady();

		if (zoneManager == null)
		{
			zoneManager = ZoneManager.getInstance();
			zoneManager.init(getBaseContext(), mapView, areaInfoText, attackButton, missionsButton);
		}

		this.firstResume = false;
		startDiffTimer();
		try
		{
			// A new level takes precedence over a new sublevel, and both flags are cleared before
			// the popup opens so it appears once. A level or sublevel of -1 shows nothing. Only
			// the sublevel popup receives the action reward as an extra; in both cases ActionTask
			// runs when a reward exists.
			if ((this.progressionView != null) && (this.progressionView.hasNewLevel()))
			{
				if (this.progressionView.getLevel() != -1)
				{
					this.progressionView.setnewlevel(false);
					this.progressionView.setnewsublevel(false);
					updateAvatar();
					Intent localIntent = new Intent(this, PopupLevelActivity.class);
					localIntent.putExtra("level", this.progressionView.getLevel());
					startActivity(localIntent);

					if (this.progressionView.getActionReward() != null)
					{
						ActionTask localActionTask = new ActionTask(getApplicationContext());
						localActionTask.setListener(this);
						localActionTask.execute(new String[0]);
					}
				}
			} else if ((this.progressionView != null)
					&& (this.progressionView.hasNewSubLevel())
					&& (this.progressionView.getSubLevel() != -1))
			{
				this.progressionView.setnewlevel(false);
				this.progressionView.setnewsublevel(false);
				Intent localIntent = new Intent(this,
						PopupSubLevelActivity.class);
				localIntent.putExtra("level", this.progressionView.getLevel());
				localIntent.putExtra("sublevel", this.progressionView.getSubLevel());

				if (this.progressionView.getActionReward() != null)
				{
					localIntent.putExtra("actionReward",
							this.progressionView.getActionReward());
				}

				startActivity(localIntent);

				if (this.progressionView.getActionReward() != null)
				{
					ActionTask localActionTask = new ActionTask(getApplicationContext());
					localActionTask.setListener(this);
					localActionTask.execute(new String[0]);
				}
			}

		} catch (Exception localException2)
		{
			localException2.printStackTrace();
		}

		// The badge bubble is restarted on every resume while a new badge is pending, but the
		// unlock toast shows once, since showUnlockToast is cleared after showing it.
		if (BadgeState.getInstance().hasNewBadge)
		{
			if (this.levelBubble == null)
				this.levelBubble = new Bubble(this,
						this.profileButton, 200, 180,
						130, 60, 120);
			this.levelBubble.start();

			BadgeState badgeState = BadgeState.getInstance();

			if (badgeState.hasNewBadge && badgeState.showUnlockToast)
			{
				this.badgeToast = BadgeToast.makeText(this,
						R.string.map_unlock_badge,
						1);
				this.badgeToast.show();
				BadgeState.getInstance().showUnlockToast = false;
			}
		}

		// The event bubble is created when highlighting is on and the button is visible, and
		// stopped and dropped once highlighting is off; onStart makes the same creation check.
		if ((this.eventBubble == null)
				&& (Boolean.valueOf(EventManager.getInstance().highlightEvents))
				&& (this.eventsButton != null)
				&& (this.eventsButton
						.getVisibility() == View.VISIBLE))
		{
			this.eventBubble = new Bubble(this,
					this.eventsButton, 255, 160,
					120, 80, 150);
			this.eventBubble.start();
		} else if ((this.eventBubble != null)
				&& (!Boolean.valueOf(EventManager.getInstance().highlightEvents)))
		{
			this.eventBubble.stop();
			this.eventBubble = null;
		}

		if (EventManager.getInstance().needsCheck())
		{
			new EventCheckTask(getBaseContext(), this, "")
					.execute(new String[0]);
		}
		// The item catalog is fetched only while it is empty.
		if (ItemCatalog.getInstance().getItemCount() == 0)
			new ItemCatalogTask(getApplicationContext()).execute(new String[0]);

		if ((IrishOfferManager.getInstance().getOffer() != null) && (irishOfferShown))
		{
			startActivity(new Intent(getApplicationContext(), IrishOfferActivity.class));
			irishOfferShown = false;
		}
	}

	/**
	 * Moves the player marker to lastLocation, starts the area sync there, rebuilds all overlays
	 * and refreshes the ward list.
	 */
	private void onLocationReady()
	{
		applyLocation(lastLocation);
		areaSync.start(lastLocation);
		refreshOverlays();
		timerPrefs.getString("areas", null);
		if (System.currentTimeMillis() - timerPrefs.getLong("localArea", 0) <= 120000)
			localAreaFlag.booleanValue();
		refreshWardList();
	}

	/**
	 * Connecting the location client here pairs with the disconnect in onStop; the connection
	 * result arrives in onConnected or onConnectionFailed.
	 */
	@Override
	protected void onStart()
	{
		LifecycleHooks.onStartBegin();
		super.onStart();

		// Flurry
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");

		// Analytics
		EasyTracker.getInstance().activityStart(this);

		// Location services
		locationClient.connect();

		LifecycleHooks.onStartEnd();

		String str = TAG;
		if ((this.eventBubble == null)
				&& (Boolean.valueOf(EventManager.getInstance().highlightEvents))
				&& (this.eventsButton != null)
				&& (this.eventsButton.getVisibility() == View.VISIBLE))
		{
			this.eventBubble = new Bubble(this,
					this.eventsButton, 255, 160, 120, 80, 150);

			this.eventBubble.start();
		}
	}

	@Override
	public void onUserLeaveHint()
	{
		LifecycleHooks.onUserLeaveHintBegin();
		super.onUserLeaveHint();
		LifecycleHooks.onUserLeaveHintEnd();
	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
	{
		LifecycleHooks.onActivityResultBegin();
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		// Request code 1 is used by both purchase screens; player data reloads on RESULT_OK (-1)
		// or after the ingots screen, whose flag is cleared here.
		if ((paramInt1 == 1) && ((paramInt2 == -1) || (returningFromPurchase)))
		{
			returningFromPurchase = false;
			reloadPlayerData();
		}
		LifecycleHooks.onActivityResultEnd(this, paramInt1, paramInt2);
	}

	/**
	 * reloadPlayerData passes true as PlayerDataTask's third argument and this.player's id;
	 * reloadPlayerQuiet passes false and the singleton's id. Both report to this activity and
	 * print any exception.
	 */
	private void reloadPlayerData()
	{
		try
		{
			new PlayerDataTask(getBaseContext(), this.player.id, true, this)
					.execute(new String[0]);
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	public final void reloadPlayerQuiet()
	{
		try
		{
			new PlayerDataTask(getBaseContext(), Player.getInstance().id,
					false, this).execute(new String[0]);
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	/**
	 * The reset timer is stopped first so its remaining time is saved; removeLocationUpdates is
	 * called only while connected, before disconnecting, and the satellite service and event
	 * bubble stop last.
	 */
	@Override
	protected void onStop()
	{
		stopDiffTimer();
		if (locationClient.isConnected())
			locationClient.removeLocationUpdates(this);
		locationClient.disconnect();

		LifecycleHooks.onStopBegin(this);
		FlurryAgent.onEndSession(this);
		super.onStop();
		stopSatService();

		EasyTracker.getInstance().activityStop(this);
		LifecycleHooks.onStopEnd();

		if (eventBubble != null)
		{
			eventBubble.stop();
			eventBubble = null;
		}
	}

	private void applyLocation(Location loc)
	{
		// A null fix, or a player whose stored coordinates equal the pair 45.780394, 4.851705,
		// counts as unknown: locationKnown becomes false and an info dialog appears if no waiting
		// screen is open and the map is visible. Otherwise the waiting screen closes and the
		// player gets the fix's coordinates and a new marker.
		if ((loc == null)
				|| ((this.player.latitude == 45.780394) && (this.player.longitude == 4.851705)))
		{
			if (loc != null)
			{
				String msg = "lat " + loc.getLatitude() + " lon "
						+ loc.getLongitude();
			}
			this.locationKnown = false;
			if ((WaitingActivity.current == null)
					&& (ScreenState.isMapVisible(getApplicationContext())))
				Dialogs.showInfo(getBaseContext(), getString(R.string.location_encours),
						getString(R.string.g_olocalisation_impossible_pour_le_moment_veuillez_patienter_));
		} else
		{
			if (WaitingActivity.current != null)
			{
				WaitingActivity.current.finish();
				WaitingActivity.current = null;
			}

			locationKnown = true;
			String msg = "lat " + loc.getLatitude() + " lon " + loc.getLongitude();
			this.player.latitude = loc.getLatitude();
			this.player.longitude = loc.getLongitude();
			// Degrees become GeoPoint microdegrees: 45.780394 becomes 45,780,394, and the cast
			// drops any further decimals.
			int i = (int) (loc.getLatitude() * 1000000.0D);
			int j = (int) (loc.getLongitude() * 1000000.0D);

			lastGeoPoint = new GeoPoint(i, j);
			this.player.position = lastGeoPoint;
			Drawable localDrawable = getResources().getDrawable(R.drawable.pin_hat);
			boolean bool = this.playerMarker == null;
			Bitmap localBitmap = null;
			// The pin drawable is used directly when it is a bitmap; any other drawable is drawn
			// into an ARGB_8888 bitmap at its intrinsic size.
			if ((localDrawable instanceof BitmapDrawable))
				localBitmap = ((BitmapDrawable) localDrawable).getBitmap();
			else
			{
				localBitmap = Bitmap.createBitmap(
						localDrawable.getIntrinsicWidth(),
						localDrawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);

				Canvas localCanvas = new Canvas(localBitmap);
				localDrawable.setBounds(0, 0, localCanvas.getWidth(),
						localCanvas.getHeight());
				localDrawable.draw(localCanvas);
			}
			GeoPoint localGeoPoint = lastGeoPoint;
			@SuppressWarnings("unused")
			float f = this.searchRadius;
			this.playerMarker = new PlayerMarker(localBitmap, localGeoPoint);
			// Overlays are rebuilt only when this is the first marker, which is what puts the
			// marker on the map.
			if (bool)
				refreshOverlays();
		}
	}

	@Override
	public final void onWardsUpdated()
	{
		refreshWardList();
	}

	@Override
	public final void onCleared()
	{
	}

	public static void refreshWardListFrom(CityMapActivity paramCityMapActivity)
	{
		paramCityMapActivity.refreshWardList();
	}

	/**
	 * Re-finds the no-ward text and list view on every call and gives the list a new WardAdapter
	 * over WardCache's current wards. An empty cache also sets the no-ward message but leaves it
	 * INVISIBLE; toggleWardList makes it visible when the list opens.
	 */
	private void refreshWardList()
	{
		this.noWardText = ((TextView) findViewById(R.id.textViewNoWard));

		this.wards = this.wardCache.getWards();
		if (this.wards.size() == 0)
		{
			this.noWardText.setText(R.string.vous_n_avez_pas_de_balise_);
			this.noWardText.setVisibility(View.INVISIBLE);
			this.wardAdapter = new WardAdapter(this, 0);
			this.wardList = ((ListView) findViewById(R.id.liste_elements));
			this.wardList.setAdapter(this.wardAdapter);
			this.wardAdapter.setWards(this.wards);
		} else
		{
			this.wardAdapter = new WardAdapter(this, 0);
			this.wardList = ((ListView) findViewById(R.id.liste_elements));
			this.wardList.setAdapter(this.wardAdapter);
			this.wardAdapter.setWards(this.wards);
		}
	}

	/**
	 * Needs a held location. The ward at the tapped row's position enters placement mode: the list
	 * closes, confirm and cancel appear, wardMode becomes 1 and wardDone false. If the ward is
	 * cached and the player has a position, it gets state 4, highlight and coordinates 10
	 * microdegrees north-east of the player, e.g. 45,500,000 becomes 45,500,010, and the ward
	 * overlays are added to the map.
	 */
	public void OnWardClicked(View paramView)
	{
		if (this.lastLocation != null)
		{
			int i = this.wardList.getPositionForView(paramView);
			this.mapController.animateTo(new GeoPoint(
					(int) (this.lastLocation.getLatitude() * 1000000.0D),
					(int) (this.lastLocation.getLongitude() * 1000000.0D)));
			WardItem localVector1 = (WardItem) this.wards.get(i);
			this.wardList.setVisibility(View.INVISIBLE);
			this.buyWardsButton.setVisibility(View.INVISIBLE);
			this.bottomPanel.setVisibility(View.VISIBLE);
			this.confirmWardButton.setVisibility(View.VISIBLE);
			this.cancelWardButton.setVisibility(View.VISIBLE);
			this.wardMode = 1;
			this.selectedWardId = localVector1.id;
			this.wardDone = false;

			if ((this.wardCache != null) && (this.wardCache.getWard(Integer.valueOf(this.selectedWardId)) != null) && (this.player.position != null))
			{
				this.wardCache.getWard(Integer.valueOf(this.selectedWardId)).state = 4;
				this.wardCache.getWard(Integer.valueOf(this.selectedWardId)).highlighted = true;
				this.wardCache.getWard(Integer.valueOf(this.selectedWardId)).latitudeE6 = (10 + this.player.position.getLatitudeE6());
				this.wardCache.getWard(Integer.valueOf(this.selectedWardId)).longitudeE6 = (10 + this.player.position.getLongitudeE6());
				this.wardOverlays = this.wardCache.getWardOverlays();

				if (this.mapView != null)
				{
					int j = 0;
					while (j < this.wardOverlays.size())
					{
						this.mapView.getOverlays().add((Overlay) this.wardOverlays.get(j));
						j++;
					}
				}
				bringPlayerMarkerToFront();
				if (this.mapView != null)
					this.mapView.invalidate();
			}

		}
	}

	/**
	 * Stops what onResume started: the reset timer saves its remaining time, keep-screen-on is
	 * cleared, AreaManager is released, the fallback locator is stopped only when it was the
	 * location source, and the area sync stops. The level bubble is stopped but kept for onResume.
	 */
	@Override
	protected void onPause()
	{
		LifecycleHooks.onPauseBegin();
		stopDiffTimer();
		getWindow().clearFlags(128);
		AreaManager.getInstance();
		AreaManager.release();
		Boolean.valueOf(false);
		if ((this.lastKnownLocator != null) && (!playServicesAvailable))
			this.lastKnownLocator.stop();
		this.areaSync.stop();
		if (this.badgeToast != null)
		{
			this.badgeToast.cancel();
			this.badgeToast = null;
		}
		if (this.levelBubble != null)
			this.levelBubble.stop();
		super.onPause();
		LifecycleHooks.onPauseEnd();
	}

	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	/**
	 * Synchronized so two rebuilds do not interleave their edits to allOverlays. It recomputes the
	 * visible area, takes the previous set off the map, then adds enemies, ward overlays and the
	 * player marker in that order, removing them first so none is listed twice. updateVisibleArea
	 * reads mapView without a check, so this needs mapView set.
	 */
	private synchronized void refreshOverlays()
	{
		updateBoosterText();
		this.wardCache = WardCache.getInstance();
		updateVisibleArea();
		if (this.mapView != null)
			this.mapView.getOverlays().removeAll(allOverlays);
		this.allOverlays.clear();
		int i = 0;
		while (i < enemyOverlays.size())
		{
			this.allOverlays.add(enemyOverlays.get(i));
			i++;
		}
		this.wardOverlays = this.wardCache.getWardOverlays();
		int j = 0;
		while (j < this.wardOverlays.size())
		{
			this.allOverlays.add(this.wardOverlays.get(j));
			j++;
		}
		if (this.playerMarker != null)
			this.allOverlays.add(this.playerMarker);

		if (this.mapView != null)
		{
			this.mapView.getOverlays().removeAll(allOverlays);
			this.mapView.getOverlays().addAll(allOverlays);
		}

		// 4 is View.INVISIBLE.
		this.cityLoadingBar.setVisibility(4);
		bringPlayerMarkerToFront();
		if (this.mapView != null)
			this.mapView.invalidate();
	}

	/**
	 * The map draws overlays in list order, so moving the marker to the end draws it over the
	 * others. It only reorders a marker already on the map and never adds one.
	 */
	public final void bringPlayerMarkerToFront()
	{
		if ((this.playerMarker != null) && (this.mapView != null)
				&& (this.mapView.getOverlays() != null)
				&& (this.mapView.getOverlays().contains(this.playerMarker)))
		{
			this.mapView.getOverlays().remove(this.playerMarker);
			this.mapView.getOverlays().add(this.playerMarker);
		}
	}

	@Override
	public final void onLocationUpdate(Location loc)
	{
		// A null location is ignored, and the map follows the fix only when following is on. If
		// anything in the try block throws, the rest of that block is skipped but the area sync
		// still gets a copy of the location.
		if (loc != null)
		{
			this.lastLocation = loc;
			if (UserPrefs.isFollowPlayer(getApplicationContext()))
				this.mapController.setCenter(new GeoPoint(
						(int) (loc.getLatitude() * 1000000.0D),
						(int) (loc.getLongitude() * 1000000.0D)));
			try
			{
				String msg = "lat " + loc.getLatitude() + " lon "
						+ loc.getLongitude();
				lastGeoPoint = new GeoPoint(
						(int) (loc.getLatitude() * 1000000.0D),
						(int) (loc.getLongitude() * 1000000.0D));
				this.player.latitude = loc.getLatitude();
				this.player.longitude = loc.getLongitude();
				this.player.position = lastGeoPoint;
				this.playerMarker.setPoint(lastGeoPoint);
			} catch (Exception localException)
			{
				String msg = TAG;
			}

			String TAG = CityMapActivity.TAG;

			String msg = "location " + loc.getLatitude() + " "
					+ loc.getLongitude();

			this.areaSync.update(new Location(loc));
		}
	}

	public final void invalidateMap()
	{
		if (this.mapView != null)
			this.mapView.invalidate();
	}

	/**
	 * A null or empty list is ignored, so the enemies already shown stay. Otherwise the static
	 * list and the map's overlays are replaced together, and the marker is put back on top.
	 */
	@Override
	public final void setEnemies(ArrayList<EnemyOverlay> enemies)
	{
		String msg = "#enemies: " + ((enemies != null) ? enemies.size() : 0);
		if ((enemies == null) || (enemies.size() <= 0))
			return;
		if (this.mapView != null)
			this.mapView.getOverlays().removeAll(enemyOverlays);
		enemyOverlays.clear();
		int i = 0;
		while (i < enemies.size())
		{
			enemyOverlays.add(enemies.get(i));
			if (this.mapView != null)
				this.mapView.getOverlays().add((Overlay) enemies.get(i));
			i++;
		}
		bringPlayerMarkerToFront();
		if (this.mapView != null)
			this.mapView.invalidate();
	}

	/**
	 * 0 saves rallieFalse, -1 saves rallieNoMen, and -2 or any other value saves rallieTrue; any
	 * other value, e.g. 5, shows the success text followed by " : +5". Each outcome cancels the
	 * previous rally message before showing its own.
	 */
	@Override
	public final synchronized void onRallyResult(int result, int paramInt2,
			int paramInt3)
	{
		SquareCd.ralliementEnum localRalliementEnum = SquareCd.ralliementEnum.rallieFalse;
		switch (result)
		{
		default:
			localRalliementEnum = SquareCd.ralliementEnum.rallieTrue;
			if (this.rallyToast != null)
				this.rallyToast.cancel();
			this.rallyToast = StyledToast.makeMessage(this,
					String.valueOf(getText(R.string.succ_s_)) + " : +" + result,
					0, StyledToast.DEFAULT_STYLE);

			this.rallyToast.show();
			break;
		case 0:
			localRalliementEnum = SquareCd.ralliementEnum.rallieFalse;
			if (this.rallyToast != null)
				this.rallyToast.cancel();
			this.rallyToast = StyledToast.makeText(this,
					R.string.trop_hommes_ralliment, 0,
					StyledToast.DEFAULT_STYLE);
			this.rallyToast.show();
			break;
		case -1:
			localRalliementEnum = SquareCd.ralliementEnum.rallieNoMen;
			if (this.rallyToast != null)
				this.rallyToast.cancel();
			this.rallyToast = StyledToast.makeText(this,
					R.string.il_n_y_a_personne_sur_cette_zone_, 0,
					StyledToast.DEFAULT_STYLE);
			this.rallyToast.show();
			break;
		case -2:
			localRalliementEnum = SquareCd.ralliementEnum.rallieTrue;
			if (this.rallyToast != null)
				this.rallyToast.cancel();
			this.rallyToast = StyledToast.makeText(this,
					R.string.vous_avez_d_j_ralli_cette_zone_, 0,
					StyledToast.DEFAULT_STYLE);
			this.rallyToast.show();
			break;
		}
		// As in updateResources, max gold keeps one leading digit below 10000 and two otherwise,
		// so 8000 shows as "8k" and 25000 as "25k".
		this.goldText
				.setText(new StringBuilder().append((int) Player.getInstance().gold).append("/")
						.append(truncateDigits(Player.getInstance().maxGold,
								(Player.getInstance().maxGold < 10000) ? 1 : 2)).append("k").toString());
		this.menText.setText(new StringBuilder().append(Player.getInstance().men)
				.append("/").append(Player.getInstance().maxMen).toString());

		ProgressionStore.getInstance().saveRally(getBaseContext(), paramInt2, paramInt3,
				localRalliementEnum);
		if (this.mapView != null)
			this.mapView.invalidate();
	}

	/**
	 * A failed rally saves nothing; it only redraws the map and shows a message.
	 */
	@Override
	public final synchronized void onRallyFailed()
	{
		if (this.mapView != null)
			this.mapView.invalidate();
		StyledToast.makeText(this, R.string.echec_du_ralliement, 0,
				StyledToast.DEFAULT_STYLE).show();
	}

	/**
	 * Takes the map's top-left and bottom-right pixel corners as GeoPoints and passes the top-left
	 * latitude with both longitudes to calculateDistance. Areas reload only at zoom above 13, a
	 * result below 3.5 and when AreaManager.needsUpdate agrees; the zone manager gets the result
	 * times 10000 either way, e.g. 1.2 gives 12000. Needs mapView set.
	 */
	@SuppressWarnings("deprecation")
	private void updateVisibleArea()
	{
		Projection localProjection = this.mapView.getProjection();
		GeoPoint localGeoPoint1 = localProjection.fromPixels(0, 0);
		GeoPoint localGeoPoint2 = localProjection.fromPixels(
				this.mapView.getWidth(), this.mapView.getHeight());
		double d1 = localGeoPoint1.getLatitudeE6() / 1E6;
		double d2 = localGeoPoint1.getLongitudeE6() / 1E6;
		double d3 = localGeoPoint2.getLongitudeE6() / 1E6;
		double d4 = OpenUrlActivity.a.calculateDistance(d1, d2, d1, d3);

		if ((this.mapView.getZoomLevel() > 13)
				&& (d4 < 3.5D)
				&& (AreaManager.getInstance().needsUpdate(localGeoPoint1, localGeoPoint2)))
			updateOverlays(localGeoPoint1, localGeoPoint2);

		this.zoneManager.setVisibleWidth(d4 * 10000.0D);
		refreshUi();
		String tag = CityMapActivity.TAG;
	}

	/**
	 * Posts its work to the UI thread, so any thread can call it. While areas load it shows the
	 * loading bar and text; otherwise it shows the selected square or enemy's info, or a zoom hint
	 * below zoom 17, or the action prompt, and hides the bar (8 is View.GONE).
	 */
	public final void refreshUi()
	{
		runOnUiThread(new Runnable()
		{
			public final void run()
			{
				if (AreaManager.getInstance().isLoading())
				{
					mapLoadingBar.setVisibility(0);
					areaInfoText.setText(R.string.chargement_player);
					areaInfoText.setTextSize(16.0F);
				} else
				{
					if (selectedOverlay != null)
					{
						if ((selectedOverlay instanceof SquareOverlay))
							((SquareOverlay) selectedOverlay).showInfo();
						else if ((selectedOverlay instanceof EnemyOverlay))
							((EnemyOverlay) selectedOverlay).showInfo();
					} else
					{
						if ((getMapView(CityMapActivity.this) != null)
								&& (getMapView(CityMapActivity.this).getZoomLevel() < 17))
							areaInfoText.setText(R.string.zoomez_pour_afficher_les_zones);
						else
						{
							areaInfoText.setText(R.string.clic_for_action);
						}
						areaInfoText.setTextSize(16.0F);
					}
					mapLoadingBar.setVisibility(8);
				}
				bringPlayerMarkerToFront();
			}
		});
	}

	/**
	 * Returns the point for player markers, enemies and squares with data, and null for any other
	 * overlay, so updateOverlays never treats those as duplicates.
	 */
	private static GeoPoint getOverlayPoint(Overlay paramOverlay)
	{
		GeoPoint localGeoPoint = null;
		if ((paramOverlay instanceof PlayerMarker))
			localGeoPoint = ((PlayerMarker) paramOverlay).getPoint();
		else if ((paramOverlay instanceof EnemyOverlay))
			localGeoPoint = ((EnemyOverlay) paramOverlay).getPoint();
		else if ((paramOverlay instanceof SquareOverlay))
		{
			SquareCd localSquareCd = ((SquareOverlay) paramOverlay).square;
			if (localSquareCd != null)
				localGeoPoint = localSquareCd.location;
		}
		return localGeoPoint;
	}

	/**
	 * Asks AreaManager for the area difference between the two corners at the current zoom, takes
	 * the removed bundles' overlays off the map and adds the new ones. Before each add, the first
	 * map overlay of the same class at exactly the same microdegree point is removed, so a square
	 * reloaded at 45,500,000 / 4,800,000 replaces the old one there instead of doubling it. A null
	 * difference only brings the marker forward and redraws.
	 */
	public final void updateOverlays(GeoPoint point1, GeoPoint point2)
	{
		if (this.mapView != null)
		{
			List localList = this.mapView.getOverlays();

			AreaManager localAreaManager = AreaManager.getInstance();
			int i = this.mapView.getZoomLevel();
			TextView localTextView = this.areaInfoText;
			Button localButton1 = this.attackButton;
			Button localButton2 = this.missionsButton;
			AreaDiff bundlesResult = localAreaManager.loadAreas(point1, point2, i, localTextView, localButton1, getBaseContext());

			if (bundlesResult != null)
			{
				for (AreaBundle bundle : bundlesResult.removed)
				{
					AreaManager localAreaManager1 = AreaManager.getInstance();
					this.mapView.getZoomLevel();
					TextView localTextView1 = this.areaInfoText;
					Button localButton3 = this.attackButton;
					getBaseContext();
					List bundleOverlays = localAreaManager1.getBundleOverlays(bundle);

					if (bundleOverlays != null)
					{
						Iterator iterator = bundleOverlays.iterator();
						while (iterator.hasNext())
						{
							Overlay areaOverlay = (Overlay) iterator.next();
							localList.remove(areaOverlay);
						}
					}
				}

				for (AreaBundle bundle : bundlesResult.added)
				{
					AreaManager localAreaManager1 = AreaManager.getInstance();
					this.mapView.getZoomLevel();
					TextView localTextView1 = this.areaInfoText;
					Button localButton3 = this.attackButton;
					getBaseContext();
					List bundleOverlays = localAreaManager1.getBundleOverlays(bundle);

					if (bundleOverlays != null)
					{
						Iterator iterator = bundleOverlays.iterator();
						while (iterator.hasNext())
						{
							Overlay areaOverlay = (Overlay) iterator.next();

							// Remove (potential) duplicated overlay with the
							// same coordinates and same class
							GeoPoint overlayCoords = getOverlayPoint(areaOverlay);

							Overlay duplicateOverlay = null;
							Iterator mapOverlays;
							if (overlayCoords != null && (this.mapView != null))
							{
								mapOverlays = this.mapView.getOverlays().iterator();
								while (mapOverlays.hasNext())
								{
									Overlay mapOverlay = (Overlay) mapOverlays
											.next();
									GeoPoint mapCoords = getOverlayPoint(mapOverlay);
									if ((mapCoords == null)
											|| (areaOverlay.getClass().equals(
													mapOverlay.getClass()) == false))
										continue;
									if ((overlayCoords.getLatitudeE6() == mapCoords
											.getLatitudeE6())
											&& (overlayCoords.getLongitudeE6() == mapCoords
													.getLongitudeE6()))
									{
										duplicateOverlay = mapOverlay;
										break;
									}
								}
							}
							if (duplicateOverlay != null)
								localList.remove(duplicateOverlay);
							// Add area overlay
							localList.add(areaOverlay);
						}
					}

				}
			}
			bringPlayerMarkerToFront();
			if (this.mapView != null)
				this.mapView.invalidate();
		}
	}

	/**
	 * Callback that removes one bundle's overlays, skipping those no longer on the map, then
	 * refreshes the info text.
	 */
	@Override
	public final void removeAreaOverlays(AreaBundle bundle)
	{
		if (this.mapView != null)
		{
			List localList = this.mapView.getOverlays();
			AreaManager localAreaManager = AreaManager.getInstance();
			this.mapView.getZoomLevel();
			TextView localTextView = this.areaInfoText;
			Button localButton = this.attackButton;
			getBaseContext();
			List bundleOverlays = localAreaManager
					.getBundleOverlays(bundle);
			if ((bundleOverlays != null) && (localList != null))
			{
				Iterator localIterator = bundleOverlays.iterator();
				while (localIterator.hasNext())
				{
					Overlay areaOverlay = (Overlay) localIterator
							.next();
					if (localList.contains(areaOverlay))
					{
						localList.remove(areaOverlay);
					}
				}
			}
			refreshUi();
		}
	}

	/**
	 * Runs on the UI thread with the same zoom and width limits as updateVisibleArea, but without
	 * asking AreaManager.needsUpdate and without updating the zone width.
	 */
	@Override
	public final void onOverlaysRequested()
	{
		runOnUiThread(new Runnable()
		{
			public final void run()
			{
				if ((getMapView(CityMapActivity.this) != null)
						&& (getMapView(CityMapActivity.this).getZoomLevel() > 13))
				{
					Projection localProjection = getMapView(
							CityMapActivity.this).getProjection();
					GeoPoint localGeoPoint1 = localProjection.fromPixels(0, 0);
					GeoPoint localGeoPoint2 = localProjection.fromPixels(
							getMapView(CityMapActivity.this).getWidth(),
							getMapView(CityMapActivity.this).getHeight());
					if (OpenUrlActivity.a.calculateDistance(
							localGeoPoint1.getLatitudeE6() / 1E6,
							localGeoPoint1.getLongitudeE6() / 1E6,
							localGeoPoint1.getLatitudeE6() / 1E6,
							localGeoPoint2.getLongitudeE6() / 1E6) < 3.5D)
						updateOverlays(localGeoPoint1, localGeoPoint2);
				}
				refreshUi();
			}
		});
	}

	/**
	 * Back first closes an open ward list, then undoes a pending placement while confirm is
	 * visible; in both cases the key is consumed. With nothing to close, the superclass handles
	 * it.
	 */
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		boolean bool = true;
		switch (paramInt)
		{
			case KeyEvent.KEYCODE_BACK:
				if (this.wardList.getVisibility() == View.VISIBLE)
				{
					this.wardList.setVisibility(View.INVISIBLE);
					this.buyWardsButton.setVisibility(View.INVISIBLE);
					this.bottomPanel.setVisibility(View.VISIBLE);
					
					removeTutorialView();
					updateWardIcon();
					break;
				}
				if (this.confirmWardButton.getVisibility() == View.VISIBLE)
				{
					if ((WardCache.getInstance().getWard(Integer.valueOf(this.selectedWardId)) != null) && (!this.wardDone))
						finishWardSelection();
					break;
				}
				// nothing to close: default handling
			default:
				bool = super.onKeyDown(paramInt, paramKeyEvent);
				break;
		}
		return bool;
	}

	/**
	 * Static entry that takes the instance: it turns following off, starts AddressSearchTask with
	 * the field's text on the instance's map and restores the menu. Exceptions, for example with
	 * searchEditText still null, are printed.
	 */
	public static void submitSearch(CityMapActivity instance)
	{
		try
		{
			UserPrefs.setFollowPlayer(instance.getApplicationContext(), false);
			instance.updateSettingsIcon();
			new AddressSearchTask(instance.getApplicationContext(),
					instance.mapView,
					instance.searchEditText.getText()
							.toString()).execute(new Void[]{null,
					null, null});
			instance.showMenuItems();
		} catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	/**
	 * Attaches the fallback locator, then, only when location is enabled and gpsStatus is
	 * isRealGPS, takes the last Play services fix, centres on it when following, requests updates
	 * at locationRequest's intervals and runs onLocationReady, even when that fix is null.
	 */
	@Override
	public void onConnected(Bundle bundle)
	{
		this.lastKnownLocator.attach(this);
		if ((LocationChecker.checkLocationEnabled(this, true)) && (this.gpsStatus == StatusGPS.isRealGPS))
		{
			Location currentLocation = this.locationClient.getLastLocation();
			if (currentLocation != null)
			{
				// The fix's coordinates are copied into the player's stored ones, so centring
				// here uses the new fix.
				this.player.latitude = currentLocation.getLatitude();
				this.player.longitude = currentLocation.getLongitude();
				if (UserPrefs.isFollowPlayer(getApplicationContext()))
					this.mapController.setCenter(new GeoPoint(
							(int) (currentLocation.getLatitude() * 1000000.0D),
							(int) (currentLocation.getLongitude() * 1000000.0D)));
			}
			this.locationClient
					.requestLocationUpdates(this.locationRequest, this);
			this.lastLocation = currentLocation;
			onLocationReady();
		}
	}

	@Override
	public void onDisconnected()
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// With a resolution, Play services shows it under request code 9000; onActivityResult acts
		// only on code 1, so its result triggers no reload. Without one, nothing is done.
		if (connectionResult.hasResolution())
			try
			{
				connectionResult
						.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e)
			{
				e.printStackTrace();
			}
		else
		{
			String tag = TAG;
			String str = "no resolution is available : code error = "
					+ connectionResult.getErrorCode();
		}
	}

	/**
	 * Play services update path: the first fix while locationKnown is false goes through
	 * applyLocation, which creates the marker, and every fix then goes through onLocationUpdate.
	 * The location must not be null, since its coordinates are read first.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		this.lastLocation = location;
		String tag = TAG;
		String str1 = "lat " + this.lastLocation.getLatitude() + " lon "
				+ this.lastLocation.getLongitude();
		Bundle localBundle = this.lastLocation.getExtras();
		if (localBundle != null)
		{
			int i = localBundle.getInt("satellites");
			tag = TAG;
			str1 = "onLocationChanged : nb sat " + i;
		}
		if (!locationKnown)
			applyLocation(this.lastLocation);
		onLocationUpdate(location);
	}

	/**
	 * Copies the server data into the Player singleton only when the ids match, and passes
	 * progression to progressionView once per instance. updateResources runs in every case,
	 * including null data, so the HUD shows the current values.
	 */
	@Override
	public final void onPlayerData(DataPlayerCD paramDataPlayerCD,
			List<PlayerRecord> paramList)
	{
		if (paramDataPlayerCD != null)
		{
			Player localPlayer = Player.getInstance();
			if (localPlayer.id == paramDataPlayerCD.getId())
			{
				localPlayer.title = paramDataPlayerCD.getTitle();
				localPlayer.gold = paramDataPlayerCD.getGold();
				localPlayer.gangRole = paramDataPlayerCD.getGangRole();
				localPlayer.progression = paramDataPlayerCD.getProgression();
				localPlayer.experience = paramDataPlayerCD.getExperience();
				localPlayer.influence = paramDataPlayerCD.getInfluence();
				localPlayer.accountKey = paramDataPlayerCD.getAccountKey();
				localPlayer.ingots = paramDataPlayerCD.getIngots();
				localPlayer.maxGold = paramDataPlayerCD.getMaxGold();
				localPlayer.maxMen = paramDataPlayerCD.getMaxMen();
				localPlayer.premium = paramDataPlayerCD.getPremium();
				localPlayer.men = paramDataPlayerCD.getMen();
				localPlayer.premiumStatus = paramDataPlayerCD.getPremium();
				localPlayer.avatar = paramDataPlayerCD.getAvatar();
				try
				{
					if ((this.progressionView != null)
							&& (!this.progressionSet)
							&& (localPlayer.progression != null))
					{
						this.progressionSet = true;
						this.progressionView
								.setprogression(localPlayer.progression);
					}
				} catch (Exception localException3)
				{
					localException3.printStackTrace();
				}
			}
		}
		updateResources();
	}

	@Override
	public final void onLocationSettled()
	{
	}

	/**
	 * Recomputes the area at most once every 2000 ms: after a recompute at 10000, a move at 11500
	 * is skipped and one at 12100 runs. The info text refreshes on every move.
	 */
	@Override
	public final void onMapMoved()
	{
		String tag;
		long currentTime = System.currentTimeMillis();
		if (this.lastRefreshTime + 2000 < currentTime)
		{
			tag = CityMapActivity.TAG;

			this.lastRefreshTime = currentTime;
			updateVisibleArea();
			if (this.mapView != null)
				this.mapView.invalidate();
		}
		refreshUi();
	}

	/**
	 * The button is hidden through runOnUiThread, which works from any thread, and this activity
	 * then stops listening for events.
	 */
	@Override
	public final void onEventsDismissed()
	{
		if (this.eventsButton.getVisibility() == View.VISIBLE)
		{
			runOnUiThread(new Runnable()
			{
				public final void run()
				{
					eventsButton.setVisibility(8);
				}
			});

			EventManager.getInstance().removeListener(this);
		}
	}

	/**
	 * Acts only when events are enabled, no tutorial or mini tutorial is showing and events exist:
	 * it shows and wires the events button, opens PopupNewEventActivity, then clears the new-event
	 * state and marks it notified.
	 */
	@Override
	public final void onEventAvailable(String paramString)
	{
		if ((EventManager.getInstance().enabled) && (!TutorialState.getInstance().isRunning()) && (!MiniTutorialManager.getInstance().isShowing()) && (EventManager.getInstance().hasEvents()))
		{
			this.eventsButton.setVisibility(View.VISIBLE);
			this.eventsButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View paramAnonymousView)
				{
					Intent localIntent = new Intent(
							getBaseContext(),
							PopupStepActivity.class);
					startActivity(localIntent);
					EventManager.getInstance().highlightEvents = false;
					if (CityMapActivity.this.eventBubble != null)
					{
						CityMapActivity.this.eventBubble.stop();
						CityMapActivity.this.eventBubble = null;
					}
				}
			});
			EventManager.getInstance().addListener(this);
			startActivity(new Intent(this, PopupNewEventActivity.class));

			EventManager.getInstance().clearNewEvent();
			EventManager.getInstance().markNotified();
		}
	}

	@Override
	public final void onSettled()
	{
	}
}
