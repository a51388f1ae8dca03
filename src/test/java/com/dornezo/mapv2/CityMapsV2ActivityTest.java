package com.dornezo.mapv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.dornezo.menu.MenuActivity;
import com.dornezo.parametres.ChoisirFiltreActivity;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.MapUtilsV2;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.lanretro.dornezo.R;

import gameserver.MapApi;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityMapsV2ActivityTest extends GameTest {

	/** The middle of the square with this top-left corner (E6). */
	static LatLng centre(int[] corner) {
		return new LatLng((corner[0] - MapUtilsV2.getAreaHeight(corner[0]) / 2) / 1E6, (corner[1] + 1500) / 1E6);
	}

	static GoogleMap googleMap(CityMapsV2Activity map) {
		GoogleMap[] found = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> found[0] = m);
		waitUntil("the map", () -> found[0] != null);
		return found[0];
	}

	/** The drawn square with this top-left corner, once the map has it. */
	static GroundOverlay square(GoogleMap map, int[] corner) {
		GroundOverlay[] found = new GroundOverlay[1];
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
		return ((SquareV2Cd) overlay.getTag()).getSquareBitmap().getPixel(10, 50);
	}

	static String colourOf(String username) {
		return (String) ((Map<?, ?>) server.world.byName(username).json.get("gang")).get("color");
	}

	/** A finger's quick stroke across the view, by (dx, dy) pixels. */
	public static void swipe(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
	}

	/** The screens the program has started once it starts one of this class, by class. */
	public static Map<Class<?>, Intent> startsUntil(Class<?> screen) {
		Map<Class<?>, Intent> started = new HashMap<>();
		waitUntil(screen.getSimpleName() + " to be started", () -> {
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

	/** The point of a square north-east of its middle, clear of markers on its centre. */
	static LatLng inside(int[] corner) {
		return new LatLng((corner[0] - 400) / 1E6, (corner[1] + 2500) / 1E6);
	}

	@Test
	public void mapOpensOnThePlayerWithTheSquaresAndPlayersAroundAndSendsHisPosition() {
		MenuActivity menu = loginAs("demo", "demo");
		int[] terreaux = MapApi.cell(1, 7);
		LatLng here = centre(terreaux);
		placeDevice(here.latitude, here.longitude);
		GoogleMap map = googleMap(openMap(menu).get());

		GroundOverlay overlay = square(map, terreaux);
		assertEquals(here.latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals("Les Terreaux", ((SquareV2Cd) overlay.getTag()).getAreaName());
		int rival = overlaysV2.GroundOverlayV2.parseColor(colourOf("rival"));
		assertEquals(Color.blue(rival), Color.blue(fill(overlay)), 8);
		assertEquals(Color.red(rival), Color.red(fill(overlay)), 8);

		Marker[] rivalMarker = new Marker[1];
		waitUntil("the rival's marker", () -> {
			for (Marker marker : map.getMarkers()) {
				if (marker.getTag() instanceof com.dornezo.typesCD.OtherPlayerCd
						&& ((com.dornezo.typesCD.OtherPlayerCd) marker.getTag()).getUsername().equals("rival")) {
					rivalMarker[0] = marker;
				}
			}
			return rivalMarker[0] != null;
		});
		waitUntil("the position sent", () -> Math.abs(server.world.byName("demo").getInt("coordlat") - here.latitude * 1E6) < 3);
		assertNotNull(rivalMarker[0]);
	}

	@Test
	public void squarePopupSwipedUpAttacksWithAllTheMenAndShowsTheNewRank() {
		MenuActivity menu = loginAs("demo", "demo");
		int[] terreaux = MapApi.cell(1, 7);
		placeDevice(centre(terreaux).latitude, centre(terreaux).longitude);
		CityMapsV2Activity map = openMap(menu).get();
		GoogleMap google = googleMap(map);
		square(google, terreaux);
		int men = Player.getInstance().getNbMen();
		int level = Player.getInstance().getProgression().getlevel();

		google.click(inside(terreaux));
		shadowOf(Looper.getMainLooper()).idle();
		MapLongPressOverlayV2 popup = (MapLongPressOverlayV2) map.getFragmentManager().findFragmentByTag("dialog");
		swipe(popup.getView().findViewById(R.id.attackContainer), 0, -300);

		Map<Class<?>, Intent> started = startsUntil(RapportAttaqueActivity.class);
		Intent report = started.get(RapportAttaqueActivity.class);
		assertTrue(report.getBooleanExtra("result", false));
		assertEquals(men, report.getIntExtra("beforeAttaqueNbMen", 0));
		assertEquals(20, report.getIntExtra("nbMenDead", 0));
		assertTrue(ShadowToast.showedToast("Félicitations, victoire !"));
		assertEquals(Player.getInstance().getGangId(), MapApi.gangId(MapApi.squares.get(terreaux[0] + "/" + terreaux[1])));
		int newLevel = server.world.byName("demo").getInt("level");
		Class<?> rankPopup = newLevel > level ? PopupLevelActivity.class : PopupSubLevelActivity.class;
		assertEquals(newLevel, started.get(rankPopup).getIntExtra("level", 0));
	}

	@Test
	public void fictivePositionsKeepTheMapShut() {
		MenuActivity menu = loginAs("demo", "demo");
		LatLng real = centre(MapApi.cell(5, 3)), fictive = centre(MapApi.cell(9, 2));
		Location fix = placeDevice(fictive.latitude, fictive.longitude);
		fix.setMock(true);
		LocationManager manager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		pressMapButton(menu);
		assertEquals("Position fictive détectée", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		for (Intent started = nextStarted(); started != null; started = nextStarted()) {
			assertNotEquals(CityMapsV2Activity.class.getName(), started.getComponent().getClassName());
		}

		placeDevice(real.latitude, real.longitude);
		ActivityController<CityMapsV2Activity> map = openMap(menu);
		waitUntil("the position sent", () -> Math.abs(server.world.byName("demo").getInt("coordlat") - real.latitude * 1E6) < 3);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		map.pause().resume();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Position fictive détectée", shadowOf(warning).getTitle());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.get().isFinishing());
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
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		assertTrue(filters.isFinishing());
		controller.pause().resume();

		GoogleMap google = googleMap(map);
		waitUntil("the rally colours", () -> Color.red(fill(square(google, guillotiere))) > 200);
		int men = Player.getInstance().getNbMen();
		google.click(inside(guillotiere));
		Button button = map.findViewById(R.id.buttonAttaque);
		assertEquals(map.getString(R.string.rallier), button.getText().toString());
		button.performClick();
		TextView info = map.findViewById(R.id.textViewAreaInfo);
		waitUntil("the rally", () -> info.getText().toString().equals("Succès ! +5"));
		assertEquals(men + 5, Player.getInstance().getNbMen());
		assertEquals(men + 5, server.world.byName("demo").getInt("nbmen"));
		waitUntil("the rallied colour", () -> Color.green(fill(square(google, guillotiere))) > 200);

		button.performClick();
		waitUntil("the second rally", () -> info.getText().toString().equals("Échec ! Trop d'hommes en ralliement."));
		assertEquals(men + 5, server.world.byName("demo").getInt("nbmen"));
	}
}
