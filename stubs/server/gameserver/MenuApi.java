/*
 * Part of the game-server stand-in: the menu hub's own calls: the player, homezone popup, promo, cross-promo, mission and help texts.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.World.PlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MenuApi {

	/** Seconds of a mission that one ingot speeds up (missions/traduction "speedBase"). */
	static final int SPEED_BASE = 600;
	static final int CROSS_PROMO_INGOTS = 50;
	/** How long each player's starter pack offer lasts from the first time it is asked for. */
	private static final long PROMO_SECONDS = 48 * 3600;

	/** Who has seen the homezone popup, and who had the cross promotion (see isNew). */
	private static final Set<Integer> homezonePopupSeen = new HashSet<>();
	private static final Set<Integer> crossPromoRewarded = new HashSet<>();
	private static final Map<Integer, Long> promoEnd = new HashMap<>();

	private MenuApi() {
	}

	static void register(GameServer s) {
		// A player who has just signed up: no gender chosen, no points, a gang of their own.
		PlayerState nouveau = s.world.addPlayer("nouveau", "nouveau");
		nouveau.json.put("playergender", "0");
		nouveau.json.put("powerpoints", "0");
		nouveau.json.put("nbmen", "20");
		nouveau.json.put("maxmen", 50);
		nouveau.json.put("isleader", true);
		nouveau.json.put("rank", "leader");
		nouveau.json.put("gang", s.world.gang(s.world.newGangId(), "NOU", "Gang de nouveau", "2E7D32"));

		s.on("GET", "players/self", c -> playerReply(c.player(), c.player(), "true".equals(c.param("badgesOn"))));
		s.on("GET", "players/{id}", c -> {
			PlayerState self = c.player(), other = c.world.byId(number(c.var("id")));
			if (other == null) throw new ApiError("player_notfound");
			return playerReply(self, other, "true".equals(c.param("badgesOn")));
		});
		s.on("POST", "players/self/updateHomezonePopup", c -> {
			homezonePopupSeen.add(c.player().id);
			return obj();
		});
		s.on("GET", "players/self/getPromoRevamped", c -> {
			PlayerState p = c.player();
			long now = System.currentTimeMillis() / 1000;
			long end = promoEnd.computeIfAbsent(p.id, id -> now + PROMO_SECONDS);
			return obj("CrossPromoZZ", isNew(p) && !crossPromoRewarded.contains(p.id), "nbLingots", CROSS_PROMO_INGOTS,
					"catchLine", "Installe notre autre jeu et gagne <b>" + CROSS_PROMO_INGOTS + " lingots</b> !",
					"androidUrl", "https://play.google.com/store/apps/details?id=com.lanretro.autrejeu",
					"isSetHomezonePopup", isNew(p) && !homezonePopupSeen.contains(p.id), "isAvailable", end > now,
					"promoInfo", obj("interval", Math.max(0, end - now), "discount", 50,
							"productId", "dornezo_promo_pack1", "starterPack", true, "nbLingots", 100),
					"packs", arr(pack(1, "maxMen", 100, "+100 hommes au maximum"),
							pack(2, "maxCash", 50000, "+50 000 $ au maximum"),
							pack(3, "radius", 500, "+500 m de rayon d'action")));
		});
		s.on("POST", "premium/rewardingCrossPromoZZ", c -> {
			PlayerState p = c.world.byId(c.intParam("playerId", 0));
			if (p == null) throw new ApiError("player_notfound");
			if (!crossPromoRewarded.add(p.id)) throw new ApiError("already_used");
			p.setInt("nblingots", p.getInt("nblingots") + CROSS_PROMO_INGOTS);
			return obj("nblingots", p.getInt("nblingots"));
		});
		s.on("GET", "missions/traduction", c -> obj("speedBase", String.valueOf(SPEED_BASE), "traductions", arr(
				mission(1, 1, 0, 0, "Racketter les commerces du quartier"),
				mission(2, 2, 0, 0, "Intimider un gang rival"),
				mission(3, 3, 0, 0, "Gagner le respect des habitants"),
				mission(4, 4, 0, 0, "Négocier une trêve"),
				mission(5, 1, 1, 1, "Monter un trafic : trouver un entrepôt"),
				mission(6, 1, 2, 1, "Monter un trafic : recruter des guetteurs"),
				mission(7, 1, 3, 1, "Monter un trafic : écouler la marchandise"),
				mission(8, 2, 4, 1, "Monter un trafic : tenir le territoire"),
				// the tutorial map's fixed missions
				mission(16, 1, 1, 1, "Premier coup : braquer une épicerie"),
				mission(26, 1, 0, 0, "Vendre de la protection"),
				mission(29, 2, 0, 0, "Faire peur aux voisins"),
				mission(30, 3, 0, 0, "Offrir une tournée au bar"),
				mission(32, 4, 0, 0, "Serrer la main du maire"))));
		s.on("GET", "help/traduction", c -> {
			String[][] helps = {
					{"help_map_attack", "Attaquer une zone", "Envoie plus d'hommes que le défenseur pour prendre la zone.", "Espionne d'abord la zone."},
					{"help_map_defense", "Défendre une zone", "Les hommes placés sur une zone la défendent.", "Renforce tes zones proches du QG."},
					{"help_map_placeMen", "Placer des hommes", "Choisis le nombre d'hommes à laisser sur la zone.", ""},
					{"help_map_spy", "Espionner", "L'espionnage montre les hommes d'une zone.", ""},
					{"help_map_missions", "Missions", "Lance une mission sur une de tes zones pour gagner de l'argent.", ""},
					{"help_map_missionTypes", "Types de missions", "Business, violence, respect et diplomatie.", ""},
					{"help_map_specialMissions", "Missions spéciales", "Les missions en chaîne rapportent plus à chaque étape.", ""},
					{"help_gang_building", "Bâtiments", "Ton gang construit des bâtiments sur ses zones.", ""},
					{"help_gang_casino", "Casino", "Le casino rapporte de l'argent au gang.", ""},
					{"help_gang_bank", "Banque", "La banque garde l'or du gang.", ""},
					{"help_player_boosters1", "Boosters", "Un booster augmente une capacité pendant un temps donné.", ""},
					{"help_inGame_wards", "Gardes", "Une garde protège ou attaque une zone.", ""},
					{"help_inGame_boosters", "Boosters", "Achète des boosters dans le commerce.", ""},
					{"help_social_chat", "Discussion", "Parle avec les joueurs autour de toi.", ""}};
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < helps.length; i++) {
				list.add(obj("id", i + 1, "contentid", helps[i][0], "title", helps[i][1], "text", helps[i][2],
						"protips", helps[i][3].isEmpty() ? null : helps[i][3]));
			}
			return obj("traductions", list);
		});
	}

	/** A player who has not scored yet, just signed up: the homezone popup and the cross promotion are for them, once. */
	private static boolean isNew(PlayerState p) {
		return p.getInt("powerpoints") == 0;
	}

	private static int number(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The reply of players/self and players/{id}: the player object the client's parsers read, and badges. */
	private static Map<String, Object> playerReply(PlayerState self, PlayerState p, boolean badgesOn) throws ApiError {
		Map<String, Object> player = new LinkedHashMap<>(p.json);
		player.putIfAbsent("income", 150);
		player.putIfAbsent("ispolicebadgeenabled", false);
		player.put("isfriend", self.friends.contains(p.id));
		player.put("isBlackListed", self.blacklist.contains(p.id));
		Map<String, Object> reply = obj("loginType", 0, "isAccountSyncWithSocialLogin", 0, "isSetHomezone", true,
				"isSetHomezonePopup", p == self && isNew(p) && !homezonePopupSeen.contains(p.id), "player", player);
		if (badgesOn) reply.put("badges", PlayerApi.badges(p));
		return reply;
	}

	private static Map<String, Object> pack(int id, String type, int value, String description) {
		return obj("id", id, "type", type, "nblingots", 30 * id, "description", description, "attributes", obj("value", value));
	}

	private static Map<String, Object> mission(int id, int type, int step, int chained, String description) {
		return obj("id", id, "type", type, "step", step, "ischained", chained, "description", description);
	}
}
