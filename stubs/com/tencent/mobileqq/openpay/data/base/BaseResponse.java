/*
 * Stand-in, not product code: the QQ wallet SDK's base of the results sent back by mobile QQ.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
}
