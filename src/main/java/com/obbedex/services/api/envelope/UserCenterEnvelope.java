/*
 * Holds the user centre answer parsed from JSON: the account id, nickname and mobile, the unread
 * message count, the VIP info, flags telling which bindings and passwords are already set, and the
 * list of centre entries. All fields are private and are read only through getters, and nothing in
 * this class sets them after parsing.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;
import com.obbedex.services.data.bean.UserCenterItem;
import com.obbedex.services.data.bean.VipInfo;

import java.util.ArrayList;

/**
 * User centre data: the account, its bindings, the VIP level and the entries of the centre.
 */
public class UserCenterEnvelope extends Envelope {
    /**
     * Read from the user_id key, though the field is named uid.
     */
    @Expose
    @SerializedName("user_id")
    private int uid;

    @Expose
    @SerializedName("nickname")
    private String nickName;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("unread_msg_count")
    private int unreadMsgCount;

    @Expose
    @SerializedName("vip_info")
    private VipInfo vipInfo;

    @Expose
    @SerializedName("is_bind_mobile")
    private boolean bindMobile;

    @Expose
    @SerializedName("is_bind_weixin")
    private boolean bindWechat;

    /**
     * Read from bind_mobile_after_pay, a flag separate from whether a mobile is bound now.
     */
    @Expose
    @SerializedName("bind_mobile_after_pay")
    private boolean bindMobileAfterPay;

    @Expose
    @SerializedName("is_set_psw")
    private boolean setPsw;

    /**
     * The pay password flag, kept apart from the login password flag in setPsw.
     */
    @Expose
    @SerializedName("is_set_pay_psw")
    private boolean setPayPsw;

    @Expose
    @SerializedName("items")
    private ArrayList<UserCenterItem> items;

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public ArrayList<UserCenterItem> getItems() {
        return items;
    }
}
