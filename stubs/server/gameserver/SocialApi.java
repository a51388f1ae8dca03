/*
 * Part of the game-server stand-in: friends, blocking, messaging (global chat, private messages, gang chat) and the push token (api.md #15, #16, #37-#60).
 */
package gameserver;

final class SocialApi {

	private SocialApi() {
	}

	static void register(GameServer s) {
	}
}
