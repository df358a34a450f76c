/*
 * Holds the user-center data for one user: profile fields, VIP info, binding and password flags,
 * and entry items with unread counts. convert builds it from a server envelope and drops the
 * password entries, and isRedDot reads the unread counts to decide whether a red dot is needed.
 * UserCenterStore keeps these objects keyed by uid.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.envelope.UserCenterEnvelope;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户中心数据
 *
 */
public class UserCenterInfo implements Serializable {
    private int uid;
    private String nickName;
    private String mobile;
    private ArrayList<UserCenterItem> items;
    private int unreadMsgCount;
    private VipInfo vipInfo;
    private boolean bindMobile;
    private boolean bindWechat;
    private boolean bindMobileAfterPay;
    private boolean setPsw;
    private boolean setPayPsw;

    /**
     * A null argument gives false. The message count is checked first, then each item. For
     * example, unreadMsgCount 0 with items whose unread counts are 0 and 2 returns true at the
     * second item. The loop goes through getItems, which yields an empty list when items is null,
     * so a missing list just gives false.
     */
    public static boolean isRedDot(UserCenterInfo ucInfo) {
        if (ucInfo == null) {
            return false;
        }
        if (ucInfo.unreadMsgCount > 0) {
            return true;
        }
        for (UserCenterItem ucItem : ucInfo.getItems()) {
            if (ucItem.getUnreadCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public static UserCenterInfo convert(UserCenterEnvelope envelop) {
        if (envelop == null) {
            return null;
        }
        UserCenterInfo ucInfo = new UserCenterInfo();
        ucInfo.setUid(envelop.getUid());
        ucInfo.setNickName(envelop.getNickName());
        ucInfo.setMobile(envelop.getMobile());
        ucInfo.setUnreadMsgCount(envelop.getUnreadMsgCount());
        // The VIP info is copied field by field into a new VipInfo rather than reusing the
        // envelope's instance. The envelope's VIP info is read directly, so the envelope has to
        // carry one.
        VipInfo vipInfo = new VipInfo();
        VipInfo envelopInfo = envelop.getVipInfo();
        vipInfo.setLevel(envelopInfo.getLevel());
        vipInfo.setLevelName(envelopInfo.getLevelName());
        vipInfo.setExpiredAt(envelopInfo.getExpiredAt());
        vipInfo.setNextLevelDistance(envelopInfo.getNextLevelDistance());
        vipInfo.setCurrentExp(envelopInfo.getCurrentExp());
        vipInfo.setExpPromotion(envelopInfo.getExpPromotion());
        vipInfo.setPromotionProgress(envelopInfo.getPromotionProgress());
        vipInfo.setUrl(envelopInfo.getUrl());
        ucInfo.setVipInfo(vipInfo);

        ucInfo.setBindMobile(envelop.isBindMobile());
        ucInfo.setBindWechat(envelop.isBindWechat());
        ucInfo.setBindMobileAfterPay(envelop.isBindMobileAfterPay());
        ucInfo.setSetPsw(envelop.isSetPsw());
        ucInfo.setSetPayPsw(envelop.isSetPayPsw());

        // With no items in the envelope, items stays null, and getItems turns that into an empty
        // list.
        ArrayList<UserCenterItem> envelopItems = envelop.getItems();
        if (envelopItems == null) {
            return ucInfo;
        }
        ArrayList<UserCenterItem> centerItems = new ArrayList<>();
        // Because the equals calls are made on the constants, an item with a null action is not
        // skipped and is copied like any other.
        for (UserCenterItem item : envelopItems) {
            /*屏蔽修改密码和设置密码入口*/
            if ("set_psw".equals(item.getAction()) || "change_psw".equals(item.getAction())) {
                continue;
            }
            UserCenterItem centerItem = new UserCenterItem();
            centerItem.setIcon(item.getIcon());
            centerItem.setAction(item.getAction());
            centerItem.setActionType(item.getActionType());
            centerItem.setUrl(item.getUrl());
            centerItem.setDisplayName(item.getDisplayName());
            centerItem.setCount(item.getCount());
            centerItem.setUnreadCount(item.getUnreadCount());
            centerItem.setLabelUrl(item.getLabelUrl());
            centerItems.add(centerItem);
        }
        ucInfo.setItems(centerItems);
        return ucInfo;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Private, so only convert, inside this class, sets the nickname.
     */
    private void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ArrayList<UserCenterItem> getItems() {
        // Never returns null: a null list gives a new empty list, and adding to that list does not
        // change this object.
        return null == items ? new ArrayList<UserCenterItem>(0) : items;
    }

    public void setItems(ArrayList<UserCenterItem> items) {
        this.items = items;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
        this.bindMobileAfterPay = bindMobileAfterPay;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

}
