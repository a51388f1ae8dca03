/*
 * Part of the game-server stand-in: events (api.md 4.9).
 */
package gameserver;

final class EventApi {

	private EventApi() {
	}

	static void register(GameServer s) {
	}
}
