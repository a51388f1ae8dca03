/*
 * Stand-in for Facebook's sign-in service and Graph API (graph.facebook.com), served by the
 * game-server stand-in and reached the same way: make-tls.sh maps the Graph host in the hosts file
 * and names it in the certificate. The Facebook SDK in the client is the served one; it reads
 * /me for the user whose access token it sends, and /me/friends (the other sample users). Other
 * paths (the SDK's own settings and events) get an empty object.
 */
package gameserver;

import static gameserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FacebookGraph {

	/** Facebook users by id: what /me gives (id, name, email). */
	public static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();

	static {
		users.put("10001", obj("id", "10001", "name", "Jean Dupont", "email", "jean.dupont@example.com"));
		users.put("10002", obj("id", "10002", "name", "Marie Curie", "email", "marie.curie@example.com"));
		users.put("10003", obj("id", "10003", "name", "Paul Martin", "email", "paul.martin@example.com"));
	}

	private FacebookGraph() {
	}

	/** Signs a user in as Facebook's login dialog does: gives a new access token for the user. */
	public static synchronized String signIn(String userId) {
		String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** The user of an access token, or null. */
	public static synchronized Map<String, Object> user(String token) {
		return users.get(tokens.get(token));
	}

	/** The friends of a user: the other sample users, by id and name. */
	private static List<Object> friends(Map<String, Object> me) {
		List<Object> friends = new ArrayList<>();
		for (Map<String, Object> u : users.values()) {
			if (u != me) friends.add(obj("id", u.get("id"), "name", u.get("name")));
		}
		return friends;
	}

	static void register(GameServer s) {
		s.http.createContext("/", FacebookGraph::serve);
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		GameServer.Call call = new GameServer.Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body, null, null, null);
		Map<String, Object> me = user(call.param("access_token"));
		Object reply = obj();
		if (path.matches("/v[0-9.]+/me") && me != null) {
			reply = me;
		} else if (path.matches("/v[0-9.]+/+me/friends") && me != null) {
			reply = obj("data", friends(me));
		}
		byte[] out = Json.write(reply).getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
