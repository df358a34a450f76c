/*
 * Optional order details that the app passes to SDKApi.pay along with price and product. Fields
 * without an initializer stay null until they are set. productCount starts at 1, extra at the
 * empty string, expiredTime at 0 and qrPicSize at 4.
 */
package com.netease.ntunisdk.matrixsdk.api;

import org.json.JSONArray;

/**
 * 支付配置，随订单一起提交
 */
public class SDKPayConfig {
    /**
     * Orders are for one item when the app never calls setProductCount.
     */
    private int productCount = 1;
    private String serverId;
    private String roleId;
    private String reserved;
    private String notifyUrl;
    private String productType;
    /**
     * Declared as Object, but the only setter takes a JSONArray, so getCoupons returns either a
     * JSONArray or null.
     */
    private Object coupons;
    /**
     * Starts empty rather than null, so readers get a string even when nothing was set.
     */
    private String extra = "";
    private long expiredTime = 0;
    // 支付宝二维码图片尺寸档位，替换 order_info 中的 picSize
    private int qrPicSize = 4;

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public Object getCoupons() {
        return coupons;
    }

    public void setCoupons(JSONArray coupons) {
        this.coupons = coupons;
    }

    public String getExtra() {
        return extra;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public int getQrPicSize() {
        return qrPicSize;
    }
}
