package com.dornezo.mapv2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Data;
import com.dornezo.LocationBroadcastManager;
import com.dornezo.LocationProvider;
import com.dornezo.Player;
import com.dornezo.PopupLevelActivity;
import com.dornezo.PopupSubLevelActivity;
import com.dornezo.actions.map.ActionPlayerOnMapActivity;
import com.dornezo.actions.map.AttaqueActivity;
import com.dornezo.actions.map.WardInMapActivity;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.compte.MissionsViewActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.MapOverlayMissionType;
import com.dornezo.events.EventsManager;
import com.dornezo.events.PopupStepEventActivity;
import com.dornezo.events.PopupStepVirusEventActivity;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.LocationHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.irishguy.IrishManager;
import com.dornezo.irishguy.IrishOfferActivity;
import com.dornezo.parametres.ChoisirFiltreActivity;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.tasks.MapDropWardAsyncTask;
import com.dornezo.tasks.OneClickRallyAsyckTask;
import com.dornezo.tasks.PlaceBankAsyncTask;
import com.dornezo.tasks.SetHomezoneAsyncTask;
import com.dornezo.tasks.SquareLoadFirstTimeAsyncTask;
import com.dornezo.tutorialmapv2.PlayerOverlaysV2Tutorial;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.ChangeOverlayV2Cd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.OtherPlayerCd;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.typesCD.WardCd;
import com.dornezo.ui.adapters.BaliseInMapAdapter;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionPlayerView;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.CalculeDistance;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.SquareUtilsV2;
import com.dornezo.utils.Utility;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.GroundOverlayOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.lanretro.dornezo.R;

import interfaces.Interfaces;

import java.util.ArrayList;
import java.util.List;

import overlaysV2.GroundOverlayV2;

/**
 * The game's map. The squares around the view come from AreaManagerV2 and are drawn as ground
 * overlays in the colours of the filter chosen in ChoisirFiltreActivity; other players and the
 * player's dropped wards are markers, the player is the pin with the action radius. Tapping a
 * square selects it and opens its popup (MapLongPressOverlayV2); the attack and missions buttons
 * act on the selected square. The squares are reloaded every minute and on resetTimerDiffinfo.
 * Other screens reach the open map through mActivity and the static fields.
 *
 * Extras: coordlat/coordlong (E6) open the map there instead of on the player, locateplayer asks
 * for the players around that point, placeBank/relocateBank and setHomezone make the next square
 * tap place the gang bank or set the homezone there.
 */
public class CityMapsV2Activity extends BaseDorneZoSherlockActivity implements OnMapReadyCallback,
		GoogleMap.OnCameraIdleListener, GoogleMap.OnGroundOverlayClickListener, GoogleMap.OnMarkerClickListener,
		LocationProvider.AccurateLocationListener, MapLongPressOverlayV2.IUpdateMapOverlay, Html.ImageGetter,
		SquareLoadFirstTimeAsyncTask.LoadSqaureListener, GetPlayerAsyncTask.GetPlayerInterface,
		MapDropWardAsyncTask.MapDropWardsInterface, PlaceBankAsyncTask.PLaceBankInterface,
		SetHomezoneAsyncTask.SetHomezoneInterface, EventsManager.IObserverEventEnd, Interfaces.OneClickRallyInterface {

	/** The open map, null when none is. */
	public static CityMapsV2Activity mActivity;
	/** The square and gang last tapped; attack and mission screens read and update them. */
	public static SquareV2Cd mSelectedSquare;
	public static GangCdV2 mSelectedGang;
	public static ArrayList<Integer> mAlliesPlayerGangsIds;
	public static ArrayList<Integer> mEnemiesPlayerGangsIds;
	/** The other players around the view, filled by OtherPlayerOverlayManagerV2. */
	public static ArrayList<OtherPlayerCd> mEnemyOverlayList = new ArrayList<>();
	public static GroundOverlayEnumFilters mOverlayFilters = GroundOverlayEnumFilters.filterGangs;
	/** Set from the fix accuracy by LocationProvider and LocationBroadcastManager: 50 above 30 m, else 10. */
	public static int DistanceValue = 10;
	/** The event radius sent by events step ("staticRedius"). */
	public static int staticRadius = 0;
	/** Set by the bank screen's extras; cleared by the bank screen when it closes. */
	public static boolean PLACE_BANK_ENABLED = false;
	public static boolean RELOCATE_BANK_ENABLED = false;
	/** Event state from GetEventsStepAsyncTask. */
	public static boolean isEventStartForMe = false;
	public static boolean isScreenStuck = false;
	public static boolean isStepApiHaveData = false;
	/** Set once the running event ends, so its last ranking stays shown. */
	public static boolean eventEnd = false;
	/** True once the map has a fix; LocationBroadcastManager sends positions only then. */
	public static boolean mLocationInitialised = false;
	/** Raised by IrishManager; the map shows the offer when it comes back to the front. */
	public static boolean isIrishComing = false;

	/** Makes the next refreshMaps drop every drawn square first. */
	public boolean refreshMapWithClearAll = false;

	private static final int DIFF_INFO_DELAY = 60000;
	private static final float ZOOM = 15;

	private GoogleMap mGoogleMaps;
	private CustomMapFragmentV2 mMap;
	private GroundOverlayV2 mGroundOverlay;
	private PlayerOverlaysV2Tutorial mPlayerOverlay;
	private LocationProvider mLocationProvider;
	private LocationBroadcastManager mLocationBroadcastManager;
	private boolean mLocationStarted = false;
	private final Handler mHandler = new Handler();

	private ArrayList<SquareV2Cd> mSquareList = new ArrayList<>();
	private List<GangCdV2> mGangList = new ArrayList<>();
	private final List<GroundOverlay> mGroundOverlayList = new ArrayList<>();
	private final List<Marker> mEnemyMarkers = new ArrayList<>();
	private final List<Marker> mWardMarkers = new ArrayList<>();
	private WardCd mDroppedWard;

	/** Where the extras asked to open the map; null follows the player. */
	private LatLng mStartPosition;
	private boolean mSetHomezone = false;

	private AppCompatTextView mTextViewAreaInfo;
	private AppCompatTextView mTextViewPlayerCash;
	private AppCompatTextView mTextViewPlayerNbMen;
	private AppCompatTextView mTextViewPlayerIngots;
	private IconeGangImageView mImageViewOverlay;
	private ProgressionPlayerView mProgressionPlayerView;
	private ProgressBar mProgressBar;
	private Button mButtonAttaque;
	private Button mButtonMissions;
	private Button mButtonEvent;
	/** Set while the attack button rallies the selected square in one click (the rally filter). */
	private boolean mOneClickRally = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_maps_v2);
		mActivity = this;
		initActionBar();

		mTextViewAreaInfo = findViewById(R.id.textViewAreaInfo);
		mTextViewPlayerCash = findViewById(R.id.textViewPlayerNbGold);
		mTextViewPlayerNbMen = findViewById(R.id.textViewManPlayerNbMen);
		mTextViewPlayerIngots = findViewById(R.id.textViewManPlayerIngots);
		mImageViewOverlay = findViewById(R.id.imageViewOverlay);
		mProgressionPlayerView = findViewById(R.id.progressionPlayerView);
		mProgressBar = findViewById(R.id.progressBarMap);
		mButtonAttaque = findViewById(R.id.buttonAttaque);
		mButtonMissions = findViewById(R.id.buttonMissions);
		mButtonMissions.setBackgroundResource(R.drawable.btn_missionmap);
		mButtonEvent = findViewById(R.id.buttonEvent);
		mButtonAttaque.setOnClickListener(v -> startAttack());
		mButtonMissions.setOnClickListener(v -> startMissions());
		// Event 9 is the virus event, as in EventsManager.
		mButtonEvent.setOnClickListener(v -> startActivity(new Intent(this, EventsManager.getInstance().getEventId() == 9
				? PopupStepVirusEventActivity.class : PopupStepEventActivity.class)));
		mProgressionPlayerView.setprogression(Player.getInstance().getProgression());

		readExtras(getIntent());

		Player player = Player.getInstance();
		mAlliesPlayerGangsIds = SquareSQL.getInstance().getIdGangAllieArrayList(this, player.getGangId());
		mEnemiesPlayerGangsIds = SquareSQL.getInstance().getIdGangEnemieArrayList(this, player.getGangId());
		mGroundOverlay = new GroundOverlayV2(this);
		mPlayerOverlay = new PlayerOverlaysV2Tutorial(this);
		mLocationProvider = new LocationProvider();
		mLocationBroadcastManager = new LocationBroadcastManager(getApplicationContext());
		AreaManagerV2.getInstance().init(this, mTextViewAreaInfo, mButtonAttaque, mButtonMissions);
		EventsManager.getInstance().addObserverEnd(this);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mOtherPlayersReceiver, new IntentFilter("Other Players"));
		broadcastManager.registerReceiver(mMissionReceiver, new IntentFilter("Mission Update"));

		mMap = (CustomMapFragmentV2) getSupportFragmentManager().findFragmentById(R.id.mapView);
		mMap.getMapAsync(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.carte));
			actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.top_navigation)));
		}
	}

	private void readExtras(Intent intent) {
		int latitude = intent.getIntExtra("coordlat", 0);
		if (latitude != 0) {
			mStartPosition = new LatLng(latitude / 1E6, intent.getIntExtra("coordlong", 0) / 1E6);
		}
		if (intent.getBooleanExtra("locateplayer", false)) {
			OtherPlayerOverlayManagerV2.needUpdate = true;
		}
		PLACE_BANK_ENABLED = intent.getBooleanExtra("placeBank", false);
		RELOCATE_BANK_ENABLED = intent.getBooleanExtra("relocateBank", false);
		mSetHomezone = intent.getBooleanExtra("setHomezone", false);
		if (PLACE_BANK_ENABLED || RELOCATE_BANK_ENABLED) {
			mTextViewAreaInfo.setText(R.string.relocate_your_bank);
		} else if (mSetHomezone) {
			mTextViewAreaInfo.setText(R.string.set_homezone);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readExtras(intent);
		if (mGoogleMaps != null && mStartPosition != null) {
			mGoogleMaps.moveCamera(CameraUpdateFactory.newLatLng(mStartPosition));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivity = this;
		GroundOverlayEnumFilters filter = Utility.getGroundOverlayFilter(Integer.parseInt(getSharedPreferences("playerPrefs", MODE_PRIVATE).getString("filtre", "0")));
		if (filter != mOverlayFilters) {
			mOverlayFilters = filter;
			drawOverlays();
		}
		RefreshDataPlayer();
		mButtonEvent.setVisibility(EventsManager.getInstance().isEventInProgress() ? View.VISIBLE : View.INVISIBLE);
		if (isIrishComing && IrishManager.getInstance().getIrish() != null) {
			isIrishComing = false;
			startActivity(new Intent(this, IrishOfferActivity.class));
		}
		// No position is read while mock locations are on; closing the warning closes the map.
		if (!AndroidSystemHelper.AlertIsMockLocationOn(this, true)) {
			Location location = mLocationProvider.init(this, this, false);
			mLocationStarted = true;
			gotLocation(location);
			mLocationBroadcastManager.init(location);
		}
		resetTimerDiffinfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationStarted) {
			mLocationProvider.stop();
			mLocationStarted = false;
		}
		mLocationBroadcastManager.stop();
		mHandler.removeCallbacks(mDiffInfoRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventsManager.getInstance().removeObserverEnd(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOtherPlayersReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMissionReceiver);
		// A map started while this one closes has already taken the reference.
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_city_map_old, menu);
		menu.findItem(R.id.itemSearch).setVisible(false);
		menu.findItem(R.id.itemSubMenu).setVisible(false);
		menu.findItem(R.id.itemCenterMap).setIcon(SharesPrefHelper.getIsMapAutocenter(this) ? R.drawable.setting_icon_vert : R.drawable.setting_icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.itemReload:
				resetTimerDiffinfo();
				return true;
			case R.id.itemBalise:
				showWardsToDrop();
				return true;
			case R.id.itemSubMenuFilter:
				startActivity(new Intent(this, ChoisirFiltreActivity.class));
				return true;
			case R.id.itemCenterMap:
				// The green icon means the map follows the player.
				boolean autocenter = !SharesPrefHelper.getIsMapAutocenter(this);
				SharesPrefHelper.setIsMapAutocenter(this, autocenter);
				item.setIcon(autocenter ? R.drawable.setting_icon_vert : R.drawable.setting_icon);
				if (autocenter && mGoogleMaps != null) {
					mStartPosition = null;
					mGoogleMaps.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Player.getInstance().getLatPos(), Player.getInstance().getLongPos())));
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMaps = googleMap;
		mMap.mTouchView.setGoogleMap(googleMap);
		// Without rotation and tilt the squares stay aligned with the screen.
		googleMap.getUiSettings().setRotateGesturesEnabled(false);
		googleMap.getUiSettings().setTiltGesturesEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.setOnCameraIdleListener(this);
		googleMap.setOnGroundOverlayClickListener(this);
		googleMap.setOnMarkerClickListener(this);
		OtherPlayerOverlayManagerV2.getInstance().init(this, googleMap);
		// A new map has no markers yet: the players are asked for at once, not 30 s after the last map's call.
		OtherPlayerOverlayManagerV2.needUpdate = true;

		LatLng target = mStartPosition;
		if (target == null) {
			GeoPointV2 last = LocationHelper.getLastKnownLocationPassiveGeoPoint(this);
			target = new LatLng(last.getLatitudeE6() / 1E6, last.getLongitudeE6() / 1E6);
		}
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).zoom(ZOOM).build()));
		if (mLocationInitialised) {
			mPlayerOverlay.addCircle(googleMap, new LatLng(Player.getInstance().getLatPos(), Player.getInstance().getLongPos()), false);
		}
		displayZones();
		resetTimerDiffinfo();
	}

	@Override
	public void gotLocation(Location location) {
		if (location == null) {
			return;
		}
		Player player = Player.getInstance();
		player.setLatPos(location.getLatitude());
		player.setLongPos(location.getLongitude());
		player.setPlayerPosition(new GeoPointV2(location.getLatitude(), location.getLongitude()));
		mLocationInitialised = true;
		// A copy, so the broadcast manager does not share the provider's Location.
		mLocationBroadcastManager.setLocation(new Location(location));
		if (mGoogleMaps != null) {
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			mPlayerOverlay.addCircle(mGoogleMaps, position, false);
			if (mStartPosition == null && SharesPrefHelper.getIsMapAutocenter(this)) {
				mGoogleMaps.moveCamera(CameraUpdateFactory.newLatLng(position));
			}
		}
	}

	@Override
	public void onCameraIdle() {
		checkForAreaUpdate(false);
		updateOtherPlayers();
	}

	/**
	 * Squares are asked for only when zoomed in past 13 with a view under 3.5 km wide, and, unless
	 * forced, only when the view has left the loaded bundles.
	 */
	private void checkForAreaUpdate(boolean force) {
		if (mGoogleMaps == null) {
			return;
		}
		LatLngBounds bounds = mGoogleMaps.getProjection().getVisibleRegion().latLngBounds;
		GeoPointV2 topLeft = new GeoPointV2(bounds.northeast.latitude, bounds.southwest.longitude);
		GeoPointV2 bottomRight = new GeoPointV2(bounds.southwest.latitude, bounds.northeast.longitude);
		double distanceWidth = CalculeDistance.calculateDistance(bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
		if (mGoogleMaps.getCameraPosition().zoom > 13 && distanceWidth < 3.5) {
			AreaManagerV2 areaManager = AreaManagerV2.getInstance();
			if (force || areaManager.needToUpdate(topLeft, bottomRight)) {
				areaManager.cleanAllMap();
				areaManager.getDiff(topLeft, bottomRight, Player.getInstance(), (int) mGoogleMaps.getCameraPosition().zoom,
						mTextViewAreaInfo, mButtonAttaque, mButtonMissions, this, this::drawOverlays);
			}
		} else {
			mTextViewAreaInfo.setText(R.string.zoomez_pour_afficher_les_zones);
		}
	}

	/**
	 * The radius is half the view's height in microdegrees, the unit OtherPlayerOverlayManagerV2
	 * compares moves with.
	 */
	private void updateOtherPlayers() {
		if (mGoogleMaps != null) {
			LatLngBounds bounds = mGoogleMaps.getProjection().getVisibleRegion().latLngBounds;
			OtherPlayerOverlayManagerV2.getInstance().doUpdateIfNecessary((bounds.northeast.latitude - bounds.southwest.latitude) * 1E6 / 2);
		}
	}

	private void drawOverlays(ArrayList<SquareV2Cd> squares, List<GangCdV2> gangs) {
		// AreaManagerV2 refills its list on the next load, so the map keeps copies.
		mSquareList = new ArrayList<>(squares);
		mGangList = new ArrayList<>(gangs);
		drawOverlays();
	}

	private void drawOverlays() {
		new SquareLoadFirstTimeAsyncTask(this, mSquareList, mOverlayFilters, mGroundOverlay, mGangList, this).execute();
	}

	@Override
	public void onSuccessLoad(List<ChangeOverlayV2Cd> bitmapList) {
		removeSquareOverlays();
		for (ChangeOverlayV2Cd changeOverlay : bitmapList) {
			SquareV2Cd square = changeOverlay.getSquareV2Cd();
			// As on the tutorial map: anchored at the top-left corner, a tenth of the area height
			// plus 10 m wide.
			GroundOverlay groundOverlay = mGoogleMaps.addGroundOverlay(new GroundOverlayOptions()
					.image(BitmapDescriptorFactory.fromBitmap(changeOverlay.getBitmapDescriptor()))
					.anchor(0, 0)
					.position(new LatLng(square.getTopLeft().getLatitudeE6() / 1E6, square.getTopLeft().getLongitudeE6() / 1E6),
							MapUtilsV2.getAreaHeight(square.getTopLeft().getLatitudeE6()) / 10 + 10)
					.clickable(true));
			groundOverlay.setTag(square);
			mGroundOverlayList.add(groundOverlay);
		}
	}

	@Override
	public void onLoadFailure() {
		removeSquareOverlays();
	}

	private void removeSquareOverlays() {
		for (GroundOverlay groundOverlay : mGroundOverlayList) {
			groundOverlay.remove();
		}
		mGroundOverlayList.clear();
	}

	@Override
	public void onGroundOverlayClick(GroundOverlay groundOverlay) {
		SquareV2Cd square = (SquareV2Cd) groundOverlay.getTag();
		int latitude = square.getTopLeft().getLatitudeE6();
		int longitude = square.getTopLeft().getLongitudeE6();
		if (PLACE_BANK_ENABLED || RELOCATE_BANK_ENABLED) {
			new PlaceBankAsyncTask(this, Player.getInstance().getGangId(), latitude, longitude,
					"" + BuildingManager.getInstance().getGangBuilding(BuildingManager.BUILDING_TYPE_BANK).getId_building(), this).execute();
		} else if (mSetHomezone) {
			new SetHomezoneAsyncTask(this, latitude, longitude, square.getSquareId(), this).execute();
		} else {
			mSelectedSquare = square;
			// The gang the square is drawn with (Al Capone's when nobody holds it); the local
			// database's copy has its colours with a '#', which the popup adds again.
			mSelectedGang = mGroundOverlay.getGang(square, mGangList);
			showSelectedSquare();
			ShowDialogClass.showMapOverlayV2(this, mSelectedGang, square, MapUtilsV2.getAreaHeight(latitude));
		}
	}

	/**
	 * Fills the area info and sets the attack button for the selected square: rally under the
	 * rally filter when the square can be rallied, defend on the player's gang, attack otherwise.
	 */
	private void showSelectedSquare() {
		Player player = Player.getInstance();
		SquareV2Cd square = mSelectedSquare;
		GangCdV2 gang = mSelectedGang;
		mImageViewOverlay.setGangData(getResources().getIdentifier("icon_" + gang.getEmblemNumber(), "drawable", getPackageName()),
				GroundOverlayV2.parseColor(gang.getAreaBorderColor()), GroundOverlayV2.parseColor(gang.getAreaBackgroundColor()), gang.getLevel());
		mOneClickRally = mOverlayFilters == GroundOverlayEnumFilters.filterRally && square.getEnumPiable() == SquareV2Cd.ralliementEnum.rallieFalse
				&& player.getNbMen() < player.getMaxMen() && square.getId_gang() != player.getGangId();
		if (mOneClickRally) {
			mButtonAttaque.setText(R.string.rallier);
			mButtonAttaque.setBackgroundResource(R.drawable.btn_attackmap);
		} else if (square.getId_gang() == player.getGangId()) {
			mButtonAttaque.setText(R.string.defense_strong);
			mButtonAttaque.setBackgroundResource(R.drawable.btn_defmap);
		} else {
			mButtonAttaque.setText(R.string.attaquer);
			mButtonAttaque.setBackgroundResource(R.drawable.btn_attackmap);
		}
		mButtonAttaque.setVisibility(View.VISIBLE);
		mButtonMissions.setVisibility(View.VISIBLE);

		// The defense shows only on the player's own squares; an HQ yields ten times its income.
		// "<" and ">" become entities so a name cannot add tags.
		int defense = Math.max(square.getDefense(), 0);
		mTextViewAreaInfo.setText(Html.fromHtml("<img src=\"defense\"> " + (square.getId_gang() == player.getGangId() ? defense : "?")
				+ "<img src=\"revenu\"> " + square.getPowerpoint() + (square.getIsQG() ? " * 10 = " + square.getPowerpoint() * 10 : "")
				+ " <br /> <img src=\"gang\"> " + gang.getGangName().replaceAll("<", "&#60;").replaceAll(">", "&#62;")
				+ " [" + gang.getGangTag().replaceAll("<", "&#60;").replaceAll(">", "&#62;") + "]", this, null));
	}

	/**
	 * The icons of the area info; the income icon is shifted 40 px right.
	 */
	@Override
	public Drawable getDrawable(String source) {
		int id = -1;
		int left = 0;
		if ("defense".equals(source)) {
			id = R.drawable.icon_def;
		} else if ("revenu".equals(source)) {
			id = R.drawable.icon_map_dollar;
			left = 40;
		} else if ("gang".equals(source)) {
			id = R.drawable.icon_gang;
		}
		LevelListDrawable levelListDrawable = new LevelListDrawable();
		if (id != -1) {
			Drawable drawable = getResources().getDrawable(id);
			levelListDrawable.addLevel(0, 0, drawable);
			levelListDrawable.setBounds(left, 0, drawable.getIntrinsicWidth() + left, drawable.getIntrinsicHeight());
		}
		return levelListDrawable;
	}

	private void startAttack() {
		SquareV2Cd square = mSelectedSquare;
		if (mOneClickRally) {
			OneClickRallyAsyckTask task = new OneClickRallyAsyckTask(getApplicationContext());
			task.setListener(this);
			task.execute("" + Player.getInstance().getIdUser(), "" + square.getTopLeft().getLatitudeE6(), "" + square.getTopLeft().getLongitudeE6());
			return;
		}
		Intent intent = new Intent(this, AttaqueActivity.class);
		intent.putExtra("dep", "");
		intent.putExtra("squareLat", square.getTopLeft().getLatitudeE6());
		intent.putExtra("squareLong", square.getTopLeft().getLongitudeE6());
		intent.putExtra("name", square.getAreaName());
		intent.putExtra("idAreaGang", square.getId_gang());
		intent.putExtra("tagAreaGang", mSelectedGang.getGangTag());
		intent.putExtra("nameAreaGang", mSelectedGang.getGangName());
		intent.putExtra("nbMenDefense", square.getDefense());
		intent.putExtra("square", square);
		intent.putExtra("isHQ", square.getIsQG().booleanValue());
		intent.putExtra("isTicked", square.isTicked());
		startActivity(intent);
	}

	private void startMissions() {
		Intent intent = new Intent(this, MissionsViewActivity.class);
		intent.putExtra("squareLat", mSelectedSquare.getTopLeft().getLatitudeE6());
		intent.putExtra("squareLong", mSelectedSquare.getTopLeft().getLongitudeE6());
		intent.putExtra("missionType", MapOverlayMissionType.BOTH);
		startActivity(intent);
	}

	@Override
	public void resetAsyncInfo() {
		mTextViewAreaInfo.setText("");
	}

	/**
	 * The rally's outcome in the area info, worded as on the attack screen: -2 rallied too soon,
	 * -1 nobody on the square, 0 no room for more men.
	 */
	@Override
	public void onSuccessOneClickRally(int nbMenWin, int latitude, int longitude, String valeurDebug) {
		if (nbMenWin > 0) {
			mTextViewAreaInfo.setText(getString(R.string.succ_s_) + " ! +" + nbMenWin);
		} else if (nbMenWin == -1) {
			mTextViewAreaInfo.setText(R.string.il_n_y_a_personne_sur_cette_zone_);
		} else {
			mTextViewAreaInfo.setText((nbMenWin == -2 ? getString(R.string.echec) + " ! " : "") + getString(R.string.trop_hommes_ralliment));
		}
		RefreshDataPlayer();
		updateSqaure(mSelectedSquare);
	}

	@Override
	public void onNoSuccessOneClickRally() {
		mTextViewAreaInfo.setText(R.string.echec);
		updateSqaure(mSelectedSquare);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Object tag = marker.getTag();
		if (tag instanceof OtherPlayerCd) {
			OtherPlayerCd other = (OtherPlayerCd) tag;
			Player player = Player.getInstance();
			Intent intent = new Intent(this, ActionPlayerOnMapActivity.class);
			intent.putExtra("username", other.getUsername());
			intent.putExtra("gang_id", other.getGangId());
			intent.putExtra("id", other.getEnemyId());
			intent.putExtra("action", other.getAction());
			// In range as a square would be: the player's radius reaching the area around the other player.
			intent.putExtra("checkInRadius", SquareUtilsV2.isReachable(player.getRadius(), MapUtilsV2.getAreaHeight(other.getEnemyGeoPonint().getLatitudeE6()),
					marker.getPosition(), player.getLatPos(), player.getLongPos()));
			startActivity(intent);
			return true;
		}
		if (tag instanceof WardCd) {
			startActivity(new Intent(this, WardInMapActivity.class));
			return true;
		}
		return false;
	}

	private final BroadcastReceiver mOtherPlayersReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (Marker marker : mEnemyMarkers) {
				marker.remove();
			}
			mEnemyMarkers.clear();
			for (OtherPlayerCd other : mEnemyOverlayList) {
				Marker marker = mGoogleMaps.addMarker(new MarkerOptions()
						.position(new LatLng(other.getEnemyGeoPonint().getLatitudeE6() / 1E6, other.getEnemyGeoPonint().getLongitudeE6() / 1E6))
						.icon(BitmapDescriptorFactory.fromBitmap(mGroundOverlay.drawPlayerIcon(other))));
				marker.setTag(other);
				mEnemyMarkers.add(marker);
			}
		}
	};

	private final BroadcastReceiver mMissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			invalidateMap();
		}
	};

	/**
	 * The wards not dropped yet; the chosen one is dropped where the player stands.
	 */
	private void showWardsToDrop() {
		ArrayList<WardCd> wards = Data.getInstance().getMyWardInArray();
		if (wards.isEmpty()) {
			ToastCd.makeText(this, R.string.vous_n_avez_pas_de_balise_, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			return;
		}
		final BaliseInMapAdapter adapter = new BaliseInMapAdapter(this, 0);
		adapter.addAll(wards);
		new AlertDialog.Builder(this).setAdapter(adapter, (dialog, which) -> {
			mDroppedWard = adapter.getItem(which);
			MapDropWardAsyncTask task = new MapDropWardAsyncTask(getApplicationContext());
			task.setListener(this);
			task.execute("" + mDroppedWard.id);
		}).show();
	}

	/**
	 * The ward lies where MapDropWardAsyncTask sent it: the player's position.
	 */
	@Override
	public void updateWardList() {
		if (mDroppedWard.droped) {
			mDroppedWard.latitude = (int) Math.round(Player.getInstance().getLatPos() * 1E6);
			mDroppedWard.longitude = (int) Math.round(Player.getInstance().getLongPos() * 1E6);
		}
	}

	/**
	 * The dropped wards as pins, by type as in BaliseInMapAdapter.
	 */
	@Override
	public void displayZones() {
		if (mGoogleMaps == null) {
			return;
		}
		for (Marker marker : mWardMarkers) {
			marker.remove();
		}
		mWardMarkers.clear();
		String[] pins = {"attack_pin", "attack_pin", "defense_pin", "gold_pin", "bomb_pin"};
		for (WardCd ward : Data.getInstance().getWardInArray1()) {
			int pin = getResources().getIdentifier(pins[ward.type >= 1 && ward.type <= 4 ? ward.type : 0], "drawable", getPackageName());
			Marker marker = mGoogleMaps.addMarker(new MarkerOptions()
					.position(new LatLng(ward.latitude / 1E6, ward.longitude / 1E6))
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), pin))));
			marker.setTag(ward);
			mWardMarkers.add(marker);
		}
	}

	@Override
	public void onBankSuccessfullyPlaced() {
		ToastCd.makeText(this, R.string.succ_s_, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		// Back to the bank screen, which reloads the bank since the flags are still set.
		finish();
	}

	@Override
	public void onBankPlaceError(String error) {
		ToastCd.makeText(this, getString(R.string.echec) + " " + error, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	@Override
	public void onHomezoneSuccessfullySet() {
		ToastCd.makeText(this, R.string.succ_s_, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		finish();
	}

	@Override
	public void onHomeZoneSetError(String error) {
		ToastCd.makeText(this, getString(R.string.echec) + " " + error, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	@Override
	public void onEventEnd() {
		eventEnd = true;
		runOnUiThread(() -> mButtonEvent.setVisibility(View.INVISIBLE));
	}

	@Override
	public void onUpdateMapOverlay() {
		resetTimerDiffinfo();
	}

	private final Runnable mDiffInfoRunnable = new Runnable() {
		@Override
		public void run() {
			checkForAreaUpdate(true);
			updateOtherPlayers();
			mHandler.postDelayed(this, DIFF_INFO_DELAY);
		}
	};

	/**
	 * Reloads the squares now and restarts the one-minute reload.
	 */
	public void resetTimerDiffinfo() {
		mHandler.removeCallbacks(mDiffInfoRunnable);
		mHandler.post(mDiffInfoRunnable);
	}

	public void refreshMaps() {
		if (refreshMapWithClearAll) {
			refreshMapWithClearAll = false;
			LruBitmapCache.eviclAll();
			removeSquareOverlays();
			mSquareList.clear();
		}
		resetTimerDiffinfo();
	}

	/**
	 * Redraws every square, e.g. after one changed hands, and the player's figures.
	 */
	public void invalidateMap() {
		RefreshDataPlayer();
		drawOverlays();
	}

	/**
	 * Redraws one square in place, and puts it in the list the map redraws from, where a load since
	 * the square was tapped holds a copy of it without this change.
	 */
	public static void updateSqaure(SquareV2Cd square) {
		if (mActivity == null || square == null) {
			return;
		}
		for (int i = 0; i < mActivity.mSquareList.size(); i++) {
			if (mActivity.mSquareList.get(i).Equal(square)) {
				mActivity.mSquareList.set(i, square);
			}
		}
		for (GroundOverlay groundOverlay : mActivity.mGroundOverlayList) {
			if (((SquareV2Cd) groundOverlay.getTag()).Equal(square)) {
				groundOverlay.setTag(square);
				GetSquareThreadV2 thread = new GetSquareThreadV2();
				thread.setOverlay(mActivity.mGroundOverlay);
				thread.setmOverlayFilters(mOverlayFilters);
				thread.setmGangList(mActivity.mGangList);
				thread.setSquare(square);
				thread.setUiHandler(mActivity.mHandler);
				thread.setGroundOVerLay(groundOverlay);
				thread.start();
				return;
			}
		}
	}

	/**
	 * The selected square now belongs to gang idGang; its info line and button say so.
	 */
	public static void updategang(GangCdV2 gang, int idGang) {
		mSelectedGang = gang;
		if (mSelectedSquare == null) {
			return;
		}
		mSelectedSquare.setId_gang(idGang);
		if (mActivity != null && gang != null) {
			mActivity.mGangList.add(gang);
			mActivity.showSelectedSquare();
		}
		updateSqaure(mSelectedSquare);
	}

	/**
	 * Shows the rank or sub-rank popup when the progression passes one.
	 */
	public void refreshProgression(ProgressionCd progression) {
		if (progression == null) {
			return;
		}
		Player.getInstance().setProgression(progression);
		mProgressionPlayerView.updateProgression(progression);
		if (mProgressionPlayerView.getnewlevel()) {
			mProgressionPlayerView.setnewlevel(false);
			Intent intent = new Intent(this, PopupLevelActivity.class);
			intent.putExtra("level", progression.getlevel());
			startActivity(intent);
		} else if (mProgressionPlayerView.getnewsublevel()) {
			mProgressionPlayerView.setnewsublevel(false);
			Intent intent = new Intent(this, PopupSubLevelActivity.class);
			intent.putExtra("level", progression.getlevel());
			intent.putExtra("sublevel", progression.getsublevel());
			if (progression.getactionReward() != null) {
				intent.putExtra("actionReward", progression.getactionReward());
			}
			startActivity(intent);
		}
	}

	/**
	 * Shows the player's cash, men and ingots as Player holds them.
	 */
	public void RefreshDataPlayer() {
		Player player = Player.getInstance();
		mTextViewPlayerCash.setText("" + player.getMoney());
		mTextViewPlayerNbMen.setText("" + player.getNbMen());
		mTextViewPlayerIngots.setText("" + player.getIngots());
	}

	/**
	 * Asks the server for the player, whose figures missions change there.
	 */
	public void refreshPlayer() {
		new GetPlayerAsyncTask(this, Player.getInstance().getIdUser(), false, this).execute();
	}

	public void onUpdatePlayer() {
		refreshPlayer();
	}

	@Override
	public void onPlayerFound(DataPlayerCD dataPlayerCD, List<BadgesCd> badges) {
		RefreshDataPlayer();
	}

	@Override
	public void onNoPlayerFound() {
	}

	public void startProgressLoader() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void stopProgressLoader() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * The squares within the player's radius.
	 */
	public ArrayList<SquareV2Cd> getUserSquareList() {
		return new ArrayList<>(AreaManagerV2.getInstance().reachableSqaureList);
	}

	/**
	 * The loaded square the player stands in, or null.
	 */
	public SquareV2Cd getUserSquareValue() {
		Player player = Player.getInstance();
		double latitude = player.getLatPos() * 1E6;
		double longitude = player.getLongPos() * 1E6;
		for (SquareV2Cd square : mSquareList) {
			if (Math.abs(latitude - square.getAreaCoordLatCenterTrue()) <= square.getHeight() / 2.0
					&& Math.abs(longitude - square.getAreaCoordLongCenterTrue()) <= AreaManagerV2.AREA_WIDHT / 2.0) {
				return square;
			}
		}
		return null;
	}
}
