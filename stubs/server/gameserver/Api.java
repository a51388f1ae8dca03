/*
 * Part of the game-server stand-in: registers the endpoints of every area, one class an area.
 */
package gameserver;

final class Api {

	private Api() {
	}

	static void registerAll(GameServer s) {
		AccountApi.register(s);
		MenuApi.register(s);
		PlayerApi.register(s);
		SocialApi.register(s);
		GangApi.register(s);
		BuildingApi.register(s);
		MapApi.register(s);
		MissionApi.register(s);
		CommerceApi.register(s);
		EventApi.register(s);
		TutorialApi.register(s);
	}
}
