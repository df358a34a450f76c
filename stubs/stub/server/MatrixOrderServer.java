/*
 * Stand-in, not product code: the pay-channel order server (sdk.matrix.example and
 * sdktest.matrix.example) on the shared StubServer listener. It keeps orders in memory:
 *   POST /sdk/apps/{appid}/users/{userid}/matrix_orders  creates an order (code 1000)
 *   GET  /sdk/apps/{appid}/orders/{matrix_orderid}       answers its status
 *   GET  /sdk/qrcode?text=..&picSize=N                   the QR image named in Alipay QR orders
 * Requests must carry X-Client-Sign (lowercase hex HMAC-SHA256 with the app key given to start, of
 * method + path + body) and X-Login-Token. An order stays unpaid (status 0) until a test's own call
 * to markPaid sets status 4. What a channel hands on to pay is the order price less the
 * coupon_rebate (fen) of the order's coupons. A QQ wallet order gives the callbackScheme
 * qwallet<package>, the package being the app's that start was given.
 */
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class MatrixOrderServer {
    private static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();
    /** app id -> the package of the app, whose QQ wallet callbackScheme is qwallet<package> */
    private static final Map<String, String> APP_PACKAGES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() / 1000);
    private static volatile String latestOrderId;

    /** Serves the two hosts and accepts requests for appId signed with appKey, from the app packageName. */
    public static void start(String appId, String appKey, String packageName) throws IOException {
        APP_KEYS.put(appId, appKey);
        APP_PACKAGES.put(appId, packageName);
        StubServer.route("sdk.matrix.example", "/sdk/", MatrixOrderServer::handle);
        StubServer.route("sdktest.matrix.example", "/sdk/", MatrixOrderServer::handle);
    }

    /** The matrix order id of the order created last, or null. */
    public static String latestOrderId() {
        return latestOrderId;
    }

    /** Marks the order with this matrix order id or app order id paid; false if there is none. */
    public static boolean markPaid(String orderId) {
        for (JSONObject order : ORDERS.values()) {
            if (orderId.equals(order.optString("matrix_orderid")) || orderId.equals(order.optString("app_orderid"))) {
                synchronized (order) {
                    put(order, "status", 4);
                }
                return true;
            }
        }
        return false;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.equals("/sdk/qrcode")) {
            qrImage(exchange);
            return;
        }
        String[] parts = path.split("/");
        // /sdk/apps/{appid}/users/{userid}/matrix_orders or /sdk/apps/{appid}/orders/{id}
        boolean create = "POST".equals(method) && parts.length == 7 && "users".equals(parts[4]) && "matrix_orders".equals(parts[6]);
        boolean query = "GET".equals(method) && parts.length == 6 && "orders".equals(parts[4]);
        if (parts.length < 4 || !"apps".equals(parts[2]) || !(create || query)) {
            StubServer.reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        String appKey = APP_KEYS.get(parts[3]);
        String body = create ? StubServer.body(exchange) : "";
        String token = exchange.getRequestHeaders().getFirst("X-Login-Token");
        if (appKey == null) {
            StubServer.reply(exchange, 200, "{\"code\":4004,\"msg\":\"unknown app\"}");
        } else if (!hmacHex(appKey, method + path + body).equals(exchange.getRequestHeaders().getFirst("X-Client-Sign"))) {
            StubServer.reply(exchange, 200, "{\"code\":4001,\"msg\":\"bad sign\"}");
        } else if (token == null || token.isEmpty()) {
            StubServer.reply(exchange, 200, "{\"code\":4003,\"msg\":\"not logged in\"}");
        } else if (create) {
            StubServer.reply(exchange, 200, create(exchange, parts[3], appKey, parts[5], token, body));
        } else {
            StubServer.reply(exchange, 200, query(parts[3], parts[5], token));
        }
    }

    private static String create(HttpExchange exchange, String appId, String appKey, String userId, String token, String body) {
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (Exception e) {
            return "{\"code\":4000,\"msg\":\"bad body\"}";
        }
        String appOrderId = req.optString("app_orderid");
        String payMethod = req.optString("pay_method");
        String payMode = req.optString("pay_mode");
        double price = req.optDouble("order_price", 0);
        if (appOrderId.isEmpty() || payMethod.isEmpty() || payMode.isEmpty() || !(price > 0)) {
            return "{\"code\":4000,\"msg\":\"missing app_orderid, pay_method, pay_mode or order_price\"}";
        }
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        long now = System.currentTimeMillis() / 1000;
        String matrixOrderId = "MX" + SEQ.incrementAndGet();
        // what the player pays: the price less the rebates (fen) of the order's coupons
        double amount = price - rebates(req.opt("coupons")) / 100.0;
        String orderInfo = orderInfo(host, appId, appKey, matrixOrderId, payMethod, payMode, amount, req.optString("product_name"), now);
        if (orderInfo == null) {
            return "{\"code\":4000,\"msg\":\"unsupported pay_method/pay_mode\"}";
        }
        long expired = req.optLong("expired_time", 0);
        JSONObject order = new JSONObject();
        put(order, "matrix_orderid", matrixOrderId);
        put(order, "app_orderid", appOrderId);
        put(order, "app_id", appId);
        put(order, "user_id", userId);
        put(order, "status", 0);
        put(order, "create_time", now);
        put(order, "expired_time", expired > 0 ? expired : now + 1800);
        put(order, "order_price", price);
        put(order, "order_currency", req.optString("order_currency", "CNY"));
        ORDERS.put(matrixOrderId, order);
        TOKENS.put(matrixOrderId, token);
        latestOrderId = matrixOrderId;

        JSONObject res = new JSONObject();
        put(res, "code", 1000);
        put(res, "msg", "ok");
        put(res, "matrix_orderid", matrixOrderId);
        put(res, "order_info", orderInfo);
        put(res, "create_time", order.opt("create_time"));
        put(res, "expired_time", order.opt("expired_time"));
        put(res, "order_price", price);
        put(res, "order_currency", order.opt("order_currency"));
        return res.toString();
    }

    private static String query(String appId, String matrixOrderId, String token) {
        JSONObject order = ORDERS.get(matrixOrderId);
        if (order == null || !appId.equals(order.optString("app_id"))) {
            return "{\"code\":4004,\"msg\":\"no such order\"}";
        }
        if (!token.equals(TOKENS.get(matrixOrderId))) {
            return "{\"code\":4003,\"msg\":\"order of another login\"}";
        }
        JSONObject item = new JSONObject();
        synchronized (order) {
            for (String key : new String[]{"matrix_orderid", "app_orderid", "status", "create_time", "order_price", "order_currency"}) {
                put(item, key, order.opt(key));
            }
        }
        JSONObject res = new JSONObject();
        put(res, "code", 1000);
        put(res, "orders", new JSONArray().put(item));
        return res.toString();
    }

    /** The sum of coupon_rebate over the coupons, an array or a single one. */
    private static long rebates(Object coupons) {
        JSONArray list = coupons instanceof JSONArray ? (JSONArray) coupons : new JSONArray();
        if (coupons instanceof JSONObject) {
            list.put(coupons);
        }
        long fen = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject coupon = list.optJSONObject(i);
            fen += coupon == null ? 0 : coupon.optLong("coupon_rebate");
        }
        return fen;
    }

    /** What each channel hands to its pay app or shows, as ChannelBase's channels read it. */
    private static String orderInfo(String host, String appId, String appKey, String id, String payMethod, String payMode,
                                     double price, String productName, long now) {
        String payPage = "https://" + host + "/sdk/pay/" + id;
        String mode = payMethod + "/" + payMode;
        switch (mode) {
            case "alipay/app":
                return "app_id=" + appId + "&method=alipay.trade.app.pay&out_trade_no=" + id
                        + "&total_amount=" + String.format(java.util.Locale.ROOT, "%.2f", price) + "&subject=" + enc(productName);
            case "alipay/superqr":
                // picSize comes last: the client rewrites the one digit after "picSize=".
                return "https://" + host + "/sdk/qrcode?text=" + enc(payPage) + "&picSize=4";
            case "weixinpay/app":
                String params = "appId=" + appId + "&nonceStr=" + Long.toHexString(now) + "&package=Sign=WXPay&partnerId=" + appId
                        + "&prepayId=" + id + "&timeStamp=" + now;
                return params + "&sign=" + hmacHex(appKey, params);
            case "qqpay/app":
                String fields = "appId=" + appId + "&serialNumber=" + id + "&callbackScheme=qwallet" + APP_PACKAGES.get(appId)
                        + "&tokenId=" + id + "&pubAcc=&pubAccHint=&nonce=" + Long.toHexString(now) + "&timeStamp=" + now
                        + "&bargainorId=" + appId;
                return fields + "&sig=" + hmacHex(appKey, fields) + "&sigType=HMAC-SHA256";
            case "weixinpay/qrcode":
                return "weixin://wxpay/bizpayurl?pr=" + id;
            case "weixinpay/h5":
                return payPage;
            default:
                return null;
        }
    }

    /** A QR image of text, 75 px per picSize step. */
    private static void qrImage(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        String text = params.get("text");
        int side;
        try {
            side = 75 * Math.max(1, Integer.parseInt(params.getOrDefault("picSize", "4")));
        } catch (NumberFormatException e) {
            side = 300;
        }
        if (text == null || text.isEmpty()) {
            StubServer.reply(exchange, 400, "{\"code\":4000,\"msg\":\"no text\"}");
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ImageIO.write(image, "png", png);
        } catch (Exception e) {
            StubServer.reply(exchange, 500, "{\"code\":500,\"msg\":\"" + e + "\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Like the client's HmacSigner: lowercase hex, text bytes in the default charset. */
    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes())) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
