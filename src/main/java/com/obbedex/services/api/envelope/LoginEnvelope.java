/*
 * Holds the result of a login: the user id, several tokens, account status flags and a
 * WebUrlMapEnvelope of page links. GameTokenEnvelope repeats the game token, ticket, cancelable
 * and url-map fields under the same keys. Both nested classes extend Envelope themselves.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class LoginEnvelope extends Envelope {
    @Expose
    @SerializedName("user_id")
    public int uid;

    @Expose
    @SerializedName("pa_token")
    public String platformToken;

    @Expose
    @SerializedName("user_token")
    public String userToken;

    @Expose
    @SerializedName("game_user_id")
    public String gameUid;

    @Expose
    @SerializedName("game_user_token")
    public String gameToken;

    @Expose
    @SerializedName("matrix_token")
    public String matrixToken;

    @Expose
    @SerializedName("ticket")
    public String ticket;

    @Expose
    @SerializedName("nickname")
    public String nickName;

    //true:可以取消，false：不可以取消
    @Expose
    @SerializedName("cancelable")
    public boolean cancelable = true;

    //是否绑定手机
    @Expose
    @SerializedName("is_bind_mobile")
    public boolean bindMobile = false;

    //是否设置密码
    @Expose
    @SerializedName("is_set_psw")
    public boolean setPsw = false;

    //是否新注册用户
    @Expose
    @SerializedName("is_register")
    public boolean register = false;

    @Expose
    @SerializedName("web_url_map")
    public WebUrlMapEnvelope webUrlMapEnvelope;

    /**
     * Like the flags above it starts false, and it keeps that value unless a parsed value replaces
     * it.
     */
    @Expose
    @SerializedName("is_bind_weixin")
    public boolean isBindWechat = false;

    /**
     * Holds five page links keyed vip, entry, coupon, gift and wallet; as an Envelope subclass it
     * also inherits whatever the base type carries.
     */
    public static class WebUrlMapEnvelope extends Envelope {
        @Expose
        @SerializedName("vip")
        public String vipUrl;

        @Expose
        @SerializedName("entry")
        public String entryUrl;

        @Expose
        @SerializedName("coupon")
        public String couponUrl;

        @Expose
        @SerializedName("gift")
        public String giftUrl;

        @Expose
        @SerializedName("wallet")
        public String walletUrl;
    }

    /**
     * Shares the game_user_id, game_user_token, ticket, matrix_token, cancelable and web_url_map
     * keys with LoginEnvelope, but has no user id, user token or account flags; cancelable again
     * starts true.
     */
    public static class GameTokenEnvelope extends Envelope {
        @Expose
        @SerializedName("game_user_id")
        public String gameUid;

        @Expose
        @SerializedName("game_user_token")
        public String gameToken;

        @Expose
        @SerializedName("ticket")
        public String ticket;

        @Expose
        @SerializedName("matrix_token")
        public String matrixToken;

        @Expose
        @SerializedName("cancelable")
        public boolean cancelable = true;

        @Expose
        @SerializedName("web_url_map")
        public WebUrlMapEnvelope webUrlMapEnvelope;
    }
}
