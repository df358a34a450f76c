/*
 * Stand-in, not product code: the aggregator host SDK's JuHePayInfo, the order the game pays
 * (the host fills it, the container reads it; the price is in yuan).
 */
package com.gartavia.utils;

public class JuHePayInfo {
    private String juHeOrderId;
    private String productId;
    private String productName;
    private String productPrice;

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
