/*
 * Tests the city map screen and holds helpers other tests use to drive it. The helpers log a
 * player in at a square, wait for the map object and a drawn square, tap a square to get its
 * popup, swipe, and collect the screens started. Square corners are E6 coordinates taken from
 * MapApi.cell. The tests cover the first draw, attacking, mock locations, the rally filter and
 * rallying, dropping a ward, moving a bank and setting the homezone. They check results on the
 * map, in toasts, in started intents, and in the world kept by the test server.
 */
package com.dornezo.mapv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.dornezo.PopupLevelActivity;
import com.dornezo.PopupSubLevelActivity;
import com.dornezo.actions.map.RapportAttaqueActivity;
import com.dornezo.actions.map.AttaqueActivityTest;
import com.dornezo.actions.map.WardInMapActivity;
import com.dornezo.batiments.GangBatimentActivityTest;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.batiments.GangBatimentBankActivityTest;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.parametres.ChoisirFiltreActivity;
import com.dornezo.typesCD.OtherPlayerCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.typesCD.WardCd;
import com.dornezo.utils.MapUtilsV2;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.lanretro.dornezo.R;

import gameserver.GameServer;
import gameserver.MapApi;
import gameserver.World.PlayerState;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityMapsV2ActivityTest extends GameTest {

	/** The middle of the square with this top-left corner (E6). */
	public static LatLng centre(int[] corner) {
		// Latitude moves half the area height south from the top edge, and longitude moves 1500
		// east, then both are scaled from E6 to degrees. For example, a corner of {45000000,
		// 4800000} with an area height of 2000 gives (44.999, 4.8015).
		return new LatLng((corner[0] - MapUtilsV2.getAreaHeight(corner[0]) / 2) / 1E6, (corner[1] + 1500) / 1E6);
	}

	public static GoogleMap googleMap(CityMapsV2Activity map) {
		// getMapAsync hands the map over in a callback, so a one-element array carries it out and
		// the wait ends once it is set.
		GoogleMap[] found = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> found[0] = m);
		waitUntil("the map", () -> found[0] != null);
		return found[0];
	}

	/** The drawn square with this top-left corner, once the map has it. */
	public static GroundOverlay square(GoogleMap map, int[] corner) {
		GroundOverlay[] found = new GroundOverlay[1];
		// Every overlay's tag is cast to SquareV2Cd, so an overlay tagged otherwise would make the
		// cast throw. The first overlay whose top-left corner equals the corner in E6 is kept.
		waitUntil("the square " + corner[0] + "/" + corner[1], () -> {
			for (GroundOverlay overlay : map.getGroundOverlays()) {
				SquareV2Cd square = (SquareV2Cd) overlay.getTag();
				if (square.getTopLeft().getLatitudeE6() == corner[0] && square.getTopLeft().getLongitudeE6() == corner[1]) {
					found[0] = overlay;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The colour a square is filled with, away from its border and logo. */
	static int fill(GroundOverlay overlay) {
		// Pixel (10, 50) of the square's bitmap, read from the bitmap in the tag and not from the
		// screen.
		return ((SquareV2Cd) overlay.getTag()).getSquareBitmap().getPixel(10, 50);
	}

	static String colourOf(String username) {
		// The gang colour is the string that the server's player JSON keeps under "gang" then
		// "color".
		return (String) ((Map<?, ?>) server.world.byName(username).json.get("gang")).get("color");
	}

	/** A finger's quick stroke across the view, by (dx, dy) pixels. */
	public static void swipe(View view, float dx, float dy) {
		// All three events share the same down time t and are 20 ms apart. With dx = 0 and dy =
		// -300 the finger goes down at (100, 300), passes (100, 150) and lifts at (100, 0).
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
	}

	/** The screens the program has started once it starts one of this class, by class. */
	public static Map<Class<?>, Intent> startsUntil(Class<?> screen) {
		Map<Class<?>, Intent> started = new HashMap<>();
		waitUntil(screen.getSimpleName() + " to be started", () -> {
			// Each poll empties the queue of started intents into the map. A later intent for the
			// same class replaces an earlier one, and a class name that cannot be loaded fails the
			// test.
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				try {
					started.put(Class.forName(i.getComponent().getClassName()), i);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			return started.containsKey(screen);
		});
		return started;
	}

	/** A player who has just signed up and joined the gang of this one. */
	public static PlayerState newPlayer(String username, String gangOf) {
		// Both arguments are the username, which lets mapAt log him in with the same word twice.
		PlayerState p = server.world.addPlayer(username, username);
		// He gets the other player's "gang" value, so the server treats both as members of one
		// gang.
		p.json.put("gang", server.world.byName(gangOf).json.get("gang"));
		return p;
	}

	/**
	 * Logs in on a phone of his own (none saved an account), stands at the middle of this square
	 * of the sample world (or at this place) and opens the map, which sends his position.
	 */
	public static ActivityController<CityMapsV2Activity> mapAt(String username, int row, int column) {
		return mapAt(username, centre(MapApi.cell(row, column)));
	}

	public static ActivityController<CityMapsV2Activity> mapAt(String username, LatLng here) {
		// Clearing "loginPrefs" makes the login start from no saved account.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		placeDevice(here.latitude, here.longitude);
		ActivityController<CityMapsV2Activity> map = openMap(loginAs(username, username));
		// Accepts the server's latitude once it is within 3 E6 units of where the device stands.
		waitUntil("the position sent", () -> Math.abs(server.world.byName(username).getInt("coordlat") - here.latitude * 1E6) < 3);
		return map;
	}

	/** Taps a drawn square in its north-west part, clear of the player in its middle, and returns the popup the map opens. */
	public static MapLongPressOverlayV2 tap(CityMapsV2Activity map, int[] corner) {
		square(googleMap(map), corner);
		// 400 south and 500 east of the corner, in E6 units, so inside the square but away from
		// its middle.
		googleMap(map).click(new LatLng((corner[0] - 400) / 1E6, (corner[1] + 500) / 1E6));
		// Runs the main looper so the popup fragment is added before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the tap opened no fragment tagged "dialog".
		return (MapLongPressOverlayV2) map.getFragmentManager().findFragmentByTag("dialog");
	}

	@Test
	public void mapOpensOnThePlayerWithTheSquaresAndPlayersAroundAndSendsHisPosition() {
		// enzo's position is sent first, so it is on the server when demo's map asks for the
		// players around.
		newPlayer("enzo", "rival");
		mapAt("enzo", 1, 8);
		int[] terreaux = MapApi.cell(1, 7);
		CityMapsV2Activity map = mapAt("demo", 1, 7).get();
		GoogleMap google = googleMap(map);

		GroundOverlay overlay = square(google, terreaux);
		assertEquals(centre(terreaux).latitude, google.getCameraPosition().target.latitude, 1e-6);
		assertEquals("Les Terreaux", ((SquareV2Cd) overlay.getTag()).getAreaName());
		int rival = overlaysV2.GroundOverlayV2.parseColor(colourOf("rival"));
		// Blue and red of the square's fill may each differ from the rival gang's colour by up to
		// 8.
		assertEquals(Color.blue(rival), Color.blue(fill(overlay)), 8);
		assertEquals(Color.red(rival), Color.red(fill(overlay)), 8);
		// The square at row 2, column 7 is marked as a headquarters and shows a casino.
		SquareV2Cd hq = (SquareV2Cd) square(google, MapApi.cell(2, 7)).getTag();
		assertTrue(hq.getIsQG());
		assertEquals("casino", hq.getBuildingToShow().getType());
		waitUntil("enzo's marker", () -> {
			for (Marker marker : google.getMarkers()) {
				if (marker.getTag() instanceof OtherPlayerCd && ((OtherPlayerCd) marker.getTag()).getUsername().equals("enzo")
						&& Math.abs(marker.getPosition().longitude - centre(MapApi.cell(1, 8)).longitude) < 1e-5) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void squarePopupSwipedUpAttacksWithAllTheMenAndShowsTheNewRank() {
		int[] terreaux = MapApi.cell(1, 7);
		ActivityController<CityMapsV2Activity> controller = mapAt("demo", 1, 7);
		CityMapsV2Activity map = controller.get();
		GoogleMap google = googleMap(map);
		square(google, terreaux);
		// Men and level are read before the attack, to compare with the report and to choose the
		// rank popup.
		int men = Player.getInstance().getNbMen();
		int level = Player.getInstance().getProgression().getlevel();
		// A 300 pixel stroke upward on the attack area of the popup starts the attack with all the
		// men.
		swipe(tap(map, terreaux).getView().findViewById(R.id.attackContainer), 0, -300);

		Map<Class<?>, Intent> started = startsUntil(RapportAttaqueActivity.class);
		Intent report = started.get(RapportAttaqueActivity.class);
		assertTrue(report.getBooleanExtra("result", false));
		assertEquals(men, report.getIntExtra("beforeAttaqueNbMen", 0));
		// The report gives 20 men dead, and it starts with the men counted before the attack.
		assertEquals(20, report.getIntExtra("nbMenDead", 0));
		assertTrue(ShadowToast.showedToast("Félicitations, victoire !"));
		// On the server, the gang of the Terreaux square is now the player's gang.
		assertEquals(Player.getInstance().getGangId(), MapApi.gangId(MapApi.squares.get(terreaux[0] + "/" + terreaux[1])));
		int newLevel = server.world.byName("demo").getInt("level");
		// A higher level after the attack means a level popup and anything else a sub-level popup.
		// For example, level 3 before and 4 after gives PopupLevelActivity.
		Class<? extends Activity> rankPopup = newLevel > level ? PopupLevelActivity.class : PopupSubLevelActivity.class;
		assertEquals(newLevel, started.get(rankPopup).getIntExtra("level", 0));
		// Opening the popup lets its screen run before the map checks that follow.
		open(rankPopup, started.get(rankPopup));

		// The map draws the square for the player's gang, and so it does once it has reloaded its
		// squares as on resume; the selected square's info line and button, and the popup on it
		// then, offer the defense.
		settle();
		SquareV2Cd taken = (SquareV2Cd) square(google, terreaux).getTag();
		assertEquals(Player.getInstance().getGangId(), taken.getId_gang());
		controller.pause().resume();
		// Compares object identity: the wait ends when the overlay carries a new SquareV2Cd
		// instance, which shows the squares were reloaded.
		waitUntil("the squares reloaded", () -> square(google, terreaux).getTag() != taken);
		assertEquals(Player.getInstance().getGangId(), ((SquareV2Cd) square(google, terreaux).getTag()).getId_gang());
		String info = ((TextView) map.findViewById(R.id.textViewAreaInfo)).getText().toString();
		assertTrue(info, info.endsWith(" " + Player.getInstance().getGangName() + " [" + Player.getInstance().getGangTag() + "]"));
		// Once the square is the gang's, the button offers the defense instead of the attack.
		assertEquals(map.getString(R.string.defense_strong), ((Button) map.findViewById(R.id.buttonAttaque)).getText().toString());
		View popup = tap(map, terreaux).getView();
		assertEquals(map.getString(R.string.defense_strong), ((TextView) popup.findViewById(R.id.attackTv)).getText().toString());
		// The popup on an own square shows its mission radius part.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.radiusMissionContainer).getVisibility());
	}

	@Test
	public void fictivePositionsKeepTheMapShut() {
		MenuActivity menu = loginAs("demo", "demo");
		LatLng real = centre(MapApi.cell(5, 3)), fictive = centre(MapApi.cell(9, 2));
		Location fix = placeDevice(fictive.latitude, fictive.longitude);
		// A mock fix, also made the network provider's last known location, is what the check has
		// to catch.
		fix.setMock(true);
		LocationManager manager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		pressMapButton(menu);
		assertEquals("Position fictive détectée", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Empties every screen started so far and fails if any of them is the map.
		for (Intent started = nextStarted(); started != null; started = nextStarted()) {
			assertNotEquals(CityMapsV2Activity.class.getName(), started.getComponent().getClassName());
		}

		placeDevice(real.latitude, real.longitude);
		ActivityController<CityMapsV2Activity> map = openMap(menu);
		waitUntil("the position sent", () -> Math.abs(server.world.byName("demo").getInt("coordlat") - real.latitude * 1E6) < 3);
		// The mock fix returns while the map is open; the pause and resume make the map check it
		// again.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		map.pause().resume();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Position fictive détectée", shadowOf(warning).getTitle());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the warning closes the map.
		assertTrue(map.get().isFinishing());
		// The server keeps the real position within 3 E6 units; the mock one is not sent.
		assertEquals(real.latitude * 1E6, server.world.byName("demo").getInt("coordlat"), 3);
	}

	@Test
	public void rallyFilterColoursRalliedSquaresAndTheButtonRalliesInOneClick() {
		MenuActivity menu = loginAs("demo", "demo");
		int[] guillotiere = MapApi.cell(1, 9);
		placeDevice(centre(guillotiere).latitude, centre(guillotiere).longitude);
		ActivityController<CityMapsV2Activity> controller = openMap(menu);
		CityMapsV2Activity map = controller.get();
		shadowOf(map).clickMenuItem(R.id.itemSubMenuFilter);
		ChoisirFiltreActivity filters = open(ChoisirFiltreActivity.class, waitForStart(ChoisirFiltreActivity.class));
		ListView list = filters.findViewById(R.id.liste_elements);
		// The list's children exist only once its items are populated, and getChildAt(1) needs
		// that.
		shadowOf(list).populateItems();
		// The second filter in the list is the rally filter, and choosing it closes the filter
		// screen.
		list.getChildAt(1).performClick();
		assertTrue(filters.isFinishing());
		// Pause then resume makes the map apply the filter just chosen.
		controller.pause().resume();

		GoogleMap google = googleMap(map);
		// Under this filter, the rally colour shows as a red channel above 200 in the square's
		// fill.
		waitUntil("the rally colours", () -> Color.red(fill(square(google, guillotiere))) > 200);
		int men = Player.getInstance().getNbMen();
		// A tap on the square's emblem in its popup opens the gang holding it.
		View emblem = tap(map, guillotiere).getView().findViewById(R.id.userAreaView);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, not a stroke.
		emblem.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		emblem.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// The gang page is started with the rival gang's id, as a string, in EXTRA_GANG_ID.
		assertEquals("" + MapApi.gangId(server.world.byName("rival").json),
				waitForStart(OneGangSherlockActivity.class).getStringExtra(OneGangActivity.EXTRA_GANG_ID));
		Button button = map.findViewById(R.id.buttonAttaque);
		assertEquals(map.getString(R.string.rallier), button.getText().toString());
		button.performClick();
		TextView info = map.findViewById(R.id.textViewAreaInfo);
		waitUntil("the rally", () -> info.getText().toString().equals("Succès ! +5"));
		// The 5 men rallied count both in the app's player and on the server.
		assertEquals(men + 5, Player.getInstance().getNbMen());
		assertEquals(men + 5, server.world.byName("demo").getInt("nbmen"));
		// After the rally the square's fill turns to a green channel above 200.
		waitUntil("the rallied colour", () -> Color.green(fill(square(google, guillotiere))) > 200);

		button.performClick();
		// The second rally fails, and the server's men stay at the first rally's count.
		waitUntil("the second rally", () -> info.getText().toString().equals("Échec ! Trop d'hommes en ralliement."));
		assertEquals(men + 5, server.world.byName("demo").getInt("nbmen"));
	}

	@Test
	public void aWardDroppedFromTheMenuLiesWhereThePlayerStandsAndItsPinOpensTheWards() {
		// A new player, who has the attack ward every player starts with.
		Map<String, Object> ward = MapApi.wards(newPlayer("nino", "demo")).get(0);
		LatLng here = centre(MapApi.cell(9, 3));
		CityMapsV2Activity map = mapAt("nino", here).get();
		GoogleMap google = googleMap(map);
		shadowOf(map).clickMenuItem(R.id.itemBalise);
		ListView wards = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < wards.getAdapter().getCount(); i++) {
			// Picks the dialog row whose ward id matches the ward taken from the server, so the
			// row order does not matter.
			if (((WardCd) wards.getAdapter().getItem(i)).id == (Integer) ward.get("id")) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			}
		}

		Marker[] pin = new Marker[1];
		waitUntil("the ward's pin", () -> {
			for (Marker marker : google.getMarkers()) {
				// Keeps the last ward marker found, and the wait ends once there is one.
				if (marker.getTag() instanceof WardCd) pin[0] = marker;
			}
			return pin[0] != null;
		});
		// The drop starts the ward's effect and records where the player stood, within 3 E6 units.
		assertNotNull(ward.get("dateendeffect"));
		assertEquals(here.latitude * 1E6, ((Number) ward.get("coordlat")).doubleValue(), 3);
		assertEquals(here.longitude, pin[0].getPosition().longitude, 1e-5);

		google.click(pin[0].getPosition());
		WardInMapActivity inMap = open(WardInMapActivity.class, waitForStart(WardInMapActivity.class));
		ListView left = inMap.findViewById(R.id.liste_elements_wards);
		for (int i = 0; i < left.getAdapter().getCount(); i++) {
			// No row in the wards list has the dropped ward's id.
			assertNotEquals(ward.get("id"), ((WardCd) left.getAdapter().getItem(i)).id);
		}
	}

	@Test
	public void pickedUpBankIsDroppedOnASquareOfTheGang() {
		Map<String, Object> bank = GangBatimentBankActivityTest.bankOf(2000, "banquier");
		int[] taken = MapApi.cell(10, 7);
		// The gang first takes the square at row 10, column 7, so the bank can later be dropped on
		// a square of its own.
		AttaqueActivityTest.send(AttaqueActivityTest.attackScreen(mapAt("banquier", 10, 7).get(), taken), 2);
		waitForStart(RapportAttaqueActivity.class);

		GangBatimentBankActivity screen = GangBatimentBankActivityTest.bank("banquier");
		screen.findViewById(R.id.btn_relocateBuilding).performClick();
		GangBatimentBankActivityTest.ok();
		// The relocate label turning to "Déplacer" shows that the bank has been picked up.
		waitUntil("the pick-up", () -> "Déplacer".equals(((TextView) screen.findViewById(R.id.txt_relocateBuilding)).getText().toString()));
		// A second press on the same button opens the map for the drop.
		screen.findViewById(R.id.btn_relocateBuilding).performClick();
		ActivityController<CityMapsV2Activity> map = Robolectric.buildActivity(CityMapsV2Activity.class, waitForStart(CityMapsV2Activity.class)).setup();
		GangBatimentBankActivityTest.leaveBank();
		square(googleMap(map.get()), taken);
		// Dropping needs a click on a square the gang holds; its middle is used.
		googleMap(map.get()).click(centre(taken));
		waitUntil("the bank dropped", () -> ShadowToast.showedToast("Succès"));
		assertTrue(map.get().isFinishing());
		// The bank's stored position falls inside the taken square.
		assertTrue(MapApi.inside(MapApi.squares.get(taken[0] + "/" + taken[1]), bank.get("coordlat"), bank.get("coordlong")));
	}

	/** The map a new gang member opens from the gang menu to set the homezone, showing the square home. */
	static ActivityController<CityMapsV2Activity> homezoneMap(int[] home) {
		// A fresh member of demo's gang, who has no homezone yet.
		newPlayer("debutant", "demo");
		GangActivity gang = GangBatimentActivityTest.gangPage("debutant", 0);
		shadowOf(gang).clickMenuItem(R.id.buttonSetHomezone);
		// The map is started by the gang menu, so it is built from the intent that menu started.
		ActivityController<CityMapsV2Activity> map = Robolectric.buildActivity(CityMapsV2Activity.class, waitForStart(CityMapsV2Activity.class)).setup();
		square(googleMap(map.get()), home);
		return map;
	}

	@Test
	public void homezoneIsSetOnTheSquareTappedFromTheGangMenu() {
		int[] home = MapApi.cell(11, 2);
		ActivityController<CityMapsV2Activity> map = homezoneMap(home);
		googleMap(map.get()).click(centre(home));
		waitUntil("the homezone", () -> ShadowToast.showedToast("Succès"));
		assertTrue(map.get().isFinishing());
		// The homezone is stored as the square's corner latitude in E6, as a string.
		assertEquals("" + home[0], server.world.byName("debutant").json.get("homezonelat"));
	}

	@Test
	public void homezoneNotSetWhenTheServerDoesNotAnswerKeepsTheMapOpen() {
		int[] home = MapApi.cell(11, 2);
		ActivityController<CityMapsV2Activity> map = homezoneMap(home);
		// Lets the calls made while opening finish before the server stops answering, so only the
		// homezone call fails.
		settle();
		GameServer.down = true;
		googleMap(map.get()).click(centre(home));
		// Waits for either toast so the check that follows cannot pass too early. The failure text
		// has a trailing space.
		waitUntil("the answer", () -> ShadowToast.showedToast("Échec ") || ShadowToast.showedToast("Succès"));
		assertFalse(ShadowToast.showedToast("Succès"));
		assertTrue(ShadowToast.showedToast("Échec "));
		assertFalse(map.get().isFinishing());
		// Nothing was stored for the homezone on the server.
		assertNull(server.world.byName("debutant").json.get("homezonelat"));
	}
}
