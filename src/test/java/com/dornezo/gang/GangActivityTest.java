package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Native graphics: the local ranking sizes its tab title with Paint.measureText. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangActivityTest extends GameTest {

	/** The gang screen from the menu's gang button, on the given tab. */
	static GangActivity openGang(String player, int tab) {
		loginAs(player, player).findViewById(R.id.buttonGang).performClick();
		GangActivity gang = open(GangActivity.class, waitForStart(GangActivity.class));
		gang.getSupportActionBar().getTabAt(tab).select();
		return gang;
	}

	static TextView text(GangActivity gang, int id) {
		return gang.findViewById(id);
	}

	@Test
	public void rankingTabsListTheGangsAroundAndOfTheWorld() {
		GangActivity gang = openGang("demo", 0);
		waitUntil("the local ranking", () -> Gangs.rows(gang.findViewById(R.id.liste_gangs_classement_loc)).contains("Les Lyonnais [LYO]"));
		assertFalse(Gangs.rows(gang.findViewById(R.id.liste_gangs_classement_loc)).contains("Les Parisiens"));
		gang.getSupportActionBar().getTabAt(1).select();
		waitUntil("the world ranking", () -> Gangs.rows(gang.findViewById(R.id.liste_gangs_classement)).contains("Les Parisiens [PAR]"));
		assertTrue(Gangs.rows(gang.findViewById(R.id.liste_gangs_classement)).contains("Les Lyonnais [LYO]"));
	}

	@Test
	public void myGangTabShowsMembersLevelAndBuildings() {
		GangActivity gang = openGang("demo", 2);
		waitUntil("my gang", () -> text(gang, R.id.MynomGang) != null && text(gang, R.id.MynomGang).length() > 0);
		assertEquals("Les Lyonnais [LYO]", text(gang, R.id.MynomGang).getText().toString());
		assertEquals("1", text(gang, R.id.txt_niveauGangValue).getText().toString());
		assertTrue(Gangs.rows(gang.findViewById(R.id.Myliste_elements_membres)).contains("demo"));
		waitUntil("the mansion", () -> "Villa".equals(text(gang, R.id.txt_titlebuilding_label).getText().toString()));
	}

	@Test
	public void leavingTheGangGivesThePlayerAGangOfHisOwn() {
		World.PlayerState[] g = Gangs.gang(server, "Les Partants", "PAR", "partboss", "partant");
		GangActivity gang = openGang("partant", 2);
		waitUntil("my gang", () -> text(gang, R.id.MynomGang) != null && text(gang, R.id.MynomGang).length() > 0);
		Menu menu = shadowOf(gang).getOptionsMenu();
		assertTrue(menu.findItem(R.id.buttonMenuGangQuitterGang).isVisible());
		shadowOf(gang).clickMenuItem(R.id.buttonMenuGangQuitterGang);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the new gang", () -> "Gang de partant".equals(Player.getInstance().getGangName()));
		assertEquals(1, server.world.players.values().stream().filter(p -> Gangs.gangId(p) == Gangs.gangId(g[0])).count());
	}
}
