/*
 * Part of the game-server stand-in: square missions, radius missions and the mission board.
 * Every square offers the four standard missions and the next step of its mission
 * chain; a player runs one mission a square at a time, speeds it up for one ingot per speed base
 * (MenuApi.SPEED_BASE) seconds left and collects it once ended, unless the reward would pass his
 * maximum cash or men. A radius mission runs on the squares in reach for an hour a level and pays
 * gold a square.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Call;
import gameserver.World.PlayerState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class MissionApi {

	/** A mission of missions/traduction: ids 1-4 standard, 5-8 the chain's four steps. */
	private static final class Mission {
		final int id, step, minutes, cash, men, points;

		Mission(int id, int step) {
			this.id = id;
			this.step = step;
			int size = Math.max(step, 1);
			minutes = (step == 0 ? 10 : 20) * size;
			cash = (step == 0 ? 500 : 1000) * size;
			men = (step == 0 ? 5 : 10) * size;
			points = men;
		}
	}

	/** A mission a player runs on a square, and the step his chain stands at there. */
	private static final class SquareState {
		int chainStep = 1;
		Mission mission;
		long begin, end;
	}

	private static final class Radius {
		int level, squares;
		long end;
	}

	private static final Map<String, Map<String, SquareState>> squares = new HashMap<>();
	private static final Map<String, Radius> radius = new HashMap<>();

	private MissionApi() {
	}

	private static Mission mission(int id) {
		return id >= 1 && id <= 4 ? new Mission(id, 0) : id >= 5 && id <= 8 ? new Mission(id, id - 4) : null;
	}

	private static SquareState state(PlayerState p, String lat, String lng) {
		return squares.computeIfAbsent(p.username(), k -> new HashMap<>()).computeIfAbsent(lat + "/" + lng, k -> new SquareState());
	}

	/** Mission dates as ActionMissionCd parses them: "yyyy-MM-dd'CET'HH:mm:ss". */
	private static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		return f.format(new Date(millis));
	}

	private static Map<String, Object> actionMission(SquareState s) {
		return obj("missionid", s.mission.id, "datebegin", date(s.begin), "dateend", date(s.end),
				"interval", Math.max(0, (s.end - System.currentTimeMillis()) / 1000));
	}

	/** The "actionmissions" of a square (top-left E6) for a player: its offer, the running one with its dates. */
	static List<Object> actionMissions(PlayerState p, int lat, int lng) {
		SquareState s = state(p, String.valueOf(lat), String.valueOf(lng));
		List<Object> list = arr(obj("missionid", 4 + s.chainStep));
		for (int id = 1; id <= 4; id++) list.add(obj("missionid", id));
		for (int i = 0; i < list.size(); i++) {
			if (s.mission != null && ((Map<?, ?>) list.get(i)).get("missionid").equals(s.mission.id)) list.set(i, actionMission(s));
		}
		return list;
	}

	private static SquareState running(Call c) throws ApiError {
		SquareState s = state(c.player(), c.var("lat"), c.var("long"));
		if (s.mission == null) throw new ApiError("mission_notfound");
		return s;
	}

	private static void pay(PlayerState p, int ingots, String error) throws ApiError {
		if (p.getInt("nblingots") < ingots) throw new ApiError(error);
		p.setInt("nblingots", p.getInt("nblingots") - ingots);
	}

	private static int cost(long end) {
		return (int) Math.ceil(Math.max(0, end - System.currentTimeMillis()) / 1000.0 / MenuApi.SPEED_BASE);
	}

	/** The player's radius mission, refused when he has none or (unless ended) while it runs. */
	private static Radius radius(PlayerState p, boolean ended) throws ApiError {
		Radius r = radius.get(p.username());
		if (r == null) throw new ApiError("mission_notfound");
		if (ended && r.end > System.currentTimeMillis()) throw new ApiError("mission_not_finished");
		return r;
	}

	/** Checks a new radius mission on the squares in reach ("[id, id]"), at the asked level. */
	private static Radius newRadius(Call c) throws ApiError {
		Radius r = new Radius();
		r.level = c.intParam("level", 1);
		String ids = c.param("squareid", "").replaceAll("[\\[\\] ]", "");
		if (ids.isEmpty()) throw new ApiError("square_notfound");
		r.squares = ids.split(",").length;
		Radius active = radius.get(c.player().username());
		if (active != null && active.level < r.level) throw new ApiError("lower_level_radius_mission_active");
		if (active != null) throw new ApiError("mission_already_running");
		return r;
	}

	private static Map<String, Object> success(Radius r) {
		return obj("success", obj("level", r.level, "totalsquare", r.squares, "totalgold", gold(r)));
	}

	private static int gold(Radius r) {
		return 100 * r.level * r.squares;
	}

	static void register(GameServer s) {
		s.on("POST", "squares/{lat}/{long}/missions/start", c -> {
			SquareState st = state(c.player(), c.var("lat"), c.var("long"));
			Mission m = mission(c.intParam("missionId", 0));
			if (m == null) throw new ApiError("mission_notfound");
			if (st.mission != null) {
				throw new ApiError(st.end > System.currentTimeMillis() ? "mission_already_running" : "mission_not_collected");
			}
			st.mission = m;
			st.begin = System.currentTimeMillis();
			st.end = st.begin + m.minutes * 60000L;
			return obj("actionMission", actionMission(st));
		});
		s.on("POST", "squares/{lat}/{long}/missions/speedUp", c -> {
			SquareState st = running(c);
			pay(c.player(), cost(st.end), "not_enough_ingots");
			st.end = Math.min(st.end, System.currentTimeMillis());
			return obj("actionMission", actionMission(st));
		});
		s.on("POST", "squares/{lat}/{long}/missions/collect", c -> {
			PlayerState p = c.player();
			SquareState st = state(p, c.var("lat"), c.var("long"));
			if (st.mission == null) throw new ApiError("already_collected");
			if (st.end > System.currentTimeMillis()) throw new ApiError("mission_not_finished");
			Mission m = st.mission;
			boolean all = p.getInt("cash") + m.cash <= p.getInt("maxcash") && p.getInt("nbmen") + m.men <= p.getInt("maxmen");
			if (all) {
				p.setInt("cash", p.getInt("cash") + m.cash);
				p.setInt("nbmen", p.getInt("nbmen") + m.men);
				p.setInt("powerpoints", p.getInt("powerpoints") + m.points);
				st.mission = null;
				if (m.step > 0) st.chainStep = m.step % 4 + 1;
			}
			int lat = Integer.parseInt(c.var("lat")), lng = Integer.parseInt(c.var("long"));
			Map<String, Object> square = MapApi.squares.get(lat + "/" + lng);
			return obj("remainingPercentage", 100, "allCollected", all,
					"player", obj("pointstonextstep", p.json.get("pointstonextstep"), "sublevel", p.json.get("sublevel"),
							"level", p.json.get("level"), "pointsnextstep", p.json.get("pointsnextstep"), "powerpoints", p.json.get("powerpoints")),
					"mission", obj("nbcash", m.cash, "nbmen", m.men, "nbpoints", m.points),
					"square", obj("coordlat", lat, "coordlong", lng, "powerpoints", square == null ? 1 : square.get("powerpoints"),
							"actionmissions", actionMissions(p, lat, lng)));
		});
		s.on("GET", "missions/board", c -> {
			List<Object> collect = arr(), speedUp = arr();
			for (Map.Entry<String, SquareState> e : squares.getOrDefault(c.player().username(), new HashMap<>()).entrySet()) {
				SquareState st = e.getValue();
				if (st.mission == null) continue;
				String[] at = e.getKey().split("/");
				Map<String, Object> row = actionMission(st);
				row.put("coordlat", Integer.parseInt(at[0]));
				row.put("coordlong", Integer.parseInt(at[1]));
				(st.end > System.currentTimeMillis() ? speedUp : collect).add(row);
			}
			return obj("missionToCollect", collect, "missionToSpeedUp", speedUp);
		});
		s.on("POST", "squares/{lat}/{long}/checkRadiusMission", c -> {
			int type = c.intParam("type", 0);
			return success(type == 0 ? newRadius(c) : radius(c.player(), type == 2));
		});
		s.on("POST", "squares/{lat}/{long}/setRadiusMission", c -> {
			Radius r = newRadius(c);
			r.end = System.currentTimeMillis() + r.level * MapApi.HOUR;
			radius.put(c.player().username(), r);
			return obj("ok", true);
		});
		s.on("POST", "squares/{lat}/{long}/speedUpRadiusMission", c -> {
			Radius r = radius(c.player(), false);
			pay(c.player(), cost(r.end), "not_enough_lingots");
			r.end = Math.min(r.end, System.currentTimeMillis());
			return obj("ok", true);
		});
		s.on("POST", "squares/{lat}/{long}/collectRadiusMission", c -> {
			PlayerState p = c.player();
			Radius r = radius(p, true);
			if (p.getInt("cash") + gold(r) > p.getInt("maxcash")) throw new ApiError("mission_not_collected");
			p.setInt("cash", p.getInt("cash") + gold(r));
			radius.remove(p.username());
			return obj("ok", true);
		});
	}
}
