/*
 * Part of the game-server stand-in: the tutorial's newbie attack (api.md #114).
 */
package gameserver;

final class TutorialApi {

	private TutorialApi() {
	}

	static void register(GameServer s) {
	}
}
