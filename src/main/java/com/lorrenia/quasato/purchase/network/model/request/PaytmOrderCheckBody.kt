/*
 * Gson request body that pairs an order id with arbitrary extra data.
 */
package com.lorrenia.quasato.purchase.network.model.request

import com.google.gson.annotations.SerializedName

class PaytmOrderCheckBody(
    @SerializedName("order_id")
    val orderId: Long = 0,
    @SerializedName("data")
    val data: Any? = null
)
