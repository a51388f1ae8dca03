/*
 * Part of the game-server stand-in: gangs (api.md 4.5).
 */
package gameserver;

final class GangApi {

	private GangApi() {
	}

	static void register(GameServer s) {
	}
}
