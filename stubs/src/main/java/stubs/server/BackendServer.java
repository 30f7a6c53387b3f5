/*
 * Stand-in for the actv8 backend, which can't be had here: a small HTTP server (the JDK's HttpServer)
 * holding its users, promotions and wallets in memory and answering the requests that
 * module.session.impl.SessionManager sends (form posts whose one value is the post data as JSON),
 * in the shapes of the module.session.objects *ObjectRequest classes.
 *
 * Start it in-process:  BackendServer server = BackendServer.start(0);   // 127.0.0.1, a free port
 * Point the SDK at it:  SessionManager.setServerAddress(server.getAddress());
 *                       (or -Dactv8.server=http://127.0.0.1:PORT/ ; there is no default address)
 * Seed it:              server.addPromotion(triggerValue, promotion)  (a PromotionObject's JSON, with
 *                       promotionId); server.setAutoModeDuration(ms) for the app load's autoModeDuration.
 * From the shell:       java stubs.server.BackendServer [port]  starts one with the sample promotions of
 *                       addSamples() (trigger values 1001 and 1002).
 * Users are made by new user requests (a new key and token each); until a user registers an email,
 * each answer sets requestFromServer and request from server answers that requirement. Wallets start
 * empty and fill by catch (the promotions caught go to PendingWallet) and save to wallet (into wallet).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {
	public static final int ERROR_BAD_REQUEST = 100;
	public static final int ERROR_UNKNOWN_USER = 101;
	public static final int ERROR_BAD_TOKEN = 102;
	public static final int ERROR_UNKNOWN_PROMOTION = 103;
	private static final String API = "api/";

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Map<String, UserRecord> users = new HashMap<String, UserRecord>();
	private final Map<String, List<JsonObject>> promotionsByTrigger = new LinkedHashMap<String, List<JsonObject>>();
	private long autoModeDuration;
	private int requestCount;

	private static final class UserRecord {
		String token;
		String email;
		final List<JsonObject> wallet = new ArrayList<JsonObject>();
		final List<JsonObject> pending = new ArrayList<JsonObject>();
		final Map<String, Integer> impressions = new HashMap<String, Integer>();
	}

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 at the port (0: a free one). */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.addSamples();
		System.out.println(server.getAddress());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to give SessionManager.setServerAddress. */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Holds a promotion (PromotionObject's JSON) that a catch of the trigger value answers. */
	public synchronized void addPromotion(String triggerValue, JsonObject promotion) {
		List<JsonObject> list = promotionsByTrigger.get(triggerValue);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			promotionsByTrigger.put(triggerValue, list);
		}
		list.add(promotion);
	}

	public synchronized void setAutoModeDuration(long milliseconds) {
		autoModeDuration = milliseconds;
	}

	/** How many requests the server answered (of any kind). */
	public synchronized int getRequestCount() {
		return requestCount;
	}

	public void addSamples() {
		addPromotion("1001", promotion("p1", "Two for one", "Pizza Place"));
		addPromotion("1001", promotion("p2", "Free drink", "Pizza Place"));
		addPromotion("1002", promotion("p3", "10% off", "Shoe Shop"));
	}

	public static JsonObject promotion(String id, String title, String brand) {
		JsonObject promotion = new JsonObject();
		promotion.addProperty("promotionId", id);
		promotion.addProperty("title", title);
		promotion.addProperty("brand", brand);
		promotion.addProperty("issuedTime", System.currentTimeMillis());
		return promotion;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject answer;
		try {
			String path = exchange.getRequestURI().getPath();
			JsonObject post = postData(exchange.getRequestBody());
			synchronized (this) {
				requestCount++;
				answer = answer(path.substring(path.lastIndexOf('/') + 1), post);
			}
		} catch (RuntimeException e) {
			answer = error(ERROR_BAD_REQUEST, String.valueOf(e.getMessage()));
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The form's values; the one that holds a JSON object is the post data. */
	private static JsonObject postData(InputStream in) throws IOException {
		JsonObject post = new JsonObject();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			String value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
			if (value.startsWith("{")) {
				for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(value).getAsJsonObject().entrySet()) {
					post.add(entry.getKey(), entry.getValue());
				}
			}
		}
		return post;
	}

	private JsonObject answer(String request, JsonObject post) {
		switch (request) {
			case "appLoad": {
				JsonObject answer = ok();
				answer.addProperty("apiUrl", getAddress() + API);
				answer.addProperty("autoModeDuration", autoModeDuration);
				return answer;
			}
			case "newUser": {
				UserRecord user = new UserRecord();
				user.token = UUID.randomUUID().toString();
				String key = UUID.randomUUID().toString();
				users.put(key, user);
				JsonObject answer = userAnswer(key, user);
				answer.addProperty("newUserRegistration", true);
				return answer;
			}
			case "login": {
				String key = string(post, "userSecrKey");
				UserRecord user = key == null ? null : users.get(key);
				if (user == null) {
					return error(ERROR_UNKNOWN_USER, "unknown user " + key);
				}
				user.token = UUID.randomUUID().toString();
				return userAnswer(key, user);
			}
			default:
				break;
		}
		UserRecord user = users.get(string(post, "userSecrKey"));
		if (user == null) {
			return error(ERROR_UNKNOWN_USER, "unknown user " + string(post, "userSecrKey"));
		}
		if (!user.token.equals(string(post, "userToken"))) {
			return error(ERROR_BAD_TOKEN, "invalid session");
		}
		JsonObject answer = ok();
		answer.addProperty("requestFromServer", user.email == null);
		switch (request) {
			case "registration":
				user.email = string(post, "userEmail");
				return answer;
			case "catch": {
				List<JsonObject> caught = promotionsByTrigger.get(string(post, "trigger_val"));
				JsonArray promotions = new JsonArray();
				if (caught != null) {
					for (JsonObject promotion : caught) {
						promotions.add(promotion.deepCopy());
						if (find(user.pending, id(promotion)) == null && find(user.wallet, id(promotion)) == null) {
							user.pending.add(promotion.deepCopy());
						}
					}
				}
				answer.add("promotions", promotions);
				return answer;
			}
			case "getWallet":
				answer.add("wallet", gson.toJsonTree(user.wallet));
				answer.add("PendingWallet", gson.toJsonTree(user.pending));
				return answer;
			case "saveToWallet": {
				String id = string(post, "promotionID");
				JsonObject promotion = find(user.pending, id);
				if (promotion == null) {
					promotion = held(id);
				} else {
					user.pending.remove(promotion);
				}
				if (promotion == null) {
					return error(ERROR_UNKNOWN_PROMOTION, "unknown promotion " + id);
				}
				if (find(user.wallet, id) == null) {
					promotion = promotion.deepCopy();
					promotion.addProperty("promotionWalletAddedDate", String.valueOf(System.currentTimeMillis()));
					user.wallet.add(promotion);
				}
				return answer;
			}
			case "catchImpression": {
				String id = string(post, "promotionID");
				if (held(id) == null) {
					return error(ERROR_UNKNOWN_PROMOTION, "unknown promotion " + id);
				}
				Integer count = user.impressions.get(id);
				user.impressions.put(id, count == null ? 1 : count + 1);
				return answer;
			}
			case "requestFromServer":
				if (user.email == null) {
					JsonObject requirements = new JsonObject();
					requirements.addProperty("reqFieldType", "email");
					requirements.addProperty("reqFieldName", "userEmail");
					requirements.addProperty("reqFieldMessage", "Please register your email address");
					answer.add("requirements", requirements);
				}
				return answer;
			default:
				return null;
		}
	}

	private JsonObject userAnswer(String key, UserRecord user) {
		JsonObject answer = ok();
		answer.addProperty("userSecrKey", key);
		answer.addProperty("userToken", user.token);
		answer.addProperty("initialized", true);
		answer.addProperty("requestFromServer", user.email == null);
		return answer;
	}

	private JsonObject held(String id) {
		for (List<JsonObject> list : promotionsByTrigger.values()) {
			JsonObject promotion = find(list, id);
			if (promotion != null) {
				return promotion;
			}
		}
		return null;
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject promotion : list) {
			if (id != null && id.equals(id(promotion))) {
				return promotion;
			}
		}
		return null;
	}

	private static String id(JsonObject promotion) {
		return string(promotion, "promotionId");
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", 0);
		answer.addProperty("errorMessage", "");
		return answer;
	}

	private static JsonObject error(int code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", code);
		answer.addProperty("errorMessage", message);
		return answer;
	}
}
