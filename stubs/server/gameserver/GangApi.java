/*
 * Part of the game-server stand-in: gangs (api.md #61-#85).
 */
package gameserver;

final class GangApi {

	private GangApi() {
	}

	static void register(GameServer s) {
	}
}
