/*
 * Part of the game-server stand-in: the map: position, players and wards on the map, squares, combat, racket and deal (api.md #27, #28, #30, #36, #94, #105-#113, #115, #116).
 */
package gameserver;

final class MapApi {

	private MapApi() {
	}

	static void register(GameServer s) {
	}
}
