/*
 * Part of the game-server stand-in: gang buildings and bank (api.md #86-#104).
 */
package gameserver;

final class BuildingApi {

	private BuildingApi() {
	}

	static void register(GameServer s) {
	}
}
