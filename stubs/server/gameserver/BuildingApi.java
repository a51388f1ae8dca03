/*
 * Part of the game-server stand-in: gang buildings and bank. A building is the
 * object of World.buildings (by gang, then type) the client reads. A full pot (the level's
 * "invest") starts a level-up of level + 1 hours, which ingots shorten; the level rises at its end.
 * The bank's treasure is its gang's "bankgold" (MapApi takes an HQ move from it). Investors, news,
 * the day's investments and the gold transfers are kept here.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class BuildingApi {

	/** As general/getConstantsArray says: dollars a player may invest a day; members a gang may have at level 0. */
	static final int MAX_INVEST_PER_DAY = 50000, MAX_MEMBERS = 30;
	/** Ingots for one hour or 24 hours off a level-up (the constants' buildingSpeedUpPack 1 and 24). */
	private static final Map<String, Integer> SPEED_UP = Map.of("1", 7, "24", 53);
	/** Bank ingots to hide it 14 days, to pick it up (times the pick-ups made), and for the uses 1-5. */
	static final int HIDE_COST = 1000, RELOCATE_COST = 500;
	private static final int[] USE_COST = {0, 2000, 100, 100, 100, 100};
	private static final long HOUR = 3600000;

	/** By building id, by player id: dollars and ingots put in. */
	private static final Map<Object, Map<Integer, int[]>> investors = new HashMap<>();
	/** Dollars invested today, by "player/building": {day, dollars}. */
	private static final Map<String, long[]> daily = new HashMap<>();
	private static final Map<Object, List<Object>> news = new HashMap<>();
	/** Each gang's bank history: deposits {username, date, value}, spending {investsType, date, value}. */
	private static final Map<Integer, List<Object>> incoming = new HashMap<>(), outgoing = new HashMap<>();
	/** Gold given to players: {sender, receiver, value, date, type}. */
	private static final List<Map<String, Object>> transfers = new ArrayList<>();
	private static int nextId = 5001;

	private BuildingApi() {
	}

	/** A new building of level 1, active, placed at lat/long (E6), for the gang. */
	public static Map<String, Object> build(World w, int gang, String type, int lat, int lng) {
		String now = MapApi.date(System.currentTimeMillis());
		Map<String, Object> b = obj("id", nextId++, "type", type, "gang", obj("id", gang), "coordlat", lat, "coordlong", lng,
				"level", 1, "currentinvest", 0, "currentingots", 0, "isactive", true, "destroy", false, "isbankplaced", true,
				"datebegin", now, "dateend", now, "datecreation", now, "datedesactivation", now, "isactivecount", "1");
		w.buildings.computeIfAbsent(gang, k -> new LinkedHashMap<>()).put(type, b);
		return b;
	}

	/** The gang's buildings by type, up to date: what the gang screen shows. */
	public static Map<String, Map<String, Object>> buildings(World w, int gang) {
		Map<String, Map<String, Object>> list = w.buildings.computeIfAbsent(gang, k -> new LinkedHashMap<>());
		for (Map.Entry<String, Map<String, Object>> b : list.entrySet()) {
			b.getValue().putIfAbsent("type", b.getKey());
			settle(w, b.getValue());
		}
		return list;
	}

	public static Map<String, Object> find(World w, String id) {
		for (int gang : new ArrayList<>(w.buildings.keySet())) {
			for (Map<String, Object> b : buildings(w, gang).values()) {
				if (String.valueOf(b.get("id")).equals(id)) return b;
			}
		}
		return null;
	}

	/** A bought refill (refillInvest, refillCasinoInvest, refillBankInvest) gives back the day's investment in that building. */
	public static void refill(World w, PlayerState p, String premiumType) {
		String type = premiumType.equals("refillInvest") ? "mansion" : premiumType.equals("refillCasinoInvest") ? "casino" : "bank";
		Map<String, Object> b = buildings(w, MapApi.gangId(p.json)).get(type);
		if (b != null) daily.remove(p.id + "/" + b.get("id"));
	}

	private static int num(Object value) {
		return ((Number) value).intValue();
	}

	private static long time(Object date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		try {
			return f.parse(String.valueOf(date)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The level's pot, as the constants' "invest". */
	static int cap(Map<String, Object> b) {
		int next = num(b.get("level")) + 1;
		return 1000 * next * next;
	}

	static int gold(World w, int gang) {
		return num(w.gangs.get(gang).getOrDefault("bankgold", 0));
	}

	private static void gold(World w, int gang, int change) {
		w.gangs.get(gang).put("bankgold", gold(w, gang) + change);
	}

	/** A finished level-up raises the level; an inactive bank wakes once its gang holds an HQ. */
	private static Map<String, Object> settle(World w, Map<String, Object> b) {
		long now = System.currentTimeMillis();
		int gang = MapApi.gangId(b);
		if (num(b.get("currentinvest")) >= cap(b) && time(b.get("dateend")) <= now) {
			b.put("level", num(b.get("level")) + 1);
			b.put("currentinvest", 0);
			b.put("datebegin", MapApi.date(now));
			b.put("dateend", MapApi.date(now));
			say(b, "information", "Le b\u00e2timent passe au niveau " + b.get("level") + ".");
		}
		if ("bank".equals(b.get("type"))) {
			b.put("currentingots", gold(w, gang));
			for (Map<String, Object> square : MapApi.squares.values()) {
				if (MapApi.gangId(square) == gang && Boolean.TRUE.equals(square.get("ishq")) && Boolean.TRUE.equals(b.get("isbankplaced"))) b.put("isactive", true);
			}
		}
		return b;
	}

	private static void say(Map<String, Object> b, String type, String message) {
		List<Object> list = news.computeIfAbsent(b.get("id"), k -> arr());
		list.add(obj("id", list.size() + 1, "type", type, "message", message, "date", MapApi.date(System.currentTimeMillis())));
	}

	private static Map<Integer, int[]> investors(Map<String, Object> b) {
		return investors.computeIfAbsent(b.get("id"), k -> new LinkedHashMap<>());
	}

	/** The player's dollars in the building today. */
	private static long[] today(PlayerState p, Map<String, Object> b) {
		long day = System.currentTimeMillis() / (24 * HOUR);
		long[] d = daily.get(p.id + "/" + b.get("id"));
		if (d == null || d[0] != day) daily.put(p.id + "/" + b.get("id"), d = new long[] {day, 0});
		return d;
	}

	/** Dollars p invested today in building b, 0 without one (the gang page's investdollars and the like). */
	static long investedToday(PlayerState p, Map<String, Object> b) {
		return b == null ? 0 : today(p, b)[1];
	}

	private static List<PlayerState> members(World w, int gang) {
		List<PlayerState> list = new ArrayList<>();
		for (PlayerState p : w.players.values()) {
			if (MapApi.gangId(p.json) == gang) list.add(p);
		}
		return list;
	}

	private static boolean is(PlayerState p, String role) {
		return "true".equals(String.valueOf(p.json.get(role)));
	}

	/** Within the player's radius of the building's square (the client's SquareUtilsV2.isReachable), by his last position. */
	private static boolean inReach(PlayerState p, Map<String, Object> b) {
		int lat = num(b.get("coordlat")), h = MapApi.areaHeight(lat);
		double dLat = Math.max(Math.abs(p.getInt("coordlat") - lat) - h / 2.0, 0);
		double dLong = Math.max(Math.abs(p.getInt("coordlong") - num(b.get("coordlong"))) - 1500, 0) * h / 3000.0;
		return Math.hypot(dLat, dLong) <= p.getInt("radius") / 1000.0 * h / 2;
	}

	/** The building buildingId of the caller's gang. */
	private static Map<String, Object> own(Call c, PlayerState p) throws ApiError {
		Map<String, Object> b = find(c.world, c.param("buildingId"));
		if (b == null || MapApi.gangId(b) != MapApi.gangId(p.json)) throw new ApiError("building_notfound");
		return b;
	}

	/** The caller's gang's bank, or the error its screen reads when there is none. */
	private static Map<String, Object> bank(Call c, PlayerState p, String missing) throws ApiError {
		Map<String, Object> b = buildings(c.world, MapApi.gangId(p.json)).get("bank");
		if (b == null) throw new ApiError(missing);
		return b;
	}

	/** The bank, refused while it is picked up. */
	private static Map<String, Object> still(Map<String, Object> b) throws ApiError {
		if (time(b.get("relocateenddate")) > System.currentTimeMillis()) throw new ApiError("building_is_under_relocate");
		return b;
	}

	/** The caller, banker of the gang of the path (or of his own). */
	private static PlayerState banker(Call c) throws ApiError {
		PlayerState p = c.player();
		if (!is(p, "isbanker") || c.var("gangId") != null && !c.var("gangId").equals(String.valueOf(MapApi.gangId(p.json)))) {
			throw new ApiError("action_forbidden");
		}
		return p;
	}

	private static void spend(Call c, int gang, int type, int cost) throws ApiError {
		if (gold(c.world, gang) < cost) throw new ApiError("not_enough_gold");
		gold(c.world, gang, -cost);
		outgoing.computeIfAbsent(gang, k -> arr()).add(obj("investsType", type, "date", MapApi.date(System.currentTimeMillis()), "value", cost));
	}

	private static void give(PlayerState to, String sender, int value, String type) {
		to.setInt("nblingots", to.getInt("nblingots") + value);
		transfers.add(obj("sender", sender, "receiver", to.username(), "value", value, "date", MapApi.date(System.currentTimeMillis()), "type", type));
	}

	/** What a bank use (1-5) costs, once the bank can pay and, for 3, recruits are there to promote. */
	private static int use(Call c, PlayerState p) throws ApiError {
		int type = c.intParam("type", 0), gang = MapApi.gangId(p.json);
		still(bank(c, p, "bank_doesnot_exists"));
		if (type < 1 || type > 5) throw new ApiError("parameters_missing");
		if (gold(c.world, gang) < USE_COST[type]) throw new ApiError("not_enough_gold");
		if (type == 3 && members(c.world, gang).stream().noneMatch(m -> "recruit".equals(m.json.get("rank")))) throw new ApiError("no_recruit_member_found");
		return USE_COST[type];
	}

	/** The price of picking up the bank of buildingId, which must be shown and not already moving. */
	private static int pickUp(Call c, PlayerState p, Map<String, Object> b) throws ApiError {
		if (time(b.get("hiddenenddate")) > System.currentTimeMillis()) throw new ApiError("bank_is_hidden");
		still(b);
		int price = RELOCATE_COST * (1 + num(b.getOrDefault("relocatecount", 0)));
		if (gold(c.world, MapApi.gangId(b)) < price) throw new ApiError("not_enough_gold");
		return price;
	}

	static void register(GameServer s) {
		s.on("GET", "gangs/self/building/get", c -> {
			PlayerState p = c.player();
			Map<String, Object> b = find(c.world, c.param("buildingId"));
			if (b == null) throw new ApiError("building_notfound");
			int gang = MapApi.gangId(b), dollars = 0, ingots = 0;
			int[] top = new int[2];
			String leader = "", byDollars = null, byIngots = null;
			for (PlayerState m : members(c.world, gang)) {
				if (is(m, "isleader")) leader = m.username();
			}
			for (Map.Entry<Integer, int[]> in : investors(b).entrySet()) {
				dollars += in.getValue()[0];
				ingots += in.getValue()[1];
				if (in.getValue()[0] > top[0]) byDollars = c.world.byId(in.getKey()).username();
				if (in.getValue()[1] > top[1]) byIngots = c.world.byId(in.getKey()).username();
				top[0] = Math.max(top[0], in.getValue()[0]);
				top[1] = Math.max(top[1], in.getValue()[1]);
			}
			Map<String, Object> infos = obj("leader", leader, "totalInvestedDollars", dollars,
					"totalInvestedIngots", "bank".equals(b.get("type")) ? gold(c.world, gang) : ingots,
					"nbMenCurrently", 0, "nbMenTotal", 0, "nbMenLoss", 0);
			if (byDollars != null) infos.put("mainInvestisorDollars", obj("username", byDollars));
			if (byIngots != null) infos.put("mainInvestisorIngots", obj("username", byIngots));
			return obj("building", b, "buildingInfos", infos, "selfDailyDollarsInvest", today(p, b)[1],
					"InvestorInfos", obj("selfCanInvest", members(c.world, gang).size() <= MAX_MEMBERS + num(b.get("level")), "nbInvestors", investors(b).size()),
					"isBankerAssigned", members(c.world, gang).stream().anyMatch(m -> is(m, "isbanker")));
		});
		// Dollars go to the pot, up to the level's, within the player's reach or with a special delivery.
		s.on("POST", "gangs/self/building/invest", c -> {
			PlayerState p = c.player();
			Map<String, Object> b = own(c, p);
			int invest = c.intParam("invest", 0), room = cap(b) - num(b.get("currentinvest"));
			long[] day = today(p, b);
			if (invest <= 0) throw new ApiError("parameters_missing");
			if (room <= 0) throw new ApiError("building_is_leveling_up");
			if (time(p.json.get("specialdeliverydate")) < System.currentTimeMillis() && !inReach(p, b)) throw new ApiError("building_not_in_range");
			if (invest > p.getInt("cash")) throw new ApiError("not_enough_gold");
			if (day[1] + invest > MAX_INVEST_PER_DAY) throw new ApiError("action_forbidden");
			invest = Math.min(invest, room);
			p.setInt("cash", p.getInt("cash") - invest);
			day[1] += invest;
			investors(b).computeIfAbsent(p.id, k -> new int[2])[0] += invest;
			b.put("currentinvest", num(b.get("currentinvest")) + invest);
			say(b, "invest", "<b>" + p.username() + "</b> a investi " + invest + " $.");
			if (invest == room) {
				long now = System.currentTimeMillis();
				b.put("datebegin", MapApi.date(now));
				b.put("dateend", MapApi.date(now + (num(b.get("level")) + 1) * HOUR));
			}
			return obj("building", b);
		});
		s.on("POST", "gangs/self/building/speedUp", c -> {
			PlayerState p = c.player();
			Map<String, Object> b = own(c, p);
			Integer price = SPEED_UP.get(c.param("time", ""));
			if (price == null) throw new ApiError("parameters_missing");
			if (num(b.get("currentinvest")) < cap(b)) throw new ApiError("action_forbidden");
			if (p.getInt("nblingots") < price) throw new ApiError("not_enough_lingots");
			p.setInt("nblingots", p.getInt("nblingots") - price);
			investors(b).computeIfAbsent(p.id, k -> new int[2])[1] += price;
			b.put("dateend", MapApi.date(time(b.get("dateend")) - Integer.parseInt(c.param("time")) * HOUR));
			say(b, "speedup", "<b>" + p.username() + "</b> a acc\u00e9l\u00e9r\u00e9 l'am\u00e9lioration de " + c.param("time") + " h.");
			return obj("building", settle(c.world, b));
		});
		s.on("POST", "gangs/self/building/destroy", c -> {
			PlayerState p = c.player();
			Map<String, Object> b = own(c, p);
			if (!is(p, "isleader")) throw new ApiError("action_forbidden");
			c.world.buildings.get(MapApi.gangId(b)).remove(b.get("type"));
			return obj("ok", true);
		});
		s.on("GET", "gangs/self/building/getOldNewsFeed", c -> obj("newsFeedsMessages", news.getOrDefault(own(c, c.player()).get("id"), arr())));
		s.on("POST", "gangs/{gangId}/building/relocateCheck", c -> {
			PlayerState p = banker(c);
			return obj("ingots", pickUp(c, p, own(c, p)));
		});
		// The bank is picked up for a day: the map then drops it.
		s.on("POST", "gangs/{gangId}/building/setRelocate", c -> {
			PlayerState p = banker(c);
			Map<String, Object> b = own(c, p);
			long now = System.currentTimeMillis();
			spend(c, MapApi.gangId(b), 10, pickUp(c, p, b));
			b.put("relocatestartdate", MapApi.date(now));
			b.put("relocateenddate", MapApi.date(now + 24 * HOUR));
			b.put("relocatecount", num(b.getOrDefault("relocatecount", 0)) + 1);
			say(b, "relocate", "<b>" + p.username() + "</b> d\u00e9place la banque.");
			return obj("building", b);
		});
		s.on("POST", "gangs/{gangId}/hidebank", c -> {
			PlayerState p = banker(c);
			Map<String, Object> b = own(c, p);
			long now = System.currentTimeMillis();
			if (time(b.get("hiddenenddate")) > now) throw new ApiError("already_hidden");
			if (gold(c.world, MapApi.gangId(b)) < HIDE_COST) throw new ApiError("not_enough_ingots");
			spend(c, MapApi.gangId(b), 11, HIDE_COST);
			b.put("hiddenstartdate", MapApi.date(now));
			b.put("hiddenenddate", MapApi.date(now + 14 * 24 * HOUR));
			say(b, "hide bank", "<b>" + p.username() + "</b> a cach\u00e9 la banque.");
			return obj("building", b);
		});
		s.on("GET", "bankIncoming/self", c -> {
			PlayerState p = c.player();
			bank(c, p, "bank_doesnot_exists");
			return obj("data", incoming.getOrDefault(MapApi.gangId(p.json), arr()));
		});
		s.on("GET", "bankOutgoing/self", c -> {
			PlayerState p = c.player();
			bank(c, p, "bank_doesnot_exists");
			return obj("data", outgoing.getOrDefault(MapApi.gangId(p.json), arr()));
		});
		// A member's ingots go to the bank; "action_forbidden" is what his screen reads as too few ingots.
		s.on("POST", "gangs/self/bank/transfer", c -> {
			PlayerState p = c.player();
			still(bank(c, p, "building_notfound"));
			int invest = c.intParam("invest", 0);
			if (invest <= 0) throw new ApiError("parameters_missing");
			if (invest > p.getInt("nblingots")) throw new ApiError("action_forbidden");
			p.setInt("nblingots", p.getInt("nblingots") - invest);
			gold(c.world, MapApi.gangId(p.json), invest);
			incoming.computeIfAbsent(MapApi.gangId(p.json), k -> arr()).add(obj("username", p.username(), "date", MapApi.date(System.currentTimeMillis()), "value", invest));
			return obj("messages", "ok");
		});
		s.on("POST", "gangs/self/bankToPlayerTransfer", c -> {
			PlayerState p = banker(c), to = c.world.byName(c.param("name"));
			int gang = MapApi.gangId(p.json), invest = c.intParam("invest", 0);
			still(bank(c, p, "building_doesnot_exists"));
			if (to == null || MapApi.gangId(to.json) != gang) throw new ApiError("player_not_fount");
			if (invest <= 0) throw new ApiError("parameters_missing");
			spend(c, gang, 6, invest);
			give(to, p.username(), invest, "bank");
			return obj("messages", "ok");
		});
		s.on("POST", "players/self/transferGold", c -> {
			PlayerState p = c.player(), to = c.world.byName(c.param("receiver"));
			int invest = c.intParam("invest", 0);
			if (to == null || to == p || MapApi.gangId(to.json) != MapApi.gangId(p.json)) throw new ApiError("not_a_gang_member");
			if (invest <= 0) throw new ApiError("parameters_missing");
			if (invest > p.getInt("nblingots")) throw new ApiError("action_forbidden");
			p.setInt("nblingots", p.getInt("nblingots") - invest);
			give(to, p.username(), invest, "player");
			return obj("messages", "ok");
		});
		s.on("GET", "myGoldTransfer/self", c -> {
			String me = c.player().username();
			List<Object> list = arr();
			for (Map<String, Object> t : transfers) {
				if (me.equals(t.get("sender")) || me.equals(t.get("receiver"))) list.add(t);
			}
			return obj("data", list);
		});
		// The whole treasure goes to the bank of the gang named.
		s.on("POST", "gangs/self/bankTresureTransfer", c -> {
			PlayerState p = banker(c);
			int gang = MapApi.gangId(p.json), to = 0;
			still(bank(c, p, "building_doesnot_exists"));
			for (Map<String, Object> g : c.world.gangs.values()) {
				if (g.get("name").toString().equalsIgnoreCase(c.param("name", "").trim()) && num(g.get("id")) != gang) to = num(g.get("id"));
			}
			if (to == 0) throw new ApiError("gang_not_fount");
			if (!buildings(c.world, to).containsKey("bank")) throw new ApiError("receiver_building_doesnot_exists");
			int treasure = gold(c.world, gang);
			spend(c, gang, 7, treasure);
			gold(c.world, to, treasure);
			incoming.computeIfAbsent(to, k -> arr()).add(obj("username", p.username(), "date", MapApi.date(System.currentTimeMillis()), "value", treasure));
			return obj("messages", "ok");
		});
		s.on("POST", "useGangTresureCheck/self", c -> {
			PlayerState p = banker(c);
			return obj("ingots", use(c, p), "totalIngots", gold(c.world, MapApi.gangId(p.json)));
		});
		// Uses: 1 HQ wait cancelled, 2 rallies reset, 3 recruits made members, 4 titles reset, 5 HQs hidden a month.
		s.on("POST", "useGangTresure/self", c -> {
			PlayerState p = banker(c);
			int gang = MapApi.gangId(p.json), type = c.intParam("type", 0);
			spend(c, gang, type, use(c, p));
			if (type == 3) {
				for (PlayerState m : members(c.world, gang)) {
					if ("recruit".equals(m.json.get("rank"))) m.json.put("rank", "member");
				}
			}
			return obj("messages", "ok");
		});
	}
}
