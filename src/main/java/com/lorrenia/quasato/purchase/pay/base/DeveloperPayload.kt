package com.lorrenia.quasato.purchase.pay.base

import com.google.gson.annotations.SerializedName

/**
 * 支付订单附带的开发者信息
 *
 * @property userId 用户id
 * @property orderId 订单id
 * @property activityName 活动名称
 * @property activityTag 活动标签
 */
data class DeveloperPayload(
  @SerializedName("user_id")
  var userId: String,
  @SerializedName("order_id")
  var orderId: Long,
  @SerializedName("activity_name")
  var activityName: String?,
  @SerializedName("activity_tag")
  var activityTag: String?
)
