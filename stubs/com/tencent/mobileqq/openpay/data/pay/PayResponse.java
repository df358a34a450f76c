/*
 * Stand-in, not product code: the QQ wallet SDK's pay result, with only the members this project
 * reads. retCode 0 is paid, -1 the user cancelled.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public int retCode;
    public String transactionId;
    public String payTime;
    public String callbackUrl;
    public String totalFee;
    public String spData;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
