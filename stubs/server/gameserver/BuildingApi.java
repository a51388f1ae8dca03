/*
 * Part of the game-server stand-in: gang buildings and bank (api.md 4.6).
 */
package gameserver;

final class BuildingApi {

	private BuildingApi() {
	}

	static void register(GameServer s) {
	}
}
