// Stand-in for the platform's account and billing server, on loopback, for tests and the README's
// start command. It decrypts each request and answers from what it stored: accounts, tokens,
// bindings, orders, deliveries, redeemable codes and debug logs. A purchase check it refuses answers
// "fail", which the client takes as final; a check it never answered stays saved on the client.
package platformserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.secret.DK_CreateMD5;
import brasaria.tools.android.secret.DK_CreateSecret;

public class PlatformServer {
	private static final String GUEST = "0000", PRE_REGISTRATION = "0011";
	private HttpServer server;
	private final String key;
	private int port;
	// "platformId|platform user id" (device id for guests) -> userId
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, JSONObject> orders = new HashMap<>();
	// gamePropId -> productType, PRE_REGISTRATION for pre-registration ids
	private final Map<String, String> codes = new HashMap<>();
	// delivered: order ids and the Google order ids that paid them
	private final Set<String> delivered = new HashSet<>(), usedGoogleOrders = new HashSet<>(), subscriptions = new HashSet<>();
	private final List<String> logs = new ArrayList<>();
	private int seq;

	public PlatformServer(int port, String desKey) throws IOException {
		key = desKey;
		this.port = port;
		listen();
	}

	private void listen() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		port = server.getAddress().getPort();
	}

	/** After stop() it answers again on the same port, with what it stored. */
	public void start() throws IOException {
		if (server == null) listen();
		server.start();
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public synchronized boolean delivered(String orderId) {
		return delivered.contains(orderId);
	}

	/** An account whose login is the given platform user (a device id for "0000"); returns its userId. */
	public synchronized String addAccount(String platformId, String platformUserId) {
		return users.computeIfAbsent(platformId + "|" + platformUserId, k -> String.valueOf(100000 + ++seq));
	}

	public synchronized void addPreRegistrationCode(String propId) {
		codes.put(propId, PRE_REGISTRATION);
	}

	/** productType "10006" gift card, "10007" points code, "10008" eap code. */
	public synchronized void addPromotionCode(String productType, String gamePropId) {
		codes.put(gamePropId, productType);
	}

	public synchronized void addSubscription(String productId) {
		subscriptions.add(productId);
	}

	public synchronized List<String> debugLogs() {
		return new ArrayList<>(logs);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8), reply;
		Map<String, String> form = new HashMap<>();
		for (String p : body.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) form.put(p.substring(0, i), p.substring(i + 1));
		}
		String json = form.containsKey("jsonStr") ? DK_CreateSecret.DecryptByDESFromStringKey(form.get("jsonStr"), key) : null;
		JSONObject r = parse(json);
		try {
			synchronized (this) {
				if (path.equals("/uMember/userLoginMgr.do")) reply = encrypt(user(r));
				else if (path.equals("/gameClient/main.do")) reply = encrypt(billing(r));
				else if (path.equals("/palmBilling/googlePlayPay/query.do") || path.equals("/palmBilling/googleSubPay/query.do")) reply = query(r).toString();
				else if (json == null && form.containsKey("jsonStr")) reply = "FAIL";
				else {
					logs.add(json != null ? json : body);
					reply = "OK";
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] out = reply.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static JSONObject parse(String json) {
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	private String encrypt(JSONObject reply) {
		return DK_CreateSecret.EncryptByDESFromStringKey(reply.toString(), key);
	}

	private JSONObject user(JSONObject r) throws JSONException {
		String id = r == null ? "" : r.optString("interfaceId");
		if (id.equals("0041")) return login(GUEST, r.optString("deviceId"));
		if (id.equals("0043")) return login(r.optString("userPlatformId"), platformUser(r));
		if (id.equals("0049")) return bind(r);
		return fail("1001", "unknown request");
	}

	private static String platformUser(JSONObject r) {
		JSONObject p = r.optJSONObject("sdkParams");
		String name = "0330".equals(r.optString("userPlatformId")) ? "Id" : "0231".equals(r.optString("userPlatformId")) ? "Uid" : null;
		return p == null || name == null ? "" : p.optString(name);
	}

	private JSONObject login(String platform, String uid) throws JSONException {
		if (uid.isEmpty()) return fail("1001", "no user id");
		String userId = addAccount(platform, uid), token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		JSONObject info = new JSONObject().put("userId", userId).put("userPlatformId", platform).put("tokenId", token)
				.put("binddingInfo", bindings(userId));
		return res("0", "1000", "ok").put("tokenId", token).put("userInfo", info);
	}

	private JSONArray bindings(String userId) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : users.entrySet()) {
			String[] k = e.getKey().split("\\|", 2);
			if (e.getValue().equals(userId) && !k[0].equals(GUEST))
				a.put(new JSONObject().put("binddingPlatformId", k[0]).put("binddingUserId", k[1]));
		}
		return a;
	}

	private JSONObject bind(JSONObject r) throws JSONException {
		String userId = tokens.get(r.optString("tokenId")), platform = r.optString("userPlatformId"), uid = platformUser(r);
		if (userId == null || !userId.equals(r.optString("originalUserId"))) return fail("1101", "login expired, please log in again");
		if (uid.isEmpty()) return fail("1001", "no user id");
		String owner = users.get(platform + "|" + uid);
		if (owner != null && !owner.equals(userId)) return fail("9012", "this account is already bound to another game account");
		JSONArray a = bindings(userId);
		for (int i = 0; owner == null && i < a.length(); i++)
			if (a.getJSONObject(i).getString("binddingPlatformId").equals(platform))
				return fail("1202", "this game account is already bound to another account of that platform");
		users.put(platform + "|" + uid, userId);
		return res("0", "1000", "ok");
	}

	private static JSONObject fail(String reset, String desc) throws JSONException {
		return res("1", reset, desc);
	}

	private static JSONObject res(String status, String reset, String desc) throws JSONException {
		return new JSONObject().put("status", status).put("reset", reset).put("desc", desc);
	}

	private JSONObject billing(JSONObject r) throws JSONException {
		JSONObject c = r == null ? null : r.optJSONObject("common");
		JSONObject o = r == null || r.optJSONObject("options") == null ? new JSONObject() : r.optJSONObject("options");
		String id = c == null ? "" : c.optString("interfaceId");
		if (id.equals("0010")) return order(c, o);
		if (id.equals("0011") || id.equals("0014")) return code(id, o);
		if (id.equals("0012")) {
			JSONArray a = new JSONArray();
			for (Map.Entry<String, String> e : codes.entrySet())
				if (!e.getValue().equals(PRE_REGISTRATION)) a.put(new JSONObject().put("productType", e.getValue()).put("gamePropId", e.getKey()));
			return bill("1", "21000", new JSONObject().put("data", a));
		}
		return bill("1", "21009", new JSONObject());
	}

	private static JSONObject bill(String status, String reset, JSONObject options) throws JSONException {
		return new JSONObject().put("common", new JSONObject().put("status", status).put("reset", reset)).put("options", options);
	}

	private JSONObject order(JSONObject c, JSONObject o) throws JSONException {
		String prop = o.optString("gamePropId");
		if (prop.isEmpty()) return bill("1", "21009", new JSONObject());
		String orderId = System.currentTimeMillis() + String.format("%04d", ++seq % 10000);
		orders.put(orderId, o.put("userId", tokens.getOrDefault(c.optString("tokenId"), "")));
		String type = subscriptions.contains(prop) || prop.startsWith("sub") ? "10005" : "10001";
		return bill("0", "21000", new JSONObject().put("orderId", orderId).put("google_product_id", prop).put("productType", type));
	}

	private JSONObject code(String id, JSONObject o) throws JSONException {
		JSONObject d = o.optJSONObject("data");
		String prop = o.optString("propId"), type = codes.get(prop);
		if (type == null || id.equals(PRE_REGISTRATION) != type.equals(PRE_REGISTRATION) || d == null || !prop.equals(d.optString("goodid")))
			return bill("1", "21001", new JSONObject());
		if (!signed(d)) return bill("1", "21003", new JSONObject());
		if (d.optString("other_ssid").isEmpty() || !usedGoogleOrders.add(d.optString("other_ssid"))) return bill("1", "21002", new JSONObject());
		return bill("0", "21000", new JSONObject().put("propId", prop).put("roleId", o.optString("roleId")));
	}

	private static boolean signed(JSONObject d) {
		return DK_CreateMD5.Create_MD5(d.optString("ssid") + "|" + d.optString("other_ssid") + "|" + d.optString("result") + "|"
				+ d.optString("goodid") + "|null").equals(d.optString("sign"));
	}

	private JSONObject query(JSONObject r) throws JSONException {
		String ssid = r == null ? "" : r.optString("ssid"), google = r == null ? "" : r.optString("other_ssid");
		JSONObject order = orders.get(ssid), ok = new JSONObject().put("result", "OK"), fail = new JSONObject().put("result", "fail");
		if (order == null || google.isEmpty() || !signed(r) || !order.optString("gamePropId").equals(r.optString("goodid"))) return fail;
		if (delivered.contains(ssid) || delivered.contains(google)) return ok.put("resultCode", "22102");
		if (!usedGoogleOrders.add(google)) return fail;
		delivered.add(ssid);
		delivered.add(google);
		return ok;
	}

	public static void main(String[] args) throws IOException {
		PlatformServer s = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? args[1] : "brasaria");
		s.start();
		System.out.println(s.getPort());
	}
}
