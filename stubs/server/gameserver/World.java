/*
 * Part of the game-server stand-in: the in-memory state it keeps between calls (accounts, gangs,
 * counters) and the fixed sample data it starts with. Nothing is stored on disk.
 */
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class World {

	/** Centre of the sample world: the client's default position (Player.COORDLAT/LONG_DEFAULT). */
	public static final int CENTER_LAT_E6 = 45780394;
	public static final int CENTER_LONG_E6 = 4851705;

	/** Ids start above every id the client treats as a developer account. */
	private int nextId = 700001;

	public final Map<String, PlayerState> players = new LinkedHashMap<>();
	public final Map<Integer, Map<String, Object>> gangs = new LinkedHashMap<>();
	/** Buildings by gang id, then by type (mansion, casino, bank): the building objects the gang screen reads. */
	public final Map<Integer, Map<String, Map<String, Object>>> buildings = new LinkedHashMap<>();

	/** One account: its password and the player object the client reads. */
	public static final class PlayerState {
		public final int id;
		public String password;
		public final Map<String, Object> json = new LinkedHashMap<>();
		public int newMessages;
		public int newRequests;
		/** Ids of the players this one made friends, blacklisted in the chat, blocked in messages. */
		public final Set<Integer> friends = new LinkedHashSet<>();
		public final Set<Integer> blacklist = new LinkedHashSet<>();
		public final Set<Integer> blockedPlayers = new LinkedHashSet<>();
		/** A banned account: its logins are refused (player_blocked). */
		public boolean blocked;

		PlayerState(int id, String username, String password) {
			this.id = id;
			this.password = password;
			json.put("id", String.valueOf(id));
			json.put("username", username);
			json.put("cash", "5000");
			json.put("nbmen", "120");
			json.put("maxmen", 500);
			json.put("maxcash", 100000);
			json.put("nblingots", 20);
			json.put("powerpoints", "40");
			json.put("radius", "1000");
			json.put("coordlat", String.valueOf(CENTER_LAT_E6));
			json.put("coordlong", String.valueOf(CENTER_LONG_E6));
			json.put("level", 1);
			json.put("sublevel", 1);
			json.put("pointstonextstep", 10);
			json.put("pointsnextstep", 50);
			json.put("isleader", false);
			json.put("isadjoint", false);
			json.put("isbanker", "false");
			json.put("isleadertr", false);
			json.put("rank", "member");
			json.put("locationhidden", false);
			json.put("canbuildhq", true);
			json.put("canbuildbuilding", true);
			json.put("canbuildcasino", true);
			json.put("canbuildbank", true);
			json.put("email", "");
			json.put("isemailconfirmed", true);
			json.put("description", "");
			json.put("playergender", "1");
			json.put("forcedlogout", false);
			json.put("onnotifsoundintro", true);
			json.put("countchangeusername", 0);
		}

		public String username() {
			return (String) json.get("username");
		}

		public int getInt(String key) {
			return (int) Double.parseDouble(String.valueOf(json.get(key)));
		}

		/** Stores a number the way the client's parsers read it (as text where the field is text). */
		public void setInt(String key, int value) {
			json.put(key, json.get(key) instanceof String ? String.valueOf(value) : value);
		}
	}

	World() {
		// Gang 1 is Al Capone's, who holds every square no gang took (the client knows it by that id).
		Map<String, Object> gang = gang(3, "LYO", "Les Lyonnais", "C62828");
		PlayerState demo = addPlayer("demo", "demo");
		demo.json.put("gang", gang);
		demo.json.put("isleader", true);
		demo.json.put("rank", "leader");
		addPlayer("rival", "rival").json.put("gang", gang(2, "RIV", "Les Rivaux", "1565C0"));
	}

	public Map<String, Object> gang(int id, String tag, String name, String color) {
		Map<String, Object> gang = Json.obj("id", id, "tag", tag, "name", name, "color", color,
				"bordercolor", color, "icon", 1, "level", 1, "points", 100, "powerpoint", 100);
		gangs.put(id, gang);
		return gang;
	}

	/** An id no gang has yet. */
	public int newGangId() {
		int id = 1;
		for (int k : gangs.keySet()) id = Math.max(id, k + 1);
		return id;
	}

	public PlayerState addPlayer(String username, String password) {
		PlayerState p = new PlayerState(nextId++, username, password);
		players.put(username.toLowerCase(), p);
		return p;
	}

	/** An account with a given id, e.g. one the client treats as a developer's (Player.isADev). */
	public PlayerState addPlayer(int id, String username, String password) {
		PlayerState p = new PlayerState(id, username, password);
		players.put(username.toLowerCase(), p);
		return p;
	}

	public PlayerState byName(String username) {
		return username == null ? null : players.get(username.toLowerCase());
	}

	public PlayerState byId(int id) {
		for (PlayerState p : players.values()) {
			if (p.id == id) return p;
		}
		return null;
	}

	public List<PlayerState> others(PlayerState self) {
		List<PlayerState> list = new ArrayList<>(players.values());
		list.remove(self);
		return list;
	}

	/** The "events" block of every reply: the counters of the calling player. */
	Map<String, Object> events(String username) {
		PlayerState p = byName(username);
		return Json.obj("newmessages", p == null ? 0 : p.newMessages,
				"newrequests", p == null ? 0 : p.newRequests, "newreports", "0");
	}
}
