/*
 * Part of the game-server stand-in: account, login and device endpoints and the
 * diagnostics report (bugs/add).
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Call;
import gameserver.World.PlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Registers on a GameServer the handlers for login, sign-up, social login, e-mail confirmation,
 * password and device endpoints, each failing by throwing an ApiError whose code names the reason.
 * Account data the client never reads sits in a static map keyed by PlayerState and is made on
 * first use by account(), so a player added to the World by other code gets the defaults there.
 * Lookups by login name go through find(), which tries the username first and then scans each
 * player's e-mail and pending e-mail, ignoring case. A confirmation token leaves its map when
 * visited, so each printed link works only once.
 */
public final class AccountApi {

	/** The oldest app version the server still serves (players/initialisation, logins, sign-ups). */
	public static int lastCompatibleVersion = 100;

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}");
	private static final Pattern USERNAME = Pattern.compile("[\\p{L}0-9 _.-]{3,20}");

	/** What the server keeps of an account beside the player object the client reads. */
	private static final class Account {
		String facebookId = "";
		String googleId = "";
		/** 0 username and password, 1 Facebook, 2 Google. */
		int loginType;
		/** A registered account logs in once its e-mail is confirmed by the link sent to it. */
		boolean emailToConfirm;
	}

	private static final Map<PlayerState, Account> accounts = new HashMap<>();
	/** The accounts of the confirmation links sent, by the link's token. */
	private static final Map<String, PlayerState> confirmations = new HashMap<>();

	private AccountApi() {
	}

	private static Account account(PlayerState p) {
		return accounts.computeIfAbsent(p, k -> new Account());
	}

	/** The account of a login name: its username, its e-mail or the e-mail waiting for its link. */
	private static PlayerState find(World w, String login) {
		PlayerState p = w.byName(login);
		if (p != null || login == null || login.isEmpty()) return p;
		for (PlayerState o : w.players.values()) {
			if (login.equalsIgnoreCase((String) o.json.get("email")) || login.equalsIgnoreCase((String) o.json.get("requestemail"))) return o;
		}
		return null;
	}

	static PlayerState social(World w, boolean facebook, String id) {
		for (PlayerState p : w.players.values()) {
			if (!id.isEmpty() && id.equals(facebook ? account(p).facebookId : account(p).googleId)) return p;
		}
		return null;
	}

	private static void checkVersion(Call c, String key) throws ApiError {
		if (c.intParam(key, 0) < lastCompatibleVersion) throw new ApiError("wrong_android_version");
	}

	private static void checkEmailFree(World w, String email, PlayerState self) throws ApiError {
		PlayerState owner = find(w, email);
		if (owner != null && owner != self) throw new ApiError("email_used");
	}

	/** A new account, with no points yet, after the checks every sign-up makes. */
	private static PlayerState create(Call c, String username, String password, String godfather) throws ApiError {
		if (c.param("version") != null) checkVersion(c, "version");
		if (!USERNAME.matcher(username).matches()) throw new ApiError("username_not_valid");
		if (c.world.byName(username) != null) throw new ApiError("username_used");
		if (godfather != null && !godfather.isEmpty() && c.world.byName(godfather) == null) {
			throw new ApiError("godfather_notfound");
		}
		PlayerState p = withOwnGang(c.world, c.world.addPlayer(username, password));
		p.json.put("powerpoints", "0");
		return p;
	}

	/** Sends the link that confirms the e-mail waiting for it: printed to this stand-in's output. */
	private static void sendConfirmation(Call c, PlayerState p) {
		String token = UUID.randomUUID().toString();
		confirmations.put(token, p);
		System.out.println("game-server stand-in: e-mail confirmation link for " + p.username() + ": https://" + c.host
				+ GameServer.PREFIX + "players/confirmEmail/" + token);
	}

	/** Makes an account the leader of a new gang of its own, as a sign-up does; returns it. */
	public static PlayerState withOwnGang(World w, PlayerState p) {
		int gangId = w.newGangId();
		String tag = p.username().replaceAll("[^\\p{L}0-9]", "").toUpperCase();
		p.json.put("gang", w.gang(gangId, tag.substring(0, Math.min(3, tag.length())), "Gang de " + p.username(), "6A1B9A"));
		p.json.put("isleader", true);
		p.json.put("rank", "leader");
		return p;
	}

	private static PlayerState createSocial(Call c, boolean facebook, String socialId) throws ApiError {
		if (socialId.isEmpty() || social(c.world, facebook, socialId) != null) throw new ApiError("account_already_synced");
		PlayerState p = create(c, c.param("username", ""), UUID.randomUUID().toString(), c.param("godFatherName"));
		Account a = account(p);
		a.loginType = facebook ? 1 : 2;
		if (facebook) a.facebookId = socialId;
		else a.googleId = socialId;
		String email = c.param("email", "");
		if (EMAIL.matcher(email).matches() && find(c.world, email) == null) p.json.put("email", email);
		return p;
	}

	private static Object credentials(World w, boolean facebook, String socialId) throws ApiError {
		PlayerState p = social(w, facebook, socialId);
		if (p == null) throw new ApiError("user_not_registered");
		if (p.blocked) throw new ApiError("account_blocked");
		return obj("credentials", obj("username", p.username(), "password", p.password));
	}

	static void register(GameServer s) {
		s.on("GET", "players/connexion_v2", c -> {
			checkVersion(c, "version");
			checkVersion(c, "appVersion");
			if ("true".equals(c.param("isJbdd"))) throw new ApiError("jailbroken_device_detected");
			PlayerState p = find(c.world, c.param("username"));
			if (p == null) throw new ApiError("player_notfound");
			if (!p.password.equals(c.param("password"))) throw new ApiError("wrong_password");
			if (p.blocked) throw new ApiError("player_blocked");
			Account a = account(p);
			if (a.emailToConfirm) throw new ApiError("email_not_verified");
			return obj("loginType", a.loginType, "isAccountSyncWithSocialLogin", a.facebookId.isEmpty() && a.googleId.isEmpty() ? 0 : 1,
					"isSetHomezone", true, "player", p.json);
		});
		s.on("POST", "player/forcedLogout", c -> {
			PlayerState p = c.player();
			Object forced = p.json.put("forcedlogout", false);
			return obj("player", obj("forcedlogout", forced));
		});
		s.on("POST", "signUp_v2", c -> {
			String email = c.param("email", "");
			if (!EMAIL.matcher(email).matches()) throw new ApiError("email_not_correct");
			checkEmailFree(c.world, email, null);
			PlayerState p = create(c, c.param("username", ""), c.param("password", ""), c.param("godfatherName"));
			p.json.put("requestemail", email);
			p.json.put("isemailconfirmed", false);
			return obj();
		});
		s.on("POST", "register", c -> {
			String email = c.param("email", "");
			if (EMAIL.matcher(email).matches()) checkEmailFree(c.world, email, null);
			PlayerState p = create(c, c.param("username", ""), c.param("password", ""), null);
			p.json.put("requestemail", EMAIL.matcher(email).matches() ? email : "");
			p.json.put("isemailconfirmed", false);
			account(p).emailToConfirm = true;
			sendConfirmation(c, p);
			return obj();
		});
		s.on("GET", "players/confirmEmail/{token}", c -> {
			PlayerState p = confirmations.remove(c.var("token"));
			if (p == null) throw new ApiError("link_not_valid");
			account(p).emailToConfirm = false;
			p.json.put("email", p.json.get("requestemail"));
			p.json.put("requestemail", "");
			p.json.put("isemailconfirmed", true);
			return obj("ok", true);
		});
		s.on("POST", "players/self/changePassword", c -> {
			PlayerState p = c.player();
			if (!p.password.equals(c.param("oldPassword"))) throw new ApiError("wrong_password");
			String email = c.param("email", "");
			if (!EMAIL.matcher(email).matches()) throw new ApiError("email_not_correct");
			checkEmailFree(c.world, email, p);
			p.password = c.param("newPassword");
			p.json.put("email", email);
			return obj();
		});
		s.on("POST", "players/self/changePassword_v2", c -> {
			PlayerState p = c.player();
			if (!p.password.equals(c.param("oldPassword"))) throw new ApiError("wrong_password");
			String email = c.param("email", "");
			if (!email.isEmpty()) {
				checkEmailFree(c.world, email, p);
				p.json.put("requestemail", email);
			}
			p.password = c.param("newPassword");
			return obj("ok", true);
		});
		s.on("POST", "players/requestNewPassword_v2", c -> {
			PlayerState p;
			if (c.param("email") != null) {
				p = find(c.world, c.param("email"));
				if (p == null) throw new ApiError("email_notfound").with("httpcode", 404);
			} else {
				String id = c.param("id", "");
				p = id.matches("\\d+") ? c.world.byId(Integer.parseInt(id)) : c.world.byName(id);
				if (p == null) throw new ApiError("player_notfound").with("httpcode", 400);
			}
			if ("".equals(p.json.get("email")) && "".equals(p.json.getOrDefault("requestemail", ""))) {
				throw new ApiError("no_email_social_account").with("httpcode", 403);
			}
			return obj("success", true);
		});
		s.on("POST", "players/resendNewEmail_v2", c -> {
			PlayerState p = c.world.byName(c.param("username"));
			if (p == null) throw new ApiError("player_notfound");
			String email = c.param("newEmail", "");
			checkEmailFree(c.world, email, p);
			p.json.put("requestemail", email);
			sendConfirmation(c, p);
			return obj("success", true);
		});
		s.on("POST", "authenticateFacebook_v2", c -> credentials(c.world, true, c.param("facebookId", "")));
		s.on("POST", "authenticateGoogle", c -> credentials(c.world, false, c.param("googleId", "")));
		s.on("POST", "registerFacebook_v2", c -> {
			PlayerState p = createSocial(c, true, c.param("facebookId", ""));
			p.json.put("isemailconfirmed", !"".equals(p.json.get("email")));
			return obj("player", p.json);
		});
		s.on("POST", "registerGoogle", c -> obj("player", createSocial(c, false, c.param("googleId", "")).json));
		s.on("POST", "player/syncSocialMediaAccount", c -> {
			PlayerState p = c.world.byName(c.username);
			if (p == null || !p.password.equals(c.password)) throw new ApiError("user_notfound");
			String id = c.param("socialId", "");
			if (id.isEmpty()) throw new ApiError("parameter_missing");
			boolean facebook = "1".equals(c.param("socialType"));
			if (social(c.world, facebook, id) != null) throw new ApiError("account_already_synced");
			if (facebook) account(p).facebookId = id;
			else account(p).googleId = id;
			return obj();
		});
		s.on("GET", "players/initialisation", c -> obj("data", obj("state", "ok",
				"unsupportedOsVersionAndroid", arr(), "minSupportedVersionAndroid", "5.0",
				"lastVersion", 118, "lastCompatibleVersion", lastCompatibleVersion, "link", "market://details?id=com.lanretro.dornezo")));
		s.on("GET", "players/cheatersAppsData", c -> obj("cheatersAppsData", arr(obj("title", "Fake GPS location"))));
		s.on("POST", "players/detectFakeLocation", c -> obj());
		s.on("GET", "general/getConstantsArray", c -> constants());
		s.on("POST", "bugs/add", c -> obj());
		FacebookGraph.register(s);
	}

	/** The game's constants: building levels and the ingot packs of the gang buildings. */
	private static Object constants() {
		List<Object> building = new ArrayList<>(), casino = new ArrayList<>(), bank = new ArrayList<>();
		for (int i = 0; i <= 15; i++) {
			Map<String, Object> level = obj("invest", 1000 * (i + 1) * (i + 1), "ganglvl", i, "duration", i + 1,
					"troopCapacity", 100 + 50 * i, "decote", 5 * i, "radius", 100 + 20 * i, "bonusmember", i);
			Map<String, Object> buildingLevel = new HashMap<>(level);
			buildingLevel.put("defense", 10 * i);
			buildingLevel.put("pi", 2 * i);
			building.add(buildingLevel);
			Map<String, Object> casinoLevel = new HashMap<>(level);
			casinoLevel.put("squarevalue", 10 * i);
			casinoLevel.put("iph", 100 * i);
			casino.add(casinoLevel);
			Map<String, Object> bankLevel = new HashMap<>(level);
			bankLevel.put("squarevalue", 10 * i);
			bankLevel.put("gold", 1000 * i);
			bank.add(bankLevel);
		}
		return obj("buildingLevelUp", building, "casinoLevelUp", casino, "bankLevelUp", bank,
				"buildingGeneralconst", obj("initialLvlToBuild", 1, "maxInvestPerDay", BuildingApi.MAX_INVEST_PER_DAY, "minInvestToCreate", 1000,
						"minInvestToCreateBank", 5000, "maxGangMembers", BuildingApi.MAX_MEMBERS),
				"buildingSpeedUpPack", obj("0", pack(70, 0, "Recharge"), "1", pack(2, 1, "1 heure"), "2", pack(71, 0, "Recharge casino"),
						"3", pack(72, 0, "Recharge banque"), "24", pack(5, 24, "24 heures")),
				"specialDelivery", obj("id", 73, "nblingots", 20));
	}

	private static Object pack(int id, int hours, String name) {
		return obj("id", id, "time", hours * 3600, "name", name, "nblingots", 5 + 2 * hours);
	}
}
