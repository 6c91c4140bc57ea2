/*
 * Runs a purchase in two phases: processPurchase asks the server for an order id, and on a
 * positive id createOrder tells orderListener and hands the product, with a DeveloperPayload, to
 * the subclass's consumePurchase. The subclass then reports back through the public notify,
 * report, handle and check methods, which post listener callbacks to the main thread and log
 * through PurchaseLogImpl. pendingProduct holds the product of the last order created and supplies
 * the order id for trackPayment. RxJava subscriptions are collected in compositeDisposable, and
 * userId and platform come from the subclass.
 */
package com.lorrenia.quasato.purchase.pay.base

import android.os.Handler
import android.os.Looper
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.purchase.gold.GoldManager
import com.lorrenia.quasato.purchase.network.PurchaseApi
import com.lorrenia.quasato.purchase.network.model.request.TrackPaymentBody
import com.lorrenia.quasato.purchase.network.model.response.RecordPaymentResponse
import com.lorrenia.quasato.purchase.pay.PurchaseTracker
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 支付流程
 */
abstract class PurchaseFlow {

    /** 商品详细信息监听 */
    var productListener: ProductListener? = null

    /** 订单信息监听 */
    var orderListener: OrderListener? = null

    /** 支付流程监听 */
    var paymentListener: PaymentListener? = null

    // 当前待支付订单对应的商品
    private var pendingProduct: Product? = null

    /**
     * Collects the subscriptions from processPurchase and trackPayment, passed in through
     * addDisposable.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /** 用户id */
    abstract val userId: String

    /** 平台名称 */
    abstract val platform: String

    /**
     * Lazy because platform is abstract: a subclass override is not set yet while this base class
     * is being constructed, so it is read on first logging instead.
     */
    private val purchaseLog: PurchaseLogImpl by lazy { PurchaseLogImpl(platform) }

    /**
     * Bound to the main looper, so every callback passed through handler.post runs on the UI
     * thread whatever thread reports the event.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set to the product with its new server order id on a successful order request; trackPayment
     * later falls back to noOrderId (-1) while this is null.
     */
    fun updatePendingProduct(product: Product?) {
        pendingProduct = product
    }

    /**
     * 开始支付流程
     *
     * @param product 商品
     * @param extra 支付活动信息
     */
    fun processPurchase(product: Product, extra: PurchaseExtra? = null) {
        // Called directly on the calling thread, not through handler.
        orderListener?.onStart()
        val subscriber = object : ApiSubscriber<RecordPaymentResponse>() {
            override fun onSuccess(response: RecordPaymentResponse) {
                // A non-zero server error code is passed on with the server's message;
                // product.orderId is still its value from before the request, 0 for a Product
                // built with the default.
                if (response.dm_error != 0) {
                    handleOrderError(response.dm_error, response.error_msg, product.orderId)
                } else if (response.data != null && response.data.order_id > 0) {
                    // Writes the server id into the caller's own Product object, so the caller
                    // sees the new orderId too.
                    product.orderId = response.data.order_id
                    updatePendingProduct(product)
                    createOrder(product)
                } else {
                    // Reached when dm_error is 0 but data is null or order_id is 0 or less, e.g.
                    // order_id 0 gives handleOrderError(0, "Order id is wrong", product.orderId).
                    handleOrderError(response.dm_error, orderIdError, product.orderId)
                }
            }

            override fun showError(code: Int, msg: String?) {
                handleOrderError(code, msg, product.orderId)
            }

            override fun onNetworkError() {
                // Network failures have no server code, so -1 is reported.
                handleOrderError(-1, PurchaseApi.net_error_msg, product.orderId)
            }

            override fun onFinish() {
            }
        }

        // Missing extra fields are sent as empty strings; the request also carries the AppsFlyer
        // uid and GAID from AppRouter.
        PurchaseApi.payApi.getPurchaseRecord(
            userId,
            platform,
            product.productId,
            extra?.activityName ?: "",
            extra?.activityTag ?: "",
            extra?.channel ?: "",
            AppRouter.getAppsFlyerUid(),
            AppRouter.getGaid()
        )
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
            .let { addDisposable(subscriber.disposable) }

        // Logged as soon as the request is sent, whatever its outcome.
        purchaseLog.logProductClick(product)
    }

    /**
     * 消耗物品
     *
     * @param product 商品
     * @param developerPayload 开发者信息
     */
    abstract fun consumePurchase(product: Product, developerPayload: DeveloperPayload)

    /**
     * 创建订单
     *
     * @param product 商品
     */
    fun createOrder(product: Product) {
        // The order success is only queued for the main thread, while consumePurchase below runs
        // at once on the current thread. The payload's user id comes from GoldManager, not from
        // this class's userId.
        handler.post { orderListener?.onSuccess(product.orderId) }
        consumePurchase(
            product,
            DeveloperPayload(
                GoldManager.getUserId(),
                product.orderId,
                product.activityName,
                product.activityTag
            )
        )
    }

    /**
     * 通知监听器商品信息获取成功
     *
     * @param product 商品
     */
    fun notifyProductSuccess(product: Product) {
        handler.post { productListener?.onSuccess(product) }
    }

    /**
     * 通知监听器支付开始
     *
     * @param product 商品
     */
    fun notifyPaymentStarted(product: Product) {
        handler.post { paymentListener?.onStart(product) }
    }

    /**
     * 通知监听器支付成功
     *
     * @param product 商品
     */
    fun notifyPaymentSuccess(product: Product, orderId: Long) {
        handler.post { paymentListener?.onSuccess(product, orderId) }
    }

    /**
     * 上报支付成功事件
     *
     * @param product 商品
     */
    fun reportPurchaseSuccess(product: Product, orderId: Long) {
        // Sends the revenue to PurchaseLogImpl and, as the coins type, to PurchaseTracker.
        logPurchaseSuccess(product.price, product.currency)
        PurchaseTracker.trackPurchase(
            PurchaseTracker.coinsType,
            product.price,
            product.productId,
            product.currency
        )
    }

    private fun logPurchaseSuccess(price: Double, currency: String) {
        purchaseLog.logPurchaseSuccess(price, currency)
    }

    /**
     * 处理订单创建失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun handleOrderError(code: Int, msg: String?, orderId: Long) {
        // Unlike the other listener calls this one is not posted through handler; a null msg is
        // logged as an empty string.
        orderListener?.onError(code, msg)
        logPurchaseFailure("get_order_id", code, msg ?: "", orderId)
    }

    /**
     * 处理商品支付失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun handlePurchaseError(code: Int, msg: String?, orderId: Long) {
        // Payment failures go to productListener, and the status code is also sent to the server
        // by trackPayment.
        handler.post { productListener?.onError(code, msg) }
        trackPayment(code)
        logPurchaseFailure("sdk_purchase", code, msg, orderId)
    }

    /**
     * 上报支付状态
     *
     * @param status 状态码
     */
    private fun trackPayment(status: Int) {
        // Fire and forget: both the result and any error are ignored, and only the subscription is
        // kept.
        PurchaseApi.payApi.trackPayment(
            AppRouter.getAppsFlyerUid(),
            AppRouter.getGaid(),
            TrackPaymentBody(pendingProduct?.orderId ?: noOrderId, status)
        )
            .compose(RxCache.passThroughTransformer())
            .subscribe({}, {}).apply { addDisposable(this) }
    }

    /**
     * 处理检查订单失败
     *
     * @param product 商品
     * @param code 错误码
     * @param msg 错误信息
     */
    fun checkOrderFailed(product: Product, code: Int, msg: String?, orderId: Long) {
        // Reported to paymentListener and logged under the "check_order" stage.
        handler.post { paymentListener?.onError(code, msg) }
        logPurchaseFailure("check_order", code, msg, orderId)
    }

    private fun logPurchaseFailure(stage: String, code: Int, msg: String?, orderId: Long) {
        purchaseLog.logPurchaseFail(stage, code, msg, orderId)
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * 监听订单
     *
     * @property onStart 请求订单开始执行回调
     * @property onSuccess 请求订单成功执行回调
     * @property onError 请求订单失败执行回调
     */
    interface OrderListener {
        fun onStart()

        fun onSuccess(orderId: Long)

        fun onError(code: Int, msg: String?)
    }

    /**
     * 监听商品信息
     *
     * @property onSuccess 获取商品信息成功执行回调
     * @property onError 获取商品信息失败执行回调
     */
    interface ProductListener {
        fun onSuccess(product: Product)

        fun onError(code: Int, msg: String?)
    }

    /**
     * 监听支付过程
     *
     * @property onStart 支付流程开始执行回调
     * @property onSuccess 支付流程成功执行回调
     * @property onError 支付流程失败执行回调
     */

    interface PaymentListener {
        fun onStart(product: Product)

        fun onSuccess(product: Product, orderId: Long)

        fun onError(code: Int, msg: String?)
    }

    /**
     * noOrderId (-1) stands in for the order id when no pending product exists.
     */
    companion object {
        private const val defaultErrorCode = 10514 + 175

        private const val noOrderId: Long = -1L

        private const val orderIdError: String = "Order id is wrong"
    }

    /**
     * 购买商品时附带的可选信息
     *
     * @property activityName 活动名称
     * @property activityTag 活动标签
     * @property channel 渠道名称
     */
    class PurchaseExtra(val activityName: String?, val activityTag: String?, val channel: String?)
}
