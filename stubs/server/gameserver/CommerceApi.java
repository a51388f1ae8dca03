/*
 * Part of the game-server stand-in: ingots, premium objects, men (api.md #127-#131).
 */
package gameserver;

final class CommerceApi {

	private CommerceApi() {
	}

	static void register(GameServer s) {
	}
}
