package com.obbedex.services.usercenter.history.model;

/**
 * 账单列表的一行，由 SDK币订单（type 0）或普通消费订单（type 1）转换而来。
 */
public class OrderItem {
    public int type; // 0 SDK币，1 普通消费
    public int coin;
    public String occurredTime; // 发生时间
    public String orderId;
    public int orderType; // 0 商品，其他为充值
    public String payMethod;
    public String productName;
    public int status; // 订单状态,0表示未完成,1成功
    /**
     * Kept as text while coin is an int. No parsing happens in this class.
     */
    public String orderPrice;
}
