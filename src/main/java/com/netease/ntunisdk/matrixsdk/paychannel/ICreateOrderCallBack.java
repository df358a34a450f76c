/*
 * Implementations receive the parsed answer, whose orderInfo carries the channel's payment
 * parameters.
 */
package com.netease.ntunisdk.matrixsdk.paychannel;

import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;

/**
 * matrix 订单创建成功（code 1000）后回调
 */
public interface ICreateOrderCallBack {
    void callBack(CreateOrderResEntity orderResEntity);
}
