/*
 * Stand-ins for the servers the client talks to, which can't be had here. One HTTP server on
 * localhost serves all three:
 *  - the game server's web API: GET /api/game/bridge/world-counts sends DIR/world-counts.txt (one
 *    player count a line, in world order) and GET /api/game/version.txt sends DIR/version.txt; it
 *    also listens on the world ports 43594 to 43605 and accepts every connection, so the lobby's
 *    pings measure a real connect;
 *  - the profile server: POST /profile.php with a JSON body whose action is login (username,
 *    password), validate_token (username, token) or save (username, token, settings). Users, their
 *    passwords and the settings held for them come from DIR/users.json; the tokens it issues and
 *    the settings saved live in memory. Anything else answers {"success":false};
 *  - the wiki: GET /w/TITLE sends DIR/wiki/TITLE.html, 404 where there is none.
 * Arguments: [port] [DIR], by default 8080 and stubs.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandIns implements Closeable {
	private final HttpServer http;
	private final List<ServerSocket> worldPorts = new ArrayList<>();
	private final JSONObject users;
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	public StandIns(int port, Path dir) throws IOException {
		Path usersFile = dir.resolve("users.json");
		users = Files.exists(usersFile) ? new JSONObject(Files.readString(usersFile)) : new JSONObject();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		http.createContext("/api/game/bridge/world-counts", ex -> send(ex, dir.resolve("world-counts.txt"), "text/plain"));
		http.createContext("/api/game/version.txt", ex -> send(ex, dir.resolve("version.txt"), "text/plain"));
		http.createContext("/w/", ex -> send(ex, dir.resolve("wiki").resolve(ex.getRequestURI().getPath().substring(3) + ".html"), "text/html; charset=utf-8"));
		http.createContext("/profile.php", this::profile);
		http.start();
		for (int worldPort = 43594; worldPort <= 43605; worldPort++) {
			ServerSocket socket = new ServerSocket(worldPort, 50, loopback);
			worldPorts.add(socket);
			Thread acceptor = new Thread(() -> {
				while (!socket.isClosed()) {
					try {
						socket.accept().close();
					} catch (IOException closed) {
						// The socket was closed by close().
					}
				}
			}, "world port " + worldPort);
			acceptor.setDaemon(true);
			acceptor.start();
		}
	}

	private static void send(HttpExchange ex, Path file, String type) throws IOException {
		if (Files.isRegularFile(file)) {
			ex.getResponseHeaders().set("Content-Type", type);
			respond(ex, 200, Files.readAllBytes(file));
		} else {
			respond(ex, 404, "Not found".getBytes(UTF_8));
		}
	}

	private static void respond(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void profile(HttpExchange ex) throws IOException {
		JSONObject answer = new JSONObject().put("success", false);
		try {
			JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			String user = request.optString("username");
			String action = request.optString("action");
			JSONObject account = users.optJSONObject(user);
			if (account != null && action.equals("login") && account.getString("password").equals(request.optString("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(user, token);
				answer.put("success", true).put("token", token).put("settings", account.optJSONObject("settings"));
			} else if (account != null && request.optString("token").equals(tokens.get(user))) {
				if (action.equals("validate_token")) {
					answer.put("success", true).put("settings", account.optJSONObject("settings"));
				} else if (action.equals("save")) {
					account.put("settings", request.getJSONObject("settings"));
					answer.put("success", true);
				}
			}
		} catch (JSONException badRequest) {
			// Answers {"success":false}.
		}
		respond(ex, 200, answer.toString().getBytes(UTF_8));
	}

	@Override
	public void close() throws IOException {
		http.stop(0);
		for (ServerSocket socket : worldPorts) {
			socket.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path dir = Path.of(args.length > 1 ? args[1] : "stubs");
		new StandIns(port, dir);
		System.out.println("Stand-ins on http://localhost:" + port + " and world ports 43594-43605, data from " + dir);
	}
}
