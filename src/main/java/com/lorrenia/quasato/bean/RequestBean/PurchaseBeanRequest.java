/*
 * Collects the four values of a finished store purchase into one body for the server. They are set
 * only through the constructor, but the public fields can still be changed afterwards.
 */
package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** A store purchase for the server to verify: product, order, purchase token and payload. */
public class PurchaseBeanRequest {

    @SerializedName("product_id")
    public String productId;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("purchase_token")
    public String purchaseToken;

    @SerializedName("developer_payload")
    public String developerPayload;

    /**
     * The arguments come in the same order as the fields, and none of them is checked for null.
     */
    public PurchaseBeanRequest(String productId, String orderId, String purchaseToken, String developerPayload) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }
}
