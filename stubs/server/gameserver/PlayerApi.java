/*
 * Part of the game-server stand-in: profile, settings, reports, rankings and search (api.md #22-#26, #31, #34, #35).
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

final class PlayerApi {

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
	}

	/** {key: [player rows], gangs: [their gangs]}, the shape the ranking and search parsers read. */
	static Map<String, Object> list(String key, Collection<PlayerState> players) {
		String now = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss").format(new Date());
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
}
