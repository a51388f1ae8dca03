/*
 * Part of the game-server stand-in: player profile, settings, position, reports, rankings, search, friends, blocking (api.md 4.2, 4.3).
 */
package gameserver;

final class PlayerApi {

	private PlayerApi() {
	}

	static void register(GameServer s) {
	}
}
