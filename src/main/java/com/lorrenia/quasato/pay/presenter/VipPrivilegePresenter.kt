/*
 * Loads the user's VIP level and the subscription product list from the server, fills in store
 * prices from the BillingProcessor, and launches subscription purchases. The transaction being
 * synced is held in purchasedProduct until the server reports an unexpired subscription, so
 * resumePurchase can resend it after a failure. Results reach the view as numeric showBalance
 * codes. The type and inviteUserId set by setInviteInfo feed the product query and, through
 * buildPayParams, every logged event. release frees the billing client and every request
 * registered with LoginPromptManager.
 */
package com.lorrenia.quasato.pay.presenter

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.PurchaseBean
import com.lorrenia.quasato.bean.RechargeInfoBean
import com.lorrenia.quasato.bean.RequestBean.PurchaseBeanRequest
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean
import com.lorrenia.quasato.common.httpClient
import com.lorrenia.quasato.pay.PayContract.PayKeys
import com.lorrenia.quasato.pay.contract.RechargeContract
import com.lorrenia.quasato.purchase.pay.PurchaseTracker
import com.lorrenia.quasato.purchase.pay.base.DeveloperPayload
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Presenter for the VIP privilege screen. It gets purchase results back through the BillingProcessor
 * callbacks and syncs each purchase with the server.
 */
class VipPrivilegePresenter(
    val viewer: RechargeContract.RechargeView<VipLevelInfoBean>
) : BillingProcessor.IBillingHandler, RechargeContract.RechargeBaseView {

    /**
     * Read lazily, but the client initializer on the next line reads it during construction, so
     * the resource is resolved as soon as the presenter is created.
     */
    private val mLicenseKey: String by lazy { ResourceUtils.getString(R.string.googlepay_license_key) }

    /**
     * Passes this presenter as the IBillingHandler, so purchase results and errors come back
     * through the overrides below.
     */
    private val client: BillingProcessor = BillingProcessor(App.INSTANCE, mLicenseKey, this)

    /**
     * These stay empty strings until setInviteInfo runs, and empty values are then sent to
     * getProductList and written into every logged parameter map.
     */
    private var type = ""
    private var inviteUserId = ""
    private var isAuto = false

    /**
     * Holds a transaction whose server sync has not yet been confirmed. It is cleared only when
     * the server returns an expiration time in the future.
     */
    private var purchasedProduct :TransactionDetails? = null

    /**
     * The last SKU passed to startPurchase, reused by retryPendingPurchase.
     */
    private var productId = ""

    /**
     * Call this before loadRechargeInfo or startPurchase so that the query and the logs carry the
     * invite context.
     */
    fun setInviteInfo(type: String, inviteUserId: String) {
        this.type = type
        this.inviteUserId = inviteUserId
    }

    /**
     * On success it shows the level first, then may chain into loadRechargeInfo. Network errors
     * only restore the content view, and server errors only show the message.
     */
    fun loadVipLevelInfo() {
        val subscriber: ApiSubscriber<VipLevelInfoBean> =
                object : ApiSubscriber<VipLevelInfoBean>() {
                    override fun onSuccess(bean: VipLevelInfoBean) {
                        viewer.showVipLevel(bean)
                        // 有过期描述时加载充值商品
                        if (bean?.expireDesc != null) {
                            loadRechargeInfo()
                        }
                    }

                    override fun onNetworkError() {
                        viewer.showContent()
                    }

                    override fun showError(code: Int, message: String) {
                        viewer.showMessage(message)
                    }

                    override fun onFinish() {
                    }
                }
        httpClient.api()
                .vipLevelInfo
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        // Registering the disposable lets release cancel this request through
        // LoginPromptManager.clearDisposables.
        LoginPromptManager.addDisposable(subscriber.disposable)
    }


    /**
     * Fetches the fixed PayKeys.productType list with an empty invite id and shows it as returned,
     * without the store price fill.
     */
    fun loadProducts() {
        viewer.showEmptyView()
        val subscriber = object : ApiSubscriber<RechargeInfoBean>() {
            override fun onSuccess(bean: RechargeInfoBean) {
                viewer.showRechargeInfo(bean)
            }

            override fun onNetworkError() {
                viewer.showContent()
            }

            override fun showError(code: Int, message: String) {
                viewer.showMessage(message)
            }

            override fun onFinish() {
            }

        }
        httpClient.api()
            .getProductList(PayKeys.productType, "")
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        LoginPromptManager.addDisposable(subscriber.disposable)
    }

    fun loadRechargeInfo() {
        viewer.showEmptyView()
        // fillPriceText runs inside map, so an exception it throws ends this stream in the error
        // consumer rather than the success one.
        val disposable = httpClient.api().getProductList(type, inviteUserId)
                .map(Function<RechargeInfoBean, RechargeInfoBean> { model ->
                    fillPriceText(model)
                    model
                })
            .compose(RxCache.passThroughTransformer())
            .subscribe(Consumer { model ->
                viewer.showStoreList(model.productList)
            }, Consumer { throwable ->
                Log.d(TAG, "error", throwable)
                // The error path shows state 2 and logs vip_load_fail. Because an Rx stream that
                // ends in error does not complete, hideLoadingView runs only on success.
                viewer.showBalance(2)
                EventLogger.getInstance().logEvent(StateManager.getInstance().sessionId, StateManager.getInstance().countryCode, "vip_load_fail", buildPayParams())
            }, Action {
                viewer.hideLoadingView()
            })
        LoginPromptManager.addDisposable(disposable)
    }

    /**
     * Replaces each "%s" in a product's title and description with that SKU's store price text.
     * For example, with priceText "$4.99", the title "Monthly %s" becomes "Monthly $4.99". A null
     * or empty product list is left untouched and throws nothing.
     */
    fun fillPriceText(model: RechargeInfoBean) {
        var skuDetails: List<SkuDetails>? = mutableListOf()

        model.productList?.let {
            if (!it.isNullOrEmpty()) {
                // Every product's sku is requested in one listing call, and the results are
                // matched back by productId below.
                val skuList = ArrayList(it.map { store -> store.sku })
                var i = 0
                // Makes at most three attempts and stops at the first non-empty result. Exceptions
                // are swallowed, so a failed attempt counts the same as an empty result.
                while (i < 3 && CollectionUtils.isEmpty(skuDetails)) {
                    try {
                        skuDetails = client.getSubscriptionListingDetails(skuList)
                    } catch (e: Exception) {
                    }
                    i++
                    Logger.d("getPrice $i")
                }
                if (!skuDetails.isNullOrEmpty()) {
                    for (s in it) {
                        // Products whose SKU has no matching store details keep their text
                        // unchanged.
                        skuDetails!!.find { s.sku == it.productId }?.let {
                            if (!s.title.isNullOrEmpty()) {
                                s.title = s.title.replace("%s", it.priceText)
                            }
                            if (!s.description.isNullOrEmpty()) {
                                s.description = s.description.replace("%s", it.priceText)
                            }
                        }
                    }
                } else {
                    // Thrown when all three attempts return nothing, which routes loadRechargeInfo
                    // to its failure path.
                    throw Exception("no details")
                }
            }
        }
    }


    /**
     * Does nothing when details is null. Otherwise it logs the purchase token, starts the server
     * sync, and then reports the purchase to PurchaseTracker.
     */
    override fun onProductPurchased(skuId: String, details: TransactionDetails?) {
        details?.let {
            val param = buildPayParams()
            param["reciept"] = it.purchaseInfo?.purchaseData?.purchaseToken ?: ""
            EventLogger.getInstance().logEvent(StateManager.getInstance().sessionId, StateManager.getInstance().countryCode, "on_success_for_google", param)
            syncPurchase(it)
            if (!TextUtils.isEmpty(skuId)) {
                val sku: SkuDetails? = client.getSubscriptionListingDetails(skuId)
                // If the listing lookup returns nothing, the purchase is tracked with price 0.0
                // and an empty currency.
                val price: Double = sku?.priceValue?.toDouble() ?: 0.0
                val currency: String = sku?.currency ?: ""
                val purchaseTracker = PurchaseTracker
                purchaseTracker.trackPurchase(purchaseTracker.vipType, price, skuId, currency)
            }
        }
    }

    /**
     * Shows billing state 3 and logs the billing error code along with the usual pay parameters.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        viewer.showBalance(3)
        val param = buildPayParams()
        param["error_code"] = errorCode
        EventLogger.getInstance().logEvent(StateManager.getInstance().sessionId, StateManager.getInstance().countryCode, "on_billing_error_for_google", param)
    }

    fun at_() {
    }

    override fun onBillingInitialized() {

    }

    override fun onPurchaseHistoryRestored() {
    }

    fun bg_() {
    }

    /**
     * The SKU is remembered even if no host activity is available, but only then is the purchase
     * launched and the sync flag cleared. The click is logged in either case.
     */
    fun startPurchase(sku : String) {
        this.productId = sku
        viewer.getHostActivity()?.let {
            // The payload is serialized to JSON and returned in the transaction's purchase data,
            // which syncPurchase sends to the server as developerPayload. A missing user id
            // becomes an empty string.
            val dp = DeveloperPayload(UserManager.getUserId() ?: "", 0, null, null)
            client.subscribe(it, sku, GsonUtils.getInstance().toJson(dp))
            // Marks the subscription as unsynced until syncPurchase's onFinish writes the result.
            AppPreferences.vipSubscribeSyncState = false
        }
        EventLogger.getInstance().logAction(StateManager.getInstance().sessionId, "click", sku, StateManager.getInstance().countryCode, buildPayParams())
    }

    /**
     * Before any startPurchase call productId is empty, so the view gets state 2 instead of a
     * retry.
     */
    fun retryPendingPurchase() {
        if (productId.isNotEmpty()) {
            startPurchase(productId)
        } else {
            viewer.showBalance(2)
        }
    }

    /**
     * Builds a new map on each call, so callers can add keys such as error_code or reciept without
     * affecting other events.
     */
    private fun buildPayParams(): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param["vip_recharge_type"] = type
        param["invite_user_id"] = inviteUserId
        param["recharge_auto"] = isAuto
        return param
    }

    /**
     * Shows the failed state when the BillingProcessor does not consume the result. The return
     * value is true only in that case.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handled = client.handleActivityResult(requestCode, resultCode, data)
        if (!handled) {
            viewer.showBalance(PayKeys.stateFailed)
        }
        return !handled
    }

    /**
     * Resends the held transaction. This does nothing after a confirmed sync, because
     * purchasedProduct is cleared then.
     */
    fun resumePurchase() {
        purchasedProduct?.let {
            syncPurchase(it)
        }
    }

    private fun syncPurchase(product: TransactionDetails) {
        // The transaction is stored before the request so that resumePurchase and the failure log
        // in onFinish can still reach it.
        purchasedProduct = product
        viewer.showEmptyView()
        val purchase = PurchaseBeanRequest(product.productId, product.orderId, product.purchaseToken, product.purchaseInfo.purchaseData.developerPayload)
        val subscriber = object : ApiSubscriber<PurchaseBean>() {
            var success = false
            var msg: String? = null

            override fun onSuccess(bean: PurchaseBean) {
                if (bean != null) {
                    // The server's expiration is in seconds and is multiplied by 1000 to compare
                    // with milliseconds. For example, 90 becomes 90000. A success response with a
                    // past expiry leaves success false and keeps the pending transaction.
                    val expire = bean.subscription_expiration_date.toLong() * 1000
                    if (expire > System.currentTimeMillis()) {
                        purchasedProduct = null
                        success = true
                        // Falls back to level 1 when the response has no level. The cached user is
                        // updated and saved, and the save is subscribed with an empty observer.
                        val level = bean.user?.vipLevel ?: 1
                        UserManager.getCurrentUser()?.let {
                            it.vipLevel = level
                            it.isVip = true
                        }
                        UserManager.saveUser().subscribe(EmptyObserver<Any>())
                    }
                }
            }

            // Network errors set neither success nor msg, so onFinish treats them as a failed sync
            // with an empty error message.
            override fun onNetworkError() {
            }

            override fun showError(code: Int, msg: String?) {
                this.msg = msg
            }

            // Runs for success and failure alike: it reports state 5 or state 6 and always
            // persists the sync result to AppPreferences.
            override fun onFinish() {
                if (success) {
                    onPurchaseFinished()
                } else {
                    viewer.showBalance(6)
                    val param = buildPayParams()
                    param["error_msg"] = msg ?: ""
                    // purchasedProduct is still set here on failure, because only a successful
                    // sync clears it, so its token can be logged.
                    param["reciept"] = purchasedProduct?.purchaseInfo?.purchaseData?.purchaseToken ?: ""
                    EventLogger.getInstance().logEvent(StateManager.getInstance().sessionId, StateManager.getInstance().countryCode, "on_billing_error_for_service", param)
                }
                AppPreferences.vipSubscribeSyncState = success
            }
        }

        httpClient.api()
            .purchaseSync(purchase)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
    }

    fun onPurchaseFinished() {
        viewer.showBalance(5)
    }

    /**
     * Releases the billing client and cancels the requests registered with LoginPromptManager. The
     * syncPurchase request is not registered there.
     */
    fun release() {
        client.release()
        LoginPromptManager.clearDisposables()
    }

    companion object {
        private const val TAG = "VipPrivilegePresenter"
    }

}
