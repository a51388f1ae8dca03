/*
 * Part of the game-server stand-in: events. None runs until a run or a test
 * starts one, and one at a time: 1, a gang
 * war in four steps (the players stand at step 2, whose timed run they start), or 9, the virus bot
 * (a single step the player starts on his squares: he is then infected, stuck for 10 minutes and
 * immune for an hour after). Points come from the squares given to the bot; the rank from points.
 * The step's offers are premium objects of the shop (CommerceApi).
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.World.PlayerState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class EventApi {

	static final int VIRUS = 9;
	private static final long STEP_SECONDS = 3600;
	private static final List<Object> PRIZES = arr(
			obj("beg", 1, "end", 1, "cash", 10000, "lingots", 50, "nbMen", 100),
			obj("beg", 2, "end", 10, "cash", 5000, "lingots", 20, "nbMen", 50),
			obj("beg", 11, "end", 1000, "cash", 1000, "lingots", 5, "nbMen", 10));

	private static int eventId;
	private static long eventEnd;
	private static final Map<String, Entry> entries = new HashMap<>();

	/** A player's part in the running event. */
	private static final class Entry {
		int step;
		long stepBegin, stepEnd;
		int claimed;
	}

	private EventApi() {
	}

	/** Makes event id (1 or 9, 0 for none) the running one, ending in the given seconds. */
	public static void run(int id, long seconds) {
		eventId = id;
		eventEnd = System.currentTimeMillis() + seconds * 1000;
		entries.clear();
	}

	private static Entry entry(PlayerState p) {
		return entries.computeIfAbsent(p.username(), k -> {
			Entry e = new Entry();
			e.step = eventId == VIRUS ? 4 : 2;
			return e;
		});
	}

	private static int points(Entry e) {
		return e.claimed * 25;
	}

	private static int rank(World w, PlayerState p) {
		int rank = 1;
		for (PlayerState o : w.others(p)) {
			if (points(entry(o)) > points(entry(p))) rank++;
		}
		return rank;
	}

	/** The event server writes its dates in India time (DateHelper.ConvertFromServerInIndia). */
	private static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
		return f.format(new Date(millis));
	}

	private static Map<String, Object> event() {
		boolean virus = eventId == VIRUS;
		return obj("id", eventId, "name", virus ? "Virus bot" : "Guerre des gangs",
				"description", virus ? "Le virus attaque vos zones : lancez-le et tenez bon."
						: "Prenez un maximum de zones en quatre étapes.",
				"eventduration", 7 * 86400, "interval", Math.max(0, (eventEnd - System.currentTimeMillis()) / 1000));
	}

	static void register(GameServer s) {
		s.on("GET", "events/get", c -> {
			c.player();
			if (eventId == 0) return obj("isSetHomezonePopup", false);
			return obj("event", event(), "finalReward", 500, "isSetHomezonePopup", false);
		});
		s.on("GET", "events/self/step_v2", c -> {
			PlayerState p = c.player();
			if (eventId == 0) return obj();
			Entry e = entry(p);
			long now = System.currentTimeMillis();
			boolean virus = eventId == VIRUS;
			Map<String, Object> player = obj("step", e.step, "completion", e.claimed, "stepduration", STEP_SECONDS);
			if (e.stepEnd > now) {
				player.put("interval", (e.stepEnd - now) / 1000);
				player.put("datebeginstep", date(e.stepBegin));
				player.put("dateendstep", date(e.stepEnd));
			}
			if (virus && e.stepBegin > 0) {
				long stuckEnd = e.stepBegin + 600000;
				player.put("stuckdatestart", date(e.stepBegin));
				player.put("stuckdateend", date(stuckEnd));
				player.put("immunedatestart", date(stuckEnd));
				player.put("immunedateend", date(stuckEnd + MapApi.HOUR));
			}
			return obj("isPlayerInfected", virus && e.stepEnd > now, "player", player,
					"reward", obj("cash", 1000 * e.step, "nbLingots", e.step, "nbMen", 10 * e.step),
					"event", obj("id", eventId, "descriptionstep", virus ? "Lancez le virus sur vos zones."
							: "Étape " + e.step + " : prenez des zones avant la fin du temps."),
					"objective", 20, "objectiveString", virus ? "Survivre au virus" : "Prendre 20 zones",
					"rank", rank(c.world, p), "totalPointReceived", points(e), "totalPlayerCount", c.world.players.size(),
					"virusEventClaimed", e.claimed, "staticRedius", virus ? 500 : 0,
					"premiums", arr(obj("id", 56, "type", "boosterAttack", "nblingots", 10, "description", "Attaque x1,5 pendant un jour"),
							obj("id", 1, "type", "maxMen", "nblingots", 15, "description", "Plus d'hommes dans ton gang")));
		});
		s.on("POST", "events/self/step/startvirusbotevent", c -> {
			Entry e = entry(c.player());
			long now = System.currentTimeMillis();
			if (e.stepEnd > now) throw new ApiError("virusbot_event_active");
			e.stepBegin = now;
			e.stepEnd = now + STEP_SECONDS * 1000;
			e.claimed = c.param("squares", "[]").split("squareId", -1).length - 1;
			return obj("ok", true);
		});
		s.on("GET", "events/self/rewards/rank", c -> obj("rewards", PRIZES, "rank", rank(c.world, c.player())));
		s.on("GET", "events/self/rewards/get", c -> {
			PlayerState p = c.player();
			Entry e = entry(p);
			int rank = rank(c.world, p);
			Map<String, Object> reward = obj("cash", 0, "lingots", 0, "nbMen", 0);
			for (Object prize : PRIZES) {
				Map<?, ?> tier = (Map<?, ?>) prize;
				if (rank >= (Integer) tier.get("beg") && rank <= (Integer) tier.get("end")) {
					reward = obj("cash", tier.get("cash"), "lingots", tier.get("lingots"), "nbMen", tier.get("nbMen"));
				}
			}
			return obj("event", obj("id", eventId, "finaldescription", "Classement final : " + rank + " sur " + c.world.players.size()),
					"reward", reward, "rank", rank, "totalPointReceived", points(e), "totalPlayerCount", c.world.players.size(),
					"virusEventClaimed", e.claimed, "player", obj("step", e.step, "squarecapture", e.claimed));
		});
	}
}
