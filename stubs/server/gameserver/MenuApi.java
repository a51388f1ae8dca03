/*
 * Part of the game-server stand-in: the menu hub's own calls: the player, homezone popup, promo, cross-promo, mission and help texts (api.md #20, #21, #29, #32, #33, #125, #126).
 */
package gameserver;

import static gameserver.Json.obj;

final class MenuApi {

	private MenuApi() {
	}

	static void register(GameServer s) {
		s.on("GET", "missions/traduction", c -> obj("speedBase", String.valueOf(MissionApi.SPEED_BASE), "traductions", MissionApi.traductions()));
	}
}
