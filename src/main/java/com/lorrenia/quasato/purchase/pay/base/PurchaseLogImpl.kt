/*
 * Sends purchase analytics events, the click and failure events to EventLogger and the success
 * event to both AppsFlyer and EventLogger. Every EventLogger event reads the current user id and
 * content language from StateManager when it is sent. The platform passed at construction becomes
 * the AppsFlyer channel and the label of the success event.
 */
package com.lorrenia.quasato.purchase.pay.base

import com.appsflyer.AppsFlyerLib
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager

/**
 * 支付日志记录
 *
 * @property platform 平台名称
 * @constructor
 */
class PurchaseLogImpl(private val platform: String) {

    /**
     * 记录商品点击
     *
     * @param product 商品类
     */
    fun logProductClick(product: Product) = EventLogger.getInstance().logEvent(
        StateManager.getInstance().userId,
        "click_product",
        product.productId,
        StateManager.getInstance().contentLanguage,
        null
    )

    /**
     * 记录购买成功
     *
     * @param price 商品价格
     * @param currency 商品币种
     */
    fun logPurchaseSuccess(price: Double, currency: String) {
        // AppsFlyer gets "gift_purchase" with the raw Double price as revenue and the platform as
        // channel.
        hashMapOf<String, Any>().apply {
            put("REVENUE", price)
            put("CURRENCY", currency)
            put("CHANNEL", platform)
        }.let {
            AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "gift_purchase", it)
        }
        // EventLogger gets "purchase_success" with the platform as label and the same price and
        // currency.
        hashMapOf<String, Any>().apply {
            put("priceValue", price)
            put("currency", currency)
        }.let {
            EventLogger.getInstance().logEvent(
                StateManager.getInstance().userId,
                "purchase_success",
                platform,
                StateManager.getInstance().contentLanguage,
                it
            )
        }
    }

    /**
     * 记录购买过程失败
     *
     * @param stage 发生阶段名称
     * @param code 错误码
     * @param msg 错误信息
     * @param orderId 订单id
     */
    fun logPurchaseFail(stage: String, code: Int, msg: String?, orderId: Long) {
        // All values are stored as strings and a null msg becomes empty, so code -1 with orderId
        // -1 logs "-1" and "-1"; the stage, such as "get_order_id", is the event label.
        hashMapOf<String, Any>().apply {
            put("code", code.toString())
            put("msg", msg ?: "")
            put("orderid", orderId.toString())
        }.let {
            EventLogger.getInstance().logEvent(
                StateManager.getInstance().userId,
                "purchase_fail",
                stage,
                StateManager.getInstance().contentLanguage,
                it
            )
        }
    }
}
