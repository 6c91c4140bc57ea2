/*
 * Runs Google Play one-time purchases through an in-app billing library and has the payment server
 * check each purchase before it is consumed. Calls that need the library wait on a lock until it
 * reports initialization or error 113. Purchase, consume and restore do that wait on an RxJava io
 * thread. A finished purchase becomes a Product, is announced to the PurchaseFlow listeners, and
 * is posted to the server; success or error 305 consumes it. The last product and transaction are
 * kept so retryPendingPurchase can post them again.
 */
package com.lorrenia.quasato.purchase.pay.googleplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.purchase.R
import com.lorrenia.quasato.purchase.gold.GoldManager
import com.lorrenia.quasato.purchase.network.PurchaseApi
import com.lorrenia.quasato.purchase.network.model.request.GoogleOrderCheckBody
import com.lorrenia.quasato.purchase.network.model.response.GoogleOrderCheckResponse
import com.lorrenia.quasato.purchase.pay.base.DeveloperPayload
import com.lorrenia.quasato.purchase.pay.base.Product
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import io.reactivex.disposables.CompositeDisposable

/**
 * google support
 */
class GooglePayManager(val context: Context) : PurchaseFlow(), BillingProcessor.IBillingHandler {

    private val licenseKey: String = ResourceUtils.getString(R.string.googlepay_license_key)

    /**
     * ready is checked first without the lock as a fast path, and awaitReady checks it again under
     * the lock before waiting.
     */
    private val lock = Object()
    private var ready = false

    override fun onBillingInitialized() {
        markReady()
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // error 113 also releases the threads waiting for initialization
        if (errorCode == 113) {
            markReady()
        }
        // When suppressErrors is set, error 113 still opens the gate but no error is forwarded.
        // Otherwise a null throwable or message becomes an empty string, and order id 0 is passed.
        if (!suppressErrors) {
            val errorMssage = error?.message ?: ""
            handlePurchaseError(errorCode, errorMssage, 0L)
        }
    }

    /**
     * These are getters, so they read storeName and payChannel at call time rather than during
     * construction, when those fields would not yet be assigned. userId becomes the {channel} path
     * in googleOrderCheck.
     */
    override val platform: String get() = storeName
    override val userId: String get() = payChannel

    private val storeName = "google play"
    private val payChannel = "googlepay"
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * 是否禁止客户端报错
     */
    var suppressErrors = false

    /**
     * Passing this lets the library call back into the IBillingHandler methods of this class.
     */
    private val billingClient = BillingProcessor(context, licenseKey, this)

    /**
     * 查询商品详情
     */
    fun queryProductDetails(productId: String): SkuDetails? {
        // This blocks the calling thread until billing is ready, with no timeout.
        awaitReady()
        return billingClient.getPurchaseListingDetails(productId)
    }

    /**
     * 发起购买
     */
    override fun consumePurchase(product: Product, developerPayload: DeveloperPayload) {
        // Only an Activity can launch the purchase screen, so any other context makes this call do
        // nothing. The DeveloperPayload is sent to the store as a JSON string.
        if (context is Activity) {
            io.reactivex.schedulers.Schedulers.io().scheduleDirect(Runnable {
                awaitReady()
                billingClient.purchase(context, product.productId, GsonUtils.getGson().toJson(developerPayload))
            })
        }
    }

    /**
     * 购买完成回调
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        if (details == null) return
        // Stored for retryPendingPurchase even if no SKU details are found later; pendingProduct
        // is set only when they are.
        lastDetails = details
        var developerPayload: DeveloperPayload? = null
        try {
            // The JSON is rebuilt from the text before the first ":{" with a leading "{". A parse
            // failure, including a null payload that yields "{null", leaves developerPayload null,
            // so orderId falls back to 0.
            val json = "{${details.purchaseInfo?.purchaseData?.developerPayload?.split(":{")?.first()}"
            developerPayload = GsonUtils.getGson().fromJson(json, DeveloperPayload::class.java)
        } catch (e: Exception) {
        }
        val orderId = developerPayload?.orderId ?: 0L
        val activityName = developerPayload?.activityName
        val activityTag = developerPayload?.activityTag
        // If the store returns no details for this SKU, the purchase is neither announced nor
        // verified.
        val skuDetail = queryProductDetails(productId)
        if (skuDetail != null) {
            val product = Product(productId,
                    price = skuDetail.priceValue,
                    currency = skuDetail.currency,
                    activityName = activityName,
                    activityTag = activityTag,
                    orderId = orderId
            )
            pendingProduct = product
            // Listeners hear of the product before server verification. The googlePurchaseDorp
            // preference skips verification, and only development or debug builds then report it
            // as a network failure.
            notifyProductSuccess(product)
            if (!AppPreferences.googlePurchaseDorp) {
                verifyPurchase(product, details)
            } else if (AppPreferences.developmentEnable || AppConfig.isDebugMode()) {
                checkOrderFailed(product, -1, PurchaseApi.net_error_msg, orderId)
            }
        }
    }

    private fun verifyPurchase(product: Product, details: TransactionDetails) {
        val listener = object : ApiSubscriber<GoogleOrderCheckResponse>() {
            override fun onData(t: GoogleOrderCheckResponse) {
                // Error 305 consumes the purchase just as success does. The gold balance in data
                // is applied and announced whenever data is present, but only a true success is
                // reported through reportPurchaseSuccess.
                if (t.isSuccess || t.dm_error == 305) {
                    consumeProduct(product.productId)
                }
                t.data?.let {
                    GoldManager.setGold(it.current_gold)
                    notifyPaymentSuccess(product, it.current_gold)
                    if (t.isSuccess) {
                        reportPurchaseSuccess(product, it.current_gold)
                    }
                }
            }

            override fun onNetworkError() {
                // A network failure uses code -1 and the shared network message, the same values
                // as the skipped-verification path.
                checkOrderFailed(product, -1, PurchaseApi.net_error_msg, product.orderId)
            }

            override fun showError(code: Int, message: String?) {
                checkOrderFailed(product, code, message ?: "", product.orderId)
            }

            override fun onFinish() {
            }

        }
        notifyPaymentStarted(product)
        PurchaseApi.payApi
                .googleOrderCheck(userId, AppRouter.getAppsFlyerUid(), AppRouter.getGaid(), GoogleOrderCheckBody().also {
                    it.activityName = product.activityName
                    it.activityTag = product.activityTag
                    it.purchaseData = details.purchaseInfo?.responseData
                    it.signature = details.purchaseInfo?.signature
                })
                .compose(RxCache.passThroughTransformer()).subscribe(listener)
        addDisposable(listener.disposable)
    }

    fun consumeProduct(productId: String) {
        // Consumption runs after the ready gate on an io thread, and a consumed item can be bought
        // again.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(Runnable {
            awaitReady()
            billingClient.consumePurchase(productId)
        })
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return billingClient.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Without a timeout, waiters stay blocked if neither initialization nor error 113 ever
     * arrives.
     */
    private fun awaitReady() {
        if (!ready) {
            synchronized(lock) {
                if (!ready) {
                    lock.wait()
                }
            }
        }
    }

    private fun markReady() {
        // ready is set before the lock is taken, so a waiter that rechecks under the lock after
        // this point returns without calling wait.
        ready = true
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    fun isAvailable(): Boolean {
        // Both initialization and one-time purchase support are required.
        return billingClient.isInitialized() && billingClient.isOneTimePurchaseSupported()
    }

    fun release() {
        billingClient.release()
        disposeSubscriptions()
    }

    fun restorePurchases() {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(Runnable {
            awaitReady()
            // Each owned product that has transaction details goes through onProductPurchased, so
            // it is verified with the server again and consumed if that succeeds.
            billingClient.listOwnedProducts()?.filterNotNull()?.mapNotNull {
                billingClient.getPurchaseTransactionDetails(it)
            }?.forEach {
                it.purchaseInfo?.purchaseData?.productId?.let { pid ->
                    onProductPurchased(pid, it)
                }
            }
        })
    }

    fun disposeSubscriptions() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    private var pendingProduct: Product? = null
    private var lastDetails: TransactionDetails? = null
    fun retryPendingPurchase() {
        // Local copies let the null checks smart-cast the mutable fields. Nothing happens until a
        // purchase has left both a product and its details.
        val lastDetails = this.lastDetails
        val pendingProduct = this.pendingProduct
        if (lastDetails != null && pendingProduct != null) {
            verifyPurchase(pendingProduct, lastDetails)
        }
    }

    override fun onPurchaseHistoryRestored() {
    }
}
