/*
 * Drives the gang bank screen through its UI against the in-process game server, whose world state
 * the tests edit directly before opening screens. bankOf builds a gang with a bank and makes its
 * first player the banker. bank opens the bank screen from the gang page's icon and records it in
 * the static shown field, so that leaveBank can finish it after the test. ok confirms the latest
 * confirmation dialog. The tests cover hiding the bank, picking it up after a hidden period,
 * waking an inactive bank by founding the headquarters, and the leader's banker assignments from
 * member profiles.
 */
package com.dornezo.batiments;

import static com.dornezo.batiments.GangBatimentActivityTest.gang;
import static com.dornezo.batiments.GangBatimentActivityTest.gangOf;
import static com.dornezo.batiments.GangBatimentActivityTest.gangPage;
import static com.dornezo.batiments.GangBatimentActivityTest.gangWith;
import static com.dornezo.batiments.GangBatimentActivityTest.rows;
import static com.dornezo.batiments.GangBatimentActivityTest.tapIcon;
import static com.dornezo.batiments.GangBatimentActivityTest.text;
import static com.dornezo.batiments.GangBatimentActivityTest.toast;
import static com.dornezo.batiments.GangBatimentActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dornezo.GameTest;
import com.dornezo.compte.CompteActivity;
import com.dornezo.gang.GangActivity;
import com.lanretro.dornezo.R;

import gameserver.Json;
import gameserver.MapApi;
import gameserver.World;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangBatimentBankActivityTest extends GameTest {

	/** A new gang with a bank holding this gold; its first player leads and keeps the bank. */
	public static Map<String, Object> bankOf(int gold, String... players) {
		Map<String, Object> bank = gangWith("bank", players);
		World.PlayerState banker = server.world.byName(players[0]);
		// isadjoint is a boolean, but the banker flag is the string "true", and the last test
		// reads it back as the string "false".
		banker.json.put("isadjoint", true);
		banker.json.put("isbanker", "true");
		((Map<String, Object>) banker.json.get("gang")).put("bankgold", gold);
		return bank;
	}

	/**
	 * Static so that the static leaveBank, which other test classes also call, can finish the last
	 * bank screen opened; null when none is open.
	 */
	static GangBatimentBankActivity shown;

	/** The bank screen the gang page's bank icon opens, once it shows the bank. */
	public static GangBatimentBankActivity bank(String player) {
		// shown is assigned before the wait, so a screen that never loads is still finished by
		// leaveBank.
		GangBatimentBankActivity screen = shown = open(GangBatimentBankActivity.class, tapIcon(player, 2));
		// The level text stays empty until the server's answer fills it, so a non-empty value
		// means the bank has loaded.
		waitFor("the bank", () -> text(screen, R.id.txt_buildingValueLevel).length() > 0);
		return screen;
	}

	/** The player leaves the bank screen, whose polls then change nothing. */
	@After
	public void leave() {
		leaveBank();
	}

	public static void leaveBank() {
		// Resetting the field keeps a later test from finishing the same screen again.
		if (shown != null) shown.finish();
		shown = null;
	}

	/** Taps OK on the confirmation the screen shows, once shown. */
	public static void ok() {
		// The dialog must both exist and contain the confirmation's OK view, so an earlier,
		// unrelated dialog is not clicked.
		waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_ok_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_ok_tv).performClick();
	}

	@Test
	public void bankerHidesTheBankWithItsGoldOnce() {
		bankOf(5000, "cacheur");
		GangBatimentBankActivity screen = bank("cacheur");
		assertEquals("5000", text(screen, R.id.goldAmount));
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.buttonMenuHideBank).isEnabled());
		shadowOf(screen).clickMenuItem(R.id.buttonMenuHideBank);
		ok();
		assertEquals("Banque cachée avec succès.", toast("the bank hidden"));
		// Hiding charged 1000 of the 5000 gold, leaving 4000.
		assertEquals(4000, gangOf("cacheur").get("bankgold"));
		// The menu item stays usable on the same screen, but the server refuses a second hide, and
		// the toast carries an "Error: " prefix.
		shadowOf(screen).clickMenuItem(R.id.buttonMenuHideBank);
		ok();
		assertEquals("Error: La banque est déjà cachée.", toast("the refusal"));
	}

	@Test
	public void bankerPicksUpTheBankOnceItIsNoLongerHidden() {
		Map<String, Object> bank = bankOf(2000, "demenageur");
		// The hidden period began in the past and ends far in the future, so the bank still counts
		// as hidden when the screen opens.
		bank.put("hiddenstartdate", "2020-01-01CET00:00:00");
		bank.put("hiddenenddate", "2100-01-01CET00:00:00");
		GangBatimentBankActivity screen = bank("demenageur");
		assertEquals("Ramasser", text(screen, R.id.txt_relocateBuilding));
		screen.findViewById(R.id.btn_relocateBuilding).performClick();
		// While the bank is hidden, picking it up is refused straight away with a toast and no
		// confirmation.
		assertEquals("La banque est déjà cachée.", toast("the refusal"));
		// Moving the end into the past ends the hidden period without reopening the screen, so the
		// next click reaches the confirmation.
		bank.put("hiddenenddate", "2020-01-15CET00:00:00");
		screen.findViewById(R.id.btn_relocateBuilding).performClick();
		ok();
		// The pick-up completes asynchronously, so the test waits until the server's bank map
		// shows the count rising from none to 1.
		waitFor("the pick-up", () -> Integer.valueOf(1).equals(bank.get("relocatecount")));
		waitFor("the label", () -> text(screen, R.id.txt_relocateBuilding).equals("Déplacer"));
		// The pick-up cost 500 of the 2000 gold.
		assertEquals(1500, gangOf("demenageur").get("bankgold"));
	}

	@Test
	public void inactiveBankIsWokenBySettingTheHeadquarters() {
		Map<String, Object> bank = bankOf(0, "fondateur");
		int[] cell = MapApi.cell(0, 7);
		int gang = MapApi.gangId(server.world.byName("fondateur").json);
		Map<String, Object> square = Json.obj("id", 9001, "coordlat", cell[0], "coordlong", cell[1], "name", "Les Pentes",
				"powerpoints", 1, "nbmen", 0, "gang", Json.obj("id", gang), "ishq", false, "ishqvisible", true,
				"actionmissions", Json.arr(), "buildings", Json.arr());
		// The square is keyed "lat/long" in MapApi.squares and belongs to the player's gang, and
		// the bank is placed on the same coordinates.
		MapApi.squares.put(cell[0] + "/" + cell[1], square);
		bank.put("coordlat", cell[0]);
		bank.put("coordlong", cell[1]);
		bank.put("isactive", false);
		GangBatimentBankActivity screen = bank("fondateur");
		assertTrue(screen.findViewById(R.id.txt_bankInactive).isShown());
		// An inactive bank shows the inactive text and turns the found button into a prompt for a
		// headquarters.
		assertEquals("Il faut un QG pour activer ce bâtiment", text(screen, R.id.btn_foundBuilding));
		screen.findViewById(R.id.btn_foundBuilding).performClick();
		waitFor("the bank woken", () -> !screen.findViewById(R.id.txt_bankInactive).isShown());
		// The square's ishq flag turning true shows that the button made this square the
		// headquarters.
		assertEquals(true, square.get("ishq"));
	}

	/** The profile of a member, tapped in the gang page's list, once its menu shows this item. */
	static CompteActivity profile(GangActivity gang, String member, int item) {
		ListView members = gang.findViewById(R.id.Myliste_elements_membres);
		waitFor("the members", () -> rows(members).contains(member));
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View row = members.getAdapter().getView(i, null, members);
			// Rows are built with the adapter's getView rather than read from the list's children,
			// so members outside the visible rows are found too; the position is passed as both
			// position and id.
			if (GangBatimentActivityTest.texts(row).contains(member)) members.performItemClick(row, i, i);
		}
		CompteActivity compte = open(CompteActivity.class, waitForStart(CompteActivity.class));
		// The profile's menu items depend on the loaded player, so the test waits until the wanted
		// item is visible.
		waitFor("the profile", () -> shadowOf(compte).getOptionsMenu().findItem(item).isVisible());
		return compte;
	}

	@Test
	public void leaderRemovesTheBankerButNamesNoSecondOne() {
		World.PlayerState[] g = gang("comptable", "caissier", "second");
		// Both other members become adjoints, and the second of them becomes the banker.
		for (int i = 1; i < 3; i++) g[i].json.put("isadjoint", true);
		g[1].json.put("isbanker", "true");
		GangActivity gang = gangPage("comptable", 0);
		CompteActivity second = profile(gang, "second", R.id.buttonAssignBankier);
		shadowOf(second).clickMenuItem(R.id.buttonAssignBankier);
		// Naming another banker while one exists shows an alert, and the member's flag reads
		// "false".
		assertEquals("Un banquier est déjà nommé.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("false", g[2].json.get("isbanker"));
		CompteActivity caissier = profile(gang, "caissier", R.id.buttonRemoveBankier);
		shadowOf(caissier).clickMenuItem(R.id.buttonRemoveBankier);
		// A successful removal finishes the profile screen, which is what the wait detects.
		waitFor("the removal", caissier::isFinishing);
		assertEquals("false", g[1].json.get("isbanker"));
	}
}
