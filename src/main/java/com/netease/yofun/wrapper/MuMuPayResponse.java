/*
 * Order answer bound from five JSON keys, e.g. "app_order_id" into appOrderId, and exposed only
 * through getters, so code outside the binder cannot change it.
 */
package com.netease.yofun.wrapper;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;
import com.netease.yofun.network.data.Response;

/**
 * The hub order, as handed to the MuMu payment.
 */
public class MuMuPayResponse extends Response {

    @Expose
    @SerializedName("app_order_id")
    private String appOrderId;

    @Expose
    @SerializedName("product_id")
    private String productId;

    @Expose
    @SerializedName("product_name")
    private String productName;

    // cents
    @Expose
    @SerializedName("actual_price")
    private int actualPrice;

    /**
     * Taken from the answer as is; nothing in this class checks or changes it.
     */
    @Expose
    @SerializedName("callback_url")
    private String callbackUrl;

    public String getAppOrderId() {
        return appOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getActualPrice() {
        // Reads 0 until bound, because it is a primitive int.
        return actualPrice;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
