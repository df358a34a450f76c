/*
 * Stand-in, not product code: the hub's server (https://api.example/api/v1/) that
 * com.netease.yofun calls: device_init, game/config, user and order. It keeps devices, app keys,
 * users and orders in memory and answers from each request with the fields the client reads.
 * Errors come back as a 4xx status with {code, msg}, which the client maps to its result codes.
 * The config lists no allowed signing certificate, so a plugin's login stops at the signature
 * check (9007). The config's forbidden flags are off unless a run sets them (setForbidden).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HubServer implements HttpHandler {
    private static final String HOST = "api.example";
    private static final String PREFIX = "/api/v1/";

    /** device id -> device key (the HMAC key of signed requests) */
    private final Map<String, String> deviceKeys = new HashMap<>();
    /** app id -> app key */
    private final Map<String, String> appKeys = new HashMap<>();
    /** channel + channel uid -> hub uid */
    private final Map<String, String> hubUids = new HashMap<>();
    /** hub uid -> channel token of its last login */
    private final Map<String, String> channelTokens = new HashMap<>();
    /** app order id -> order request */
    private final Map<String, JSONObject> orders = new HashMap<>();
    /** the config's forbidden flags, which a run sets */
    private static volatile boolean loginForbidden;
    private static volatile boolean paymentForbidden;

    /** Registers the hub's server on the shared listener. */
    public static void start() throws IOException {
        StubServer.route(HOST, PREFIX, new HubServer());
    }

    /** What the config's forbidden block answers from now on. */
    public static void setForbidden(boolean login, boolean payment) {
        loginForbidden = login;
        paymentForbidden = payment;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String body = StubServer.body(exchange);
        try {
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (!"POST".equals(exchange.getRequestMethod())) {
                error(exchange, 405, 4005, "POST only");
            } else if (path.equals("device_init")) {
                deviceInit(exchange, in);
            } else if (!deviceKeys.containsKey(header(exchange, "X-Param-device-id"))) {
                // the client clears its device cache on 1008
                error(exchange, 401, 1008, "unknown device");
            } else if (path.equals("game/config")) {
                config(exchange);
            } else if (path.equals("user")) {
                user(exchange, in);
            } else if (path.equals("order")) {
                order(exchange, in, body);
            } else {
                error(exchange, 404, 4004, "no such api: " + path);
            }
        } catch (JSONException e) {
            error(exchange, 400, 4000, "bad request: " + e.getMessage());
        }
    }

    private void deviceInit(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        if (!in.has("phone_imei")) {
            error(exchange, 400, 4000, "no device info");
            return;
        }
        String deviceId = randomHex();
        String deviceKey = randomHex();
        deviceKeys.put(deviceId, deviceKey);
        StubServer.reply(exchange, 200, new JSONObject()
                .put("device_id", deviceId)
                .put("device_key", deviceKey).toString());
    }

    private void config(HttpExchange exchange) throws IOException, JSONException {
        // The app id comes from the game's meta-data through the X-Param-app-id header; an empty
        // one is answered as is, and the client reports it as 9100.
        String appId = header(exchange, "X-Param-app-id");
        String appKey = appId.isEmpty() ? "" : appKeys.computeIfAbsent(appId, k -> randomHex());
        StubServer.reply(exchange, 200, new JSONObject()
                .put("app_id", appId)
                .put("app_key", appKey)
                .put("pkg_sign", new JSONArray())
                .put("forbidden", new JSONObject().put("login", loginForbidden).put("payment", paymentForbidden))
                .toString());
    }

    private void user(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        String channelUid = in.optString("channel_uid");
        String channelToken = in.optString("channel_token");
        if (channelUid.isEmpty() || channelToken.isEmpty()) {
            error(exchange, 400, 4000, "channel_uid and channel_token are required");
            return;
        }
        String channel = header(exchange, "X-Param-channel");
        String hubUid = hubUids.computeIfAbsent(channel + "/" + channelUid,
                k -> String.valueOf(100000 + hubUids.size() + 1));
        channelTokens.put(hubUid, channelToken);
        StubServer.reply(exchange, 200, new JSONObject().put("uid", hubUid).toString());
    }

    private void order(HttpExchange exchange, JSONObject in, String body) throws IOException, JSONException {
        String deviceKey = deviceKeys.get(header(exchange, "X-Param-device-id"));
        if (!hmacSha256Hex(deviceKey, body).equals(header(exchange, "X-Param-sign"))) {
            error(exchange, 401, 1008, "bad sign");
            return;
        }
        String hubUid = in.optString("user_id");
        if (hubUid.isEmpty() || !in.optString("channel_token").equals(channelTokens.get(hubUid))) {
            error(exchange, 401, 4001, "user not logged in");
            return;
        }
        JSONObject goods = in.getJSONObject("goods_info");
        int actualPrice = in.getInt("actual_price");
        if (actualPrice <= 0 || goods.optString("goods_id").isEmpty()) {
            error(exchange, 400, 4000, "bad order");
            return;
        }
        String appOrderId = "HUB" + System.currentTimeMillis() + (orders.size() + 1);
        orders.put(appOrderId, in);
        StubServer.reply(exchange, 200, new JSONObject()
                .put("app_order_id", appOrderId)
                .put("product_id", goods.getString("goods_id"))
                .put("product_name", goods.optString("goods_name"))
                .put("actual_price", actualPrice)
                .put("callback_url", "https://" + HOST + PREFIX + "order/notify")
                .toString());
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void error(HttpExchange exchange, int status, int code, String msg) throws IOException {
        try {
            StubServer.reply(exchange, status, new JSONObject().put("code", code).put("msg", msg).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Lowercase hex HMAC-SHA256 of the body as sent; "" for an empty body, as the client signs. */
    private static String hmacSha256Hex(String key, String data) {
        if (data.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
