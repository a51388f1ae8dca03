/*
 * Robolectric tests that drive missions through the app's screens against the in-process game
 * server held in server.world. Each test makes an account in demo's gang with account(), logs in
 * and opens the map near SQUARE. It then walks the screens: missions list, progress, speed-up
 * confirmation and completion, or the account's mission board, or the square popup's radius
 * missions. Each asserts both the texts shown and the player's server-side ingots, cash or men.
 * Every screen built through show() or map() is recorded in screens so closeShown can destroy it,
 * and noScreenLeftOpen resets the static state screens share before each test.
 */
package com.dornezo.compte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.dornezo.mapv2.CityMapsV2ActivityTest.swipe;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.CustomMapFragmentV2;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.menu.MenuActivity;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import gameserver.MapApi;
import gameserver.World.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MissionsTest extends GameTest {

	/**
	 * Controllers of the screens this test built, in build order, so closeShown can take each
	 * down; board() empties it halfway through a test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/**
	 * Screens other tests leave open would stand in for closed ones here: an account screen takes
	 * the missions' results, a square popup keeps the next one from showing.
	 */
	@Before
	public void noScreenLeftOpen() {
		CompteActivity.thisActivity = null;
		ShowDialogClass.setAbleToShowDialog();
	}

	/** Closes what the test opened, as the player would, so that no screen outlives it. */
	@After
	public void closeShown() {
		// Pause, stop, destroy follows the lifecycle order; clearing lets closeShown run twice,
		// once from board() and again after the test, without destroying a screen twice.
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		screens.clear();
	}

	/**
	 * Robolectric does not open the screen another one started, so the test builds it from the
	 * started intent, runs it to resumed with setup() and records its controller.
	 */
	private <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	static String text(Activity a, int id) {
		// Searching the window's decor view finds ids anywhere in the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		// Buttons pass the cast too, since Button extends TextView; an id absent from the view
		// ends in a NullPointerException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * A fresh member of demo's gang, which holds the squares around the centre, with these ingots and
	 * cash; his points keep him past the tutorial and below the sample players in the rankings.
	 */
	public static PlayerState account(String name, int ingots, int cash) {
		// Holding the world's lock while the player is built keeps code that synchronizes on the
		// same world from seeing him half set.
		synchronized (server.world) {
			PlayerState p = server.world.addPlayer(name, name);
			// The gang value is copied from demo's own record, so the new player joins demo's gang
			// rather than one of his own.
			p.json.put("gang", server.world.byName("demo").json.get("gang"));
			p.json.put("powerpoints", "12");
			p.setInt("nblingots", ingots);
			p.setInt("cash", cash);
			return p;
		}
	}

	/** Croix-Rousse, a square of demo's gang next to the world's centre. */
	static final int[] SQUARE = MapApi.cell(1, 6);

	/** The map opened from the menu, the player standing in the middle of SQUARE. */
	public CityMapsV2Activity map(MenuActivity menu) {
		// SQUARE[0] is treated as the square's upper edge, so taking off half of getAreaHeight for
		// that latitude lands on its middle; the longitude is moved 1500 millionths east.
		placeDevice((SQUARE[0] - MapUtilsV2.getAreaHeight(SQUARE[0]) / 2) / 1E6, (SQUARE[1] + 1500) / 1E6);
		ActivityController<CityMapsV2Activity> map = openMap(menu);
		screens.add(map);
		return map.get();
	}

	/** The map's Google map, once its squares are drawn. */
	static GoogleMap googleMap(CityMapsV2Activity map) {
		// A one-element array lets the getMapAsync callback hand the map out of the lambda, which
		// cannot assign a local.
		GoogleMap[] google = new GoogleMap[1];
		((CustomMapFragmentV2) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(g -> google[0] = g);
		// Waiting for ground overlays as well as the callback means the squares are drawn, so a
		// click falls on a square and not on an empty map.
		waitUntil("the squares", () -> google[0] != null && !google[0].getGroundOverlays().isEmpty());
		return google[0];
	}

	/** The player's map with SQUARE tapped, away from the player's pin. */
	private CityMapsV2Activity mapOnSquare(MenuActivity menu) {
		CityMapsV2Activity map = map(menu);
		// 400 millionths below the upper edge and 2500 east falls inside SQUARE, 1000 east of the
		// pin placed at +1500, so the tap selects the square and not the player.
		googleMap(map).click(new LatLng((SQUARE[0] - 400) / 1E6, (SQUARE[1] + 2500) / 1E6));
		return map;
	}

	/** Starts the square's first standard mission from the map's missions screen. */
	private MissionProgressViewActivity startMission(MenuActivity menu) {
		mapOnSquare(menu).findViewById(R.id.buttonMissions).performClick();
		// waitForStart returns the intent the map started; show() builds the missions screen from
		// it.
		MissionsViewActivity missions = show(MissionsViewActivity.class, waitForStart(MissionsViewActivity.class));
		missions.findViewById(R.id.missionsButtonMission0).performClick();
		// The first standard mission button starts the progress screen, which is built the same
		// way.
		return show(MissionProgressViewActivity.class, waitForStart(MissionProgressViewActivity.class));
	}

	/** Confirms the speed-up the screen asked for; the answer goes back as the activity's result. */
	private void confirmSpeedUp(Activity asking) {
		// The intent the asking screen started is kept, because the same intent must go back with
		// the result.
		Intent asked = waitForStart(MissionConfirmSpeedUp.class);
		MissionConfirmSpeedUp confirm = show(MissionConfirmSpeedUp.class, asked);
		confirm.findViewById(R.id.mButtonContinueMissionConfirmSpeedUp).performClick();
		// receiveResult hands the confirm screen's result code to the asking screen as
		// onActivityResult would, which is how the speed-up is applied.
		shadowOf(asking).receiveResult(asked, shadowOf(confirm).getResultCode(), null);
	}

	@Test
	public void theMapStartsAMissionOfTheSquareAndShowsItsProgress() {
		// 20 ingots cover any speed-up in these tests and 5000 cash stays well below the cash
		// ceiling.
		account("missionnaire", 20, 5000);
		mapOnSquare(loginAs("missionnaire", "missionnaire")).findViewById(R.id.buttonMissions).performClick();
		MissionsViewActivity missions = show(MissionsViewActivity.class, waitForStart(MissionsViewActivity.class));
		assertEquals("Monter un trafic : trouver un entrepôt", text(missions, R.id.missionsButtonMissionChain));
		assertEquals("Racketter les commerces du quartier", text(missions, R.id.missionsButtonMission0));
		missions.findViewById(R.id.missionsButtonMission0).performClick();
		MissionProgressViewActivity progress = show(MissionProgressViewActivity.class, waitForStart(MissionProgressViewActivity.class));
		// The progress text shows elapsed time over the 10 minute total; waiting for its suffix
		// means the countdown has started.
		waitUntil("the countdown", () -> text(progress, R.id.missionProgressTextViewProgress).endsWith("/ 10:00"));
		assertEquals("Mission en cours", text(progress, R.id.missionProgressTextViewStatus));
		assertEquals("Accélérer (1 lingots)", text(progress, R.id.missionProgressButtonAccelerate));
	}

	@Test
	public void aConfirmedSpeedUpEndsTheChainStepWhoseRewardsAreCollectedThenTheNextStepIsOffered() {
		PlayerState p = account("pressé", 20, 5000);
		mapOnSquare(loginAs("pressé", "pressé")).findViewById(R.id.buttonMissions).performClick();
		show(MissionsViewActivity.class, waitForStart(MissionsViewActivity.class)).findViewById(R.id.missionsButtonMissionChain).performClick();
		MissionProgressViewActivity progress = show(MissionProgressViewActivity.class, waitForStart(MissionProgressViewActivity.class));
		// The chain step costs 2 ingots to speed up, against 1 for the standard mission.
		waitUntil("the cost", () -> text(progress, R.id.missionProgressButtonAccelerate).equals("Accélérer (2 lingots)"));
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		confirmSpeedUp(progress);
		// Once the mission is done the same button turns into Collecter, and a second click on it
		// collects.
		waitUntil("the collect button", () -> text(progress, R.id.missionProgressButtonAccelerate).equals("Collecter"));
		// 20 ingots less the 2 the speed-up cost leaves 18.
		assertEquals(18, p.getInt("nblingots"));
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		MissionCompleteViewActivity done = show(MissionCompleteViewActivity.class, waitForStart(MissionCompleteViewActivity.class));
		assertEquals("Vous avez collecté 100 % de la récompense.", text(done, R.id.missionCompleteTextInfoComplete));
		assertEquals("1000", text(done, R.id.missionCompleteTextViewCash));
		// 5000 cash plus the 1000 reward collected gives 6000.
		assertEquals(6000, p.getInt("cash"));
		// Leaving the completion screen goes back to the missions list, which now offers the
		// chain's next step.
		done.findViewById(R.id.missionCompleteButtonMission).performClick();
		MissionsViewActivity next = show(MissionsViewActivity.class, waitForStart(MissionsViewActivity.class));
		assertEquals("Monter un trafic : recruter des guetteurs", text(next, R.id.missionsButtonMissionChain));
	}

	/** Starts a mission on the map, goes back to the menu and opens the account's missions tab. */
	private ListView board(MenuActivity menu) {
		startMission(menu);
		// The map, missions and progress screens are destroyed so that only the menu and the
		// account screen stay open.
		closeShown();
		menu.findViewById(R.id.buttonCompte).performClick();
		CompteActivity account = show(CompteActivity.class, waitForStart(CompteActivity.class));
		// Navigation item 3 is the missions tab of the account screen.
		account.getSupportActionBar().setSelectedNavigationItem(3);
		ListView board = account.findViewById(R.id.listMissions);
		// One row means the board has loaded the single mission just started.
		waitUntil("the board", () -> board.getChildCount() == 1);
		return board;
	}

	@Test
	public void theAccountsMissionBoardSpeedsUpAndCollects() {
		PlayerState p = account("tableau", 20, 5000);
		ListView board = board(loginAs("tableau", "tableau"));
		assertEquals("Racketter les commerces du quartier", text(board.getChildAt(0), R.id.listViewBoardButtonMission));
		TextView button = board.getChildAt(0).findViewById(R.id.listViewBoardButtonAccelerate);
		button.performClick();
		// Unlike confirmSpeedUp, no result is handed back here; the board's button then shows
		// Collecter and one ingot is gone.
		show(MissionConfirmSpeedUp.class, waitForStart(MissionConfirmSpeedUp.class)).findViewById(R.id.mButtonContinueMissionConfirmSpeedUp).performClick();
		waitUntil("the collect button", () -> button.getText().toString().equals("Collecter"));
		// The standard mission's speed-up costs 1 ingot, so 20 becomes 19.
		assertEquals(19, p.getInt("nblingots"));
		button.performClick();
		MissionCompleteViewActivity done = show(MissionCompleteViewActivity.class, waitForStart(MissionCompleteViewActivity.class));
		assertEquals("5", text(done, R.id.missionCompleteTextViewMen));
		// 125 is the account's starting men plus the 5 the mission gave.
		assertEquals(125, p.getInt("nbmen"));
	}

	@Test
	public void aRewardAboveTheMaximumCashStaysToCollect() {
		// 100000 cash leaves no room under the cash maximum for the reward, so the completion
		// screen refuses the collect.
		PlayerState p = account("coffre", 20, 100000);
		MissionProgressViewActivity progress = startMission(loginAs("coffre", "coffre"));
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		confirmSpeedUp(progress);
		waitUntil("the collect button", () -> text(progress, R.id.missionProgressButtonAccelerate).equals("Collecter"));
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		MissionCompleteViewActivity done = show(MissionCompleteViewActivity.class, waitForStart(MissionCompleteViewActivity.class));
		assertEquals("Trop de ressources : collecte impossible.", text(done, R.id.missionCompleteTextInfoComplete));
		assertFalse(done.findViewById(R.id.missionCompleteButtonMission).isEnabled());
		// Cash is unchanged and the disabled button keeps the player on the screen, so the reward
		// stays to collect.
		assertEquals(100000, p.getInt("cash"));
	}

	@Test
	public void aSpeedUpAboveTheIngotsOpensTheIngotsOffer() {
		// With 0 ingots the 1-ingot speed-up cannot be paid.
		PlayerState p = account("fauché", 0, 5000);
		ListView board = board(loginAs("fauché", "fauché"));
		board.getChildAt(0).findViewById(R.id.listViewBoardButtonAccelerate).performClick();
		show(MissionConfirmSpeedUp.class, waitForStart(MissionConfirmSpeedUp.class)).findViewById(R.id.mButtonContinueMissionConfirmSpeedUp).performClick();
		// The ingots offer is started with the price missing as its extra, 1 here, and no ingot is
		// taken.
		assertEquals(1, waitForStart(NotEnoughIngotsDialog.class).getIntExtra("price", 0));
		assertEquals(0, p.getInt("nblingots"));
	}

	@Test
	public void thePopupsSwipeStartsAStandardMission() {
		account("rapide", 20, 5000);
		CityMapsV2Activity map = mapOnSquare(loginAs("rapide", "rapide"));
		waitUntil("the square's popup", () -> map.getFragmentManager().findFragmentByTag("dialog") != null);
		// A downward swipe of 400 pixels on the popup's standard mission area starts that mission
		// without opening the missions screen.
		swipe(map.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.standardlMissionContainer), 0, 400);
		waitUntil("the toast", () -> "Mission standard lancée.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The text of the last radius mission confirmation. */
	private String confirmation;

	/** Taps SQUARE, swipes its popup left to the radius missions, picks one, confirms if asked; returns the toast that ends it. */
	private String radiusMission(CityMapsV2Activity map, int action) {
		// With the toasts reset, a null latest toast below means the action asked for a
		// confirmation instead of answering.
		ShadowToast.reset();
		googleMap(map).click(new LatLng((SQUARE[0] - 400) / 1E6, (SQUARE[1] + 2500) / 1E6));
		waitUntil("the square's popup", () -> map.getFragmentManager().findFragmentByTag("dialog") != null);
		// A left swipe on the popup's arrow opens the radius missions dialog, whose buttons are
		// set, speed up and collect.
		swipe(map.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.radiusMissionArrow), -400, 0);
		ShadowDialog.getLatestDialog().findViewById(action).performClick();
		// Either outcome ends the wait: a confirmation dialog carrying a body, or a toast
		// answering straight away.
		waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_body_tv) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		if (ShadowToast.getTextOfLatestToast() == null) {
			Dialog confirm = ShadowDialog.getLatestDialog();
			confirmation = ((TextView) confirm.findViewById(R.id.dialog_confirmation_body_tv)).getText().toString();
			// The toast checked afterwards is the answer to this confirmation, not to the tap.
			confirm.findViewById(R.id.dialog_confirmation_ok_tv).performClick();
			waitUntil("the outcome", () -> ShadowToast.getTextOfLatestToast() != null);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void radiusMissionsAreSetSpedUpAndCollectedFromThePopup() {
		PlayerState p = account("rayon", 20, 5000);
		CityMapsV2Activity map = map(loginAs("rayon", "rayon"));
		// Setting asks for confirmation; its text gives the level, the 2 zones and the 200 $
		// reward.
		assertEquals("Succès", radiusMission(map, R.id.dialogSetMission));
		assertEquals("Mission de rayon de niveau 1 (Lancer) : 2 zones, 200 $. Confirmer ?", confirmation);
		assertEquals("Succès", radiusMission(map, R.id.dialogSpeedUpMission));
		// The radius speed-up took 6 ingots: 20 becomes 14.
		assertEquals(14, p.getInt("nblingots"));
		assertEquals("Succès", radiusMission(map, R.id.dialogCollectMission));
		// 5000 plus the 200 $ the confirmation announced gives 5200.
		assertEquals(5200, p.getInt("cash"));
	}

	@Test
	public void aRadiusMissionIsNeitherSpedUpWithoutItsIngotsNorCollectedBeforeItEnds() {
		// 5 ingots are one short of the 6 a radius speed-up costs.
		PlayerState p = account("rayon2", 5, 5000);
		CityMapsV2Activity map = map(loginAs("rayon2", "rayon2"));
		assertEquals("Succès", radiusMission(map, R.id.dialogSetMission));
		assertEquals("Échec  Pas assez de lingots.", radiusMission(map, R.id.dialogSpeedUpMission));
		// Without the speed-up the mission has not ended, so collecting fails as well.
		assertEquals("Échec  Une erreur s'est produite", radiusMission(map, R.id.dialogCollectMission));
		assertEquals(5, p.getInt("nblingots"));
		// Neither failure took ingots or gave cash.
		assertEquals(5000, p.getInt("cash"));
	}
}
