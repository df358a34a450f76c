/*
 * Callers can iterate the list without a null check, because a failure gives an empty list.
 */
package com.netease.ntunisdk.matrixsdk.paychannel;

import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;

import java.util.List;

/**
 * 订单查询结果，查询失败时为空列表
 */
public interface IQueryOrderCallBack {
    void callBack(List<QueryOrderResEntity> orderResEntityList);
}
