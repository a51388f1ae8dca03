/*
 * Part of the game-server stand-in: map, squares, combat, missions (api.md 4.7).
 */
package gameserver;

final class MapApi {

	private MapApi() {
	}

	static void register(GameServer s) {
	}
}
