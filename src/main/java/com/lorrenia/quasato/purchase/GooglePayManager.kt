/*
 * Restores owned subscriptions from the billing library and verifies each one with the backend.
 * connect stores the force and refresh flags and builds a BillingProcessor with this object as its
 * handler. onBillingInitialized then schedules a restore on AsyncExecutor, unless the subscription
 * is already marked synced and no retry is forced. Each owned subscription's transaction details
 * go to the purchase API, and the outcome updates AppPreferences.vipSubscribeSyncState and reaches
 * callback. release removes queued main-thread posts and frees the billing client.
 */
package com.lorrenia.quasato.purchase

import android.os.Handler
import android.os.Looper
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.executor.AsyncExecutor
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.bean.PurchaseBean
import com.lorrenia.quasato.bean.RequestBean.PurchaseBeanRequest
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.user.UserManager

class GooglePayManager : BillingProcessor.IBillingHandler {
    interface PurchaseCallback {

        fun onPurchaseSuccess(purchase: PurchaseBean)
        fun onPurchaseError(errorMsg: String)
    }

    /**
     * When true, a restore runs even if vipSubscribeSyncState is already set; connect sets it.
     */
    private var forceRetry = false
    var callback: PurchaseCallback? = null
    private var billingClient: BillingProcessor? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Whether a verified purchase also triggers UserManager.refreshUserInfo.
     */
    private var refreshVip = true
    private val licenseKey = CommonUtils.getContext().resources.getString(R.string.googlepay_license_key)

    private val mHttpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api
    }

    fun connect(force: Boolean, refresh: Boolean) {
        this.forceRetry = force
        this.refreshVip = refresh
        this.billingClient = BillingProcessor(App.INSTANCE.applicationContext, licenseKey, this)
    }

    override fun onBillingError(errorCode: Int, throwable: Throwable?) {
    }

    override fun onProductPurchased(productId: String, info: TransactionDetails?) {
    }

    /**
     * 启动成功，开始查询
     */
    override fun onBillingInitialized() {
        scheduleRestore()
    }

    override fun onPurchaseHistoryRestored() {
    }

    private fun scheduleRestore() {
        // Skipped when the sync flag is true and no retry was forced, so a finished sync is not
        // repeated on each connect.
        if (!AppPreferences.vipSubscribeSyncState || forceRetry) {
            AsyncExecutor.execute(Runnable {
                restorePurchases()
            })
        }
    }

    private fun restorePurchases() {
        val purchasedSubs = billingClient?.listOwnedSubscriptions()
        // Having no owned subscriptions marks the sync as done and reports the error on the main
        // thread through mainHandler.
        if (purchasedSubs.isNullOrEmpty()) {
            AppPreferences.vipSubscribeSyncState = true
            mainHandler.post {
                callback?.onPurchaseError(ResourceUtils.getString(R.string.txt_join_vip_content_d))
            }
            return
        }
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "retry_vip_subscribe", StateManager.getInstance().getSourcePage(), HashMap<String, Any>().apply {
            put("status", 0)
        })

        // Each subscription is verified separately and null transaction details are skipped, so
        // callback can be invoked once per owned subscription.
        purchasedSubs.map { billingClient?.getSubscriptionTransactionDetails(it) }
            .forEach { purchaseInfo ->
                purchaseInfo?.apply {
                    verifyPurchase(purchaseInfo)
                }
            }
    }

    private fun verifyPurchase(purchaseInfo: TransactionDetails) {
        //verify the subscription with the backend
        val purchaseBean = PurchaseBeanRequest(
            purchaseInfo.productId, purchaseInfo.orderId, purchaseInfo.purchaseToken,
            purchaseInfo.purchaseInfo.purchaseData.developerPayload
        )

        // The request carries the product id, order id, token and developer payload. Success marks
        // the sync as done before notifying callback.
        mHttpClient.purchase(purchaseBean, object : ApiCallbackBase<PurchaseBean>() {
            override fun onSuccess(purchaseBean: PurchaseBean) {
                EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "retry_vip_subscribe", StateManager.getInstance().getSourcePage(), HashMap<String, Any>().apply {
                    put("status", 1)
                })
                AppPreferences.vipSubscribeSyncState = true
                if (refreshVip) {
                    UserManager.refreshUserInfo().subscribe(EmptyObserver())
                }

                callback?.onPurchaseSuccess(purchaseBean)
            }

            override fun onError(errorMsg: String) {
                // Clearing the flag lets the next initialization retry the restore even without
                // force.
                AppPreferences.vipSubscribeSyncState = false
                callback?.onPurchaseError(errorMsg)
            }

        })
    }

    fun release() {
        // Removing pending posts first keeps a queued error from reaching callback after release.
        mainHandler.removeCallbacksAndMessages(null)
        billingClient?.release()
    }
}
