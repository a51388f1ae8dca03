package com.dornezo.gang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.enums.ServerDorneZo;
import com.lanretro.dornezo.R;

import gameserver.GameServer;
import gameserver.World;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;

/**
 * Helpers of the gang tests. The stand-in's state lasts for every test of the JVM, so a test that
 * changes a gang makes its own with new accounts (password = name).
 */
public final class Gangs {

	private Gangs() {
	}

	/** The gang screen from the menu's gang button, on the given tab. */
	public static GangActivity openGang(String player, int tab) {
		GameTest.loginAs(player, player).findViewById(R.id.buttonGang).performClick();
		GangActivity gang = GameTest.open(GangActivity.class, GameTest.waitForStart(GangActivity.class));
		gang.getSupportActionBar().getTabAt(tab).select();
		return gang;
	}

	/**
	 * A new gang named name [tag] near the centre: the first player leads it, the others are
	 * members. Its points keep it and them below the sample gangs and players in the rankings.
	 */
	public static World.PlayerState[] gang(GameServer server, String name, String tag, String... players) {
		World w = server.world;
		synchronized (w) {
			Map<String, Object> g = w.gang(w.newGangId(), tag, name, "2E7D32");
			g.put("points", 10);
			World.PlayerState[] list = new World.PlayerState[players.length];
			for (int i = 0; i < players.length; i++) {
				list[i] = w.addPlayer(players[i], players[i]);
				list[i].json.put("gang", g);
				list[i].json.put("isleader", i == 0);
				list[i].json.put("rank", i == 0 ? "leader" : "member");
				list[i].json.put("powerpoints", "12");
			}
			return list;
		}
	}

	/** The stand-in's gang of a player. */
	public static Map<?, ?> gangOf(GameServer server, String player) {
		return (Map<?, ?>) server.world.byName(player).json.get("gang");
	}

	public static int gangId(World.PlayerState p) {
		Map<?, ?> g = (Map<?, ?>) p.json.get("gang");
		return g == null ? 0 : (int) g.get("id");
	}

	/** The texts of every row of a list, as its adapter draws them, one row a line. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		Adapter a = list == null ? null : list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.append(texts(a.getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	/** The texts of the TextViews (buttons too) under a view. */
	public static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder out = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	/** The view under root showing text (a row's button), or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Taps a shown item of a screen's action-bar menu, as the player does. */
	public static void choose(Activity a, int id) {
		Menu menu = shadowOf(a).getOptionsMenu();
		assertTrue(menu.findItem(id).isVisible());
		menu.performIdentifierAction(id, 0);
	}

	/** Taps the row of a list that shows text. */
	public static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The shown row of a list that shows text, to tap its buttons. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** What another player's device posts to the stand-in, e.g. post("x", "players/self/gangApply", "gangId=3"). */
	public static void post(String player, String path, String... params) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://"
					+ ServerDorneZo.PROD3.getAdresse() + "/api/v1/" + path).openConnection();
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((player + ":" + player).getBytes()));
			c.setDoOutput(true);
			c.getOutputStream().write(String.join("&", params).getBytes());
			c.getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
