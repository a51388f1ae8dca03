/*
 * Part of the game-server stand-in: messaging: global chat, private messages, gang chat (api.md 4.4).
 */
package gameserver;

final class SocialApi {

	private SocialApi() {
	}

	static void register(GameServer s) {
	}
}
