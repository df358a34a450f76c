package com.netease.ntunisdk.matrixsdk.paychannel.entity;

/**
 * 查询订单的返回，status：4 成功，3 失败，2 超时，-1 未知，0 取消
 */
public class QueryOrderResEntity extends OrderResEntity {
    /**
     * Only 4 counts as paid. -1 means unknown, not failed.
     */
    public int status;
    public int createTime;
    public double orderPrice;
    public String orderCurrency;
}
