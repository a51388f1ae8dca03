/*
 * Part of the game-server stand-in: profile, settings, reports, rankings and search (api.md #22-#26, #31, #34, #35).
 */
package gameserver;

final class PlayerApi {

	private PlayerApi() {
	}

	static void register(GameServer s) {
	}
}
