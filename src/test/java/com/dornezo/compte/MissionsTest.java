package com.dornezo.compte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.CustomMapFragmentV2;
import com.dornezo.menu.MenuActivity;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import gameserver.World.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MissionsTest extends GameTest {

	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** Closes what the test opened, as the player would, so that no screen outlives it. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
	}

	private <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A fresh member of gang 1, which holds the squares around the centre, with these ingots and cash. */
	static PlayerState account(String name, int ingots, int cash) {
		synchronized (server.world) {
			PlayerState p = server.world.addPlayer(name, name);
			p.json.put("gang", server.world.gangs.get(1));
			p.setInt("nblingots", ingots);
			p.setInt("cash", cash);
			return p;
		}
	}

	/** The map opened with the menu's map button, the player standing at the centre of the world. */
	public static Intent mapIntent(MenuActivity menu) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.780394);
		here.setLongitude(4.851705);
		here.setAccuracy(5);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		menu.findViewById(R.id.buttonMap).performClick();
		AlertDialog playServices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (playServices != null && playServices.isShowing()) playServices.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return waitForStart(CityMapsV2Activity.class);
	}

	/** The account's map with its squares loaded and the square north-east of the player tapped. */
	private CityMapsV2Activity mapOnSquare(String name) {
		CityMapsV2Activity map = show(CityMapsV2Activity.class, mapIntent(loginAs(name, name)));
		GoogleMap[] google = new GoogleMap[1];
		((CustomMapFragmentV2) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(g -> google[0] = g);
		waitUntil("the squares", () -> google[0] != null && !google[0].getGroundOverlays().isEmpty());
		google[0].click(new LatLng(45.7815, 4.853));
		return map;
	}

	/** Starts the square's first standard mission from the map's missions screen. */
	private MissionProgressViewActivity startMission(String name) {
		mapOnSquare(name).findViewById(R.id.buttonMissions).performClick();
		MissionsViewActivity missions = show(MissionsViewActivity.class, waitForStart(MissionsViewActivity.class));
		missions.findViewById(R.id.missionsButtonMission0).performClick();
		return show(MissionProgressViewActivity.class, waitForStart(MissionProgressViewActivity.class));
	}

	/** Confirms the speed-up the screen asked for; the answer goes back as the activity's result. */
	private void confirmSpeedUp(Activity asking) {
		Intent asked = waitForStart(MissionConfirmSpeedUp.class);
		MissionConfirmSpeedUp confirm = show(MissionConfirmSpeedUp.class, asked);
		confirm.findViewById(R.id.mButtonContinueMissionConfirmSpeedUp).performClick();
		shadowOf(asking).receiveResult(asked, shadowOf(confirm).getResultCode(), null);
	}

	/** A fling over the popup's arrow, as a finger would make it. */
	private static void swipe(View arrow, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
	}

	@Test
	public void theMapStartsAMissionOfTheSquareAndShowsItsProgress() {
		account("recrue", 20, 5000);
		mapOnSquare("recrue").findViewById(R.id.buttonMissions).performClick();
		MissionsViewActivity missions = show(MissionsViewActivity.class, waitForStart(MissionsViewActivity.class));
		assertEquals("Trouver un fournisseur", text(missions, R.id.missionsButtonMissionChain));
		assertEquals("Racketter les commerces du quartier", text(missions, R.id.missionsButtonMission0));
		missions.findViewById(R.id.missionsButtonMission0).performClick();
		MissionProgressViewActivity progress = show(MissionProgressViewActivity.class, waitForStart(MissionProgressViewActivity.class));
		waitUntil("the countdown", () -> text(progress, R.id.missionProgressTextViewProgress).endsWith("/ 10:00"));
		assertEquals("Mission en cours", text(progress, R.id.missionProgressTextViewStatus));
		assertEquals("Accélérer (2 lingots)", text(progress, R.id.missionProgressButtonAccelerate));
	}

	@Test
	public void aConfirmedSpeedUpEndsTheMissionWhoseRewardsAreCollected() {
		PlayerState p = account("pressé", 20, 5000);
		MissionProgressViewActivity progress = startMission("pressé");
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		confirmSpeedUp(progress);
		waitUntil("the collect button", () -> text(progress, R.id.missionProgressButtonAccelerate).equals("Collecter"));
		assertEquals(18, p.getInt("nblingots"));
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		MissionCompleteViewActivity done = show(MissionCompleteViewActivity.class, waitForStart(MissionCompleteViewActivity.class));
		assertEquals("Vous avez collecté 100 % de la récompense.", text(done, R.id.missionCompleteTextInfoComplete));
		assertEquals("500", text(done, R.id.missionCompleteTextViewCash));
		assertEquals(5500, p.getInt("cash"));
	}

	@Test
	public void theAccountsMissionBoardSpeedsUpAndCollects() {
		PlayerState p = account("tableau", 20, 5000);
		startMission("tableau").findViewById(R.id.missionProgressButtonAccount).performClick();
		CompteActivity account = show(CompteActivity.class, waitForStart(CompteActivity.class));
		ListView board = account.findViewById(R.id.listMissions);
		waitUntil("the board", () -> board.getChildCount() == 1);
		TextView button = board.getChildAt(0).findViewById(R.id.listViewBoardButtonAccelerate);
		assertEquals("Racketter les commerces du quartier", ((TextView) board.getChildAt(0).findViewById(R.id.listViewBoardButtonMission)).getText().toString());
		button.performClick();
		show(MissionConfirmSpeedUp.class, waitForStart(MissionConfirmSpeedUp.class)).findViewById(R.id.mButtonContinueMissionConfirmSpeedUp).performClick();
		waitUntil("the collect button", () -> button.getText().toString().equals("Collecter"));
		button.performClick();
		MissionCompleteViewActivity done = show(MissionCompleteViewActivity.class, waitForStart(MissionCompleteViewActivity.class));
		assertEquals("5", text(done, R.id.missionCompleteTextViewMen));
		assertEquals(18, p.getInt("nblingots"));
	}

	@Test
	public void aRewardAboveTheMaximumCashStaysToCollect() {
		PlayerState p = account("coffre", 20, 100000);
		MissionProgressViewActivity progress = startMission("coffre");
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		confirmSpeedUp(progress);
		waitUntil("the collect button", () -> text(progress, R.id.missionProgressButtonAccelerate).equals("Collecter"));
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		MissionCompleteViewActivity done = show(MissionCompleteViewActivity.class, waitForStart(MissionCompleteViewActivity.class));
		assertEquals("Trop de ressources : collecte impossible.", text(done, R.id.missionCompleteTextInfoComplete));
		assertFalse(done.findViewById(R.id.missionCompleteButtonMission).isEnabled());
		assertEquals(100000, p.getInt("cash"));
	}

	@Test
	public void aSpeedUpAboveTheIngotsOpensTheIngotsOffer() {
		PlayerState p = account("fauché", 1, 5000);
		MissionProgressViewActivity progress = startMission("fauché");
		progress.findViewById(R.id.missionProgressButtonAccelerate).performClick();
		confirmSpeedUp(progress);
		assertEquals(2, waitForStart(NotEnoughIngotsDialog.class).getIntExtra("price", 0));
		assertEquals(1, p.getInt("nblingots"));
	}

	@Test
	public void thePopupsSwipeStartsAStandardMission() {
		account("rapide", 20, 5000);
		CityMapsV2Activity map = mapOnSquare("rapide");
		waitUntil("the square's popup", () -> map.getFragmentManager().findFragmentByTag("dialog") != null);
		View arrow = map.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.standardlMissionContainer);
		swipe(arrow, 0, 400);
		waitUntil("the toast", () -> "Mission standard lancée.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void radiusMissionsAreSetSpedUpAndCollectedFromThePopup() {
		PlayerState p = account("rayon", 20, 5000);
		CityMapsV2Activity map = mapOnSquare("rayon");
		waitUntil("the square's popup", () -> map.getFragmentManager().findFragmentByTag("dialog") != null);
		swipe(map.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.radiusMissionArrow), -400, 0);
		AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		actions.findViewById(R.id.dialogSetMission).performClick();
		waitUntil("the confirmation", () -> ShadowAlertDialog.getLatestDialog() != actions);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("", ((TextView) confirm.findViewById(R.id.dialog_confirmation_body_tv)).getText().toString());
	}
}
