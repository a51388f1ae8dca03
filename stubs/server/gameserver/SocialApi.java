/*
 * Part of the game-server stand-in: friends, blocking, messaging (global chat, private messages, gang chat) and the push token.
 */
package gameserver;

import static gameserver.Json.arr;
import static gameserver.Json.obj;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Call;
import gameserver.World.PlayerState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class SocialApi {

	/** Device changes an account may make before setRegId answers max_migrations. */
	static final int MAX_MIGRATIONS = 5;

	/** One message of the chat, a gang or a conversation; "to" is 0, the gang id or the recipient id. */
	public static final class Message {
		final int id;
		final PlayerState sender;
		final int to;
		public final String text;
		final String date = date(System.currentTimeMillis());
		String dateRead;
		boolean deletedForAll;
		final Set<Integer> deletedFor = new HashSet<>();

		Message(int id, PlayerState sender, int to, String text) {
			this.id = id;
			this.sender = sender;
			this.to = to;
			this.text = text;
		}

		boolean visibleTo(PlayerState p) {
			return !deletedForAll && !deletedFor.contains(p.id);
		}
	}

	static final List<Message> chat = new ArrayList<>();
	public static final List<Message> gangChat = new ArrayList<>();
	static final List<Message> privates = new ArrayList<>();
	private static int nextId = 1;
	/** Push token and device of each account, and how many times it changed device. */
	public static final Map<Integer, String> regIds = new LinkedHashMap<>();
	private static final Map<Integer, String> devices = new LinkedHashMap<>();
	private static final Map<Integer, Integer> migrations = new LinkedHashMap<>();

	private SocialApi() {
	}

	/** Server dates as the client parses them: the literal CET between date and time, in CET. */
	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		return f.format(new Date(millis));
	}

	static Object gangOf(PlayerState p) {
		Object gang = p.json.get("gang");
		return gang != null ? gang : obj("id", 0);
	}

	static PlayerState other(Call c, String key) throws ApiError {
		PlayerState p = c.world.byId(c.intParam(key, 0));
		if (p == null) throw new ApiError("player_notfound");
		return p;
	}

	static String text(Call c) throws ApiError {
		String text = c.param("message", "");
		if (text.isEmpty()) throw new ApiError("parameter_missing");
		return text;
	}

	static Message add(List<Message> list, PlayerState sender, int to, String text) {
		Message m = new Message(nextId++, sender, to, text);
		list.add(m);
		return m;
	}

	static Message find(List<Message> list, Call c) throws ApiError {
		int id = c.intParam("messageId", 0);
		for (Message m : list) {
			if (m.id == id) return m;
		}
		throw new ApiError("message_notfound");
	}

	/** deleteFor: type "1" (for everyone) only for the sender's own messages. */
	static Object deleteFor(List<Message> list, Call c) throws ApiError {
		PlayerState p = c.player();
		Message m = find(list, c);
		if ("1".equals(c.param("type"))) {
			if (m.sender != p) throw new ApiError("not_deletable");
			m.deletedForAll = true;
		} else {
			m.deletedFor.add(p.id);
		}
		return obj("ok", true);
	}

	/** The last "limit" messages before id (all when id is 0), oldest first. */
	static List<Message> page(List<Message> list, int before, int limit) {
		List<Message> out = new ArrayList<>();
		for (Message m : list) {
			if (before <= 0 || m.id < before) out.add(m);
		}
		return out.subList(Math.max(0, out.size() - limit), out.size());
	}

	/** The chat (the client asks it with radius -1: all of it), without the senders the caller blacklisted. */
	static Object chatPage(Call c, int before) throws ApiError {
		PlayerState p = c.player();
		List<Message> shown = new ArrayList<>();
		for (Message m : chat) {
			if (m.visibleTo(p) && !p.blacklist.contains(m.sender.id)) shown.add(m);
		}
		List<Object> out = new ArrayList<>();
		List<PlayerState> senders = new ArrayList<>();
		for (Message m : page(shown, before, c.intParam("limit", 30))) {
			out.add(chatJson(m));
			senders.add(m.sender);
		}
		Map<String, Object> reply = PlayerApi.list("socialMessages", senders);
		reply.put("socialMessages", out);
		return reply;
	}

	static Map<String, Object> chatJson(Message m) {
		return obj("id", m.id, "message", m.text, "date", m.date,
				"sender", obj("id", m.sender.id, "username", m.sender.username(), "gang", gangOf(m.sender)));
	}

	static Object gangPage(Call c, int before) throws ApiError {
		PlayerState p = c.player();
		Object gangId = ((Map<?, ?>) gangOf(p)).get("id");
		List<Message> shown = new ArrayList<>();
		for (Message m : gangChat) {
			if (gangId.equals(m.to) && m.visibleTo(p)) shown.add(m);
		}
		List<Object> out = new ArrayList<>();
		for (Message m : page(shown, before, c.intParam("limit", 50))) {
			out.add(obj("id", m.id, "message", m.text, "date", m.date,
					"sender", obj("id", m.sender.id, "username", m.sender.username())));
		}
		return obj("gangMessages", out);
	}

	/** The conversation of the caller with playerId, oldest first. */
	static List<Message> conversation(PlayerState p, int other) {
		List<Message> out = new ArrayList<>();
		for (Message m : privates) {
			if (m.visibleTo(p) && (m.sender == p && m.to == other || m.sender.id == other && m.to == p.id)) out.add(m);
		}
		return out;
	}

	static Map<String, Object> privateJson(Message m) {
		Map<String, Object> json = obj("id", m.id, "message", m.text, "datesent", m.date,
				"sender", obj("id", m.sender.id, "username", m.sender.username()));
		if (m.dateRead != null) json.put("dateread", m.dateRead);
		return json;
	}

	static Object privatePage(Call c, int before, int limit) throws ApiError {
		PlayerState p = c.player();
		List<Object> out = new ArrayList<>();
		for (Message m : page(conversation(p, c.intParam("playerId", 0)), before, limit)) {
			out.add(privateJson(m));
		}
		return obj("reports", out);
	}

	static void register(GameServer s) {
		for (int i = 1; i <= 40; i++) add(chat, s.world.byName("rival"), 0, "Message " + i);
		add(chat, s.world.byName("rival"), 0, "Salut tout le monde !");

		s.on("POST", "players/self/setRegId", c -> {
			PlayerState p = c.player();
			String device = c.param("phoneId", "");
			String before = devices.put(p.id, device);
			if (before != null && !before.equals(device)) {
				if (migrations.getOrDefault(p.id, 0) >= MAX_MIGRATIONS) {
					devices.put(p.id, before);
					throw new ApiError("max_migrations");
				}
				migrations.merge(p.id, 1, Integer::sum);
			}
			regIds.put(p.id, c.param("regId", ""));
			return obj("ok", true);
		});
		s.on("GET", "players/checkMigration", c -> {
			PlayerState p = c.player();
			return obj("ok", true, "migrations", migrations.getOrDefault(p.id, 0));
		});

		s.on("GET", "players/self/friends", c -> {
			List<PlayerState> friends = new ArrayList<>();
			for (int id : c.player().friends) friends.add(c.world.byId(id));
			return PlayerApi.list("friends", friends);
		});
		s.on("POST", "players/self/friends/add", c -> {
			PlayerState p = c.player();
			PlayerState f = other(c, "friendId");
			if (f == p) throw new ApiError("action_forbidden");
			p.friends.add(f.id);
			return obj("ok", true);
		});
		s.on("POST", "players/self/friends/remove", c -> {
			if (!c.player().friends.remove(other(c, "friendId").id)) throw new ApiError("player_not_found");
			return obj("ok", true);
		});
		s.on("GET", "playersFromFbId", c -> {
			c.player();
			Map<Integer, String> fbIds = new LinkedHashMap<>();
			for (Map.Entry<String, String> e : c.params.entrySet()) {
				PlayerState p = e.getKey().startsWith("fbIds[") ? AccountApi.social(c.world, true, e.getValue()) : null;
				if (p != null) fbIds.put(p.id, e.getValue());
			}
			List<PlayerState> found = new ArrayList<>();
			for (int id : fbIds.keySet()) found.add(c.world.byId(id));
			Map<String, Object> reply = PlayerApi.list("players", found);
			for (Object row : (List<?>) reply.get("players")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> json = (Map<String, Object>) row;
				json.put("facebookid", fbIds.get(Integer.parseInt(String.valueOf(json.get("id")))));
			}
			return reply;
		});

		s.on("POST", "player/blockPlayer", c -> {
			PlayerState p = c.player();
			PlayerState o = other(c, "playerId");
			if ("0".equals(c.param("type"))) p.blockedPlayers.add(o.id);
			else p.blockedPlayers.remove(o.id);
			return obj("ok", true);
		});
		s.on("POST", "player/blockInfos", c -> {
			PlayerState p = c.player();
			PlayerState o = other(c, "playerId");
			return obj("blockInfos", obj("isPlayerBlockByMe", p.blockedPlayers.contains(o.id), "isMeBlockByPlayer", o.blockedPlayers.contains(p.id)));
		});
		s.on("POST", "socialMessages/blackList", c -> {
			if (!c.player().blacklist.add(other(c, "ignoredPlayerId").id)) throw new ApiError("player_already_blacklisted");
			return obj("ok", true);
		});
		s.on("POST", "socialMessages/undoBlackList", c -> {
			if (!c.player().blacklist.remove(other(c, "ignoredPlayerId").id)) throw new ApiError("player_is_notblacklisted");
			return obj("ok", true);
		});

		s.on("GET", "socialMessages/last", c -> chatPage(c, 0));
		s.on("GET", "socialMessages/old", c -> chatPage(c, c.intParam("id", 0)));
		s.on("POST", "socialMessages/add", c -> obj("socialMessage", chatJson(add(chat, c.player(), 0, text(c)))));
		s.on("POST", "socialMessages/deleteFor", c -> deleteFor(chat, c));
		s.on("POST", "socialMessages/{messageId}/report", c -> {
			c.player();
			c.params.put("messageId", c.var("messageId"));
			find(chat, c);
			return obj("ok", true);
		});

		s.on("GET", "players/self/messagesCountWithLastMesage", c -> {
			PlayerState p = c.player();
			Map<Integer, Message> last = new LinkedHashMap<>();
			for (Message m : privates) {
				if (!m.visibleTo(p)) continue;
				int other = m.sender == p ? m.to : m.to == p.id ? m.sender.id : 0;
				if (other == 0) continue;
				last.remove(other);
				last.put(other, m);
			}
			List<PlayerState> others = new ArrayList<>();
			for (int id : last.keySet()) others.add(0, c.world.byId(id));
			Map<String, Object> reply = PlayerApi.list("players", others);
			List<Object> rows = new ArrayList<>();
			for (Object row : (List<?>) reply.get("players")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> json = (Map<String, Object>) row;
				int id = Integer.parseInt(String.valueOf(json.get("id")));
				int unread = 0;
				for (Message m : conversation(p, id)) {
					if (m.to == p.id && m.dateRead == null) unread++;
				}
				json.put("nbunread", unread);
				rows.add(obj("player", json, "message", arr(obj("message", last.get(id).text))));
			}
			reply.put("players", rows);
			return reply;
		});
		s.on("GET", "players/self/privateMessages/last", c -> {
			PlayerState p = c.player();
			for (Message m : conversation(p, c.intParam("playerId", 0))) {
				if (m.to == p.id && m.dateRead == null) {
					m.dateRead = date(System.currentTimeMillis());
					p.newMessages = Math.max(0, p.newMessages - 1);
				}
			}
			return privatePage(c, 0, 10);
		});
		s.on("GET", "players/self/privateMessages/old", c -> privatePage(c, c.intParam("messageId", 0), c.intParam("limit", 20)));
		s.on("POST", "players/self/privateMessages/add", c -> {
			PlayerState p = c.player();
			PlayerState o = other(c, "playerId");
			if (p.blockedPlayers.contains(o.id) || o.blockedPlayers.contains(p.id)) throw new ApiError("action_forbidden");
			Message m = add(privates, p, o.id, text(c));
			o.newMessages++;
			return obj("privateMessage", privateJson(m));
		});
		s.on("POST", "players/self/privateMessages/deleteFor", c -> deleteFor(privates, c));

		s.on("GET", "gangs/self/messages/last", c -> gangPage(c, 0));
		s.on("GET", "gangs/self/messages/old", c -> gangPage(c, c.intParam("id", 0)));
		s.on("POST", "gangs/self/messages/add", c -> {
			PlayerState p = c.player();
			return obj("gangMessage", add(gangChat, p, (Integer) ((Map<?, ?>) gangOf(p)).get("id"), text(c)).id);
		});
		s.on("POST", "gangs/self/messages/deleteFor", c -> deleteFor(gangChat, c));

		s.on("POST", "players/{selfId}/privateMessages/delete", c -> {
			c.params.put("type", "1");
			return deleteFor(privates, c);
		});
		s.on("POST", "gangs/self/messages/delete", c -> {
			c.params.put("type", "1");
			return deleteFor(gangChat, c);
		});
		s.on("POST", "socialMessage/delete", c -> {
			c.params.put("type", "1");
			return deleteFor(chat, c);
		});
		s.on("POST", "gangs/self/aamessages/add", c -> {
			c.player();
			return obj("ok", true);
		});
	}
}
