package com.lorrenia.quasato.purchase.pay.base

import com.google.gson.annotations.SerializedName

/**
 * 商品信息
 *
 * @property productId 商品id
 * @property price 商品价格
 * @property currency 商品货币种类
 * @property activityName 活动名称
 * @property activityTag 活动标签
 * @property orderId 订单id
 */
data class Product(
    @SerializedName("goods_id")
    var productId: String,
    @SerializedName("price")
    var price: Double = 0.0,
    @SerializedName("currency")
    var currency: String = "",
    @SerializedName("activity_name")
    var activityName: String? = null,
    @SerializedName("activity_tag")
    var activityTag: String? = null,
    @SerializedName("order_id")
    var orderId: Long = 0
)
