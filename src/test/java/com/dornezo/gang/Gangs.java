package com.dornezo.gang;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;
import gameserver.World;

/**
 * Helpers of the gang tests. The stand-in's state lasts for every test of the JVM, so a test that
 * changes a gang makes its own with new accounts (password = name).
 */
public final class Gangs {

	private Gangs() {
	}

	/** A new gang named name [tag] near the centre: the first player leads it, the others are members. */
	public static World.PlayerState[] gang(GameServer server, String name, String tag, String... players) {
		World w = server.world;
		int id = 1;
		for (int k : w.gangs.keySet()) id = Math.max(id, k + 1);
		java.util.Map<String, Object> g = w.gang(id, tag, name, "2E7D32");
		World.PlayerState[] list = new World.PlayerState[players.length];
		for (int i = 0; i < players.length; i++) {
			list[i] = w.addPlayer(players[i], players[i]);
			list[i].json.put("gang", g);
			list[i].json.put("isleader", i == 0);
			list[i].json.put("rank", i == 0 ? "leader" : "member");
		}
		return list;
	}

	public static int gangId(World.PlayerState p) {
		return (int) ((java.util.Map<?, ?>) p.json.get("gang")).get("id");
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
}
