/*
 * Order description that the app fills before payment. toString turns it into a JSON object whose
 * keys match the field names. Setters store values exactly as given, so a setter given null brings
 * back the null that the defaults avoid.
 */
package com.netease.yofun.external.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prices are in cents. Fields start as empty strings and zero, because a null value in the order
 * request is rejected as illegal content (9003).
 */
public final class PayInfo {

    private String gameOrderId = "";
    private String goodsId = "";
    private String goodsName = "";
    private int goodsCount = 0;
    /**
     * Price of one item. orderPrice is not derived from goodsPrice times goodsCount, because each
     * is set on its own.
     */
    private int goodsPrice = 0;
    private int orderPrice = 0;
    /**
     * The amount actually charged, in cents like the other prices. Nothing in this class ties it
     * to orderPrice.
     */
    private int actualPrice = 0;
    private String currency = "";
    private String notifyUrl = "";
    private String reserved = "";

    public int getActualPrice() {
        return actualPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public String getReserved() {
        return reserved;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        // Built with JSONObject so strings are escaped and the counts and prices stay JSON
        // numbers, e.g. "goodsCount":2.
        JSONObject object = new JSONObject();
        try {
            object.put("gameOrderId", gameOrderId);
            object.put("goodsId", goodsId);
            object.put("goodsName", goodsName);
            object.put("goodsCount", goodsCount);
            object.put("goodsPrice", goodsPrice);
            object.put("orderPrice", orderPrice);
            object.put("actualPrice", actualPrice);
            object.put("currency", currency);
            object.put("notifyUrl", notifyUrl);
            object.put("reserved", reserved);
        } catch (JSONException e) {
        }
        return object.toString();
    }
}
