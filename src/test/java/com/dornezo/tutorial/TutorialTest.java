/*
 * Runs a new player's tutorial from the menu to its end, driving every screen the program starts.
 * Several screens can start at once, so started() moves each started intent into a shared list and
 * takes out only the one for the wanted class, keeping the others for later calls. screen() builds
 * and sets up that activity, and its controller is kept to pause and resume a screen, as a return
 * to it would. The first test goes through Alcatraz, the real map at a device fix, the shop and a
 * real attack. The second resumes from a saved step and ends the tutorial on the gang screen.
 */
package com.dornezo.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.menu.MenuActivity;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.tutorialmapv2.SqaureTutorialCd;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The tutorial of a new player, from the menu to its end (native graphics: the gang screen measures text). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest extends GameTest {

	/**
	 * Intents already taken from nextStarted but not yet asked for; kept across started() calls
	 * within one test.
	 */
	private final List<Intent> started = new ArrayList<>();

	/** Like waitForStart, but keeps the screens started meanwhile (several start together here). */
	private Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitUntil(screen.getSimpleName() + " to be started", () -> {
			// nextStarted gives each intent only once, so every newly started one is kept here
			// before searching.
			for (Intent i = nextStarted(); i != null; i = nextStarted()) started.add(i);
			for (Intent i : started) {
				// The class is compared by full name; if several intents match, the last one in
				// the list wins.
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			}
			// remove(null) returns false, so the wait goes on until a match exists; removing it
			// keeps the same intent from being returned twice.
			return started.remove(found[0]);
		});
		return found[0];
	}

	/** The screen the program started, opened; its controller brings it back to the front. */
	private <T extends Activity> ActivityController<T> screen(Class<T> screen) {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(screen, started(screen)).setup();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static GoogleMap googleMap(CityMapActivityV2Tutorial map) {
		GoogleMap[] found = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> found[0] = m);
		waitUntil("the map", () -> found[0] != null);
		return found[0];
	}

	private static void move(Activity screen, int seekBar, int value) {
		((SeekBar) screen.findViewById(seekBar)).setProgress(value);
	}

	@Test
	public void newPlayerLearnsOnAlcatrazThenTakesAZoneWithTheMenHeBuys() {
		loginAs("recrue", "recrue");
		MenuActivityTutorial menu = screen(MenuActivityTutorial.class).get();
		menu.findViewById(R.id.tutorialButton).performClick();
		assertEquals(menu.getString(R.string.tutorial_commencons_localisation), text(menu, R.id.tvAlcapone));
		menu.findViewById(R.id.buttonMap).performClick();
		ActivityController<CityMapActivityV2Tutorial> mapScreen = screen(CityMapActivityV2Tutorial.class);
		CityMapActivityV2Tutorial map = mapScreen.get();
		GoogleMap google = googleMap(map);

		// Alcatraz: a tap on the zone, off the player's pin; one man spies 40 guards.
		google.click(new LatLng(37.8272, -122.4218));
		// The tap above, off the player's pin, selects the zone that the attack button then acts
		// on.
		map.findViewById(R.id.buttonAttaque).performClick();
		screen(AttackActivityTutorial.class).get().findViewById(R.id.attaqueValidButton).performClick();
		EspionnageActivityTutorial spy = screen(EspionnageActivityTutorial.class).get();
		// One man sent to spy reports 40 guards on the zone.
		assertEquals("40", text(spy, R.id.nb_men_on_square));
		spy.findViewById(R.id.buttonCloseReport).performClick();

		// A rally brings 15 men; 25 men take the prison and 5 are left.
		mapScreen.pause().resume();
		// The map was paused and resumed first, to bring it back to the front after the spy
		// report.
		map.findViewById(R.id.buttonAttaque).performClick();
		AttackActivityTutorial rally = screen(AttackActivityTutorial.class).get();
		rally.findViewById(R.id.buttonRallier).performClick();
		// The rally screen finishes itself once the rally is done.
		waitUntil("the rally", rally::isFinishing);
		mapScreen.pause().resume();
		assertEquals("+15", text(map, R.id.menAdded));
		map.findViewById(R.id.tutorialButton).performClick();
		map.findViewById(R.id.buttonAttaque).performClick();
		AttackActivityTutorial attack = screen(AttackActivityTutorial.class).get();
		// Sending 25 men: the report must end with 5 left of the 25.
		move(attack, R.id.nbMenSeekBar, 25);
		attack.findViewById(R.id.attaqueValidButton).performClick();
		RapportAttaqueActivityTutorial report = screen(RapportAttaqueActivityTutorial.class).get();
		assertTrue(text(report, R.id.textRapportAttaque).endsWith(map.getString(R.string.il_vous_reste_XXX_sur_les_YYY_avant, 5, 25)));
		report.findViewById(R.id.tutorialButton).performClick();

		// The real map: Play services, missing on this host, would hand the map this fix once connected.
		mapScreen.pause().resume();
		// onLocationChanged is called directly with a fix from placeDevice.
		map.onLocationChanged(placeDevice(45.7790, 4.8530));
		shadowOf(map).clickMenuItem(R.id.itemCenterMap);
		waitUntil("the zone to attack", () -> text(map, R.id.tvAlcapone).equals(map.getString(R.string.tutorial_commencons_par_attaquer)));
		SqaureTutorialCd zone = null;
		for (GroundOverlay overlay : google.getGroundOverlays()) {
			// Every overlay's tag is cast to SqaureTutorialCd; the one named "alcatrazPrison" is
			// the zone to attack.
			if ("alcatrazPrison".equals(((SqaureTutorialCd) overlay.getTag()).getName())) zone = (SqaureTutorialCd) overlay.getTag();
		}
		// The player stays where the device is, and the zone is a square loaded around him, not Alcatraz.
		assertEquals(45.7790, google.getCircles().get(0).getCenter().latitude, 1E-6);
		// E6 values divided by 1E6 give degrees. The corner must lie within 0.02 degrees of 45.78,
		// next to the device at 45.7790, not at Alcatraz.
		assertEquals(45.78, zone.getSquare().getTopLeft().getLatitudeE6() / 1E6, 0.02);
		// The tap is 0.0012 degrees of latitude from the square's top-left corner, at the same
		// longitude.
		google.click(new LatLng(zone.getSquare().getTopLeft().getLatitudeE6() / 1E6 + 0.0012, zone.getSquare().getTopLeft().getLongitudeE6() / 1E6));
		map.findViewById(R.id.buttonAttaque).performClick();

		// No men: the shop, where only 100 men are bought.
		ActivityController<AttackActivityTutorial> realAttack = screen(AttackActivityTutorial.class);
		realAttack.get().findViewById(R.id.buttonAcheter).performClick();
		CommerceManagerTutorial shop = screen(CommerceManagerTutorial.class).get();
		move(shop, R.id.seekBarNbMen, 50);
		shop.findViewById(R.id.submitBuyMen).performClick();
		// Running the main looper's pending work shows what the 50-men purchase did before the
		// step is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Buying 50 men leaves the step at choosing 100 men.
		assertEquals(TutorialStep.CHOOSE_100_MEN_TO_BUY, TutorialManager.getInstance().getCurrentStep());
		move(shop, R.id.seekBarNbMen, 100);
		shop.findViewById(R.id.submitBuyMen).performClick();
		waitUntil("the men", () -> text(shop, R.id.tvAlcapone).equals(shop.getString(R.string.tutorial_bravo_tu_as_desormais_100_hommes)));
		// The shop's men count must now show 100.
		assertTrue(text(shop, R.id.textviewCurrentMen).contains(": 100 "));
		shop.findViewById(R.id.tutorialButton).performClick();

		// Fewer than 20 men do nothing; 20 take the zone and 8 are left.
		realAttack.pause().resume();
		move(realAttack.get(), R.id.nbMenSeekBar, 10);
		realAttack.get().findViewById(R.id.attaqueValidButton).performClick();
		// After the looper runs, no started screen means the 10-men attack did nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		move(realAttack.get(), R.id.nbMenSeekBar, 20);
		realAttack.get().findViewById(R.id.attaqueValidButton).performClick();
		report = screen(RapportAttaqueActivityTutorial.class).get();
		// 20 men take the zone, and the report must end with 8 left of the 20.
		assertTrue(text(report, R.id.textRapportAttaque).endsWith(map.getString(R.string.il_vous_reste_XXX_sur_les_YYY_avant, 8, 20)));
		report.findViewById(R.id.tutorialButton).performClick();
		mapScreen.pause().resume();
		map.findViewById(R.id.buttonMissions).performClick();
		// The test ends once the missions screen has started.
		started(MissionsViewActivityTutorial.class);
	}

	@Test
	public void savedStepResumesOnTheMapThenTheGangCustomisationEndsTheTutorial() {
		// Left after the pack was bought: the tutorial resumes on the map's last step.
		SharesPrefHelper.setCurrentStepTutorial(RuntimeEnvironment.getApplication(), TutorialStep.GO_BACK_ON_MAP_AFTER_PACK_BUY.ordinal());
		// The saved step is stored before the launcher starts, so login resumes the tutorial at
		// that step.
		MainActivity main = launch();
		((EditText) main.findViewById(R.id.editTextLogin)).setText("recrue");
		((EditText) main.findViewById(R.id.editTextPassword)).setText("recrue");
		main.findViewById(R.id.buttonConnexion).performClick();
		// The controller is kept to bring the menu back to the front after the map closes.
		ActivityController<MenuActivity> menu = screen(MenuActivity.class);
		// The count right after login is compared at the end, when the tutorial must have given
		// back the men of before.
		int men = Player.getInstance().getNbMen();
		CityMapActivityV2Tutorial map = screen(CityMapActivityV2Tutorial.class).get();
		googleMap(map);
		assertEquals(map.getString(R.string.tutorial_felicitations_tu_peux_attaquer), text(map, R.id.tvAlcapone));
		// The home item finishes the map screen.
		shadowOf(map).clickMenuItem(android.R.id.home);
		assertTrue(map.isFinishing());

		// Back on the menu, the gang button leads to the gang's customisation.
		menu.pause().resume();
		ActivityController<MenuActivityTutorial> tutorial = screen(MenuActivityTutorial.class);
		assertEquals(View.VISIBLE, tutorial.get().findViewById(R.id.tutorialGangArrow).getVisibility());
		tutorial.get().findViewById(R.id.buttonGang).performClick();
		GangActivityTutorial gang = screen(GangActivityTutorial.class).get();
		assertEquals(map.getString(R.string.tutorial_tu_peux_changer_ici_couleurs), text(gang, R.id.tvAlcapone));
		((EditText) gang.findViewById(R.id.editTextNom)).setText("Les Recrues");
		gang.findViewById(R.id.buttonValidName).performClick();
		// The new gang name is read from the account's data on the server.
		waitUntil("the new name", () -> "Les Recrues".equals(((java.util.Map<?, ?>) server.world.byName("recrue").json.get("gang")).get("name")));
		shadowOf(gang).clickMenuItem(android.R.id.home);

		// The end: the player has his men of before the tutorial again, and the menu.
		tutorial.pause().resume();
		assertEquals(map.getString(R.string.tutorial_tu_connais_bases), text(tutorial.get(), R.id.tvAlcapone));
		tutorial.get().findViewById(R.id.tutorialButton).performClick();
		// Ending the tutorial starts the normal menu.
		started(MenuActivity.class);
		assertTrue(SharesPrefHelper.isTutorialDone(RuntimeEnvironment.getApplication()));
		assertEquals(men, Player.getInstance().getNbMen());
	}
}
