/*
 * Declares the client's remote endpoints as one interface, where each method pairs a GET or POST
 * annotation and a relative path with the envelope type it returns, and ties each argument to a
 * named request key through @Query or @Form. Callers get back an Observable of that envelope
 * rather than a direct value. Most methods repeat the same client identity values (cv, ci, app_id,
 * sub_channel, device_id), and signed-in calls add user_token, so every call carries all it needs
 * and nothing is shared between calls. Account, login, wallet, coupon, message, popup and
 * configuration endpoints sit side by side.
 */
package com.obbedex.services.api;

import com.obbedex.services.api.annotation.Form;
import com.obbedex.services.api.annotation.GET;
import com.obbedex.services.api.annotation.POST;
import com.obbedex.services.api.annotation.Query;
import com.obbedex.services.api.envelope.AdsEnvelope;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.CheckPayPasswordEnvelope;
import com.obbedex.services.api.envelope.CoinChoicesEnvelope;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.CouponsExchangeEnvelope;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.GiftEnvelope;
import com.obbedex.services.api.envelope.HeartBeatResultEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.MessageEnvelop;
import com.obbedex.services.api.envelope.MixPayOrderEnvelope;
import com.obbedex.services.api.envelope.NormalConsumeHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.api.envelope.PopupsInfoEnvelope;
import com.obbedex.services.api.envelope.PrivacyDialogInfo;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.api.envelope.SdkCoinHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderResultEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.api.envelope.WechatVerifyEnvelope;
import com.obbedex.services.api.network.Observable;

/**
 * Has no fields and no default methods, only abstract declarations, so adding an endpoint means
 * adding one method with a verb annotation, a path and one key annotation per argument. Many
 * parameters are consecutive Strings whose order varies from method to method, so swapped
 * arguments still compile and only show up in the request.
 */
public interface ServiceApi {

    @GET("user/info")
    Observable<UserCenterEnvelope> getUserInfo(
            @Query("concisely") int concisely,
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * Takes only the cv value, with no client identity keys and no user_token, so it can be called
     * with nothing but a version string.
     */
    @GET("other/user_agreement/config")
    Observable<PrivacyDialogInfo> getUserAgreementConfig(@Query("cv") String clientVersion);

    /**
     * Takes no user_token. device_id comes before sub_channel here, while getUserInfo has the
     * reverse order; both are Strings, so mixing up the two orders compiles without complaint.
     */
    @GET("other/get_configs")
    Observable<ConfigsEnvelop> getConfigs(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel
    );

    /**
     * Adds three package values after the five identity keys: an int game_version_code and the
     * Strings pkg_name and pkg_sign. It takes no user_token.
     */
    @GET("other/check_update")
    Observable<UpgradeEnvelope> checkUpdate(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("game_version_code") int gameVersionCode,
            @Query("pkg_name") String packageName,
            @Query("pkg_sign") String packageSign
    );

    /**
     * Unlike most methods there is no device_id key; device_info and player_uuid are sent instead.
     * The same Java name playerUuid goes out as player_uuid here but as mumu_uuid in the login and
     * register methods.
     */
    @POST("device_init")
    Observable<DeviceEnvelope> initDevice(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_info") String deviceInfo,
            @Query("player_uuid") String playerUuid
    );

    /**
     * order_price is a double here, while every other order_price in this interface is an int.
     * Moving a value between them needs an explicit cast that truncates, so 6.5 becomes 6. coin
     * and choice_id are ints that follow it.
     */
    @POST("wallet/coin/recharge/order/create")
    Observable<SdkCoinRechargeOrderEnvelope> createCoinRechargeOrder(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("order_price") double orderPrice,
            @Query("coin") int coin,
            @Query("choice_id") int choiceId
    );

    /**
     * The Java parameter startId is sent as from_id. It and fetch_type are the two trailing ints,
     * so passing them in the wrong order still compiles.
     */
    @GET("user/messages")
    Observable<MessageEnvelop> getMessages(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("from_id") int startId,
            @Query("fetch_type") int fetchType
    );

    /**
     * orderPrice, sceneType and payType are three consecutive ints, so the order of the arguments
     * is the only thing that tells them apart.
     */
    @GET("coupons/order_choice")
    Observable<CouponsChoiceEnvelope> getCouponsOrderChoice(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("order_price") int orderPrice,
            @Query("scene_type") int sceneType,
            @Query("pay_type") int payType
    );

    @POST("wallet/coin/mix/pay/order/create")
    Observable<MixPayOrderEnvelope> createMixPayOrder(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("order_price") int orderPrice,
            @Query("recharge_price") int rechargePrice,
            @Query("app_orderid") String appOrderId,
            @Query("productid") String productId,
            @Query("product_name") String productName,
            @Query("product_count") int productCount,
            @Query("product_price") float productPrice,
            @Query("notify_url") String notifyUrl,
            @Query("serverid") String serverId,
            @Query("roleid") String roleId,
            @Query("reserved") String reserved,
            @Form("pay_password") String payPassword
    );

    /**
     * Compared with getCouponsOrderChoice it drops pay_type and adds checked_coupon_id, a String
     * placed between the int order_price and the int scene_type.
     */
    @GET("coupons/order_choice_list")
    Observable<CouponsChoiceListEnvelope> getCouponsChoiceList(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("order_price") int orderPrice,
            @Query("checked_coupon_id") String checkedCouponId,
            @Query("scene_type") int sceneType
    );

    @POST("register/quick/with_psw")
    Observable<LoginEnvelope> registerQuickWithPassword(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Form("password") String password,
            @Query("timestamp") int timestamp,
            @Query("sign") String sign,
            @Query("mumu_uuid") String playerUuid
    );

    @POST("wallet/coin/pay/order/create")
    Observable<SdkCoinPayOrderEnvelope> createCoinPayOrder(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("order_price") int orderPrice,
            @Form("pay_password") String payPassword,
            @Query("app_orderid") String appOrderId,
            @Query("productid") String productId,
            @Query("product_name") String productName,
            @Query("product_count") int productCount,
            @Query("product_price") float productPrice,
            @Query("notify_url") String notifyUrl,
            @Query("serverid") String serverId,
            @Query("roleid") String roleId,
            @Query("reserved") String reserved
    );

    /**
     * Sends mobile and type without a user_token and returns the base Envelope. sendUserMobileCode
     * is the signed-in form: it takes user_token instead of mobile and returns a CaptchaEnvelope.
     */
    @POST("mibao/mobile/code")
    Observable<Envelope> sendMobileCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mobile") String mobile,
            @Query("type") String type
    );

    /**
     * update_sn is a String and screen_time is an int; both follow user_token.
     */
    @POST("screen_time/update")
    Observable<ScreenTimeEnvelope> updateScreenTime(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("update_sn") String updateSn,
            @Query("screen_time") int screenTime
    );

    /**
     * Logs in with mobile plus code. mumu_uuid is bound to playerUuid.
     */
    @POST("login/by_mobile")
    Observable<LoginEnvelope> loginByMobile(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("mumu_uuid") String playerUuid
    );

    /**
     * Needs no user_token and returns the same LoginEnvelope as the login methods. The order after
     * the identity keys is ticket, mobile, code and then mumu_uuid, all Strings.
     */
    @POST("register/mobile_bind")
    Observable<LoginEnvelope> bindMobileRegister(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("ticket") String ticket,
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("mumu_uuid") String playerUuid
    );

    /**
     * Takes only the five identity keys, with no user_token. genWechatQrcode and
     * genWechatBindQrcode are the signed-in counterparts: they add user_token, and genWechatQrcode
     * also adds type.
     */
    @POST("login/with_weixin/get_qr_code")
    Observable<WechatQrcodeEnvelope> getWechatLoginQrcode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId
    );

    /**
     * Sends only a ticket beyond the identity keys, with no user_token, and returns a
     * LoginEnvelope like bindMobileRegister.
     */
    @POST("register/mobile_bind/skip")
    Observable<LoginEnvelope> skipMobileBind(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("ticket") String ticket
    );

    /**
     * scene_type and pay_type are consecutive ints after user_token; getCouponsOrderChoice sends
     * them in the same order, after its order_price.
     */
    @GET("get_pay_methods")
    Observable<PayMethodEnvelope> getPayMethods(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("scene_type") int sceneType,
            @Query("pay_type") int payType
    );

    /**
     * Takes user_token but no mobile. It returns a CaptchaEnvelope, not the base Envelope that
     * sendMobileCode returns.
     */
    @POST("user/mobile/code")
    Observable<CaptchaEnvelope> sendUserMobileCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("type") String type
    );

    @POST("login/by_psw")
    Observable<LoginEnvelope> loginByPassword(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("account") String account,
            @Form("password") String password,
            @Query("mumu_uuid") String playerUuid
    );

    /**
     * user_token comes last here, after mobile, code and ticket, rather than right after the
     * identity keys as in most methods.
     */
    @POST("user/mobile_bind")
    Observable<Envelope> bindUserMobile(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("ticket") String ticket,
            @Query("user_token") String userToken
    );

    /**
     * Returns the nested type LoginEnvelope.GameTokenEnvelope rather than LoginEnvelope itself,
     * although it takes only the identity keys and user_token.
     */
    @POST("login/to_game")
    Observable<LoginEnvelope.GameTokenEnvelope> loginToGame(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * Declared GET although the path sits beside the POST screen_time/update. It sends order_price
     * and pay_type as ints in that order.
     */
    @GET("screen_time/consume")
    Observable<ConsumeLimitEnvelope> checkConsumeLimit(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("order_price") int orderPrice,
            @Query("pay_type") int payType
    );

    /**
     * Takes mobile and code with no user_token and returns a CaptchaEnvelope. verifyUserMobileCode
     * is the signed-in form and sends code with user_token but no mobile.
     */
    @POST("mibao/mobile/verify")
    Observable<CaptchaEnvelope> verifyMobileCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mobile") String mobile,
            @Query("code") String code
    );

    @POST("user/password/change_by_old")
    Observable<Envelope> changePasswordByOld(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Form("old_password") String oldPassword,
            @Form("new_password") String newPassword,
            @Query("user_token") String userToken
    );

    /**
     * Has exactly the same parameter list, key names and types as bindUserMobile; only the path
     * and the method name differ.
     */
    @POST("user/mobile_change")
    Observable<Envelope> changeMobile(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("ticket") String ticket,
            @Query("user_token") String userToken
    );

    /**
     * Takes only the identity keys and user_token, and is declared POST although it returns a list
     * envelope.
     */
    @POST("login/get_web_token")
    Observable<WebTokenListEnvelope> getWebTokens(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * Its parameter list is identical to that of getCoinOrderHistory, ending in the ints
     * current_page and page_size; only the path and the envelope type differ.
     */
    @GET("wallet/order/history")
    Observable<NormalConsumeHistoryOrdersEnvelope> getNormalOrderHistory(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("current_page") int currentPage,
            @Query("page_size") int pageSize
    );

    /**
     * Sends code together with user_token and no mobile, in contrast to verifyMobileCode, which
     * sends mobile and code without a token.
     */
    @POST("user/mobile/verify")
    Observable<CaptchaEnvelope> verifyUserMobileCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("code") String code
    );

    @POST("user/password/change_by_mobile_code")
    Observable<Envelope> changePasswordByMobileCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("code") String code,
            @Form("new_password") String newPassword,
            @Query("user_token") String userToken
    );

    /**
     * After user_token come three consecutive Strings, game_user_id, game_user_token and
     * session_id, so their order is the only thing that keeps them apart.
     */
    @GET("user/game/heartbeat")
    Observable<HeartBeatResultEnvelope> sendGameHeartbeat(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("game_user_id") String gameUserId,
            @Query("game_user_token") String gameUserToken,
            @Query("session_id") String sessionId
    );

    /**
     * Takes only the identity keys and user_token and returns a PopupsBubblesEnvelope.
     */
    @GET("user/notifications")
    Observable<PopupsBubblesEnvelope> getNotifications(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * Takes the same values as getNotifications but reads popups/info and returns a
     * PopupsInfoEnvelope. hidePopup sends a popup_id under the same popups prefix.
     */
    @GET("popups/info")
    Observable<PopupsInfoEnvelope> getPopupInfo(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * device_id precedes sub_channel here, as in getNormalOrderHistory. current_page and page_size
     * are the two trailing ints.
     */
    @GET("wallet/coin/order/history")
    Observable<SdkCoinHistoryOrdersEnvelope> getCoinOrderHistory(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("current_page") int currentPage,
            @Query("page_size") int pageSize
    );

    @POST("login/by_pa_token")
    Observable<LoginEnvelope> loginByPaToken(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Form("pa_token") String token,
            @Query("mumu_uuid") String playerUuid
    );

    @POST("login/password/change_by_mobile_code")
    Observable<Envelope> resetPasswordByMobileCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Form("new_password") String newPassword
    );

    /**
     * Takes only the identity keys and user_token and returns the base Envelope.
     */
    @POST("login/log_out")
    Observable<Envelope> logOut(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    @POST("user/password/set")
    Observable<Envelope> setPassword(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Form("password") String password
    );

    /**
     * The order is password, user_token, type. checkPayPassword uses user_token, password, type
     * and also swaps sub_channel and device_id; all of these are Strings, so a call copied between
     * them compiles but mismatches.
     */
    @POST("user/password/check")
    Observable<CaptchaEnvelope> checkPassword(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Form("password") String password,
            @Query("user_token") String userToken,
            @Query("type") String type
    );

    /**
     * Takes only the identity keys and user_token and returns an AdsEnvelope.
     */
    @GET("other/get_ads")
    Observable<AdsEnvelope> getAds(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * The Java parameter status is sent as coupon_status, while getGifts sends its status
     * parameter under the plain key status.
     */
    @GET("user/coupons")
    Observable<CouponsEnvelope> getCoupons(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("coupon_status") String status
    );

    /**
     * content and mobile are both sent as query keys, and user_token comes last.
     */
    @POST("other/feedback")
    Observable<Envelope> sendFeedback(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("content") String content,
            @Query("mobile") String mobile,
            @Query("user_token") String userToken
    );

    /**
     * Takes only the identity keys and user_token. createCoinRechargeOrder is the call in this
     * interface that sends an int choice_id.
     */
    @GET("wallet/coin/choices")
    Observable<CoinChoicesEnvelope> getCoinChoices(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken
    );

    /**
     * Sends a single exchange_code String after user_token and returns a CouponsExchangeEnvelope.
     */
    @POST("exchange_code/exchange")
    Observable<CouponsExchangeEnvelope> exchangeCode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("exchange_code") String exchangeCode
    );

    @POST("user/pay_password/change")
    Observable<Envelope> changePayPassword(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("ticket") String ticket,
            @Form("new_password") String newPassword
    );

    /**
     * Takes only the identity keys and user_token, with device_id before sub_channel, and returns
     * a WalletConfigEnvelope.
     */
    @GET("wallet/configs")
    Observable<WalletConfigEnvelope> getWalletConfigs(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken
    );

    /**
     * The status String goes out under the key status.
     */
    @GET("user/gifts")
    Observable<GiftEnvelope> getGifts(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("status") String status
    );

    /**
     * Returns a CheckPayPasswordEnvelope, whereas checkPassword returns a CaptchaEnvelope; the
     * orders of their parameters differ as noted there.
     */
    @POST("user/pay_password/check")
    Observable<CheckPayPasswordEnvelope> checkPayPassword(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Form("password") String password,
            @Query("type") String type
    );

    /**
     * Takes only the identity keys and user_token. genWechatQrcode posts to the sibling path
     * user/weixin/qrcode/gen and adds a type.
     */
    @POST("user/weixin/bind/qrcode/gen")
    Observable<WechatQrcodeEnvelope> genWechatBindQrcode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * popup_id is a String, passed after user_token.
     */
    @POST("popups/not_show")
    Observable<Envelope> hidePopup(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("popup_id") String popupId
    );

    /**
     * ticket and newPassword are consecutive Strings after user_token, so their order is the only
     * thing that tells them apart.
     */
    @POST("user/password/change_by_ticket")
    Observable<Envelope> changePasswordByTicket(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("ticket") String ticket,
            @Query("new_password") String newPassword
    );

    /**
     * Takes only the identity keys and user_token and returns the base Envelope.
     */
    @POST("user/weixin/unbind")
    Observable<Envelope> unbindWechat(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken
    );

    /**
     * The order is named by the key orderid, while the create and close calls use the key
     * app_orderid.
     */
    @GET("wallet/coin/pay/order/status")
    Observable<SdkCoinPayOrderResultEnvelope> getCoinPayOrderStatus(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("device_id") String deviceId,
            @Query("sub_channel") String subChannel,
            @Query("user_token") String userToken,
            @Query("orderid") String orderId
    );

    /**
     * mumu_uuid comes before ticket here, whereas bindMobileRegister sends ticket first and
     * mumu_uuid last.
     */
    @POST("login/with_weixin")
    Observable<LoginEnvelope> loginWithWechat(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("mumu_uuid") String playerUuid,
            @Query("ticket") String ticket
    );

    /**
     * Declared GET and carries a ticket along with user_token. It returns the base Envelope.
     */
    @GET("user/weixin/bind/result/get")
    Observable<Envelope> getWechatBindResult(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("ticket") String ticket
    );

    /**
     * Adds a type String after user_token, which genWechatBindQrcode does not take.
     */
    @POST("user/weixin/qrcode/gen")
    Observable<WechatQrcodeEnvelope> genWechatQrcode(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("type") String type
    );

    /**
     * Sends ticket after user_token and returns a WechatVerifyEnvelope.
     */
    @POST("user/weixin/verify/ticket/get")
    Observable<WechatVerifyEnvelope> getWechatVerifyTicket(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("ticket") String ticket
    );

    /**
     * Names the order by app_orderid, the same key that createCoinPayOrder and createMixPayOrder
     * send when they create one.
     */
    @POST("order/payment/close")
    Observable<Envelope> closePaymentOrder(
            @Query("cv") String clientVersion,
            @Query("ci") String clientId,
            @Query("app_id") String appId,
            @Query("sub_channel") String subChannel,
            @Query("device_id") String deviceId,
            @Query("user_token") String userToken,
            @Query("app_orderid") String appOrderId
    );
}
