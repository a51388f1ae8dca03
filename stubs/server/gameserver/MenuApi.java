/*
 * Part of the game-server stand-in: the menu hub's own calls: the player, homezone popup, promo, cross-promo, mission and help texts (api.md #20, #21, #29, #32, #33, #125, #126).
 */
package gameserver;

import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.World.PlayerState;

final class MenuApi {

	private MenuApi() {
	}

	static void register(GameServer s) {
		// Written minimally by the profile area (issue 15) until the menu area's version lands.
		s.on("GET", "players/self", c -> player(c.player()));
		s.on("GET", "players/{id}", c -> {
			c.player();
			PlayerState p = c.world.byId(Integer.parseInt(c.var("id")));
			if (p == null) throw new ApiError("player_notfound");
			return player(p);
		});
	}

	private static Object player(PlayerState p) {
		return obj("loginType", 0, "isAccountSyncWithSocialLogin", 0, "isSetHomezone", true,
				"badges", PlayerApi.badges(p), "player", p.json);
	}
}
