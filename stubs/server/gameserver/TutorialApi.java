/*
 * Part of the game-server stand-in: the tutorial's newbie attack (squares/{lat}/{long}/newbieAttack), and a new player
 * who goes through the tutorial.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.World.PlayerState;

import java.util.Map;

final class TutorialApi {

	private TutorialApi() {
	}

	static void register(GameServer s) {
		// Just signed up, gender chosen: no points yet, the 100 men a new player may hold at most.
		PlayerState recrue = AccountApi.withOwnGang(s.world, s.world.addPlayer("recrue", "recrue"));
		recrue.json.put("powerpoints", "0");
		recrue.json.put("nbmen", "20");
		recrue.json.put("maxmen", 100);

		// The square the tutorial's last attack took (top-left corner in the path) becomes the player's gang's, empty.
		s.on("POST", "squares/{lat}/{long}/newbieAttack", c -> {
			PlayerState p = c.player();
			String key = c.var("lat") + "/" + c.var("long");
			Map<String, Object> square = MapApi.squares.computeIfAbsent(key, k -> obj("id", 900000 + MapApi.squares.size(),
					"coordlat", Integer.parseInt(c.var("lat")), "coordlong", Integer.parseInt(c.var("long")), "name", "",
					"powerpoints", 1, "ishq", false, "ishqvisible", true, "actionmissions", arr(), "buildings", arr()));
			square.put("gang", obj("id", MapApi.gangId(p.json)));
			square.put("nbmen", 0);
			return obj();
		});
	}
}
