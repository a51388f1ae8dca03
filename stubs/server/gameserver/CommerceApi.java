/*
 * Part of the game-server stand-in: ingots, premium objects, men (api.md 4.8).
 */
package gameserver;

final class CommerceApi {

	private CommerceApi() {
	}

	static void register(GameServer s) {
	}
}
