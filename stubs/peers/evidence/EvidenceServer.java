// Stand-in for the evidence server that the app logs in to and syncs from (app.support.ServerClient builds its URLs).
package evidence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP on 127.0.0.1. Every answer is built from the request and the JSON files of a data folder
 * (accounts.json, units.json, incidents.json, forms.json), read at each request:
 * GET /config, /auth/login?userName=&password=, /unitconfig/units/{id}, /car/incidents?stationId=,
 * /car/forms?ids=csv. Anything else: 404.
 */
public final class EvidenceServer {

	/** The sample data that stubs/ ships, relative to the project root. */
	public static final Path SAMPLE_DATA = Paths.get("stubs/peers/evidence/data");

	/** The config answer's service URLs: key -> folder under this server's root. */
	private static final String[][] SERVICES = { { "AuthServiceURL", "/auth" }, { "UnitConfigURL", "/unitconfig" },
			{ "CarServiceURL", "/car" }, { "GuestURL", "/guest" }, { "ServerURL", "" }, { "HeartbeatURL", "/heartbeat" },
			{ "NotificationServiceURL", "/notification" }, { "LoggerServiceURL", "/logger" },
			{ "AutoUpdateServiceURL", "/autoupdate" }, { "WebSocketServerURL", "/websocket" } };

	private final HttpServer server;
	private final Path dataDir;

	/** Listens on 127.0.0.1:port (0 = any free port) and answers from dataDir; call start(). */
	public EvidenceServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to type as the server in the app. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JSONObject reply;
		try {
			if (path.equals("/config")) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				reply = config("http://" + (host != null ? host : "127.0.0.1:" + getPort()));
			} else if (path.equals("/auth/login")) {
				reply = login(query.get("userName"), query.get("password"));
			} else if (path.startsWith("/unitconfig/units/")) {
				reply = unitConfig(Integer.parseInt(path.substring("/unitconfig/units/".length())));
			} else if (path.equals("/car/incidents")) {
				reply = incidents(query.get("stationId"));
			} else if (path.equals("/car/forms")) {
				reply = forms(Arrays.asList(query.getOrDefault("ids", "").split(",")));
			} else {
				reply = null;
			}
		} catch (JSONException | NumberFormatException e) {
			reply = null;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private JSONArray read(String file) throws IOException, JSONException {
		return new JSONArray(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
	}

	/** The entry of the array whose key holds value, or null. */
	private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (String.valueOf(array.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject config(String root) throws JSONException {
		JSONObject reply = new JSONObject();
		for (String[] service : SERVICES) {
			reply.put(service[0], root + service[1]);
		}
		return reply;
	}

	/** A wrong name or password, or an expired password: success false; else the account without its password. */
	private JSONObject login(String userName, String password) throws IOException, JSONException {
		JSONObject account = find(read("accounts.json"), "userName", userName);
		JSONObject reply = new JSONObject().put("success", false).put("data", JSONObject.NULL);
		if (account == null || !account.getString("password").equals(password)) {
			return reply.put("message", "Login failed").put("exception", "Username or Password is incorrect");
		}
		if (LocalDate.parse(account.getString("passwordExpiresOn")).isBefore(LocalDate.now())) {
			return reply.put("message", "unauthorized access").put("exception",
					"PasswordExpireException: the password expired on " + account.getString("passwordExpiresOn"));
		}
		JSONObject data = new JSONObject(account.toString());
		data.remove("password");
		return reply.put("success", true).put("message", "").put("exception", "").put("data", data);
	}

	/** The camera's name and its four incident slots, each slot a JSON string {"Id":n} (0 = empty). */
	private JSONObject unitConfig(int id) throws IOException, JSONException {
		JSONObject unit = find(read("units.json"), "SysSerial", id);
		if (unit == null) {
			return null;
		}
		JSONArray incidentIds = unit.getJSONArray("incidentIds");
		JSONObject configuration = new JSONObject();
		for (int slot = 1; slot <= 4; slot++) {
			configuration.put("Incident" + slot, new JSONObject().put("Id", incidentIds.optInt(slot - 1)).toString());
		}
		return new JSONObject().put("SysSerial", unit.getInt("SysSerial")).put("MachineName", unit.getString("MachineName"))
				.put("UnitConfiguration", configuration.toString());
	}

	/** The incidents of the station (all when no station is given). */
	private JSONObject incidents(String stationId) throws IOException, JSONException {
		JSONArray all = read("incidents.json");
		JSONArray data = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (stationId == null || String.valueOf(all.getJSONObject(i).getInt("StationId")).equals(stationId)) {
				data.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("success", true).put("data", data);
	}

	/** The asked forms; each field goes as a JSON string whose ControlTypeID is a JSON string {"Description":..}. */
	private JSONObject forms(List<String> ids) throws IOException, JSONException {
		JSONArray all = read("forms.json");
		JSONArray data = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject form = new JSONObject(all.getJSONObject(i).toString());
			if (!ids.contains(String.valueOf(form.getInt("sysSerial")))) {
				continue;
			}
			JSONArray fields = form.getJSONArray("FormFields");
			JSONArray sent = new JSONArray();
			for (int k = 0; k < fields.length(); k++) {
				JSONObject field = fields.getJSONObject(k);
				String controlType = new JSONObject().put("Description", field.remove("ControlType")).toString();
				sent.put(field.put("ControlTypeID", controlType).toString());
			}
			data.put(form.put("FormFields", sent));
		}
		return new JSONObject().put("success", true).put("data", data);
	}

	/** Runs the server: args [port [data folder]], defaults 0 (any free port) and the sample data. */
	public static void main(String[] args) throws IOException {
		EvidenceServer server = new EvidenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Paths.get(args[1]) : SAMPLE_DATA);
		server.start();
		System.out.println("Evidence server at " + server.getUrl());
	}
}
