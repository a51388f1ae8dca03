/*
 * Robolectric tests of the game's events as the app shows them. EventApi.run starts an event on
 * the server from an event number and its remaining time in seconds; with 1 the app shows the gang
 * war popups, with 9 the virus ones. Tests then log in and read what the menu announces, open step
 * popups from the map's event button, buy a booster, start a step, list the prizes, and see the
 * results popup once the time is spent. Screens built through show() or map() are recorded so
 * closePopups can destroy them, and EventApi.run(0, 0) ends the event before the next test.
 */
package com.dornezo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.compte.MissionsTest;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.CityMapsV2ActivityTest;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.EventApi;
import gameserver.MapApi;
import gameserver.World.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends GameTest {

	/**
	 * A new test instance per method starts this list empty, so it needs no clearing.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** The popups leave the event's observers, as after a real close, and the event ends. */
	@After
	public void closePopups() {
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		// Ending the event keeps the next test from starting with this one's event running.
		EventApi.run(0, 0);
	}

	private <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	static String text(Activity a, int id) {
		// Unlike MissionsTest.text, this looks the id up through the activity.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The map, once the menu has announced the event; the player stands at the world's centre. */
	private CityMapsV2Activity map(String name) {
		MenuActivity menu = loginAs(name, name);
		waitForStart(PopupNewEventActivity.class);
		// The world's centre in degrees.
		placeDevice(45.780394, 4.851705);
		ActivityController<CityMapsV2Activity> controller = openMap(menu);
		screens.add(controller);
		CityMapsV2Activity map = controller.get();
		// The map shows the event button only once it knows of a running event.
		waitUntil("the event button", () -> map.findViewById(R.id.buttonEvent).isShown());
		return map;
	}

	/** The step popup the map's event button opens. */
	private <T extends Activity> T openStep(CityMapsV2Activity map, Class<T> screen) {
		map.findViewById(R.id.buttonEvent).performClick();
		return show(screen, waitForStart(screen));
	}

	@Test
	public void theMenuAnnouncesTheRunningEvent() {
		// 2 days and 2 hours remain, 180000 seconds, so after the first tick the countdown reads 2
		// j 1:59 and some seconds.
		EventApi.run(1, 2 * 86400 + 7200);
		loginAs("demo", "demo");
		PopupNewEventActivity popup = show(PopupNewEventActivity.class, waitForStart(PopupNewEventActivity.class));
		assertEquals("Guerre des gangs", text(popup, R.id.eventNewNameTitle));
		assertEquals("Récompense ultime\n500 lingots", text(popup, R.id.eventNewUltimateReward));
		waitUntil("the countdown", () -> text(popup, R.id.eventStepRemainingTime).startsWith("Temps restant : 2 j 1:59:"));
	}

	@Test
	public void theMapOpensTheStepWhichThePlayerStarts() {
		// With one day left the player is on step 2, which offers 2000 cash.
		EventApi.run(1, 86400);
		PlayerState p = MissionsTest.account("étape", 20, 5000);
		PopupStepEventActivity step = openStep(map("étape"), PopupStepEventActivity.class);
		waitUntil("the step", () -> text(step, R.id.eventStepStepNumber).equals("Étape 2"));
		assertEquals("Récompenses Étape 2", text(step, R.id.eventStepRewards));
		assertEquals("2000", text(step, R.id.eventStepRewardTextViewCash));
		ListView boosters = step.findViewById(R.id.eventStepBoostersListView);
		// populateItems lays out the list's rows, so the first booster's buy button exists to
		// click.
		shadowOf(boosters).populateItems();
		boosters.getChildAt(0).findViewById(R.id.eventPremiumBtnBuy).performClick();
		waitUntil("the purchase", () -> "Succès de l'achat !".equals(ShadowToast.getTextOfLatestToast()));
		// The booster cost 10 of the account's 20 ingots.
		assertEquals(10, p.getInt("nblingots"));
		// The step's time bar stays hidden until the step is started.
		assertFalse(step.findViewById(R.id.eventStepLayoutRemainingTimeBar).isShown());
		step.findViewById(R.id.eventStepBtnStart).performClick();
		waitUntil("the step's time", () -> step.findViewById(R.id.eventStepLayoutRemainingTimeBar).isShown());
		// The full hour, less the event countdown's tick that may have come since (its own timer).
		String time = text(step, R.id.eventStepRemainingTimeBarText);
		assertTrue(time, time.equals("1:00:00") || time.equals("59:59"));
		assertFalse(step.findViewById(R.id.eventStepBtnStart).isShown());
	}

	@Test
	public void theVirusIsStartedOnThePlayersSquaresWhoIsThenInfectedAndStuck() {
		EventApi.run(9, 86400);
		CityMapsV2Activity map = map("demo");
		PopupStepVirusEventActivity step = openStep(map, PopupStepVirusEventActivity.class);
		waitUntil("the start button", () -> step.findViewById(R.id.eventStepBtnStart).isShown());
		assertEquals("Étape 1", text(step, R.id.eventStepStepNumber));
		// Starting the virus needs the player's squares in reach, so the test waits until the map
		// has them.
		waitUntil("the squares in reach", () -> map.getUserSquareList().size() > 0);
		step.findViewById(R.id.eventStepBtnStart).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation closes the popup; reopening it shows the started state.
		waitUntil("the popup to close", step::isFinishing);
		PopupStepVirusEventActivity started = openStep(map, PopupStepVirusEventActivity.class);
		waitUntil("the started step", () -> text(started, R.id.eventStepBtnStart).equals("Événement lancé"));
		assertFalse(started.findViewById(R.id.eventStepBtnStart).isEnabled());
		assertTrue(EventsManager.getInstance().isPlayerInfected());
		// The stuck flag is static on the map screen, shared by any map instance.
		assertTrue(CityMapsV2Activity.isScreenStuck);

		// Stunned, he attacks no square that is not stuck: the square popup's swipe up says so.
		CityMapsV2ActivityTest.swipe(CityMapsV2ActivityTest.tap(map, MapApi.cell(1, 7)).getView().findViewById(R.id.attackContainer), 0, -300);
		// Cell (1, 7) is a square next to SQUARE; the upward swipe of 300 pixels on its popup
		// tries an attack and the stunned message answers.
		assertTrue(ShadowToast.showedToast(map.getString(R.string.stunned_error)));
	}

	@Test
	public void theStepShowsThePrizesByRank() {
		EventApi.run(1, 86400);
		PopupStepEventActivity step = openStep(map("demo"), PopupStepEventActivity.class);
		step.findViewById(R.id.eventStepBtnRewardsList).performClick();
		PopupPrizesActivity prizes = show(PopupPrizesActivity.class, waitForStart(PopupPrizesActivity.class));
		ListView list = prizes.findViewById(R.id.eventPrizesListView);
		waitUntil("the prizes", () -> list.getAdapter() != null);
		// demo ranks first, and the prize list has three entries.
		assertEquals("Rang : 1", text(prizes, R.id.eventPrizesRank));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void theEndOfTheEventShowsTheResults() {
		// Two seconds left means the login finds the event over and the menu starts the results
		// popup.
		EventApi.run(1, 2);
		loginAs("demo", "demo");
		PopupResultEventActivity result = show(PopupResultEventActivity.class, waitForStart(PopupResultEventActivity.class));
		waitUntil("the rewards", () -> text(result, R.id.eventResultFinalDesc).length() > 0);
		assertTrue(text(result, R.id.eventResultFinalDesc).startsWith("Classement final : 1 sur "));
		// The first rank's reward is 10000 cash.
		assertEquals("10000", text(result, R.id.eventResultRewardTextViewCash));
	}

	@Test
	public void theEndOfTheVirusEventShowsTheRanking() {
		EventApi.run(9, 2);
		loginAs("demo", "demo");
		PopupResultVirusEventActivity result = show(PopupResultVirusEventActivity.class, waitForStart(PopupResultVirusEventActivity.class));
		waitUntil("the ranking", () -> text(result, R.id.eventResultFinalDesc).length() > 0);
		assertTrue(text(result, R.id.eventResultEventDesc).startsWith("Vous avez atteint le rang 1 of "));
		// No step was started, so no zone was infected.
		assertEquals("Zones infectées : 0", text(result, R.id.eventResultTextStep1));
		// The virus event's reward here is 50 ingots.
		assertEquals("50", text(result, R.id.eventResultRewardTextViewLingots));
	}
}
