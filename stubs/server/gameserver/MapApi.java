/*
 * Part of the game-server stand-in: the map: position, players and wards on the map, squares, combat, racket and deal, and the building the attack screen creates.
 * Squares follow the client's grid (AreaManagerV2): bundles 30000 E6 wide hold rows one area height
 * apart (MapUtilsV2.getAreaHeight of the bundle) and columns 3000 E6 wide; a square is named by its
 * top-left corner. Only held squares are kept; any other belongs to Al Capone (gang 1), empty. A
 * square shows the buildings of World.buildings that stand in it.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Call;
import gameserver.World.PlayerState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class MapApi {

	static final int BUNDLE = 30000;
	static final long HOUR = 3600000;
	/** The men a square holds at most, ten times more on an HQ (the client's caps). */
	static final int MAX_DEF = 200;
	/** What moving a gang's HQ costs from its bank ("bankgold" of the gang, 0 when absent). */
	static final int HQ_MOVE_GOLD = 50000;

	/** The held squares by "lat/long" of their top-left corner. */
	public static final Map<String, Map<String, Object>> squares = new LinkedHashMap<>();
	/** When a square last changed hands: Al Capone then protects it from attacks for an hour. */
	private static final Map<String, Long> taken = new HashMap<>();
	/** When a player last rallied a square, by "playerId square". */
	private static final Map<String, Long> rallies = new HashMap<>();
	/** What a player did to another on the map, by "fromId>toId": racket, dealSent or dealDone. */
	private static final Map<String, String> actions = new HashMap<>();
	/** Each player's wards; a dropped one has its place and dateendeffect. */
	private static final Map<Integer, List<Map<String, Object>>> wards = new HashMap<>();
	private static int nextId = 1;

	private MapApi() {
	}

	/** Height in E6 of the squares of a bundle, as MapUtilsV2.getAreaHeight. */
	static int areaHeight(long lat) {
		return (int) Math.floor(BUNDLE / Math.round(10 / Math.cos(Math.toRadians(lat / 1e6))));
	}

	/** Top-left corner of a square of the world centre's bundle: rows from 1 (south), columns from 0 (west). */
	public static int[] cell(int row, int column) {
		int lat = World.CENTER_LAT_E6 / BUNDLE * BUNDLE;
		return new int[] {lat + row * areaHeight(lat), World.CENTER_LONG_E6 / BUNDLE * BUNDLE + column * 3000};
	}

	public static int gangId(Map<String, Object> gangHolder) {
		Object gang = gangHolder.get("gang");
		return gang == null ? 0 : num(((Map<?, ?>) gang).get("id"));
	}

	private static Map<String, Object> hold(int[] cell, String name, int gang, int men, int income, boolean hq) {
		Map<String, Object> square = obj("id", nextId++, "coordlat", cell[0], "coordlong", cell[1], "name", name,
				"powerpoints", income, "nbmen", men, "gang", obj("id", gang), "ishq", hq, "ishqvisible", true);
		squares.put(cell[0] + "/" + cell[1], square);
		return square;
	}

	/** Server dates as the client parses them: the literal CET between date and time, in CET. */
	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		return f;
	}

	static String date(long millis) {
		return format().format(new Date(millis));
	}

	static long time(Object date) throws ApiError {
		try {
			return format().parse(String.valueOf(date)).getTime();
		} catch (ParseException e) {
			throw new ApiError("server_error");
		}
	}

	/** Whether this point (E6) lies in the square with this top-left corner. */
	public static boolean inside(Map<String, Object> square, Object lat, Object lng) {
		int top = num(square.get("coordlat")), left = num(square.get("coordlong"));
		return num(lat) <= top && num(lat) > top - areaHeight((top - 1) / BUNDLE * BUNDLE)
				&& num(lng) >= left && num(lng) < left + 3000;
	}

	/**
	 * A square as this player sees it: men only on his gang's squares, rallied squares not
	 * ralliable, his missions there and its buildings.
	 */
	private static Map<String, Object> view(World w, Map<String, Object> square, PlayerState p) {
		Map<String, Object> view = new LinkedHashMap<>(square);
		if (gangId(square) != gangId(p.json)) view.remove("nbmen");
		view.put("isralliable", !rallies.containsKey(p.id + " " + square.get("coordlat") + "/" + square.get("coordlong")));
		view.put("actionmissions", MissionApi.actionMissions(p, num(square.get("coordlat")), num(square.get("coordlong"))));
		List<Object> buildings = arr();
		for (Map<String, Map<String, Object>> gang : w.buildings.values()) {
			for (Map.Entry<String, Map<String, Object>> building : gang.entrySet()) {
				if (inside(square, building.getValue().get("coordlat"), building.getValue().get("coordlong"))) {
					Map<String, Object> shown = new LinkedHashMap<>(building.getValue());
					shown.putIfAbsent("type", building.getKey());
					buildings.add(shown);
				}
			}
		}
		view.put("buildings", buildings);
		return view;
	}

	/**
	 * The square of the path, held or not (Al Capone's, empty, one income point), once the player's
	 * last sent position is within his radius (m) and half a square of it; else he cheats.
	 */
	private static Map<String, Object> target(Call c, PlayerState p) throws ApiError {
		int lat = Integer.parseInt(c.var("lat")), lng = Integer.parseInt(c.var("long"));
		double dLat = (lat - areaHeight(lat) / 2.0 - p.getInt("coordlat")) * 0.111;
		double dLong = (lng + 1500 - p.getInt("coordlong")) * 0.111 * Math.cos(Math.toRadians(lat / 1e6));
		if (Math.hypot(dLat, dLong) > p.getInt("radius") + 150) throw new ApiError("cheat_detected");
		Map<String, Object> square = squares.get(lat + "/" + lng);
		return square != null ? square : obj("id", nextId++, "coordlat", lat, "coordlong", lng,
				"name", c.param("name", ""), "powerpoints", 1, "nbmen", 0, "gang", obj("id", 1), "ishq", false,
				"ishqvisible", true);
	}

	private static boolean held(Map<String, Object> square) {
		return squares.get(square.get("coordlat") + "/" + square.get("coordlong")) == square;
	}

	private static int num(Object value) {
		return ((Number) value).intValue();
	}

	private static int men(Map<String, Object> square) {
		return num(square.get("nbmen"));
	}

	/** The player's figures; gained points move him on: a sub-rank every 50, a rank every three sub-ranks. */
	private static Map<String, Object> progress(PlayerState p, int gained) {
		int points = (p.getInt("level") - 1) * 150 + (p.getInt("sublevel") - 1) * 50 + p.getInt("pointstonextstep") + gained;
		p.setInt("level", 1 + points / 150);
		p.setInt("sublevel", 1 + points % 150 / 50);
		p.setInt("pointstonextstep", points % 50);
		p.setInt("pointsnextstep", 50);
		return obj("nbmen", p.getInt("nbmen"), "level", p.getInt("level"), "sublevel", p.getInt("sublevel"),
				"pointstonextstep", p.getInt("pointstonextstep"), "pointsnextstep", 50, "powerpoints", p.getInt("powerpoints"));
	}

	private static ApiError notEnoughMen(PlayerState p) {
		return new ApiError("not_enough_men").response(obj("nbMen", p.getInt("nbmen")));
	}

	private static PlayerState other(Call c) throws ApiError {
		PlayerState other = c.world.byId(Integer.parseInt(c.var("id")));
		if (other == null) throw new ApiError("player_notfound");
		return other;
	}

	/** What p sees of another player's marker: what he did to him, else what the other did to him. */
	private static String action(PlayerState p, PlayerState other) {
		String mine = actions.get(p.id + ">" + other.id), theirs = actions.get(other.id + ">" + p.id);
		if (mine != null) return mine.equals("racket") ? "racketDone" : mine;
		if (theirs != null) return theirs.equals("dealSent") ? "dealReceived" : theirs;
		return "";
	}

	/** The player's wards, which the shop adds to; each player starts with one attack ward. */
	public static List<Map<String, Object>> wards(PlayerState p) {
		return wards.computeIfAbsent(p.id, id -> new ArrayList<>(List.of(obj("id", nextId++, "player", obj("id", id),
				"radius", 2000, "duration", 86400, "powerpoints", 1.5, "type", "attack"))));
	}

	static void register(GameServer s) {
		int demo = gangId(s.world.byName("demo").json), rival = gangId(s.world.byName("rival").json);
		// Around the world centre, the square (1, 7) holding it, and two more neighbourhoods.
		hold(cell(1, 7), "Les Terreaux", rival, 20, 4, false);
		hold(cell(1, 8), "Place Bellecour", rival, 25, 3, false);
		hold(cell(1, 9), "Guillotière", rival, 5, 1, false);
		hold(cell(1, 6), "Croix-Rousse", demo, 40, 2, false);
		hold(cell(2, 7), "Fourvière", rival, 150, 5, true);
		BuildingApi.build(s.world, rival, "casino", cell(2, 7)[0] - 1000, cell(2, 7)[1] + 1500).put("level", 2);
		hold(cell(5, 4), "Part-Dieu", rival, 25, 3, false);
		hold(cell(6, 4), "Brotteaux", rival, 150, 5, false);
		hold(cell(5, 5), "Monplaisir", rival, 10, 2, false);
		hold(cell(5, 3), "Perrache", demo, 40, 2, false);
		hold(cell(6, 3), "Confluence", demo, 30, 2, false);
		hold(cell(9, 2), "Vaise", rival, 5, 1, false);
		hold(cell(9, 3), "Gerland", demo, 60, 2, false);
		// Gerland has just changed hands.
		taken.put(cell(9, 3)[0] + "/" + cell(9, 3)[1], System.currentTimeMillis());
		hold(cell(14, 4), "Caluire", rival, 30, 2, false);

		s.on("POST", "players/self/updatePosition_v2", c -> {
			PlayerState p = c.player();
			p.json.put("coordlat", c.param("lat"));
			p.json.put("coordlong", c.param("long"));
			return obj();
		});
		s.on("POST", "players/self/updateHomezone", c -> {
			PlayerState p = c.player();
			p.json.put("homezonelat", c.param("lat"));
			p.json.put("homezonelong", c.param("long"));
			p.json.put("homezonesquare", c.param("squareId"));
			return obj();
		});
		s.on("POST", "players/self/stuckRemove", c -> obj());
		s.on("GET", "players/searchOnMap", c -> {
			PlayerState p = c.player();
			double lat = Double.parseDouble(c.param("lat")), lng = Double.parseDouble(c.param("long"));
			double radius = Double.parseDouble(c.param("radius"));
			List<Object> players = arr();
			Set<Object> gangs = new LinkedHashSet<>();
			for (PlayerState o : c.world.players.values()) {
				if (Boolean.parseBoolean(String.valueOf(o.json.get("locationhidden")))
						|| Math.abs(o.getInt("coordlat") - lat) > radius || Math.abs(o.getInt("coordlong") - lng) > 2 * radius) {
					continue;
				}
				players.add(obj("id", String.valueOf(o.id), "coordlat", String.valueOf(o.json.get("coordlat")),
						"coordlong", String.valueOf(o.json.get("coordlong")), "username", o.username(),
						"gang", o.json.getOrDefault("gang", obj("id", 0)), "action", action(p, o)));
				if (o.json.get("gang") != null) gangs.add(o.json.get("gang"));
			}
			return obj("players", players, "gangs", new ArrayList<>(gangs));
		});
		s.on("POST", "players/{id}/racket", c -> {
			PlayerState p = c.player(), other = other(c);
			if (actions.containsKey(p.id + ">" + other.id)) throw new ApiError("too_soon");
			int cash = other.getInt("cash") / 10;
			other.setInt("cash", other.getInt("cash") - cash);
			p.setInt("cash", p.getInt("cash") + cash);
			actions.put(p.id + ">" + other.id, "racket");
			return obj("result", cash);
		});
		// A deal is sent, then concluded by the other player: both win two ingots.
		s.on("POST", "players/{id}/deal", c -> {
			PlayerState p = c.player(), other = other(c);
			if ("dealSent".equals(actions.get(other.id + ">" + p.id))) {
				p.setInt("nblingots", p.getInt("nblingots") + 2);
				other.setInt("nblingots", other.getInt("nblingots") + 2);
				actions.put(p.id + ">" + other.id, "dealDone");
				actions.put(other.id + ">" + p.id, "dealDone");
				return obj("ingots", 2);
			}
			if (actions.containsKey(p.id + ">" + other.id)) throw new ApiError("too_soon");
			actions.put(p.id + ">" + other.id, "dealSent");
			return obj("ok", true);
		});
		s.on("GET", "players/self/wards/searchOnMap", c -> obj("wards", wards(c.player())));
		s.on("POST", "wards/{id}/drop", c -> {
			PlayerState p = c.player();
			for (Map<String, Object> ward : wards(p)) {
				if (String.valueOf(ward.get("id")).equals(c.var("id"))) {
					if (ward.containsKey("dateendeffect")) throw new ApiError("already_dropped");
					ward.put("coordlat", Math.round(Double.parseDouble(c.param("lat")) * 1e6));
					ward.put("coordlong", Math.round(Double.parseDouble(c.param("long")) * 1e6));
					ward.put("dateendeffect", date(System.currentTimeMillis() + 1000L * num(ward.get("duration"))));
					return obj();
				}
			}
			throw new ApiError("ward_notfound");
		});
		s.on("GET", "zones/diffGeo", c -> obj("zones", arr(), "areas", arr()));
		s.on("GET", "zones/diffInfo", c -> obj("zones", arr(), "areas", arr()));
		// The held squares of the bundles asked for, the bundles echoed, and the gangs they name.
		s.on("GET", "squares/diffInfoNew_v2", c -> {
			PlayerState p = c.player();
			List<Object> bundles = arr(), list = arr();
			Set<Integer> gangIds = new LinkedHashSet<>();
			for (int i = 0; c.param("bundles[" + i + "][0]") != null; i++) {
				long lat = (long) Double.parseDouble(c.param("bundles[" + i + "][0]"));
				long lng = (long) Double.parseDouble(c.param("bundles[" + i + "][1]"));
				bundles.add(obj("lat", lat, "long", lng, "timestamp", System.currentTimeMillis() / 1000));
				for (Map<String, Object> square : squares.values()) {
					if ((num(square.get("coordlat")) - 1) / BUNDLE * BUNDLE == lat && num(square.get("coordlong")) / BUNDLE * BUNDLE == lng) {
						Map<String, Object> view = view(c.world, square, p);
						list.add(view);
						gangIds.add(gangId(square));
						for (Object building : (List<?>) view.get("buildings")) gangIds.add(gangId((Map<String, Object>) building));
					}
				}
			}
			List<Object> gangs = arr();
			for (int id : gangIds) {
				if (c.world.gangs.containsKey(id)) gangs.add(c.world.gangs.get(id));
			}
			return obj("squares", list, "gangs", gangs, "bundles", bundles);
		});
		// One man spies; more fight, one for one: more than the defense takes the square, empty.
		s.on("POST", "squares/{lat}/{long}/attack", c -> {
			PlayerState p = c.player();
			Map<String, Object> square = target(c, p);
			int sent = c.intParam("nbMen", 0), men = p.getInt("nbmen"), defense = men(square), gang = gangId(p.json);
			if (sent < 1 || sent > men) throw notEnoughMen(p);
			String key = square.get("coordlat") + "/" + square.get("coordlong");
			if (held(square) && gangId(square) == gang) throw new ApiError("cannot_attack_own_gang");
			if (sent > 1 && System.currentTimeMillis() - taken.getOrDefault(key, 0L) < HOUR) {
				throw new ApiError("under_alcapone_protection");
			}
			Map<String, Object> reply = obj("nbMenDefense", defense, "teamAttackBonus", "1", "teamDefenseBonus", "1",
					"wardAttackBonus", "0", "wardDefenseBonus", "0");
			int points = 0;
			if (sent > defense && sent > 1) {
				p.setInt("nbmen", men - defense);
				p.setInt("powerpoints", p.getInt("powerpoints") + num(square.get("powerpoints")));
				points = 20 * num(square.get("powerpoints"));
				square.put("gang", obj("id", gang));
				square.put("nbmen", 0);
				square.put("ishq", false);
				squares.put(key, square);
				taken.put(key, System.currentTimeMillis());
				reply.put("nbMafiaPoints", square.get("powerpoints"));
			} else if (sent > 1) {
				// The Irish guy offers his men refill to a beaten player.
				p.setInt("nbmen", men - sent);
				square.put("nbmen", defense - sent);
				reply.put("Irish", obj("timer", 30, "premiumId", 3, "price", 25));
			}
			reply.put("square", obj("gang", square.get("gang"), "nbmen", square.get("nbmen"), "name", square.get("name"),
					"powerpoints", square.get("powerpoints"), "ishq", square.get("ishq"), "ishqvisible", true));
			reply.put("player", progress(p, points));
			return reply;
		});
		// Men join the defense of a square of the player's gang, up to its cap.
		s.on("POST", "squares/{lat}/{long}/putMen", c -> {
			PlayerState p = c.player();
			Map<String, Object> square = target(c, p);
			int number = c.intParam("number", 0), men = p.getInt("nbmen");
			if (!held(square) || gangId(square) != gangId(p.json)) throw new ApiError("action_forbidden");
			if (number < 1 || number > men) throw notEnoughMen(p);
			number = Math.min(number, MAX_DEF * (Boolean.TRUE.equals(square.get("ishq")) ? 10 : 1) - men(square));
			p.setInt("nbmen", men - number);
			square.put("nbmen", men(square) + number);
			return obj("player", progress(p, 0), "square", obj("nbmen", square.get("nbmen")));
		});
		// Rallying a square recruits five men per income point there, once an hour; -1 on an empty one.
		s.on("POST", "squares/{lat}/{long}/rally", c -> {
			PlayerState p = c.player();
			Map<String, Object> square = target(c, p);
			String key = p.id + " " + square.get("coordlat") + "/" + square.get("coordlong");
			if (System.currentTimeMillis() - rallies.getOrDefault(key, 0L) < HOUR) throw new ApiError("too_soon");
			rallies.put(key, System.currentTimeMillis());
			int men = p.getInt("nbmen");
			int won = men(square) == 0 ? -1 : Math.min(5 * num(square.get("powerpoints")), p.getInt("maxmen") - men);
			p.setInt("nbmen", men + Math.max(won, 0));
			return obj("nbMenWin", won);
		});
		// A gang's first HQ is free; moving it takes HQ_MOVE_GOLD from the gang's bank.
		s.on("POST", "squares/{lat}/{long}/setHQ", c -> {
			PlayerState p = c.player();
			Map<String, Object> square = target(c, p);
			int gang = gangId(p.json);
			if (!held(square) || gangId(square) != gang) throw new ApiError("action_forbidden");
			for (Map<String, Object> other : squares.values()) {
				if (other != square && gangId(other) == gang && Boolean.TRUE.equals(other.get("ishq"))) {
					Map<String, Object> g = c.world.gangs.get(gang);
					int gold = num(g.getOrDefault("bankgold", 0));
					if (gold < HQ_MOVE_GOLD) throw new ApiError("not_enough_gold_to_set_hq");
					g.put("bankgold", gold - HQ_MOVE_GOLD);
					other.put("ishq", false);
				}
			}
			square.put("ishq", true);
			return obj();
		});
		// A gang builds on its HQ square, one building a square and one of each type, paid with the
		// leader's first investment (sent by the attack screen).
		s.on("POST", "gangs/self/building/create", c -> {
			PlayerState p = c.player();
			int gang = gangId(p.json), invest = c.intParam("initialInvest", 0);
			Map<String, Object> square = squares.get(c.param("lat") + "/" + c.param("long"));
			if (square == null || gangId(square) != gang || !Boolean.TRUE.equals(square.get("ishq"))) throw new ApiError("action_forbidden");
			if (BuildingApi.buildings(c.world, gang).containsKey(c.param("type"))) throw new ApiError("building_already_exists");
			if (!((List<?>) view(c.world, square, p).get("buildings")).isEmpty()) throw new ApiError("building_already_exists_on_square");
			if (invest < 1 || invest > p.getInt("cash")) throw new ApiError("not_enough_gold");
			p.setInt("cash", p.getInt("cash") - invest);
			Map<String, Object> building = BuildingApi.build(c.world, gang, c.param("type"),
					num(square.get("coordlat")) - areaHeight(num(square.get("coordlat"))) / 2, num(square.get("coordlong")) + 1500);
			building.put("currentinvest", invest);
			return obj("building", building);
		});
		// The gang's new bank, or the one it picked up within the day, goes to the middle of one of its squares.
		s.on("POST", "gangs/{id}/building/relocate", c -> {
			PlayerState p = c.player();
			Map<String, Object> to = squares.get(c.param("lat") + "/" + c.param("long"));
			if (to == null || gangId(to) != gangId(p.json)) throw new ApiError("building_not_in_range");
			for (Map<String, Object> building : c.world.buildings.getOrDefault(gangId(p.json), Map.of()).values()) {
				if (String.valueOf(building.get("id")).equals(c.param("buildingId"))) {
					long now = System.currentTimeMillis();
					if (building.containsKey("relocateenddate") && time(building.get("relocateenddate")) < now) {
						throw new ApiError("relocate_time_end");
					}
					building.put("relocateenddate", date(now));
					building.put("datebankrelocate", date(now));
					building.put("isbankplaced", true);
					building.put("coordlat", num(to.get("coordlat")) - areaHeight(num(to.get("coordlat"))) / 2);
					building.put("coordlong", num(to.get("coordlong")) + 1500);
					return obj();
				}
			}
			throw new ApiError("building_notfound");
		});
	}
}
