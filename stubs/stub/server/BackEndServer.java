/*
 * Stand-in, not product code: the SDK's back end (the ServiceApi endpoints under
 * https://sdk.api.example/api/v1/). It keeps accounts (by mobile), SMS codes, tokens, tickets,
 * WeChat QR codes, coins, coupons, gifts, messages and orders in memory and answers each request
 * from them, with the keys of the client's envelopes. SMS codes are printed and can be read by a
 * test; orders stay unpaid and QR codes unscanned until a test's own call changes them. Ads, and
 * each account's popup pages and ball bubbles, are none until a run sets them.
 */
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class BackEndServer {
    private static final String HOST = "sdk.api.example";
    private static final String PREFIX = "/api/v1/";
    private static final String PAGES = "https://" + HOST + "/";
    /** Generic failure; 2001 is not used for it, since register/mobile_bind treats 2001 as success. */
    private static final int FAILED = 1002;
    private static final int TOKEN_INVALID = 4001;
    /** Coins a yuan buys: a coin is worth a fen, as the goods screen counts the balance. */
    private static final int COIN_RATE = 100;
    private static final int MAX_PAY_PASSWORD_ERRORS = 5;
    private static final Random RANDOM = new Random();

    private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, Account> tickets = new HashMap<>();
    private static final Map<String, Qrcode> qrcodes = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Integer> exchangeCodes = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<String> downloads = new ArrayList<>();
    private static int breakAt;
    private static int nextId = 10001;
    private static int heartbeats;
    private static String lastQrcode;
    private static String lastOrder;

    // Answers a test can set.
    private static int heartbeatTtl = 60;
    private static long remainTime = 600;
    private static String screenTimeNotice = "";
    private static String consumeNotice = "";
    private static Map<String, Object> updateInfo;
    private static long privacyUpdateTime;
    private static String privacyContent = "";
    private static String privacyUrl = "";
    private static boolean verifyNext;
    private static List<Object> ads = new ArrayList<>();

    /** Registers the back end and its message pages on the shared listener. */
    public static void start() throws IOException {
        StubServer.route(HOST, PREFIX, BackEndServer::handle);
        StubServer.route(HOST, "/messages/", BackEndServer::messagePage);
        StubServer.route(HOST, "/qrcode/", BackEndServer::qrcodeImage);
        StubServer.route(HOST, "/files/", BackEndServer::file);
    }

    // Test hooks

    /** The last SMS code sent to the mobile, or null. */
    public static synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The ticket of the last WeChat QR code given out. */
    public static synchronized String lastQrcodeTicket() {
        return lastQrcode;
    }

    /**
     * Scans a QR code. A login code logs in the account of mobile (made if new), or with a null
     * mobile a new WeChat account that must bind a mobile next; a bind code binds WeChat to its
     * account; a verify code gives its account a ticket.
     */
    public static synchronized void scanQrcode(String ticket, String mobile) {
        Qrcode qrcode = qrcodes.get(ticket);
        if (qrcode.account == null) {
            qrcode.account = mobile == null ? newAccount(null) : accountOf(mobile, true);
        }
        qrcode.account.wechat = true;
        qrcode.scanned = true;
    }

    /** Logs the account of mobile (made if new) in as another app on the device does; its pa_token. */
    public static synchronized String loginElsewhere(String mobile) {
        return (String) loginAnswer(accountOf(mobile, true), false).get("pa_token");
    }

    /** The id of the last order made. */
    public static synchronized String lastOrderId() {
        return lastOrder;
    }

    /** Marks an order paid: a recharge adds its coins, a coin payment takes them. */
    public static synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        order.status = 4;
        order.account.coins = Math.max(0, order.account.coins + order.rechargeCoins - order.coins);
    }

    public static synchronized void setCoins(String mobile, int coins) {
        accountOf(mobile, true).coins = coins;
    }

    public static synchronized void setPayPassword(String mobile, String payPassword) {
        accountOf(mobile, true).payPassword = payPassword;
    }

    public static synchronized void addMessage(String mobile, String title) {
        addMessage(accountOf(mobile, true), title);
    }

    /** Gives the account of mobile (made if new) a coupon of parValue fen. */
    public static synchronized void addCoupon(String mobile, int parValue) {
        addCoupon(accountOf(mobile, true), parValue);
    }

    /** Makes an exchange code that gives a coupon of parValue fen. */
    public static synchronized void addExchangeCode(String code, int parValue) {
        exchangeCodes.put(code, parValue);
    }

    public static synchronized void setHeartbeatTtl(int seconds) {
        heartbeatTtl = seconds;
    }

    public static synchronized int heartbeats() {
        return heartbeats;
    }

    /** The minutes of play left and the notice that screen_time/update answers. */
    public static synchronized void setRemainTime(long minutes, String notice) {
        remainTime = minutes;
        screenTimeNotice = notice;
    }

    /** A non-empty notice refuses payments of minors. */
    public static synchronized void setConsumeNotice(String notice) {
        consumeNotice = notice;
    }

    /** Serves the bytes at https://sdk.api.example/files/NAME, which it returns. */
    public static synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return PAGES + "files/" + name;
    }

    /** The next file download breaks off (the connection drops) after this many bytes. */
    public static synchronized void breakNextDownload(int bytes) {
        breakAt = bytes;
    }

    /** The Range header of each file download so far ("" for none). */
    public static synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    /** Offers an upgrade; a null url offers none. */
    public static synchronized void setUpdate(String url, String md5, long size, String version, String tips) {
        updateInfo = url == null ? null : map("url", url, "md5", md5, "size", size, "version", version, "tips", tips);
    }

    public static synchronized void setPrivacyDialog(long updateTime, String content, String url) {
        privacyUpdateTime = updateTime;
        privacyContent = content;
        privacyUrl = url;
    }

    /** The ad that other/get_ads answers: its image and the page that a click opens; a null image, none. */
    public static synchronized void setAd(String image, String url) {
        ads = image == null ? new ArrayList<>() : Arrays.asList(map("image", image, "url", url));
    }

    /** The popup page ("" for none) that user/notifications answers the account of mobile (made if new). */
    public static synchronized void setPopupUrl(String mobile, String url) {
        accountOf(mobile, true).popupUrl = url;
    }

    /** Adds a bubble (its text, the page that it opens and its bubble_type) to the ball of the account of mobile. */
    public static synchronized void addBubble(String mobile, String text, String url, int type) {
        accountOf(mobile, true).bubbles.add(map("text", text, "url", url, "bubble_type", type));
    }

    /** The popup page (its id and html content) that popups/info answers the account of mobile (made if new), until "don't show again". */
    public static synchronized void setPopup(String mobile, String id, String content) {
        accountOf(mobile, true).popup = map("id", id, "content", content);
    }

    /** The next request is answered with code 3001 (web verification) instead. */
    public static synchronized void verifyNextCall() {
        verifyNext = true;
    }

    // Dispatch

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, Object> answer;
        synchronized (BackEndServer.class) {
            if (verifyNext) {
                verifyNext = false;
                answer = map("code", 3001, "msg", "verify", "url", PAGES + "verify", "ticket", newTicket(null), "cancelable", true);
            } else if (path.contains("weixin")) {
                answer = wechat(path, p);
            } else if (path.startsWith("login/") || path.startsWith("register/")) {
                answer = login(path, p);
            } else if (path.startsWith("mibao/") || path.startsWith("user/mobile") || path.startsWith("user/password")
                    || path.startsWith("user/pay_password")) {
                answer = security(path, p);
            } else if (path.startsWith("wallet/") || path.equals("get_pay_methods") || path.startsWith("order/")) {
                answer = wallet(path, p);
            } else if (path.startsWith("coupons/") || path.startsWith("exchange_code/") || path.equals("user/coupons")
                    || path.equals("user/gifts")) {
                answer = coupons(path, p);
            } else if (path.startsWith("screen_time/") || path.equals("user/game/heartbeat")) {
                answer = session(path, p);
            } else if (path.equals("user/info") || path.equals("user/messages")) {
                answer = user(path, p);
            } else {
                answer = other(path, p);
            }
        }
        StubServer.reply(exchange, 200, new JSONObject(answer).toString());
    }

    private static Map<String, Object> login(String path, Map<String, String> p) {
        switch (path) {
            case "login/by_mobile": {
                if (!codeOk(p.get("mobile"), p.get("code"))) {
                    return fail("wrong SMS code");
                }
                boolean register = !byMobile(p.get("mobile"));
                return loginAnswer(accountOf(p.get("mobile"), true), register);
            }
            case "login/by_psw": {
                for (Account account : accounts.values()) {
                    if ((String.valueOf(account.uid).equals(p.get("account")) || (account.mobile != null && account.mobile.equals(p.get("account"))))
                            && !account.password.isEmpty() && account.password.equals(p.get("password"))) {
                        return loginAnswer(account, false);
                    }
                }
                return fail("wrong account or password");
            }
            case "login/by_pa_token": {
                Account account = tokens.get(p.get("pa_token"));
                return account == null ? fail(TOKEN_INVALID, "login expired") : loginAnswer(account, false);
            }
            case "login/to_game": {
                Account account = tokens.get(p.get("user_token"));
                if (account == null) {
                    return fail(TOKEN_INVALID, "login expired");
                }
                account.gameToken = "gt-" + UUID.randomUUID();
                return ok("game_user_id", "g" + account.uid, "game_user_token", account.gameToken,
                        "matrix_token", "mx-" + account.uid, "cancelable", true, "web_url_map", webUrls(account));
            }
            case "login/get_web_token": {
                Account account = tokens.get(p.get("user_token"));
                return account == null ? fail(TOKEN_INVALID, "login expired") : ok("web_tokens", Arrays.asList(
                        map("all", "user_token=" + p.get("user_token") + "; domain=" + HOST + "; path=/", "domain", PAGES)));
            }
            case "login/log_out":
                tokens.remove(p.get("user_token"));
                return ok();
            case "login/password/change_by_mobile_code": {
                if (!byMobile(p.get("mobile")) || !codeOk(p.get("mobile"), p.get("code"))) {
                    return fail("wrong SMS code");
                }
                accountOf(p.get("mobile"), false).password = p.get("new_password");
                return ok("msg", "password changed");
            }
            case "register/quick/with_psw": {
                Account account = newAccount(null);
                account.password = p.get("password");
                Map<String, Object> answer = loginAnswer(account, true);
                answer.put("ticket", newTicket(account));
                return answer;
            }
            case "register/mobile_bind": {
                Account account = tickets.remove(p.get("ticket"));
                if (account == null || !codeOk(p.get("mobile"), p.get("code"))) {
                    return fail("wrong SMS code or ticket");
                }
                if (byMobile(p.get("mobile"))) {
                    // the mobile already has an account: WeChat moves to it
                    accounts.remove(account.uid);
                    accountOf(p.get("mobile"), false).wechat |= account.wechat;
                    return loginAnswer(accountOf(p.get("mobile"), false), false);
                }
                account.mobile = p.get("mobile");
                return loginAnswer(account, true);
            }
            case "register/mobile_bind/skip": {
                Account account = tickets.remove(p.get("ticket"));
                return account == null ? fail("ticket expired") : loginAnswer(account, true);
            }
            default:
                return fail("no such api: " + path);
        }
    }

    private static Map<String, Object> wechat(String path, Map<String, String> p) {
        if (path.equals("login/with_weixin/get_qr_code")) {
            return qrcodeAnswer(null);
        }
        if (path.equals("login/with_weixin")) {
            Qrcode qrcode = qrcodes.get(p.get("ticket"));
            if (qrcode == null) {
                return fail(1301, "QR code expired");
            } else if (!qrcode.scanned) {
                return fail(1302, "not scanned yet");
            }
            qrcodes.remove(p.get("ticket"));
            if (qrcode.account.mobile == null) {
                return ok("code", 3002, "msg", "bind a mobile", "ticket", newTicket(qrcode.account), "user_id", qrcode.account.uid);
            }
            return loginAnswer(qrcode.account, false);
        }
        Account account = tokens.get(p.get("user_token"));
        if (account == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        switch (path) {
            case "user/weixin/bind/qrcode/gen":
            case "user/weixin/qrcode/gen":
                return qrcodeAnswer(account);
            case "user/weixin/bind/result/get":
            case "user/weixin/verify/ticket/get": {
                Qrcode qrcode = qrcodes.get(p.get("ticket"));
                if (qrcode == null) {
                    return fail(1301, "QR code expired");
                } else if (!qrcode.scanned) {
                    return fail(1302, "not scanned yet");
                }
                qrcodes.remove(p.get("ticket"));
                return ok("msg", "done", "ticket", newTicket(account));
            }
            case "user/weixin/unbind":
                account.wechat = false;
                return ok();
            default:
                return fail("no such api: " + path);
        }
    }

    private static Map<String, Object> security(String path, Map<String, String> p) {
        switch (path) {
            case "mibao/mobile/code":
                return sendCode(p.get("mobile"));
            case "mibao/mobile/verify":
                if (!byMobile(p.get("mobile")) || !codeOk(p.get("mobile"), p.get("code"))) {
                    return fail("wrong SMS code");
                }
                return ok("ticket", newTicket(accountOf(p.get("mobile"), false)));
            default:
                break;
        }
        Account account = tokens.get(p.get("user_token"));
        if (account == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        switch (path) {
            case "user/mobile/code":
                return account.mobile == null ? fail("no mobile bound") : sendCode(account.mobile);
            case "user/mobile/verify":
                return codeOk(account.mobile, p.get("code")) ? ok("ticket", newTicket(account)) : fail("wrong SMS code");
            case "user/mobile_bind":
            case "user/mobile_change":
                if (tickets.get(p.get("ticket")) != account || !codeOk(p.get("mobile"), p.get("code"))) {
                    return fail("wrong SMS code or ticket");
                } else if (byMobile(p.get("mobile"))) {
                    return fail("mobile already bound to another account");
                }
                tickets.remove(p.get("ticket"));
                account.mobile = p.get("mobile");
                return ok("msg", "mobile bound");
            case "user/password/set":
                account.password = p.get("password");
                return ok("msg", "password set");
            case "user/password/check":
                return account.password.equals(p.get("password")) ? ok("ticket", newTicket(account)) : fail("wrong password");
            case "user/password/change_by_old":
                if (!account.password.equals(p.get("old_password"))) {
                    return fail("wrong password");
                }
                account.password = p.get("new_password");
                return ok("msg", "password changed");
            case "user/password/change_by_mobile_code":
                if (!codeOk(account.mobile, p.get("code"))) {
                    return fail("wrong SMS code");
                }
                account.password = p.get("new_password");
                return ok("msg", "password changed");
            case "user/password/change_by_ticket":
            case "user/pay_password/change":
                if (tickets.remove(p.get("ticket")) != account) {
                    return fail("ticket expired");
                }
                if (path.startsWith("user/pay_password")) {
                    account.payPassword = p.get("new_password");
                    account.payErrors = 0;
                } else {
                    account.password = p.get("new_password");
                }
                return ok("msg", "password changed");
            case "user/pay_password/check": {
                Map<String, Object> wrong = checkPayPassword(account, p.get("password"));
                return wrong != null ? wrong : ok("ticket", newTicket(account));
            }
            default:
                return fail("no such api: " + path);
        }
    }

    private static Map<String, Object> wallet(String path, Map<String, String> p) {
        Account account = tokens.get(p.get("user_token"));
        if (account == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        switch (path) {
            case "wallet/configs":
                return ok("data", map("coin", map("enabled", true, "unread_count", 0, "is_selected", false),
                        "coupon", map("enabled", true, "unread_count", count(account.coupons, "UNUSED"), "is_selected", false)));
            case "wallet/coin/choices": {
                List<Object> choices = new ArrayList<>();
                int[] prices = {6, 30, 68, 128, 328, 648};
                for (int i = 0; i < prices.length; i++) {
                    choices.add(map("choice_id", i + 1, "price", prices[i], "coins", prices[i] * COIN_RATE, "label", ""));
                }
                return ok("data", map("rate", COIN_RATE, "custom_choice_id", 0, "balance", account.coins, "choices", choices));
            }
            case "get_pay_methods":
                return ok("default_method_key", "payment_alipay_app", "has_recharge_activity", false, "coin_balance", account.coins,
                        "items", Arrays.asList(payMethod("payment_alipay_app", "Alipay"), payMethod("payment_alipay_qrcode", "Alipay QR"),
                                payMethod("payment_weixin_qrcode", "WeChat Pay"), payMethod("payment_weixin_h5", "WeChat H5"),
                                payMethod("payment_sdk_coin", "SDK coins")));
            case "wallet/coin/recharge/order/create": {
                double price = Double.parseDouble(p.get("order_price"));
                Order order = newOrder(account, "recharge", 0, number(p.get("coin")), Math.round(price * 100));
                order.productName = order.rechargeCoins + " SDK coins";
                return ok("data", map("order_id", order.id, "product_id", order.seq, "product_name", order.productName,
                        "product_price", price, "notify_url", PAGES + "wallet/notify"));
            }
            case "wallet/coin/pay/order/create":
            case "wallet/coin/mix/pay/order/create": {
                Map<String, Object> wrong = checkPayPassword(account, p.get("pay_password"));
                if (wrong != null) {
                    return wrong;
                }
                int price = number(p.get("order_price"));
                int recharge = number(p.get("recharge_price"));
                if (account.coins + recharge * COIN_RATE / 100 < price * COIN_RATE / 100) {
                    return fail("not enough coins");
                }
                boolean mix = path.contains("mix");
                Order order = newOrder(account, mix ? "mix" : "coin", price * COIN_RATE / 100, recharge * COIN_RATE / 100, price);
                order.appOrderId = p.get("app_orderid");
                order.productName = p.get("product_name");
                if (mix) {
                    return ok("data", map("orderid", order.id, "product_price", recharge / 100.0, "product_name", order.rechargeCoins + " SDK coins",
                            "product_count", 1, "productid", order.seq, "notify_url", PAGES + "wallet/notify"));
                }
                return ok("order_id", order.id, "data", map("order_id", order.id));
            }
            case "wallet/coin/pay/order/status": {
                Order order = orders.get(p.get("orderid"));
                return order == null ? fail("no such order") : ok("msg", order.status == 4 ? "paid" : "not paid", "data", map("status", order.status));
            }
            case "order/payment/close":
                for (Order order : orders.values()) {
                    if (order.account == account && order.status == 1 && order.appOrderId != null && order.appOrderId.equals(p.get("app_orderid"))) {
                        order.status = 3;
                    }
                }
                return ok();
            case "wallet/order/history":
            case "wallet/coin/order/history": {
                boolean coin = path.startsWith("wallet/coin");
                List<Object> items = new ArrayList<>();
                for (Order order : orders.values()) {
                    if (order.account == account && coin != order.type.equals("mix")) {
                        items.add(map("coin", order.coins > 0 ? order.coins : order.rechargeCoins, "order_type", order.type.equals("coin") ? 0 : 1,
                                "order_price", String.format("%.2f", order.price / 100.0), "occurred_time", order.time,
                                "order_id", order.id, "pay_method", order.type.equals("recharge") ? "Alipay" : "SDK coins",
                                "product_name", order.productName, "status", order.status == 4 ? 1 : 0));
                    }
                }
                int size = number(p.get("page_size"));
                int from = Math.min(items.size(), number(p.get("current_page")) * size);
                return ok("items", items.subList(from, Math.min(items.size(), from + size)));
            }
            default:
                return fail("no such api: " + path);
        }
    }

    private static Map<String, Object> coupons(String path, Map<String, String> p) {
        Account account = tokens.get(p.get("user_token"));
        if (account == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        switch (path) {
            case "user/coupons":
                return ok("coupons", map("UNUSED", filter(account.coupons, "UNUSED"), "EXPIRED", filter(account.coupons, "EXPIRED"),
                        "USED", filter(account.coupons, "USED")));
            case "user/gifts":
                return ok("gifts", map("UNUSED", filter(account.gifts, "UNUSED"), "EXPIRED", filter(account.gifts, "EXPIRED")));
            case "exchange_code/exchange": {
                Integer value = exchangeCodes.remove(p.get("exchange_code"));
                if (value == null) {
                    return fail("no such exchange code");
                }
                return ok("info", addCoupon(account, value));
            }
            case "coupons/order_choice": {
                int price = number(p.get("order_price"));
                Map<String, Object> best = null;
                int usable = 0;
                for (Map<String, Object> coupon : filter(account.coupons, "UNUSED")) {
                    if ((int) coupon.get("minimum_charges") <= price) {
                        usable++;
                        if (best == null || (int) coupon.get("par_value") > (int) best.get("par_value")) {
                            best = coupon;
                        }
                    }
                }
                int rebate = best == null ? 0 : Math.min(price, (int) best.get("par_value"));
                return ok("usable_coupon_cnt", usable, "order_info", map("order_price", price, "coupon_rebate", rebate,
                        "should_pay", price - rebate, "user_coupon_id", best == null ? "" : best.get("user_coupon_id"),
                        "coupon_name", best == null ? "" : best.get("issue_name"), "coupon_par", best == null ? 0 : best.get("par_value")));
            }
            case "coupons/order_choice_list": {
                int price = number(p.get("order_price"));
                List<Object> reasons = new ArrayList<>();
                for (Map<String, Object> coupon : filter(account.coupons, "UNUSED")) {
                    if ((int) coupon.get("minimum_charges") > price) {
                        reasons.add(map("user_coupon_id", coupon.get("user_coupon_id"), "reason", "order price below the minimum"));
                    }
                }
                return ok("coupons", filter(account.coupons, "UNUSED"), "unusable_reasons", reasons);
            }
            default:
                return fail("no such api: " + path);
        }
    }

    private static Map<String, Object> session(String path, Map<String, String> p) {
        if (tokens.get(p.get("user_token")) == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        switch (path) {
            case "user/game/heartbeat":
                heartbeats++;
                return ok("data", map("ttl", heartbeatTtl));
            case "screen_time/update":
                return ok("screen_time_info", map("remain_time", remainTime, "notice", screenTimeNotice));
            case "screen_time/consume":
                return ok("data", map("notice", consumeNotice));
            default:
                return fail("no such api: " + path);
        }
    }

    private static Map<String, Object> user(String path, Map<String, String> p) {
        Account account = tokens.get(p.get("user_token"));
        if (account == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        int unread = count(account.messages, null);
        if (path.equals("user/info")) {
            List<Object> items = new ArrayList<>();
            for (String action : new String[]{"my_message", "wallet", "coupon", "gift", "change_mobile", "feedback"}) {
                items.add(map("icon", "", "action", action, "action_type", 1, "url", "", "display_name", action, "count", 0,
                        "unread_count", action.equals("my_message") ? unread : 0, "label", ""));
            }
            return ok("user_id", account.uid, "nickname", nickname(account), "mobile", account.mobile == null ? "" : account.mobile,
                    "unread_msg_count", unread, "is_bind_mobile", account.mobile != null, "is_bind_weixin", account.wechat,
                    "bind_mobile_after_pay", false, "is_set_psw", !account.password.isEmpty(), "is_set_pay_psw", !account.payPassword.isEmpty(),
                    "vip_info", map("level", 1, "level_name", "V1", "expired_at", "", "next_level_distance", "100", "current_exp", 0,
                            "exp_promotion", "", "promotion_progress", 0, "url", PAGES + "vip?uid=" + account.uid),
                    "items", "1".equals(p.get("concisely")) ? new ArrayList<>() : items);
        }
        // fetch_type 1: newer than from_id (from_id 0: all, replacing the cache); 2: older
        int from = number(p.get("from_id"));
        boolean newer = number(p.get("fetch_type")) == 1;
        List<Object> items = new ArrayList<>();
        for (int i = account.messages.size() - 1; i >= 0; i--) {
            int id = (int) account.messages.get(i).get("id");
            if (from == 0 || (newer ? id > from : id < from)) {
                items.add(account.messages.get(i));
            }
        }
        return ok("flush", from == 0 ? 1 : 0, "items", items);
    }

    private static Map<String, Object> other(String path, Map<String, String> p) {
        switch (path) {
            case "other/user_agreement/config":
                return ok("update_time", privacyUpdateTime, "content", privacyContent, "user_agreement_url", privacyUrl);
            case "device_init":
                return ok("device_id", UUID.randomUUID().toString().replace("-", ""), "device_key", UUID.randomUUID().toString().replace("-", ""));
            case "other/get_configs":
                return ok("online_interval", 300, "config", map("contacts", ""));
            case "other/check_update":
                return ok("need_update", updateInfo != null, "update_info", updateInfo);
            default:
                break;
        }
        Account account = tokens.get(p.get("user_token"));
        if (account == null) {
            return fail(TOKEN_INVALID, "login expired");
        }
        switch (path) {
            case "other/get_ads":
                return ok("ads", ads);
            case "other/feedback":
                return ok("msg", "feedback sent");
            case "user/notifications":
                return ok("show_reddot", count(account.messages, null) > 0 ? 2 : 1, "popup_url", account.popupUrl, "bubbles_info", account.bubbles);
            case "popups/info":
                return ok("popup", account.popup);
            case "popups/not_show":
                if (account.popup != null && account.popup.get("id").equals(p.get("popup_id"))) {
                    account.popup = null;
                }
                return ok();
            default:
                return fail("no such api: " + path);
        }
    }

    /** The page of a message (https://sdk.api.example/messages/ID?...user_token=...): opening it marks it read. */
    private static void messagePage(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String id = exchange.getRequestURI().getPath().substring("/messages/".length());
        String title = "";
        synchronized (BackEndServer.class) {
            Account account = tokens.get(p.get("user_token"));
            for (Map<String, Object> message : account == null ? new ArrayList<Map<String, Object>>() : account.messages) {
                if (String.valueOf(message.get("id")).equals(id)) {
                    message.put("redot", 1);
                    title = (String) message.get("title");
                }
            }
        }
        byte[] page = ("<html><body>" + title + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    /** The image of a WeChat QR code (https://sdk.api.example/qrcode/TICKET.png): its ticket as a QR code. */
    private static void qrcodeImage(HttpExchange exchange) throws IOException {
        String ticket = exchange.getRequestURI().getPath().replaceAll("^/qrcode/|\\.png$", "");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            BitMatrix matrix = new QRCodeWriter().encode(ticket, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ImageIO.write(image, "png", png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** A file put by a test; a Range "bytes=N-" gets the bytes from N on (206), as a download resumes. */
    private static void file(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        byte[] bytes;
        int end;
        synchronized (BackEndServer.class) {
            bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            downloads.add(range == null ? "" : range);
            end = bytes == null ? 0 : breakAt > 0 ? Math.min(breakAt, bytes.length) : bytes.length;
            breakAt = 0;
        }
        if (bytes == null || from >= bytes.length) {
            StubServer.reply(exchange, bytes == null ? 404 : 416, "{}");
            return;
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes, from, Math.max(0, end - from));
        if (end < bytes.length) {
            // broken off: the listener drops the connection before all bytes are sent
            out.flush();
            throw new IOException("download broken off");
        }
        out.close();
    }

    // State

    private static final class Account {
        final int uid = nextId++;
        String mobile;
        String password = "";
        String payPassword = "";
        int payErrors;
        boolean wechat;
        int coins;
        String gameToken;
        String popupUrl = "";
        Map<String, Object> popup;
        final List<Map<String, Object>> bubbles = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final List<Map<String, Object>> gifts = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    private static final class Qrcode {
        Account account;
        boolean scanned;
    }

    private static final class Order {
        final String id = "o" + nextId;
        final int seq = nextId++;
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        Account account;
        String type;
        String appOrderId;
        String productName;
        int coins;
        int rechargeCoins;
        long price;
        int status = 1;
    }

    private static Account newAccount(String mobile) {
        Account account = new Account();
        account.mobile = mobile;
        accounts.put(account.uid, account);
        int now = now();
        account.gifts.add(map("gift_code_id", "g" + nextId++, "name", "Welcome pack", "sn", Integer.toHexString(RANDOM.nextInt()),
                "begin_use_time", now, "expired_time", now + 30 * 86400, "content", "100 gold", "instructions", "Redeem in game",
                "show_redot", 1, "status", "UNUSED"));
        addMessage(account, "Welcome");
        return account;
    }

    private static Map<String, Object> addCoupon(Account account, int value) {
        int now = now();
        Map<String, Object> coupon = map("user_coupon_id", "c" + nextId++, "issue_name", value / 100 + " yuan coupon",
                "par_value", value, "minimum_charges", value, "begin_use_time", now, "expired_time", now + 30 * 86400,
                "mobile_only", 0, "usable_channel", "", "use_time", 0, "usable_game", "", "coupon_type_desc", "cash",
                "show_redot", 1, "discount", 0, "status", "UNUSED");
        account.coupons.add(coupon);
        return coupon;
    }

    private static void addMessage(Account account, String title) {
        account.messages.add(map("id", nextId++, "created_time", now(), "msg_type", 1, "redot", 2, "title", title));
    }

    private static boolean byMobile(String mobile) {
        return accountOf(mobile, false) != null;
    }

    private static Account accountOf(String mobile, boolean create) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return create ? newAccount(mobile) : null;
    }

    private static Map<String, Object> sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return fail("no mobile");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[back-end stand-in] SMS code for " + mobile + ": " + code);
        return ok("msg", "SMS code sent");
    }

    private static boolean codeOk(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.get(mobile));
    }

    private static String newTicket(Account account) {
        String ticket = "tk-" + UUID.randomUUID();
        tickets.put(ticket, account);
        return ticket;
    }

    private static Map<String, Object> qrcodeAnswer(Account account) {
        Qrcode qrcode = new Qrcode();
        qrcode.account = account;
        lastQrcode = "qr-" + UUID.randomUUID();
        qrcodes.put(lastQrcode, qrcode);
        return ok("qrcode_url", PAGES + "qrcode/" + lastQrcode + ".png", "ticket", lastQrcode);
    }

    private static Map<String, Object> checkPayPassword(Account account, String password) {
        if (account.payPassword.isEmpty()) {
            return fail("pay password not set");
        } else if (account.payErrors >= MAX_PAY_PASSWORD_ERRORS || !account.payPassword.equals(password)) {
            account.payErrors = Math.min(MAX_PAY_PASSWORD_ERRORS, account.payErrors + 1);
            return ok("code", 2102, "msg", "wrong pay password", "error_count", account.payErrors,
                    "remain_chance", MAX_PAY_PASSWORD_ERRORS - account.payErrors);
        }
        account.payErrors = 0;
        return null;
    }

    private static Order newOrder(Account account, String type, int coins, int rechargeCoins, long price) {
        Order order = new Order();
        order.account = account;
        order.type = type;
        order.coins = coins;
        order.rechargeCoins = rechargeCoins;
        order.price = price;
        orders.put(order.id, order);
        lastOrder = order.id;
        return order;
    }

    private static Map<String, Object> loginAnswer(Account account, boolean register) {
        String userToken = "ut-" + UUID.randomUUID();
        String paToken = "pa-" + UUID.randomUUID();
        tokens.put(userToken, account);
        tokens.put(paToken, account);
        account.gameToken = "gt-" + UUID.randomUUID();
        return ok("user_id", account.uid, "pa_token", paToken, "user_token", userToken, "game_user_id", "g" + account.uid,
                "game_user_token", account.gameToken, "matrix_token", "mx-" + account.uid, "nickname", nickname(account),
                "cancelable", true, "is_bind_mobile", account.mobile != null, "is_set_psw", !account.password.isEmpty(),
                "is_register", register, "is_bind_weixin", account.wechat, "web_url_map", webUrls(account));
    }

    private static Map<String, Object> webUrls(Account account) {
        return map("vip", PAGES + "vip?uid=" + account.uid, "entry", PAGES + "center", "coupon", PAGES + "coupon",
                "gift", PAGES + "gift", "wallet", PAGES + "wallet");
    }

    private static String nickname(Account account) {
        return account.mobile != null && account.mobile.length() >= 11
                ? account.mobile.substring(0, 3) + "****" + account.mobile.substring(7) : "user" + account.uid;
    }

    private static Map<String, Object> payMethod(String key, String name) {
        return map("key", key, "name", name, "label", name, "enabled", true, "reason", "");
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> list, String status) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list) {
            if (status.equals(item.get("status"))) {
                result.add(item);
            }
        }
        return result;
    }

    /** Items of the status, or with a null status the messages still unread. */
    private static int count(List<Map<String, Object>> list, String status) {
        int n = 0;
        for (Map<String, Object> item : list) {
            n += (status == null ? Integer.valueOf(2).equals(item.get("redot")) : status.equals(item.get("status"))) ? 1 : 0;
        }
        return n;
    }

    private static int number(String value) {
        return value == null || value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // JSON: maps of keys and values; null values are left out, since the client can't read them.

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> map = map("code", 0, "msg", "ok");
        map.putAll(map(keysAndValues));
        return map;
    }

    private static Map<String, Object> fail(String msg) {
        return fail(FAILED, msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }
}
