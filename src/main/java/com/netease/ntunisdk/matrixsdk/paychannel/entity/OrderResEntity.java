package com.netease.ntunisdk.matrixsdk.paychannel.entity;

/**
 * matrix 订单：应用订单号和 matrix 订单号
 */
public class OrderResEntity {
    /**
     * Both create and query results carry both ids, so an order can be matched by either one.
     */
    public String appOrderId;
    public String matrixOrderId;
}
