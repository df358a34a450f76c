/*
 * Stand-in, not product code: the Alipay SDK's PayTask, with only the members this project calls.
 * It answers "6001" (the user cancelled) unless a test's own call to setPaid(true) makes it answer
 * "9000" (paid). The last order string it was given is kept for the test to read.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /**
     * Answers at once and opens no Alipay page, unlike the real payV2.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
