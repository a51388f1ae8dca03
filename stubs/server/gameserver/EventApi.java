/*
 * Part of the game-server stand-in: events (api.md #132-#136).
 */
package gameserver;

final class EventApi {

	private EventApi() {
	}

	static void register(GameServer s) {
	}
}
