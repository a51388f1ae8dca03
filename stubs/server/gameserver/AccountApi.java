/*
 * Part of the game-server stand-in: account, login and device endpoints (api.md 4.1) and the
 * diagnostics report (4.10).
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.World.PlayerState;

final class AccountApi {

	private AccountApi() {
	}

	static void register(GameServer s) {
		s.on("GET", "players/connexion_v2", c -> {
			PlayerState p = c.world.byName(c.param("username"));
			if (p == null) throw new ApiError("player_notfound");
			if (!p.password.equals(c.param("password"))) throw new ApiError("wrong_password");
			return obj("loginType", 0, "isAccountSyncWithSocialLogin", 0, "isSetHomezone", true, "player", p.json);
		});
		s.on("GET", "players/initialisation", c -> obj("data", obj("state", "ok",
				"unsupportedOsVersionAndroid", arr(), "minSupportedVersionAndroid", "5.0",
				"lastVersion", 118, "lastCompatibleVersion", 100, "link", "market://details?id=com.lanretro.dornezo")));
		s.on("GET", "players/cheatersAppsData", c -> obj("cheatersAppsData", arr(obj("title", "Fake GPS location"))));
		s.on("POST", "bugs/add", c -> obj());
	}
}
