/*
 * Tests the tabbed gang screen: the two rankings, the "my gang" tab, leaving a gang, and the
 * settings tab's name, tag, colour, description and emblem controls. Each test opens
 * `GangActivity` on a tab index through `Gangs.openGang` and polls with `waitUntil` until the
 * loaded views are filled. It then acts on those views and checks the result in two places: the
 * client's `Player` singleton, and the server's world through `Gangs.gangOf` and `gangId`. Tab 0
 * is the local ranking, 1 the world ranking, 2 "my gang" and 4 the settings. Tests that change a
 * gang first build their own.
 */
package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dornezo.DescriptionActivity;
import com.dornezo.GameTest;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import gameserver.World;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Native graphics: the local ranking sizes its tab title with Paint.measureText. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangActivityTest extends GameTest {

	/**
	 * A generic `findViewById` lets each call site receive a `TextView` without a cast.
	 */
	static TextView text(GangActivity gang, int id) {
		return gang.findViewById(id);
	}

	@Test
	public void rankingTabsListTheGangsAroundAndOfTheWorld() {
		GangActivity gang = Gangs.openGang("demo", 0);
		waitUntil("the local ranking", () -> Gangs.rows(gang.findViewById(R.id.liste_gangs_classement_loc)).contains("Les Lyonnais [LYO]"));
		// The local ranking of the demo player lists a nearby gang but not "Les Parisiens", which
		// only the world ranking shows.
		assertFalse(Gangs.rows(gang.findViewById(R.id.liste_gangs_classement_loc)).contains("Les Parisiens"));
		gang.getSupportActionBar().getTabAt(1).select();
		waitUntil("the world ranking", () -> Gangs.rows(gang.findViewById(R.id.liste_gangs_classement)).contains("Les Parisiens [PAR]"));
		assertTrue(Gangs.rows(gang.findViewById(R.id.liste_gangs_classement)).contains("Les Lyonnais [LYO]"));
	}

	@Test
	public void myGangTabShowsMembersLevelAndBuildings() {
		GangActivity gang = Gangs.openGang("demo", 2);
		// The null check is needed because tab 2's views may not be inflated when the first poll
		// runs.
		waitUntil("my gang", () -> text(gang, R.id.MynomGang) != null && text(gang, R.id.MynomGang).length() > 0);
		assertEquals("Les Lyonnais [LYO]", text(gang, R.id.MynomGang).getText().toString());
		assertEquals("1", text(gang, R.id.txt_niveauGangValue).getText().toString());
		assertTrue(Gangs.rows(gang.findViewById(R.id.Myliste_elements_membres)).contains("demo"));
		// The building label fills in later than the gang name, so it gets its own wait instead of
		// a plain assert.
		waitUntil("the mansion", () -> "Villa".equals(text(gang, R.id.txt_titlebuilding_label).getText().toString()));
	}

	@Test
	public void mockLocationTurnsTheBuildingsOff() {
		// The device position is set and flagged as mock before the screen opens, so the gang
		// screen sees the mock from the start.
		placeDevice(45.78, 4.85).setMock(true);
		GangActivity gang = Gangs.openGang("demo", 2);
		waitUntil("my gang", () -> text(gang, R.id.MynomGang).length() > 0);
		// Idling the main looper for one second runs its delayed tasks, so the warning dialog has
		// been shown before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The check passes if any dialog shown so far is an `AlertDialog` with that title.
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof AlertDialog && "Position fictive détectée".contentEquals(shadowOf((AlertDialog) d).getTitle())));
		// With the mock position, the building label is left empty.
		assertEquals("", text(gang, R.id.txt_titlebuilding_label).getText().toString());
	}

	@Test
	public void leavingTheGangGivesThePlayerAGangOfHisOwn() {
		// `partboss` leads the gang and `partant` is its member who will leave.
		World.PlayerState[] g = Gangs.gang(server, "Les Partants", "PAR", "partboss", "partant");
		GangActivity gang = Gangs.openGang("partant", 2);
		waitUntil("my gang", () -> text(gang, R.id.MynomGang) != null && text(gang, R.id.MynomGang).length() > 0);
		Gangs.choose(gang, R.id.buttonMenuGangQuitterGang);
		// The positive button confirms the quit question shown by the menu item.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the new gang", () -> "Gang de partant".equals(Player.getInstance().getGangName()));
		// Only players whose gang id equals the leader's are counted, so a count of 1 means the
		// leaver now holds a different gang.
		assertEquals(1, server.world.players.values().stream().filter(p -> Gangs.gangId(p) == Gangs.gangId(g[0])).count());
	}

	@Test
	public void settingsTabRenamesAndRecoloursTheGang() {
		World.PlayerState[] g = Gangs.gang(server, "Les Peintres", "PEI", "peintre");
		GangActivity gang = Gangs.openGang("peintre", 4);
		waitUntil("the settings", () -> text(gang, R.id.editTextNom) != null && "Les Peintres".contentEquals(text(gang, R.id.editTextNom).getText()));
		// The expected result has the double space and the line break reduced to single spaces,
		// both in `Player` and in the server's gang record.
		text(gang, R.id.editTextNom).setText("Les  Grands\n Peintres");
		gang.findViewById(R.id.buttonValidName).performClick();
		waitUntil("the new name", () -> "Les Grands Peintres".equals(Player.getInstance().getGangName()));
		assertEquals("Les Grands Peintres", Gangs.gangOf(server, g[0].username()).get("name"));
		text(gang, R.id.editTextTag).setText("GPX");
		gang.findViewById(R.id.buttonValidTag).performClick();
		waitUntil("the new tag", () -> "GPX".equals(Player.getInstance().getGangTag()));
		assertEquals("GPX", Gangs.gangOf(server, g[0].username()).get("tag"));

		// The colour button opens a picker dialog, and its hue view receives the touch below.
		gang.findViewById(R.id.buttonColor).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		// A touch down at x=1 and half the hue bar's height picks a hue away from the starting
		// colour "2E7D32" that `Gangs.gang` gives.
		hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 2f, 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs the colour both changed from the start value and equal to what the server
		// stored.
		waitUntil("the new colour", () -> !"2E7D32".equals(Player.getInstance().getGangColor())
				&& Player.getInstance().getGangColor().equals(Gangs.gangOf(server, g[0].username()).get("color")));
	}

	@Test
	public void settingsTabRefusesTheNameOfAnotherGang() {
		World.PlayerState[] g = Gangs.gang(server, "Les Copieurs", "COP", "copieur");
		GangActivity gang = Gangs.openGang("copieur", 4);
		waitUntil("the settings", () -> text(gang, R.id.editTextNom) != null && "Les Copieurs".contentEquals(text(gang, R.id.editTextNom).getText()));
		// The test expects this name to be refused even though it differs from the existing "Les
		// Lyonnais" only in case.
		text(gang, R.id.editTextNom).setText("les lyonnais");
		gang.findViewById(R.id.buttonValidName).performClick();
		waitUntil("the error", () -> "Erreur".contentEquals(text(gang, R.id.textViewErrorSetting).getText()));
		assertTrue(text(gang, R.id.textViewErrorSetting).isShown());
		assertEquals("Les Copieurs", Gangs.gangOf(server, g[0].username()).get("name"));
		// The refusal must leave both the server's name and the client's name unchanged.
		assertEquals("the refused name stays out of the player", "Les Copieurs", Player.getInstance().getGangName());
	}

	@Test
	public void descriptionWrittenInTheSettingsShowsOnTheGangPage() {
		Gangs.gang(server, "Les Poetes", "POE", "poete");
		GangActivity gang = Gangs.openGang("poete", 4);
		// A one-slot array lets the lambda below store the intent, since lambdas capture only
		// effectively final locals.
		Intent[] started = new Intent[1];
		// once the settings have the gang, the button passes its description on
		waitUntil("the settings", () -> {
			// Each poll taps the button again and takes the next started intent. The wait passes
			// only once that intent carries a "description" extra, that is, after the settings
			// have loaded the gang.
			if (gang.findViewById(R.id.buttonDescription) == null) return false;
			gang.findViewById(R.id.buttonDescription).performClick();
			started[0] = nextStarted();
			return started[0] != null && started[0].getStringExtra("description") != null;
		});
		DescriptionActivity description = open(DescriptionActivity.class, started[0]);
		description.findViewById(R.id.bouton_valider).performClick();
		// Validating an empty field must leave the description screen open.
		assertFalse("an empty description is not sent", description.isFinishing());
		((TextView) description.findViewById(R.id.description_texte_field)).setText("On recrute des poetes.");
		description.findViewById(R.id.bouton_valider).performClick();
		waitUntil("the description sent", description::isFinishing);
		// The saved description is read back on the "my gang" tab, which reloads the gang page.
		gang.getSupportActionBar().getTabAt(2).select();
		waitUntil("the gang page", () -> text(gang, R.id.MyDescriptionMomGang) != null
				&& "On recrute des poetes.".contentEquals(text(gang, R.id.MyDescriptionMomGang).getText()));
	}

	/** The settings tab of a new gang's leader, once its emblems are listed. */
	static GridView emblems(String leader, int ingots) {
		// The tag is the leader's name cut to three letters and upper-cased, for example
		// "acheteur" gives "ACH". The ingot count is stored in the leader's JSON.
		Gangs.gang(server, "Les " + leader, leader.substring(0, 3).toUpperCase(), leader)[0].json.put("nblingots", ingots);
		GangActivity gang = Gangs.openGang(leader, 4);
		// The grid exists before its adapter is set, so the wait checks both.
		waitUntil("the emblems", () -> gang.findViewById(R.id.grid_view_setting) != null
				&& ((GridView) gang.findViewById(R.id.grid_view_setting)).getAdapter() != null);
		return gang.findViewById(R.id.grid_view_setting);
	}

	static void tap(GridView grid, int position) {
		// A fresh row view is built for the position, and the position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void aLockedEmblemIsBoughtWithIngots() {
		GridView grid = emblems("acheteur", 20);
		// The fifth emblem from the end costs 15 ingots, so buying it with 20 should leave 5 and
		// set icon 91.
		tap(grid, grid.getAdapter().getCount() - 5);
		assertEquals("Débloquer cet emblème pour 15 lingots ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings activity finishing is the sign that the new emblem was saved.
		waitUntil("the emblem bought", ((Activity) grid.getContext())::isFinishing);
		assertEquals(91, Gangs.gangOf(server, "acheteur").get("icon"));
		assertEquals(5, server.world.byName("acheteur").getInt("nblingots"));
	}

	@Test
	public void withoutEnoughIngotsAFreeEmblemIsTaken() {
		GridView grid = emblems("fauche", 10);
		// The last emblem costs more than the 10 ingots held, so after the purchase is confirmed a
		// refusal dialog follows.
		tap(grid, grid.getAdapter().getCount() - 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the server answer and the refusal dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Pas assez de lingots.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Icon 1 is the new gang's icon, still in place after the refusal.
		assertEquals(1, Gangs.gangOf(server, "fauche").get("icon"));
		// The emblem at position 4 is taken with no ingot dialog: the icon becomes 5 and the 10
		// ingots are untouched.
		tap(grid, 4);
		waitUntil("the free emblem", ((Activity) grid.getContext())::isFinishing);
		assertEquals(5, Gangs.gangOf(server, "fauche").get("icon"));
		assertEquals(10, server.world.byName("fauche").getInt("nblingots"));
	}
}
