/*
 * Wraps the SDK's back-end calls. A dynamic proxy implements ServiceApi, and each request method
 * fills in the client fields, calls one proxy method and subscribes the caller's NetworkCallback
 * to the returned Observable. configure must be called first, since appId, clientId and channel go
 * with most requests. Device id, user token, player uuid and scene type are read afresh from
 * DataManager or DeviceUtils on each call, so requests follow whatever is stored at that moment.
 * The page URL helpers put the same fields into a query string through buildQueryPrefix.
 */
package com.obbedex.services.api;

import com.obbedex.services.api.network.NetworkCallback;
import com.obbedex.services.api.network.Observable;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;

/**
 * The SDK's client of its back end. Each method calls one ServiceApi endpoint with the client
 * fields (cv, ci, app_id, sub_channel, device_id) in that endpoint's own order, and user_token of
 * the current login unless the caller passes one. The base URL is kept here only.
 */
public class MumuApi {
    /**
     * Web pages such as the user agreement, messages and wallet help are built on HOST_URL, while
     * API calls go to BASE_URL beneath it.
     */
    private static final String HOST_URL = "https://sdk.api.example/";
    private static final String BASE_URL = HOST_URL + "api/v1/";
    /**
     * Sent as cv in every request and in every URL built with buildQueryPrefix; it is a fixed
     * literal, so it is not URL-encoded.
     */
    private static final String CLIENT_VERSION = "3.2.32";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static MumuApi instance;

    /**
     * Each call on this proxy only builds an Observable; the callback is attached through
     * subscribe by the caller methods below.
     */
    private final ServiceApi service;
    /**
     * Set by configure and, for clientId, by setClientId. Until then they are null, which encode
     * turns into empty query values.
     */
    private String appId;
    private String clientId;
    private String channel;

    private MumuApi() {
        // Any method invoked on the proxy gets a new Observable with the base URL, the Method and
        // the arguments in declared order. The argument order at each call site must therefore
        // match the ServiceApi parameter list exactly.
        service = (ServiceApi) Proxy.newProxyInstance(ServiceApi.class.getClassLoader(),
                new Class<?>[]{ServiceApi.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return new Observable<Object>(BASE_URL, method, args);
                    }
                });
    }

    /**
     * Synchronized so that two threads calling it first cannot each create an instance.
     */
    public static synchronized MumuApi getInstance() {
        if (instance == null) {
            instance = new MumuApi();
        }
        return instance;
    }

    /**
     * Call this before any request. Later calls replace all three values for requests made
     * afterwards.
     */
    public void configure(String appId, String clientId, String channel) {
        this.appId = appId;
        this.clientId = clientId;
        this.channel = channel;
    }

    /**
     * Sets the client id (ci) sent with each request, after it was regenerated.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Read on every call rather than cached, so a device id or token saved later is picked up by
     * the next request.
     */
    private String deviceId() {
        return DataManager.getInstance().getDeviceId();
    }

    private String token() {
        return DataManager.getInstance().getToken();
    }

    private String uuid() {
        return DeviceUtils.getPlayerUuid();
    }

    /**
     * The scene type is sent with coupon choice and pay method requests.
     */
    private int sceneType() {
        return DataManager.getInstance().getSceneType();
    }

    public String getHostUrl() {
        return HOST_URL;
    }

    /**
     * The verify page of a 3001 answer, with its ticket and the client fields.
     */
    public String getTicketUrl(String url, String ticket) {
        // Uses & when the url already has a query and ? otherwise. For verify?s=1 and ticket T the
        // result starts verify?s=1&ticket=T&cv=.
        return url + (url.contains("?") ? "&" : "?") + "ticket=" + encode(ticket) + "&" + buildQueryPrefix();
    }

    public String getUserAgreementUrl() {
        return HOST_URL + "user_agreement";
    }

    public String getMessagesUrl(int id) {
        // The message id goes in the path, and the client fields go in the query.
        return HOST_URL + "messages/" + id + "?" + buildQueryPrefix();
    }

    public String getCoinIntroUrl() {
        return HOST_URL + "wallet/coin_intro";
    }

    public String getCouponFaqUrl() {
        return HOST_URL + "wallet/coupon_faq";
    }

    public String getScreenTimeFaqUrl() {
        return HOST_URL + "screen_time/faq";
    }

    /**
     * The client fields and user token as "k=v&k=v", to append to a web page url.
     */
    public String buildQueryPrefix() {
        // Each value except the client version is URL-encoded, so a client id of a b is sent as
        // a+b. A null value becomes empty, as in ci=&app_id=.
        return "cv=" + CLIENT_VERSION + "&ci=" + encode(clientId) + "&app_id=" + encode(appId)
                + "&sub_channel=" + encode(channel) + "&device_id=" + encode(deviceId())
                + "&user_token=" + encode(token());
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, but the checked exception still
            // has to be caught. If it were thrown, the raw value would be returned unencoded.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void fetchPrivacyDialog(NetworkCallback callback) {
        // Only the client version is sent, with no client id, device id or token.
        service.getUserAgreementConfig(CLIENT_VERSION).subscribe(callback);
    }

    public void initDevice(NetworkCallback callback) {
        // The device description is sent as one JSON string. If a put fails, the error is ignored
        // and the fields put so far are still sent.
        JSONObject info = new JSONObject();
        try {
            info.put("platform", DeviceUtils.getPlatformName());
            info.put("os_version", DeviceUtils.getOsVersion());
            info.put("model", DeviceUtils.getDeviceModel());
            info.put("hardware_id", DeviceUtils.getDeviceId(MuMuApiImpl.getApplication()));
        } catch (JSONException e) {
            CommonUtil.ignoreError(e);
        }
        // Unlike the other requests, this one sends no device_id from DataManager; the device is
        // described by info and the player uuid.
        service.initDevice(CLIENT_VERSION, clientId, appId, channel, info.toString(), uuid()).subscribe(callback);
    }

    public void fetchConfigs(NetworkCallback callback) {
        // Here device_id comes before channel, as in several wallet and pay calls; each call
        // follows its ServiceApi method's order.
        service.getConfigs(CLIENT_VERSION, clientId, appId, deviceId(), channel).subscribe(callback);
    }

    /**
     * Checks for an upgrade of the game package.
     */
    public void checkUpdate(int versionCode, String packageName, String signMd5, NetworkCallback callback) {
        service.checkUpdate(CLIENT_VERSION, clientId, appId, deviceId(), channel, versionCode, packageName, signMd5).subscribe(callback);
    }

    /**
     * Registers with a WeChat ticket and a mobile checked by its SMS code.
     */
    public void registerAccount(String ticket, String mobile, String code, NetworkCallback callback) {
        // Sends the current device id and player uuid along with the ticket, mobile and code, but
        // no user token.
        service.bindMobileRegister(CLIENT_VERSION, clientId, appId, channel, deviceId(), ticket, mobile, code, uuid()).subscribe(callback);
    }

    public void fetchUserCenter(int concisely, NetworkCallback callback) {
        service.getUserInfo(concisely, CLIENT_VERSION, clientId, appId, channel, deviceId(), token()).subscribe(callback);
    }

    public void fetchMessages(int fromId, int fetchType, NetworkCallback callback) {
        service.getMessages(CLIENT_VERSION, clientId, appId, channel, deviceId(), token(), fromId, fetchType).subscribe(callback);
    }

    public void fetchAds(NetworkCallback callback) {
        service.getAds(CLIENT_VERSION, clientId, appId, channel, deviceId(), token()).subscribe(callback);
    }

    /**
     * Uses the device id and token passed by the caller rather than the ones in DataManager, as
     * fetchPopupInfo, fetchWebTokens and fetchGameToken also do.
     */
    public void fetchPopups(String deviceId, String userToken, NetworkCallback callback) {
        service.getNotifications(CLIENT_VERSION, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void fetchPopupInfo(String deviceId, String userToken, NetworkCallback callback) {
        service.getPopupInfo(CLIENT_VERSION, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void fetchWebTokens(String deviceId, String userToken, NetworkCallback callback) {
        service.getWebTokens(CLIENT_VERSION, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void hidePopup(String popupId, NetworkCallback callback) {
        service.hidePopup(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), popupId).subscribe(callback);
    }

    /**
     * Sends the feedback text with an optional contact mobile.
     */
    public void sendFeedback(String content, String contact, NetworkCallback callback) {
        service.sendFeedback(CLIENT_VERSION, clientId, appId, channel, deviceId(), content, contact, token()).subscribe(callback);
    }

    public void sendHeartBeat(String gameUserId, String gameUserToken, String sessionId, NetworkCallback callback) {
        // Sends the SDK user token from DataManager together with the game's own user id, game
        // token and session id.
        service.sendGameHeartbeat(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), gameUserId, gameUserToken, sessionId).subscribe(callback);
    }

    /**
     * Reports the online time, given in ms and sent in seconds.
     */
    public void reportScreenTime(String userToken, String updateSn, long onlineTime, NetworkCallback callback) {
        // Dividing by 1000 truncates, so 61999 ms is sent as 61 seconds.
        service.updateScreenTime(CLIENT_VERSION, clientId, appId, deviceId(), channel, userToken, updateSn, (int) (onlineTime / 1000)).subscribe(callback);
    }

    /**
     * Asks whether a payment is allowed; the amount is in yuan and sent in fen.
     */
    public void setConsumeLimit(String userToken, String amount, int payType, NetworkCallback callback) {
        // Rounding rather than truncating matters here: 19.99 * 100 is 1998.9999999999998 as a
        // double, which rounds to 1999 fen. A null or non-numeric amount throws from parseDouble
        // before any request is made.
        int orderPrice = (int) Math.round(Double.parseDouble(amount) * 100.0);
        service.checkConsumeLimit(CLIENT_VERSION, clientId, appId, deviceId(), channel, userToken, orderPrice, payType).subscribe(callback);
    }

    // Login

    public void loginBySms(String mobile, String code, NetworkCallback callback) {
        service.loginByMobile(CLIENT_VERSION, clientId, appId, channel, deviceId(), mobile, code, uuid()).subscribe(callback);
    }

    public void loginByPassword(String account, String password, NetworkCallback callback) {
        service.loginByPassword(CLIENT_VERSION, clientId, appId, channel, deviceId(), account, password, uuid()).subscribe(callback);
    }

    public void loginByQuickToken(String paToken, NetworkCallback callback) {
        service.loginByPaToken(CLIENT_VERSION, clientId, appId, channel, deviceId(), paToken, uuid()).subscribe(callback);
    }

    /**
     * Goes on without binding a mobile, with the ticket of the WeChat login.
     */
    public void skipMobileBind(String ticket, NetworkCallback callback) {
        service.skipMobileBind(CLIENT_VERSION, clientId, appId, channel, deviceId(), ticket).subscribe(callback);
    }

    /**
     * Registers a quick account with a password. The sign is the md5 hex of the client id,
     * password and timestamp.
     */
    public void registerWithPassword(String password, NetworkCallback callback) {
        // Seconds since the epoch as an int; the same value goes into both the sign and the
        // request.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // For client id c1, password pw and timestamp 100, the hashed text is c1pw100. A null
        // client id is joined as the text null, and getBytes uses the platform default charset.
        String sign = CommonUtil.toHexString(CommonUtil.md5((clientId + password + timestamp).getBytes()));
        service.registerQuickWithPassword(CLIENT_VERSION, clientId, appId, channel, deviceId(), password, timestamp, sign, uuid()).subscribe(callback);
    }

    public void loginWithWechat(String wechatTicket, NetworkCallback callback) {
        service.loginWithWechat(CLIENT_VERSION, clientId, appId, channel, deviceId(), uuid(), wechatTicket).subscribe(callback);
    }

    public void fetchGameToken(String deviceId, String userToken, NetworkCallback callback) {
        service.loginToGame(CLIENT_VERSION, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void logout(NetworkCallback callback) {
        // Logs out the account of the token currently stored in DataManager.
        service.logOut(CLIENT_VERSION, clientId, appId, channel, deviceId(), token()).subscribe(callback);
    }

    // WeChat

    public void fetchWechatQrcode(NetworkCallback callback) {
        service.getWechatLoginQrcode(CLIENT_VERSION, clientId, appId, channel, deviceId()).subscribe(callback);
    }

    /**
     * A QR code to bind WeChat to the account.
     */
    public void fetchWechatBindQrcode(String userToken, NetworkCallback callback) {
        service.genWechatBindQrcode(CLIENT_VERSION, clientId, appId, channel, deviceId(), userToken).subscribe(callback);
    }

    /**
     * A QR code to verify the account with WeChat for the given purpose.
     */
    public void fetchWechatLoginCode(String userToken, String type, NetworkCallback callback) {
        service.genWechatQrcode(CLIENT_VERSION, clientId, appId, channel, deviceId(), userToken, type).subscribe(callback);
    }

    /**
     * Polls the WeChat bind result of a QR code ticket.
     */
    public void fetchWechatBindResult(String userToken, String wechatTicket, NetworkCallback callback) {
        service.getWechatBindResult(CLIENT_VERSION, clientId, appId, channel, deviceId(), userToken, wechatTicket).subscribe(callback);
    }

    public void unbindWechat(NetworkCallback callback) {
        service.unbindWechat(CLIENT_VERSION, clientId, appId, channel, deviceId(), token()).subscribe(callback);
    }

    /**
     * Polls the WeChat verification of a QR code ticket.
     */
    public void verifyWechat(String userToken, String wechatTicket, NetworkCallback callback) {
        service.getWechatVerifyTicket(CLIENT_VERSION, clientId, appId, channel, deviceId(), userToken, wechatTicket).subscribe(callback);
    }

    // SMS codes, passwords and mobile

    /**
     * Sends an SMS code to the mobile for the given purpose.
     */
    public void requestPhoneCaptcha(String mobile, String type, NetworkCallback callback) {
        service.sendMobileCode(CLIENT_VERSION, clientId, appId, channel, deviceId(), mobile, type).subscribe(callback);
    }

    /**
     * Sends an SMS code to the mobile of the logged-in account for the given purpose.
     */
    public void requestCaptchaByToken(String type, NetworkCallback callback) {
        // Unlike requestPhoneCaptcha, no mobile is sent; the current user token is sent in its
        // place.
        service.sendUserMobileCode(CLIENT_VERSION, clientId, appId, channel, deviceId(), token(), type).subscribe(callback);
    }

    public void verifyMobileCode(String mobile, String code, NetworkCallback callback) {
        service.verifyMobileCode(CLIENT_VERSION, clientId, appId, channel, deviceId(), mobile, code).subscribe(callback);
    }

    public void verifyUserMobileCode(String code, NetworkCallback callback) {
        service.verifyUserMobileCode(CLIENT_VERSION, clientId, appId, channel, deviceId(), token(), code).subscribe(callback);
    }

    public void checkPassword(String password, String type, NetworkCallback callback) {
        // The password goes before the token here, while checkPayPassword sends the token first;
        // each matches its own ServiceApi method.
        service.checkPassword(CLIENT_VERSION, clientId, appId, channel, deviceId(), password, token(), type).subscribe(callback);
    }

    /**
     * Sets the first password of the account.
     */
    public void setPassword(String userToken, String password, NetworkCallback callback) {
        // Takes the token from the caller, unlike changePassword, which reads the current one from
        // DataManager.
        service.setPassword(CLIENT_VERSION, clientId, appId, channel, deviceId(), userToken, password).subscribe(callback);
    }

    public void changePassword(String oldPassword, String newPassword, NetworkCallback callback) {
        service.changePasswordByOld(CLIENT_VERSION, clientId, appId, channel, deviceId(), oldPassword, newPassword, token()).subscribe(callback);
    }

    /**
     * Changes the password with an SMS code sent to the account's mobile.
     */
    public void changePasswordByMobileCode(String code, String newPassword, NetworkCallback callback) {
        service.changePasswordByMobileCode(CLIENT_VERSION, clientId, appId, channel, deviceId(), code, newPassword, token()).subscribe(callback);
    }

    /**
     * Resets the password of the account of a mobile, without login.
     */
    public void resetPasswordByMobileCode(String mobile, String code, String newPassword, NetworkCallback callback) {
        service.resetPasswordByMobileCode(CLIENT_VERSION, clientId, appId, channel, deviceId(), mobile, code, newPassword).subscribe(callback);
    }

    /**
     * Changes the password with a verification ticket.
     */
    public void changePasswordByTicket(String userToken, String ticket, String newPassword, NetworkCallback callback) {
        service.changePasswordByTicket(CLIENT_VERSION, clientId, appId, channel, deviceId(), userToken, ticket, newPassword).subscribe(callback);
    }

    /**
     * Changes the pay password with a verification ticket.
     */
    public void changePayPassword(String ticket, String newPassword, NetworkCallback callback) {
        service.changePayPassword(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), ticket, newPassword).subscribe(callback);
    }

    public void checkPayPassword(String password, String type, NetworkCallback callback) {
        service.checkPayPassword(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), password, type).subscribe(callback);
    }

    /**
     * Changes the mobile of an account that has one.
     */
    public void changeMobile(String mobile, String code, String ticket, NetworkCallback callback) {
        service.changeMobile(CLIENT_VERSION, clientId, appId, channel, deviceId(), mobile, code, ticket, token()).subscribe(callback);
    }

    /**
     * Binds a mobile to an account that has none.
     */
    public void bindMobile(String mobile, String code, String ticket, NetworkCallback callback) {
        service.bindUserMobile(CLIENT_VERSION, clientId, appId, channel, deviceId(), mobile, code, ticket, token()).subscribe(callback);
    }

    // Wallet, coupons, gifts and orders

    public void fetchWalletConfig(NetworkCallback callback) {
        service.getWalletConfigs(CLIENT_VERSION, clientId, appId, deviceId(), channel, token()).subscribe(callback);
    }

    public void fetchCoinChoices(NetworkCallback callback) {
        service.getCoinChoices(CLIENT_VERSION, clientId, appId, deviceId(), channel, token()).subscribe(callback);
    }

    public void fetchCoupons(NetworkCallback callback) {
        // The last argument of getCoupons is always sent as null, and the same holds for getGifts
        // below.
        service.getCoupons(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), null).subscribe(callback);
    }

    public void fetchGifts(NetworkCallback callback) {
        service.getGifts(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), null).subscribe(callback);
    }

    public void exchangeCoupon(String code, NetworkCallback callback) {
        service.exchangeCode(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), code).subscribe(callback);
    }

    /**
     * The best coupon for an order price in fen.
     */
    public void chooseCoupon(int orderPrice, int payType, NetworkCallback callback) {
        // The scene type is read from DataManager when this call is made, not when the order was
        // started.
        service.getCouponsOrderChoice(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), orderPrice, sceneType(), payType).subscribe(callback);
    }

    public void fetchCouponChoices(int orderPrice, String checkedCouponId, NetworkCallback callback) {
        service.getCouponsChoiceList(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), orderPrice, checkedCouponId, sceneType()).subscribe(callback);
    }

    public void fetchPayMethods(int payType, NetworkCallback callback) {
        service.getPayMethods(CLIENT_VERSION, clientId, appId, channel, deviceId(), token(), sceneType(), payType).subscribe(callback);
    }

    /**
     * Closes the payment order of the game order id.
     */
    public void closePaymentOrder(String appOrderId, NetworkCallback callback) {
        service.closePaymentOrder(CLIENT_VERSION, clientId, appId, channel, deviceId(), token(), appOrderId).subscribe(callback);
    }

    /**
     * A coin recharge order; the price is in yuan.
     */
    public void createRechargeOrder(double price, int coin, int choiceId, NetworkCallback callback) {
        // The price stays a double in yuan, while the coin pay and mix pay orders take an int
        // order price.
        service.createCoinRechargeOrder(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), price, coin, choiceId).subscribe(callback);
    }

    public void createSdkCoinPayOrder(int orderPrice, String payPassword, String appOrderId, String productId,
                                      String productName, int productCount, float productPrice, String notifyUrl,
                                      String serverId, String roleId, String reserved, NetworkCallback callback) {
        // Arguments pass straight through in ServiceApi.createCoinPayOrder's order. Swapping two
        // of the String arguments would still compile but would send the wrong fields.
        service.createCoinPayOrder(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), orderPrice, payPassword,
                appOrderId, productId, productName, productCount, productPrice, notifyUrl, serverId, roleId, reserved).subscribe(callback);
    }

    public void createMixPayOrder(int orderPrice, int rechargePrice, String appOrderId, String productId,
                                  String productName, int productCount, float productPrice, String notifyUrl,
                                  String serverId, String roleId, String reserved, String payPassword, NetworkCallback callback) {
        // Unlike createSdkCoinPayOrder, channel comes before device id here and payPassword is the
        // last argument.
        service.createMixPayOrder(CLIENT_VERSION, clientId, appId, channel, deviceId(), token(), orderPrice, rechargePrice,
                appOrderId, productId, productName, productCount, productPrice, notifyUrl, serverId, roleId, reserved, payPassword).subscribe(callback);
    }

    public void fetchPayOrderResult(String orderId, NetworkCallback callback) {
        service.getCoinPayOrderStatus(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), orderId).subscribe(callback);
    }

    public void fetchSdkCoinOrders(int page, int pageSize, NetworkCallback callback) {
        // page and pageSize are passed as given; no range is checked here.
        service.getCoinOrderHistory(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), page, pageSize).subscribe(callback);
    }

    public void fetchConsumeOrders(int page, int pageSize, NetworkCallback callback) {
        service.getNormalOrderHistory(CLIENT_VERSION, clientId, appId, deviceId(), channel, token(), page, pageSize).subscribe(callback);
    }
}
