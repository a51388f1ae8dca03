/*
 * Stand-in for the game's server (the real one is not rebuilt): a plain HTTPS server on port 443
 * of this machine's loopback (-Dgameserver.address, 127.0.0.1 unless set), JDK only, answering the client's /api/v1/ paths with the envelope its JSONParser
 * reads: "date", "error" (always, even {}), "events", "response", and "maintenance" when asked.
 * Replies are filled from the request where the client sends the value, what the client posts is
 * kept in memory where a later call lists it (World), the rest is fixed sample data.
 * The client reaches it through settings only: -Djdk.net.hosts.file maps the hosts of ServerDorneZo
 * to 127.0.0.1 and -Djavax.net.ssl.trustStore trusts its self-signed certificate (make-tls.sh).
 * Run on its own: java -cp target/test-classes gameserver.GameServer [tls-dir]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

	public static final String PREFIX = "/api/v1/";
	private static GameServer running;

	/** Set by a run or a test to make every reply carry "maintenance". */
	public static volatile boolean maintenance;

	/** Set by a test to make the stand-in answer nothing, as a server that is down. */
	public static volatile boolean down;

	public final World world = new World();
	private final List<Route> routes = new ArrayList<>();
	/** Other services reached through the same hosts file add their contexts here (FacebookGraph). */
	final HttpsServer http;

	/** One endpoint: gets the call, returns the "response" object or throws ApiError. */
	public interface Handler {
		Object handle(Call call) throws ApiError;
	}

	/** An error the client reads as error.type. */
	public static final class ApiError extends Exception {
		final Map<String, Object> error = new LinkedHashMap<>();
		Object response;

		public ApiError(String type) {
			super(type);
			error.put("type", type);
			error.put("message", type);
		}

		public ApiError with(String key, Object value) {
			error.put(key, value);
			return this;
		}

		/** The "response" sent with the error, where the client reads one (not_enough_men's nbMen). */
		public ApiError response(Object value) {
			response = value;
			return this;
		}
	}

	/** One request: method, path variables, form or query params, and the Basic-auth player. */
	public static final class Call {
		public final String method;
		public final String path;
		public final Map<String, String> vars = new LinkedHashMap<>();
		public final Map<String, String> params = new LinkedHashMap<>();
		public final String username;
		public final String password;
		/** The host the client asked for (links the stand-in gives point at it). */
		public final String host;
		public final World world;

		Call(String method, String path, String query, String body, String auth, String host, World world) {
			this.method = method;
			this.path = path;
			this.host = host;
			this.world = world;
			parse(query);
			parse(body);
			String user = "", pass = "";
			if (auth != null && auth.startsWith("Basic ")) {
				String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				user = colon < 0 ? pair : pair.substring(0, colon);
				pass = colon < 0 ? "" : pair.substring(colon + 1);
			}
			username = user;
			password = pass;
		}

		private void parse(String form) {
			if (form == null || form.isEmpty()) return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.put(key, value);
			}
		}

		public String param(String key) {
			return params.get(key);
		}

		public String param(String key, String fallback) {
			String value = params.get(key);
			return value == null || value.isEmpty() ? fallback : value;
		}

		public int intParam(String key, int fallback) {
			try {
				return (int) Double.parseDouble(params.get(key));
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		public String var(String key) {
			return vars.get(key);
		}

		/** The player of the Basic-auth credentials; refuses unknown ones as the login does. */
		public World.PlayerState player() throws ApiError {
			World.PlayerState p = world.byName(username);
			if (p == null) throw new ApiError("player_notfound");
			if (!p.password.equals(password)) throw new ApiError("wrong_password");
			return p;
		}
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final List<String> names = new ArrayList<>();
		final Handler handler;

		Route(String method, String template, Handler handler) {
			this.method = method;
			this.handler = handler;
			Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
			StringBuilder re = new StringBuilder();
			int last = 0;
			while (m.find()) {
				re.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
				names.add(m.group(1));
				last = m.end();
			}
			re.append(Pattern.quote(template.substring(last)));
			pattern = Pattern.compile(re.toString());
		}
	}

	/** Registers an endpoint; method is "GET", "POST" or "*"; {name} marks a path variable. */
	public GameServer on(String method, String template, Handler handler) {
		routes.add(new Route(method, template, handler));
		return this;
	}

	private GameServer(String tlsDir) throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(tlsDir + "/server.p12")) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpsServer.create(new InetSocketAddress(System.getProperty("gameserver.address", "127.0.0.1"), 443), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext(PREFIX, this::serve);
		Api.registerAll(this);
	}

	/** Starts the stand-in once per JVM (tests share it); the TLS folder is -Dgameserver.tls or target/tls. */
	public static synchronized GameServer start() throws Exception {
		if (running == null) {
			running = new GameServer(System.getProperty("gameserver.tls", "target/tls"));
			running.http.start();
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) System.setProperty("gameserver.tls", args[0]);
		start();
		System.out.println("game-server stand-in listening on https://" + System.getProperty("gameserver.address", "127.0.0.1") + ":443" + PREFIX);
	}

	private void serve(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
		while (path.startsWith("/")) path = path.substring(1);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Call call = new Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body,
				ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Host"), world);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("date", System.currentTimeMillis() / 1000);
		Object response = new LinkedHashMap<>();
		Map<String, Object> error = new LinkedHashMap<>();
		int status = 200;
		Route route = find(call);
		synchronized (world) {
			if (route == null) {
				status = 404;
				error = new ApiError("unknown_path").error;
				System.err.println("game-server stand-in: no endpoint for " + call.method + " " + path);
			} else {
				try {
					Object result = route.handler.handle(call);
					if (result != null) response = result;
				} catch (ApiError e) {
					error = e.error;
					if (e.response != null) response = e.response;
				} catch (RuntimeException e) {
					status = 500;
					error = new ApiError("server_error").error;
					e.printStackTrace();
				}
			}
			reply.put("error", error);
			reply.put("events", world.events(call.username));
		}
		if (maintenance) {
			reply.put("maintenance", Json.obj("title", "Maintenance", "message", "Le serveur est en maintenance."));
		}
		reply.put("response", response);
		byte[] out = Json.write(reply).getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** A fixed path (players/self) wins over a path variable (players/{id}) whatever the order. */
	private Route find(Call call) {
		for (Route r : routes) {
			if (r.names.isEmpty() && r.method.matches("\\*|" + call.method) && r.pattern.matcher(call.path).matches()) return r;
		}
		for (Route r : routes) {
			if (!r.method.equals("*") && !r.method.equals(call.method)) continue;
			Matcher m = r.pattern.matcher(call.path);
			if (m.matches()) {
				for (int i = 0; i < r.names.size(); i++) call.vars.put(r.names.get(i), m.group(i + 1));
				return r;
			}
		}
		return null;
	}
}
