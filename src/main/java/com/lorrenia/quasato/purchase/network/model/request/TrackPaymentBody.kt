/*
 * Gson request body for payment tracking; the data property is serialized as thp_status.
 */
package com.lorrenia.quasato.purchase.network.model.request

import com.google.gson.annotations.SerializedName

class TrackPaymentBody(
    @SerializedName("order_id")
    val orderId: Long,
    @SerializedName("thp_status")
    val data: Int
)
