package com.lorrenia.quasato.purchase

import android.os.Handler
import android.os.Looper
import com.a.a.a.a.c_2
import com.a.a.a.a.i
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

class GooglePayManager : c_2.b_2 {
    interface PurchaseCallback {

        fun onPurchaseSuccess(purchase: PurchaseBean)
        fun onPurchaseError(errorMsg: String)
    }

    private var forceRetry = false
    var callback: PurchaseCallback? = null
    private var billingClient: c_2? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var refreshVip = true
    private val licenseKey = CommonUtils.getContext().resources.getString(R.string.googlepay_license_key)

    private val mHttpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api
    }

    fun connect(force: Boolean, refresh: Boolean) {
        // The flags are stored before the client is built, so scheduleRestore and verifyPurchase
        // read this call's values.
        this.forceRetry = force
        this.refreshVip = refresh
        this.billingClient = c_2(App.INSTANCE.applicationContext, licenseKey, this)
    }

    override fun a(errorCode: Int, throwable: Throwable) {
    }

    override fun a(productId: String, info: i) {
    }

    /**
     * 启动成功，开始查询
     */
    override fun b() {
        scheduleRestore()
    }

    override fun bQ_() {
    }

    private fun scheduleRestore() {
        // Skipped once sync is recorded as done, unless forceRetry is set.
        if (!AppPreferences.getVipSubscribeSyncState() || forceRetry) {
            AsyncExecutor.execute(Runnable {
                restorePurchases()
            })
        }
    }

    private fun restorePurchases() {
        val purchasedSubs = billingClient?.f()
        // With nothing from f(), sync is marked done so later connects skip the restore, and the
        // error is posted to the main thread.
        if (purchasedSubs.isNullOrEmpty()) {
            AppPreferences.setVipSubscribeSyncState(true)
            mainHandler.post {
                callback?.onPurchaseError(ResourceUtils.getString(R.string.txt_join_vip_content_d))
            }
            return
        }
        // Status 0 marks the start of a retry. verifyPurchase logs status 1 for each backend
        // success.
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "retry_vip_subscribe", StateManager.getInstance().getSourcePage(), HashMap<String, Any>().apply {
            put("status", 0)
        })

        // Null results of g() are skipped. Each remaining purchase is verified separately, so the
        // callbacks may fire several times per restore.
        purchasedSubs.map { billingClient?.g(it) }
            .forEach { purchaseInfo ->
                purchaseInfo?.apply {
                    verifyPurchase(purchaseInfo)
                }
            }
    }

    private fun verifyPurchase(purchaseInfo: i) {
        //verify the subscription with the backend
        val purchaseBean = PurchaseBeanRequest(
            purchaseInfo.a, purchaseInfo.b, purchaseInfo.c,
            purchaseInfo.e.c.f_3
        )

        mHttpClient.purchase(purchaseBean, object : ApiCallbackBase<PurchaseBean>() {
            override fun onSuccess(purchaseBean: PurchaseBean) {
                EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "retry_vip_subscribe", StateManager.getInstance().getSourcePage(), HashMap<String, Any>().apply {
                    put("status", 1)
                })
                AppPreferences.setVipSubscribeSyncState(true)
                // User info is refreshed only when connect was called with refresh set to true.
                if (refreshVip) {
                    UserManager.refreshUserInfo().subscribe(EmptyObserver())
                }

                callback?.onPurchaseSuccess(purchaseBean)
            }

            override fun onError(errorMsg: String) {
                // Clearing the flag makes the next connect retry, whatever forceRetry is.
                AppPreferences.setVipSubscribeSyncState(false)
                callback?.onPurchaseError(errorMsg)
            }

        })
    }

    fun release() {
        // Drops pending main-thread posts, so the empty-restore error cannot reach the callback
        // after release.
        mainHandler.removeCallbacksAndMessages(null)
        billingClient?.c()
    }
}
