/*
 * Part of the game-server stand-in: gangs. A player's gang is the World.gangs
 * object his PlayerState.json.gang holds, his role json.isleader / isadjoint / isbanker / rank.
 * Every player has a gang: one who leaves or is kicked gets a gang of his own. Applications,
 * invitations, relations, descriptions and betrayal gangs live here; buildings in World.buildings.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Call;
import gameserver.World.PlayerState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class GangApi {

	/** Al Capone allows no more members in one gang. */
	static final int MAX_MEMBERS = 50;
	/** How far (metres) a gang's members may be for the local ranking. */
	private static final double LOCAL_RADIUS = 50000;

	/** Applications to join a gang: player, gang, message, type ("gang_merge": the whole gang). */
	private static final List<Map<String, Object>> applications = new ArrayList<>();
	/** Invitations: {gang id, player id}. */
	private static final List<int[]> invitations = new ArrayList<>();
	/** "alliance" or "war" between two gangs, keyed "low:high". */
	private static final Map<String, String> relations = new HashMap<>();
	/** Alliance proposals not yet answered, "from>to". */
	private static final Set<String> proposals = new HashSet<>();
	private static final Map<Integer, String> descriptions = new HashMap<>();
	/** Betrayal gangs by member id. */
	private static final Map<Integer, Map<String, Object>> traitors = new HashMap<>();

	private GangApi() {
	}

	static void register(GameServer s) {
		World w = s.world;
		// sample data: a mansion for the gang of demo, and a gang far away (Paris)
		int demo = MapApi.gangId(w.byName("demo").json);
		w.buildings.computeIfAbsent(demo, k -> new LinkedHashMap<>()).put("mansion", obj("id", 1, "gang", obj("id", demo),
				"coordlat", World.CENTER_LAT_E6, "coordlong", World.CENTER_LONG_E6, "level", 1, "currentinvest", 0,
				"currentingots", 0, "isactive", true, "destroy", false, "datecreation", date(System.currentTimeMillis()),
				"isactivecount", "1"));
		PlayerState paris = w.addPlayer("titi", "titi");
		paris.json.put("gang", w.gang(newId(w), "PAR", "Les Parisiens", "6A1B9A"));
		paris.json.put("isleader", true);
		paris.json.put("rank", "leader");
		paris.json.put("coordlat", "48856613");
		paris.json.put("coordlong", "2352222");

		s.on("GET", "gangs/self", c -> page(c, c.player(), gangOf(c.world, gangId(c.player()))));
		s.on("GET", "gangs/trahison", c -> {
			PlayerState me = c.player();
			return traitors.containsKey(me.id) ? page(c, me, traitors.get(me.id)) : obj();
		});
		s.on("GET", "gangs/ranking", c -> {
			PlayerState me = c.player();
			boolean local = "true".equals(c.param("local"));
			List<Object> list = arr();
			for (Map<String, Object> g : ranked(c.world)) {
				if (!local || near(c.world, me, (int) g.get("id"))) list.add(g);
			}
			return local ? obj("gangs", list, "departement", "Rh\u00f4ne") : obj("gangs", list);
		});
		s.on("GET", "gangs/searchBy", c -> {
			String name = c.param("name", "").toLowerCase();
			List<Object> list = arr();
			for (Map<String, Object> g : ranked(c.world)) {
				if ((g.get("name") + " " + g.get("tag")).toLowerCase().contains(name)) list.add(g);
			}
			return obj("gangs", list);
		});
		s.on("GET", "gangs/self/relations", c -> {
			int mine = gangId(c.player());
			return obj("relations", obj("alliance", related(c.world, mine, "alliance"), "war", related(c.world, mine, "war")));
		});
		s.on("GET", "gangs/self/invitationsList", c -> {
			PlayerState me = chief(c);
			int mine = gangId(me);
			List<Object> applying = arr(), invited = arr();
			for (Map<String, Object> a : applications) {
				if ((int) a.get("gang") != mine) continue;
				PlayerState p = c.world.byId((int) a.get("player"));
				applying.add(obj("message", a.get("message"), "type", a.get("type"), "player", obj("id", p.id,
						"username", p.username(), "powerpoints", p.json.get("powerpoints"), "datelastmove", date(System.currentTimeMillis()),
						"coordlat", p.json.get("coordlat"), "coordlong", p.json.get("coordlong"), "gang", p.json.get("gang"))));
			}
			for (int[] i : invitations) {
				if (i[0] == mine) invited.add(obj("player", obj("id", i[1], "username", c.world.byId(i[1]).username())));
			}
			return obj("applyingPlayers", applying, "invitedPlayers", invited);
		});
		s.on("POST", "gangs/self/respondApplying", c -> {
			PlayerState me = chief(c);
			Map<String, Object> mine = gangOf(c.world, gangId(me));
			Map<String, Object> a = application(c.intParam("playerId", 0), gangId(me));
			if (a == null) throw new ApiError("gang_request_not_found");
			PlayerState p = c.world.byId((int) a.get("player"));
			if ("true".equals(c.param("accept"))) {
				List<PlayerState> coming = "gang_merge".equals(a.get("type")) ? members(c.world, gangId(p)) : List.of(p);
				if (members(c.world, gangId(me)).size() + coming.size() > MAX_MEMBERS) throw new ApiError("max_gang_members_limit_reached");
				for (PlayerState m : coming) join(c.world, m, mine, "member");
			}
			applications.remove(a);
			count(c.world);
			return obj("ok", true);
		});
		s.on("POST", "gangs/self/invitePlayer", c -> {
			PlayerState me = chief(c);
			PlayerState p = target(c);
			int mine = gangId(me);
			int[] pending = invitation(mine, p.id);
			if ("false".equals(c.param("invite"))) {
				if (pending == null) throw new ApiError("request_not_pending");
				invitations.remove(pending);
			} else {
				if (gangId(p) == mine) throw new ApiError("player_already_in_your_gang");
				if (pending != null) throw new ApiError("request_already_pending");
				if (members(c.world, mine).size() >= MAX_MEMBERS) throw new ApiError("max_gang_members_limit_reached");
				invitations.add(new int[] {mine, p.id});
			}
			count(c.world);
			return obj("ok", true);
		});
		s.on("POST", "gangs/self/edit", c -> {
			PlayerState me = c.player();
			if (!isLeader(me)) throw new ApiError("action_forbidden");
			return obj("gang", edit(c, gangOf(c.world, gangId(me))));
		});
		s.on("POST", "gangs/trahison/edit", c -> {
			Map<String, Object> g = traitors.get(c.player().id);
			if (g == null) throw new ApiError("gang_not_found");
			return obj("gang", edit(c, g));
		});
		s.on("POST", "gangs/self/leave", c -> {
			PlayerState me = c.player();
			if (members(c.world, gangId(me)).size() < 2) throw new ApiError("action_forbidden");
			Map<String, Object> g = ownGang(c.world, me);
			count(c.world);
			return obj("gang", g, "player", me.json);
		});
		s.on("POST", "gangs/trahison/leave", c -> {
			PlayerState me = c.player();
			if (traitors.remove(me.id) == null) throw new ApiError("gang_not_found");
			me.json.put("isleadertr", false);
			return obj("ok", true);
		});
		s.on("POST", "gangs/trahison/start", c -> {
			PlayerState me = c.player();
			if (traitors.containsKey(me.id) || members(c.world, gangId(me)).size() < 2) throw new ApiError("action_forbidden");
			Map<String, Object> g = obj("id", newId(c.world), "tag", "TRA", "name", "Tra\u00eetres de " + me.username(),
					"color", "000000", "bordercolor", "000000", "icon", 1, "level", 1, "points", 0);
			traitors.put(me.id, g);
			me.json.put("isleadertr", true);
			return obj("gang", g);
		});
		s.on("POST", "gangs/trahison/kickPlayer", c -> {
			PlayerState me = c.player();
			Map<String, Object> g = traitors.get(me.id);
			if (g == null || !Boolean.TRUE.equals(me.json.get("isleadertr")) || traitors.get(target(c).id) != g) throw new ApiError("action_forbidden");
			traitors.remove(target(c).id);
			return obj("ok", true);
		});
		s.on("POST", "gangs/trahison/invitePlayer", c -> {
			PlayerState me = c.player();
			PlayerState p = target(c);
			if (!Boolean.TRUE.equals(me.json.get("isleadertr")) || gangId(p) != gangId(me)) throw new ApiError("action_forbidden");
			if (traitors.containsKey(p.id)) throw new ApiError("player_already_in_your_gang");
			traitors.put(p.id, traitors.get(me.id));
			return obj("ok", true);
		});
		s.on("POST", "gangs/self/checkGangMembers", c -> {
			PlayerState me = c.player();
			// only a leader's client offers the merge: anyone else's request is forged
			if (!isLeader(me)) throw new ApiError("cheat_detected");
			int other = c.intParam("gangId", 0);
			if (other == gangId(me)) throw new ApiError("action_forbidden");
			gang(c.world, other);
			if (members(c.world, other).size() + members(c.world, gangId(me)).size() > MAX_MEMBERS) {
				throw new ApiError("max_gang_members_limit_reached");
			}
			return obj("gangMerge", true);
		});
		s.on("GET", "players/self/requestGangs", c -> {
			PlayerState me = c.player();
			List<Object> gangs = arr(), requesting = arr(), applying = arr();
			for (int[] i : invitations) {
				if (i[1] != me.id) continue;
				gangs.add(c.world.gangs.get(i[0]));
				requesting.add(obj("gang", obj("id", i[0])));
			}
			for (Map<String, Object> a : applications) {
				if ((int) a.get("player") != me.id) continue;
				Map<String, Object> g = c.world.gangs.get((int) a.get("gang"));
				gangs.add(g);
				applying.add(obj("type", a.get("type"), "player", obj("id", me.id), "gang", g));
			}
			return obj("gangs", gangs, "requestingGangs", requesting, "applyingGangs", applying);
		});
		s.on("POST", "players/self/gangApply", c -> apply(c, "gang"));
		s.on("POST", "players/self/gangApply_v2", c -> {
			if (!"true".equals(c.param("gangMerge"))) return apply(c, c.param("type", "gang_merge"));
			PlayerState me = c.player();
			if (!isLeader(me)) throw new ApiError("request_forbidden");
			for (Map<String, Object> a : applications) {
				if ((int) a.get("player") == me.id && "gang_merge".equals(a.get("type"))) throw new ApiError("gang_merge_request_already_pending");
			}
			return apply(c, "gang_merge");
		});
		s.on("GET", "gangs/{id}", c -> {
			PlayerState me = c.player();
			Map<String, Object> g = gang(c.world, parse(c.var("id")));
			Map<String, Object> page = page(c, me, g);
			page.put("relation", relation((int) g.get("id"), gangId(me)));
			return page;
		});
		s.on("GET", "gangs/{gangId}/relations", c -> {
			int g = (int) gang(c.world, parse(c.var("gangId"))).get("id");
			return obj("relations", obj("alliance", related(c.world, g, "alliance"), "war", related(c.world, g, "war")));
		});
		s.on("GET", "gangs/{gangId}/relations/received", c -> {
			int mine = gangId(c.player());
			List<Object> list = arr();
			for (String p : proposals) {
				if (p.endsWith(">" + mine)) list.add(c.world.gangs.get(parse(p.substring(0, p.indexOf('>')))));
			}
			return obj("relations", obj("alliance", list));
		});
		s.on("POST", "gangs/{gangId}/relations/changeState", c -> {
			PlayerState me = c.player();
			int mine = gangId(me), other = (int) gang(c.world, parse(c.var("gangId"))).get("id");
			if (!isLeader(me) || other == mine) throw new ApiError("action_forbidden");
			String state = c.param("state", "");
			String key = Math.min(mine, other) + ":" + Math.max(mine, other);
			proposals.remove(mine + ">" + other);
			if (state.equals("alliance") && !proposals.remove(other + ">" + mine)) {
				proposals.add(mine + ">" + other);
			} else if (state.equals("alliance") || state.equals("war")) {
				relations.put(key, state);
			} else if (state.equals("neutral")) {
				proposals.remove(other + ">" + mine);
				relations.remove(key);
			} else {
				throw new ApiError("parameter_missing");
			}
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/changeLeader", c -> {
			PlayerState me = leader(c);
			PlayerState p = member(c, me);
			if ("recruit".equals(p.json.get("rank"))) throw new ApiError("action_forbidden");
			role(me, false, false, "member");
			role(p, true, false, "leader");
			count(c.world);
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/kickPlayer", c -> {
			PlayerState me = c.player();
			if (!String.valueOf(gangId(me)).equals(c.var("gangId"))) throw new ApiError("action_forbidden");
			PlayerState p = member(c, me);
			// an adjoint kicks plain members only
			if (!isLeader(me) && !(isAdjoint(me) && !isAdjoint(p) && !isLeader(p)) || p == me) throw new ApiError("action_forbidden");
			ownGang(c.world, p);
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/promoteAdjoint", c -> {
			PlayerState p = member(c, leader(c));
			if ("recruit".equals(p.json.get("rank")) || isLeader(p)) throw new ApiError("action_forbidden");
			role(p, false, true, "member");
			count(c.world);
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/destituteAdjoint", c -> {
			PlayerState p = member(c, leader(c));
			if (!isAdjoint(p) || isBanker(p)) throw new ApiError("action_forbidden");
			role(p, false, false, "member");
			count(c.world);
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/promoteBanker", c -> {
			PlayerState me = leader(c);
			PlayerState p = member(c, me);
			if (!isAdjoint(p)) throw new ApiError("action_forbidden");
			for (PlayerState m : members(c.world, gangId(me))) m.json.put("isbanker", "false");
			p.json.put("isbanker", "true");
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/destituteBanker", c -> {
			PlayerState p = member(c, leader(c));
			if (!isBanker(p)) throw new ApiError("action_forbidden");
			p.json.put("isbanker", "false");
			return obj("ok", true);
		});
		s.on("POST", "gangs/{gangId}/acceptInvitation", c -> {
			PlayerState me = c.player();
			Map<String, Object> g = gang(c.world, parse(c.var("gangId")));
			int[] i = invitation((int) g.get("id"), me.id);
			if (i == null) throw new ApiError("gang_request_not_found");
			if (members(c.world, i[0]).size() >= MAX_MEMBERS) throw new ApiError("max_gang_members_limit_reached");
			join(c.world, me, g, "member");
			count(c.world);
			return obj("gang", g, "player", me.json);
		});
		s.on("POST", "gangs/{gangId}/denyInvitation", c -> {
			int[] i = invitation(parse(c.var("gangId")), c.player().id);
			if (i == null) throw new ApiError("gang_request_not_found");
			invitations.remove(i);
			count(c.world);
			return obj("ok", true);
		});
	}

	/** The reply of gangs/self and gangs/{id} for gang g as seen by me: members, leader, level, and buildings. */
	private static Map<String, Object> page(Call c, PlayerState me, Map<String, Object> g) {
		int id = (int) g.get("id");
		boolean traitor = traitors.containsValue(g);
		List<PlayerState> members = new ArrayList<>();
		if (traitor) {
			for (Map.Entry<Integer, Map<String, Object>> t : traitors.entrySet()) {
				if (t.getValue() == g) members.add(c.world.byId(t.getKey()));
			}
		} else {
			members = members(c.world, id);
		}
		PlayerState head = members.get(0);
		List<Object> players = arr();
		Map<String, Map<String, Object>> owned = BuildingApi.buildings(c.world, id);
		for (PlayerState m : members) {
			if (traitor ? Boolean.TRUE.equals(m.json.get("isleadertr")) : isLeader(m)) head = m;
			players.add(obj("id", m.id, "username", m.username(), "coordlat", m.json.get("coordlat"), "coordlong",
					m.json.get("coordlong"), "datelastmove", date(System.currentTimeMillis()), "powerpoints",
					m.json.get("powerpoints"), "nbmafiapoints", m.json.getOrDefault("nbmafiapoints", 0), "isbanker",
					isBanker(m), "isadjoint", isAdjoint(m), "rank", m.json.get("rank"), "investdollars", BuildingApi.investedToday(m, owned.get("mansion")),
					"casinoinvestdollars", BuildingApi.investedToday(m, owned.get("casino")), "bankinvestdollars", BuildingApi.investedToday(m, owned.get("bank"))));
		}
		int level = ((Number) g.get("level")).intValue();
		Map<String, Object> gang = new LinkedHashMap<>(g);
		gang.put("description", descriptions.getOrDefault(id, ""));
		gang.put("mafiapoints", g.get("points"));
		gang.put("leader", obj("id", head.id, "username", head.username()));
		gang.put("players", players);
		Map<String, Object> page = obj("gang", gang, "gangleveldetails", obj("pointsLastLevel", (level - 1) * 1000, "pointsToReach", level * 1000));
		if (id == gangId(me)) {
			int applying = 0;
			for (Map<String, Object> a : applications) {
				if ((int) a.get("gang") == id) applying++;
			}
			page.put("nbApplyingPlayers", applying);
			boolean banker = false;
			for (PlayerState m : members) banker |= isBanker(m);
			page.put("bank", obj("isBankerAssigned", banker));
		}
		for (Map.Entry<String, Map<String, Object>> b : owned.entrySet()) {
			page.put(b.getKey(), obj("building", b.getValue()));
		}
		return page;
	}

	/** gangs/self/edit and gangs/trahison/edit: one field of gang g, checked as the settings screen sends it. */
	private static Map<String, Object> edit(Call c, Map<String, Object> g) throws ApiError {
		String name = c.param("name"), tag = c.param("tag");
		String color = c.param("color") != null ? c.param("color") : c.param("borderColor");
		if (c.param("description") != null) {
			descriptions.put((int) g.get("id"), c.param("description"));
		} else if (name != null) {
			name = name.trim();
			for (Map<String, Object> other : c.world.gangs.values()) {
				if (other != g && name.equalsIgnoreCase((String) other.get("name"))) throw new ApiError("gang_name_used");
			}
			if (name.length() < 3 || name.length() > 30) throw new ApiError("gang_name_not_valid");
			g.put("name", name);
		} else if (tag != null) {
			if (!tag.trim().matches("\\S{1,3}")) throw new ApiError("gang_tag_not_valid");
			g.put("tag", tag.trim());
		} else if (color != null) {
			if (!color.matches("[0-9A-Fa-f]{6}")) throw new ApiError("color_not_valid");
			g.put(c.param("color") != null ? "color" : "bordercolor", color.toUpperCase());
		} else if (c.intParam("icon", 0) > 0) {
			g.put("icon", c.intParam("icon", 0));
		} else {
			throw new ApiError("parameter_missing");
		}
		return g;
	}

	/** players/self/gangApply and gangApply_v2: the caller applies to gangId, or with applying=false takes his application back. */
	private static Map<String, Object> apply(Call c, String type) throws ApiError {
		PlayerState me = c.player();
		int g = c.intParam("gangId", 0);
		Map<String, Object> a = null;
		for (Map<String, Object> x : applications) {
			if ((int) x.get("player") == me.id && (int) x.get("gang") == g && type.equals(x.get("type"))) a = x;
		}
		if ("false".equals(c.param("applying"))) {
			if (a == null) throw new ApiError("request_not_pending");
			applications.remove(a);
		} else {
			gang(c.world, g);
			if (g == gangId(me)) throw new ApiError("action_forbidden");
			if (a != null) throw new ApiError("request_already_pending");
			applications.add(obj("player", me.id, "gang", g, "message", c.param("message", ""), "type", type));
		}
		count(c.world);
		return obj("ok", true);
	}

	static int gangId(PlayerState p) {
		Object g = p.json.get("gang");
		return g instanceof Map ? ((Number) ((Map<?, ?>) g).get("id")).intValue() : 0;
	}

	static List<PlayerState> members(World w, int gang) {
		List<PlayerState> list = new ArrayList<>();
		for (PlayerState p : w.players.values()) {
			if (gangId(p) == gang) list.add(p);
		}
		return list;
	}

	static boolean isLeader(PlayerState p) {
		return Boolean.TRUE.equals(p.json.get("isleader"));
	}

	static boolean isAdjoint(PlayerState p) {
		return Boolean.TRUE.equals(p.json.get("isadjoint"));
	}

	static boolean isBanker(PlayerState p) {
		return "true".equals(String.valueOf(p.json.get("isbanker")));
	}

	private static void role(PlayerState p, boolean leader, boolean adjoint, String rank) {
		p.json.put("isleader", leader);
		p.json.put("isadjoint", adjoint);
		if (!adjoint) p.json.put("isbanker", "false");
		p.json.put("rank", rank);
	}

	/** p joins g; a leader who leaves members behind hands his gang to an adjoint or a member. */
	private static void join(World w, PlayerState p, Map<String, Object> g, String rank) {
		if (isLeader(p)) {
			PlayerState next = null;
			for (PlayerState m : members(w, gangId(p))) {
				if (m != p && (next == null || isAdjoint(m) && !isAdjoint(next))) next = m;
			}
			if (next != null) role(next, true, false, "leader");
		}
		p.json.put("gang", g);
		role(p, rank.equals("leader"), false, rank);
		applications.removeIf(a -> (int) a.get("player") == p.id && "gang".equals(a.get("type")));
		invitations.removeIf(i -> i[1] == p.id);
	}

	/** p leaves his gang for a new one of his own. */
	private static Map<String, Object> ownGang(World w, PlayerState p) {
		String name = p.username();
		Map<String, Object> g = w.gang(newId(w), name.substring(0, Math.min(3, name.length())).toUpperCase(), "Gang de " + name, "757575");
		join(w, p, g, "leader");
		return g;
	}

	private static int newId(World w) {
		int id = w.newGangId();
		for (Map<String, Object> t : traitors.values()) id = Math.max(id, (int) t.get("id") + 1);
		return id;
	}

	/** The events counter of new requests: invitations to a player, applications to a gang he runs. */
	private static void count(World w) {
		for (PlayerState p : w.players.values()) {
			int n = 0;
			for (int[] i : invitations) {
				if (i[1] == p.id) n++;
			}
			for (Map<String, Object> a : applications) {
				if ((int) a.get("gang") == gangId(p) && (isLeader(p) || isAdjoint(p))) n++;
			}
			p.newRequests = n;
		}
	}

	private static List<Map<String, Object>> ranked(World w) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> g : w.gangs.values()) {
			if (!members(w, (int) g.get("id")).isEmpty()) list.add(g);
		}
		list.sort((a, b) -> ((Number) b.get("points")).intValue() - ((Number) a.get("points")).intValue());
		return list;
	}

	/** Whether a member of gang g is within LOCAL_RADIUS of me. */
	private static boolean near(World w, PlayerState me, int g) {
		for (PlayerState m : members(w, g)) {
			double dLat = (me.getInt("coordlat") - m.getInt("coordlat")) / 1e6 * 111320;
			double dLong = (me.getInt("coordlong") - m.getInt("coordlong")) / 1e6 * 111320 * Math.cos(Math.toRadians(me.getInt("coordlat") / 1e6));
			if (Math.hypot(dLat, dLong) <= LOCAL_RADIUS) return true;
		}
		return false;
	}

	private static String relation(int a, int b) {
		return relations.getOrDefault(Math.min(a, b) + ":" + Math.max(a, b), "neutral");
	}

	private static List<Object> related(World w, int gang, String state) {
		List<Object> list = arr();
		for (Map<String, Object> g : ranked(w)) {
			int id = (int) g.get("id");
			if (id != gang && relation(gang, id).equals(state)) list.add(g);
		}
		return list;
	}

	private static Map<String, Object> application(int player, int gang) {
		for (Map<String, Object> a : applications) {
			if ((int) a.get("player") == player && (int) a.get("gang") == gang) return a;
		}
		return null;
	}

	private static int[] invitation(int gang, int player) {
		for (int[] i : invitations) {
			if (i[0] == gang && i[1] == player) return i;
		}
		return null;
	}

	private static Map<String, Object> gangOf(World w, int id) throws ApiError {
		Map<String, Object> g = w.gangs.get(id);
		if (g == null) throw new ApiError("gang_not_found");
		return g;
	}

	/** A gang with members, or gang_not_found. */
	private static Map<String, Object> gang(World w, int id) throws ApiError {
		if (members(w, id).isEmpty()) throw new ApiError("gang_not_found");
		return w.gangs.get(id);
	}

	private static int parse(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static PlayerState target(Call c) throws ApiError {
		PlayerState p = c.world.byId(c.intParam("playerId", 0));
		if (p == null) throw new ApiError("player_not_found");
		return p;
	}

	/** The caller, leader of the gang {gangId}. */
	private static PlayerState leader(Call c) throws ApiError {
		PlayerState me = c.player();
		if (!isLeader(me) || !String.valueOf(gangId(me)).equals(c.var("gangId"))) throw new ApiError("action_forbidden");
		return me;
	}

	/** The caller, leader or adjoint of his gang. */
	private static PlayerState chief(Call c) throws ApiError {
		PlayerState me = c.player();
		if (!isLeader(me) && !isAdjoint(me)) throw new ApiError("action_forbidden");
		return me;
	}

	/** The player playerId, another member of my gang. */
	private static PlayerState member(Call c, PlayerState me) throws ApiError {
		PlayerState p = target(c);
		if (gangId(p) != gangId(me) || p == me) throw new ApiError("not_a_gang_member");
		return p;
	}

	/** A server date as the client parses it: CET, with "CET" between date and time. */
	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		return f.format(new Date(millis));
	}
}
