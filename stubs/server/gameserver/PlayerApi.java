/*
 * Part of the game-server stand-in: profile, settings, reports, rankings and search.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.World.PlayerState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class PlayerApi {

	/** Ingots a username change costs after the first, free one. */
	static final int USERNAME_PRICE = 50;

	private PlayerApi() {
	}

	static void register(GameServer s) {
		s.on("GET", "players/searchByName", c -> {
			String name = c.param("username", "");
			if (name.isEmpty()) throw new ApiError("parameter_missing");
			List<PlayerState> found = new ArrayList<>();
			for (PlayerState p : c.world.players.values()) {
				if (p.username().toLowerCase().contains(name.toLowerCase())) found.add(p);
			}
			return list("players", found);
		});
		s.on("POST", "players/self/changeUsername", c -> {
			PlayerState p = c.player();
			String name = c.param("newUsername", "");
			if (name.isEmpty()) throw new ApiError("parameter_missing");
			if (name.equals(p.username())) throw new ApiError("unchanged_username");
			PlayerState other = c.world.byName(name);
			if (other != null && other != p) throw new ApiError("already_used");
			int count = p.getInt("countchangeusername");
			if (count > 0) {
				if (p.getInt("nblingots") < USERNAME_PRICE) throw new ApiError("not_enough_lingots");
				p.setInt("nblingots", p.getInt("nblingots") - USERNAME_PRICE);
			}
			c.world.players.remove(p.username().toLowerCase());
			p.json.put("username", name);
			c.world.players.put(name.toLowerCase(), p);
			p.setInt("countchangeusername", count + 1);
			return obj("player", p.json);
		});
		s.on("POST", "players/self/edit", c -> {
			PlayerState p = c.player();
			if (c.param("description") != null) {
				p.json.put("description", c.param("description"));
			} else if (c.param("locationHidden") != null) {
				p.json.put("locationhidden", Boolean.parseBoolean(c.param("locationHidden")));
				p.json.put("datelocationhidden", date(new Date()));
			} else if (c.param("onNotifSoundIntro") != null) {
				p.json.put("onnotifsoundintro", Boolean.parseBoolean(c.param("onNotifSoundIntro")));
			} else {
				throw new ApiError("parameter_missing");
			}
			return obj("player", p.json);
		});
		// The form names are the player's keys in camel case: onNotifSquareLostDistance -> onnotifsquarelostdistance.
		s.on("POST", "players/self/edit_v2", c -> {
			PlayerState p = c.player();
			for (Map.Entry<String, String> e : c.params.entrySet()) {
				if (!e.getKey().startsWith("onNotif")) continue;
				String v = e.getValue();
				p.json.put(e.getKey().toLowerCase(), v.equals("true") || v.equals("false") ? Boolean.valueOf(v) : v);
			}
			return obj("player", p.json);
		});
		s.on("POST", "players/self/genderEdit", c -> {
			PlayerState p = c.player();
			if (!c.param("gender", "").matches("[12]")) throw new ApiError("parameter_missing");
			p.json.put("playergender", c.param("gender"));
			return obj();
		});
		s.on("GET", "players/self/reports/last", c -> {
			c.player();
			String now = date(new Date());
			return obj("reports", arr(
					obj("type", "defenseFight", "outcome", "attackSucceeded", "square", obj("name", "Place Bellecour"), "date", now),
					obj("type", "gangInvite", "requestgang", obj("state", "pending"), "date", now)));
		});
		s.on("GET", "players/ranking/global", c -> {
			PlayerState self = c.player();
			List<PlayerState> all = new ArrayList<>(c.world.players.values());
			all.sort((a, b) -> b.getInt("powerpoints") - a.getInt("powerpoints"));
			int rank = all.indexOf(self) + 1;
			Map<String, Object> reply = list("ranking", all.subList(0, Math.min(25, all.size())));
			Map<String, Object> around = list("ranking", all.subList(Math.max(0, rank - 3), Math.min(all.size(), rank + 2)));
			reply.put("rank", rank);
			reply.put("rankingOfPlayer", around.get("ranking"));
			((List<Object>) reply.get("gangs")).addAll((List<?>) around.get("gangs"));
			return reply;
		});
		// lat and long come in degrees; the players within 20 km, the caller left out.
		s.on("GET", "players/searchAround", c -> {
			PlayerState self = c.player();
			double lat = Double.parseDouble(c.param("lat", "0")), lng = Double.parseDouble(c.param("long", "0"));
			List<PlayerState> near = new ArrayList<>();
			for (PlayerState p : c.world.others(self)) {
				double dLat = p.getInt("coordlat") / 1E6 - lat;
				double dLng = (p.getInt("coordlong") / 1E6 - lng) * Math.cos(Math.toRadians(lat));
				if (Math.hypot(dLat, dLng) * 111.2 <= 20) near.add(p);
			}
			return list("players", near);
		});
	}

	/** A server date as the client parses it: yyyy-MM-dd'CET'HH:mm:ss. */
	static String date(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		return f.format(d);
	}

	/** {key: [player rows], gangs: [their gangs]}, the shape the ranking and search parsers read. */
	static Map<String, Object> list(String key, Collection<PlayerState> players) {
		String now = date(new Date());
		List<Object> rows = arr();
		Map<Object, Object> gangs = new LinkedHashMap<>();
		for (PlayerState p : players) {
			Map<?, ?> gang = (Map<?, ?>) p.json.get("gang");
			if (gang == null) continue;
			gangs.put(gang.get("id"), gang);
			rows.add(obj("id", p.json.get("id"), "powerpoints", p.json.get("powerpoints"), "datelastmove", now,
					"coordlat", p.json.get("coordlat"), "coordlong", p.json.get("coordlong"),
					"username", p.username(), "gang", obj("id", gang.get("id"))));
		}
		return obj(key, rows, "gangs", new ArrayList<>(gangs.values()));
	}

	/** The badges of players/self and players/{id} with badgesOn: progress from the player's points and men. */
	static List<Object> badges(PlayerState p) {
		return arr(badge(1, "Gagner des points de puissance", p.getInt("powerpoints"), "Petite frappe", "Caïd", "Lieutenant", "Parrain", "Légende"),
				badge(2, "Recruter des hommes", p.getInt("nbmen"), "Bande", "Troupe", "Milice", "Armée", "Empire"));
	}

	private static Map<String, Object> badge(int id, String description, int points, String... names) {
		Map<String, Object> b = obj("id", id, "description", description, "points", points, "bonus", "");
		int[] levels = {10, 100, 500, 1000, 5000};
		for (int i = 0; i < 5; i++) {
			b.put("lvl" + (i + 1), levels[i]);
			b.put("name" + (i + 1), names[i]);
		}
		return b;
	}
}
