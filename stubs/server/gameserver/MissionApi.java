/*
 * Part of the game-server stand-in: square missions, radius missions and the mission board (api.md #117-#124).
 */
package gameserver;

final class MissionApi {

	private MissionApi() {
	}

	static void register(GameServer s) {
	}
}
