/*
 * Part of the game-server stand-in: ingots, premium objects, men.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.World.PlayerState;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class CommerceApi {

	/** Dollars a man costs, as the client's men tab shows. */
	private static final int MAN_PRICE = 100;

	/** The ingot products of the store (the client's SKUs) with the ingots each gives. */
	private static final Map<String, Integer> INGOTS = new LinkedHashMap<>();

	/** The special offer sold through the store, as the menu's players/self/getPromoRevamped describes it: ingots and packs. */
	private static final String PROMO_SKU = "dornezo_promo_pack1";
	private static final int PROMO_INGOTS = 100;
	private static final List<Object> PROMO_PACKS = arr(obj("type", "maxMen", "attributes", obj("value", 100)),
			obj("type", "maxCash", "attributes", obj("value", 50000)), obj("type", "radius", "attributes", obj("value", 500)));

	/**
	 * The premium objects on sale by category (ids 55-58 are the boosters the client knows); each
	 * shop has one object above the 20 ingots of a new account.
	 */
	private static final Map<String, List<Object>> OBJECTS = new LinkedHashMap<>();

	/** Store purchase tokens already credited, as "username/token", so none is credited twice. */
	private static final Set<String> TOKENS = new HashSet<>();

	/** Icons bought, as "username/premiumId". */
	private static final Set<String> ICONS = new HashSet<>();

	/** Ids of the wards bought, above the map's own ids. */
	private static int nextWardId = 10001;

	static {
		INGOTS.put("500_lingots", 500);
		INGOTS.put("1200_lingots", 1200);
		INGOTS.put("2500_lingots", 2500);
		INGOTS.put("6500_lingots", 6500);
		OBJECTS.put("pack", arr(
				obj("id", 1, "type", "maxMen", "nblingots", 15, "description", "Plus d'hommes dans ton gang", "attributes", obj("value", 100)),
				obj("id", 2, "type", "maxCash", "nblingots", 15, "description", "Un coffre plus grand", "attributes", obj("value", 50000)),
				obj("id", 3, "type", "radius", "nblingots", 600, "description", "Un rayon d'action plus grand", "attributes", obj("value", 500))));
		OBJECTS.put("ward", arr(
				ward(11, "wardAttack", 10, 1.5), ward(12, "wardDefense", 25, 1.5),
				ward(13, "wardIncome", 10, 2.0), ward(14, "wardAttackOneTime", 5, 3.0)));
		OBJECTS.put("refill", arr(
				obj("id", 21, "type", "refillRally", "nblingots", 5, "description", "Recharge tes ralliements", "interval", 3600),
				obj("id", 22, "type", "refillMen", "nblingots", 30, "description", "Recharge tes hommes", "interval", 86400)));
		OBJECTS.put("booster", arr(
				booster(55, "boosterRally", 10, 2), booster(56, "boosterAttack", 10, 1.5),
				booster(57, "boosterIncome", 10, 2), booster(58, "boosterRadius", 30, 500)));
		List<Object> icons = arr();
		for (int n = 91; n <= 95; n++) {
			icons.add(obj("id", 100 + n, "type", String.format("icon%03d", n), "nblingots", 15));
		}
		OBJECTS.put("icon", icons);
		OBJECTS.put("building", arr(
				obj("id", 70, "type", "refillInvest", "nblingots", 10),
				obj("id", 71, "type", "refillCasinoInvest", "nblingots", 10),
				obj("id", 72, "type", "refillBankInvest", "nblingots", 10),
				obj("id", 73, "type", "specialDelivery", "nblingots", 20)));
	}

	private CommerceApi() {
	}

	private static Map<String, Object> ward(int id, String type, int cost, double power) {
		return obj("id", id, "type", type, "nblingots", cost,
				"attributes", obj("radius", 500, "powerpoints", power, "duration", 86400));
	}

	private static Map<String, Object> booster(int id, String type, int cost, double value) {
		return obj("id", id, "type", type, "nblingots", cost, "attributes", obj("value", value, "duration", 86400));
	}

	/** A server date as the client parses it: CET, "yyyy-MM-dd'CET'HH:mm:ss". */
	private static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("CET"));
		return format.format(millis);
	}

	@SuppressWarnings("unchecked")
	private static int attribute(Map<String, Object> object, String key) {
		return ((Number) ((Map<String, Object>) object.get("attributes")).get(key)).intValue();
	}

	/** Adds a pack's value to the player field it raises. */
	private static void applyPack(PlayerState p, Map<String, Object> pack) {
		String field = ((String) pack.get("type")).toLowerCase();
		p.setInt(field, p.getInt(field) + attribute(pack, "value"));
	}

	@SuppressWarnings("unchecked")
	static void register(GameServer s) {
		s.on("GET", "premium/self/list", c -> {
			PlayerState p = c.player();
			List<Object> objects = arr();
			for (Object o : OBJECTS.getOrDefault(c.param("categorie", ""), arr())) {
				if (!ICONS.contains(p.username() + "/" + ((Map<String, Object>) o).get("id"))) objects.add(o);
			}
			return obj("objects", objects);
		});
		s.on("POST", "premium/self/buyObject", c -> {
			PlayerState p = c.player();
			int id = c.intParam("premiumId", 0);
			String category = null;
			Map<String, Object> object = null;
			for (Map.Entry<String, List<Object>> e : OBJECTS.entrySet()) {
				for (Object o : e.getValue()) {
					if (((Map<String, Object>) o).get("id").equals(id)) {
						category = e.getKey();
						object = (Map<String, Object>) o;
					}
				}
			}
			if (object == null) throw new ApiError("object_notfound");
			int cost = (int) object.get("nblingots");
			if (p.getInt("nblingots") < cost) throw new ApiError("not_enough_lingots");
			p.setInt("nblingots", p.getInt("nblingots") - cost);
			String type = (String) object.get("type");
			Map<String, Object> reply = obj("player", p.json);
			if (category.equals("pack")) {
				applyPack(p, object);
			} else if (category.equals("booster")) {
				p.json.put("date" + type.toLowerCase(), date(System.currentTimeMillis() + 1000L * attribute(object, "duration")));
			} else if (category.equals("icon")) {
				ICONS.add(p.username() + "/" + id);
			} else if (type.equals("specialDelivery")) {
				p.json.put("specialdeliverydate", date(System.currentTimeMillis() + 86400000L));
			} else if (category.equals("building")) {
				BuildingApi.refill(c.world, p, type);
			} else if (category.equals("ward")) {
				Map<String, Object> ward = obj("id", nextWardId++, "player", obj("id", p.id),
						"radius", attribute(object, "radius"), "duration", attribute(object, "duration"),
						"powerpoints", ((Map<String, Object>) object.get("attributes")).get("powerpoints"),
						"type", type.equals("wardAttackOneTime") ? type : type.substring(4).toLowerCase());
				MapApi.wards(p).add(ward);
				reply.put("ward", ward);
			}
			return reply;
		});
		s.on("GET", "premium/self/offersRevamped", c -> {
			c.player();
			List<Object> offers = arr();
			for (String sku : INGOTS.keySet()) offers.add(obj("basecodeiap", sku));
			return obj("offersInfo", obj("isPromo", false, "superSonicAdsEnabled", true), "offers", offers);
		});
		// A store purchase, credited once per token: its ingots, and for the special offer its packs.
		s.on("POST", "premium/self/ingotsTransaction", c -> {
			PlayerState p = c.player();
			String sku = c.param("subscriptionId", "");
			String token = c.param("purchaseToken", "");
			if (token.isEmpty() || !(INGOTS.containsKey(sku) || sku.equals(PROMO_SKU))) throw new ApiError("parameters_missing");
			if (!TOKENS.add(p.username() + "/" + token)) throw new ApiError("already_used");
			p.setInt("nblingots", p.getInt("nblingots") + (sku.equals(PROMO_SKU) ? PROMO_INGOTS : INGOTS.get(sku)));
			if (sku.equals(PROMO_SKU)) {
				for (Object pack : PROMO_PACKS) applyPack(p, (Map<String, Object>) pack);
			}
			return obj("player", p.json);
		});
		s.on("POST", "players/self/buyMen", c -> {
			PlayerState p = c.player();
			int number = c.intParam("number", 0);
			if (number <= 0) throw new ApiError("parameters_missing");
			if (p.getInt("nbmen") + number > p.getInt("maxmen")) throw new ApiError("max_men_reached");
			if (p.getInt("cash") < number * MAN_PRICE) throw new ApiError("not_enough_gold");
			p.setInt("cash", p.getInt("cash") - number * MAN_PRICE);
			p.setInt("nbmen", p.getInt("nbmen") + number);
			return obj("player", p.json);
		});
	}
}
