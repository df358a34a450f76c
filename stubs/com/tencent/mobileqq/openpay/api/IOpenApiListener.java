/*
 * Stand-in, not product code: the QQ wallet SDK's listener for results from mobile QQ.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
