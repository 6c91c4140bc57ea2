/*
 * Runs a VIP subscription screen. It checks for Google Play services, loads the product list from
 * the server and fills each product's price placeholder with store prices, then starts a
 * subscription through the billing library. When the library reports a purchase, the transaction
 * is sent to the server for verification, and the view is told whether it succeeded or failed. A
 * failed sync is kept so that retrySyncPurchase can send it again. The values set by start feed
 * both the product request and the parameters of every logged event, and detachView releases both
 * billing objects.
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
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.ApiService
import com.lorrenia.quasato.bean.PurchaseBean
import com.lorrenia.quasato.bean.RechargeInfoBean
import com.lorrenia.quasato.bean.RequestBean.PurchaseBeanRequest
import com.lorrenia.quasato.pay.PayContract
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean
import com.lorrenia.quasato.purchase.pay.PurchaseTracker
import com.lorrenia.quasato.purchase.pay.base.DeveloperPayload
import com.lorrenia.quasato.purchase.GooglePayManager
import com.lorrenia.quasato.user.UserManager
import java.lang.reflect.Field

/**
 * Serves as both the screen's presenter and the billing library's handler, so purchase results
 * arrive through the handler overrides below rather than as return values.
 */
open class VipPayPresenter : PayContract.PayPresenter(), BillingProcessor.IBillingHandler {

    private val tag = VipPayPresenter::class.java.simpleName
    /**
     * Although the key is lazy, it is read during construction, because billingClient on the next
     * line needs it.
     */
    private val mLicenseKey: String by lazy { ResourceUtils.getString(R.string.googlepay_license_key) }
    /**
     * The client is built with this presenter as its handler and is released in detachView.
     */
    private val billingClient: BillingProcessor = BillingProcessor(App.INSTANCE, mLicenseKey, this)
    protected val mApi: ApiService by lazy {
        QuasaToApplication.getApplicationComponent().api().apiService
    }
    protected val mVipManager: GooglePayManager by lazy { GooglePayManager() }

    /**
     * Holds a transaction whose server sync has begun; only a successful sync clears it, so
     * retrySyncPurchase can resend a failed one.
     */
    private var pendingPurchase: TransactionDetails? = null

    private var rechargeAuto: Boolean = false

    /**
     * Sent with the product request and added to every event's parameters; the private setters
     * mean only start changes it.
     */
    protected var vipRechargeType: String = ""
        private set
    protected var inviteUserId: String = ""
        private set

    /**
     * The last SKU passed to purchase, so retryPurchase can repeat it; an empty value means no
     * purchase has been tried yet.
     */
    private var pendingSku: String = ""

    override fun start(type: String, inviteUserId: String) {
        start(type, inviteUserId, false)
    }

    /**
     * Without Play services, the view gets the noGooglePlay status and nothing is loaded.
     * Otherwise an earlier purchase is restored silently before the product list is requested.
     */
    override fun start(type: String, inviteUserId: String, rechargeAuto: Boolean) {
        vipRechargeType = type
        this.inviteUserId = inviteUserId
        this.rechargeAuto = rechargeAuto
        if (!isGooglePlayAvailable) {
            view?.showStatus(PayContract.PayKeys.noGooglePlay())
            EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPageName(), StateManager.getInstance().getSourceName(), "vip_no_google", getLogParams())
        } else {
            restorePurchases()
            vipRechargeType = type
            this.inviteUserId = inviteUserId
            refresh()
        }
    }

    override fun refresh() {
        loadProducts()
    }

    override fun loadVipLevelInfo() {
        // Errors and completion are ignored here, so the view hears about this request only on
        // success.
        object : ApiSubscriber<VipLevelInfoBean>() {
            override fun onSuccess(t: VipLevelInfoBean) {
                view?.showVipLevelInfo(t)
            }

            override fun showError(code: Int, msg: String) {
            }

            override fun onNetworkError() {}
            override fun onFinish() {}
        }.also {
            mApi.getVipLevelInfo()
                .compose(RxCache.passThroughTransformer())
                .subscribe(it)
            // Registering the subscription lets the presenter dispose of it later.
            addDisposable(it.disposable)
        }
    }

    private fun loadProducts() {
        view?.showLoading(true)
        // fillPriceText runs inside map, so its "no details" exception reaches the error handler,
        // which shows the error status and logs vip_load_fail.
        mApi.getProductList(vipRechargeType, inviteUserId)
                .map {
                    fillPriceText(it)
                    it
                }
                .compose(RxCache.passThroughTransformer())
                .subscribe( {
                    view?.showRechargeInfo(it)
                }, {
                    Log.d(tag, "error", it)
                    view?.showStatus(PayContract.PayKeys.error())
                    EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPageName(), StateManager.getInstance().getSourceName(), "vip_load_fail", getLogParams())
                }, {
                    view?.showLoading(false)
                }).let {
                    addDisposable(it)
                }
    }

    /**
     * Replaces "%s" in each product's title and description with the store price text for the
     * matching SKU; for example, a title "%s / month" with price text "$4.99" becomes "$4.99 /
     * month". Products with no matching store detail are left unchanged, and a null or empty
     * product list returns without any lookup.
     */
    fun fillPriceText(response: RechargeInfoBean) {
        var details: List<SkuDetails>? = ArrayList()
        val products = response.productList
        if (products?.isNotEmpty() == true) {
            val ids = products.map { it.sku }
            val skuList = ArrayList<String>(ids)
            var retryCount = 0
            // the price lookup is retried up to three times
            while (retryCount < 3 && CollectionUtils.isEmpty(details)) {
                retryCount++
                try {
                    details = billingClient.getSubscriptionListingDetails(skuList)
                } catch (e: Exception) {
                }
                Log.d(tag, "getPrice $retryCount")
            }
            // Throwing here fails the whole product request, which shows the error status instead
            // of unfilled placeholders.
            if (details.isNullOrEmpty()) {
                throw Exception("no details")
            }
            products.forEach {
                val info = details!!.firstOrNull { dt -> dt.productId == it.sku }
                if (info != null) {
                    val title = it.title
                    if (!title.isNullOrEmpty() ) {
                        it.title = title.replace("%s", info.priceText)
                    }
                    val desc = it.description
                    if (!desc.isNullOrEmpty() ) {
                        it.description = desc.replace("%s", info.priceText)
                    }
                }
            }
        }
    }

    /**
     * The user id goes into a JSON DeveloperPayload, which syncPurchase later reads back from the
     * transaction and sends to the server. Without an activity nothing is launched, yet pendingSku
     * is still set and the click is still logged.
     */
    override fun purchase(sku: String) {
        pendingSku = sku
        if (view?.getActivity() != null) {
            val payload = DeveloperPayload(UserManager.getUserId() ?: "", 0, null, null)
            billingClient.subscribe(view?.getActivity(), sku, GsonUtils.getInstance().toJson(payload))
            // Cleared before the outcome is known; only syncPurchase sets it again.
            AppPreferences.vipSubscribeSyncState = false
        }
        EventLogger.getInstance().logAction(StateManager.getInstance().getCurrentPageName(), "click", sku, StateManager.getInstance().getSourceName(), getLogParams())
    }

    override fun retryPurchase() {
        if (pendingSku.isNotEmpty()) {
            purchase(pendingSku)
        } else {
            view?.showStatus(PayContract.PayKeys.error())
        }
    }

    private val isGooglePlayAvailable: Boolean
        get() {
            return DeviceUtils.isGooglePlayServicesAvailable()
        }

    /**
     * Reads the library's purchase request code from its private field by reflection. A result
     * with that code and no data intent counts as a cancel and is consumed here. Every other
     * result goes to handleActivityResult, whose return value tells the caller whether it was
     * handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val cls = BillingProcessor::class.java
        var field: Field? = null
        try {
            field = cls.getDeclaredField("PURCHASE_FLOW_REQUEST_CODE")?.apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            e.message?.let { Logger.d(it) }
        }

        // 32459 is used when the request code can't be read from the billing client
        val fieldValue = field?.get(billingClient) ?: 32459

        // field.get returns an untyped value, so the Int check is required before comparing.
        return if (fieldValue is Int && requestCode == fieldValue && data == null) {
            view?.showStatus(PayContract.PayKeys.purchaseCanceled())
            true
        } else {
            val onActivityResult =
                billingClient.handleActivityResult(requestCode, resultCode, data)
            onActivityResult
        }
    }

    override fun getViewClass(): Class<PayContract.View> {
        return PayContract.View::class.java
    }

    /**
     * Does nothing when no sync has run or the last one succeeded.
     */
    override fun retrySyncPurchase() {
        pendingPurchase?.let {
            syncPurchase(it)
        }
    }

    private fun restorePurchases() {
        // With no callback set, the outcome of this background restore is never shown.
        mVipManager.callback = null
        mVipManager.connect(false, true)
    }

    /**
     * The callback hides loading only on error. On success, the purchaseSuccess status appears
     * only when the returned user's isVip is true; a null user or a null or false flag shows
     * restoreNotVip. The callback stays on mVipManager until restorePurchases clears it.
     */
    override fun restore() {
        view?.showLoading(true)
        mVipManager.callback = object : GooglePayManager.PurchaseCallback {
            override fun onPurchaseError(errorMsg: String) {
                ToastUtils.showToast(errorMsg)
                view?.showLoading(false)
            }

            override fun onPurchaseSuccess(purchaseBean: PurchaseBean) {
                val finishedRestoring = purchaseBean.user
                if (null != finishedRestoring?.isVip && finishedRestoring.isVip) {
                    view?.showStatus(PayContract.PayKeys.purchaseSuccess())
                } else {
                    view?.showStatus(PayContract.PayKeys.restoreNotVip())
                }
            }
        }
        mVipManager.connect(true, true)

        EventLogger.getInstance().logAction(StateManager.getInstance().getCurrentPageName(), "click", "restore", StateManager.getInstance().getSourceName(), getLogParams())
    }

    private fun syncPurchase(purchase: TransactionDetails) {
        // Stored first so that a failure leaves it available for retrySyncPurchase and for the
        // failure log.
        pendingPurchase = purchase
        view?.showLoading(true)
        val request =
            PurchaseBeanRequest(
                purchase.productId,
                purchase.orderId,
                purchase.purchaseToken,
                purchase.purchaseInfo.purchaseData.developerPayload
            )

        object : ApiSubscriber<PurchaseBean>() {
            private var success = false
            private var errorMessage: String? = null
            override fun onSuccess(t: PurchaseBean) {
                // The expiration is in seconds, so it is multiplied by 1000 to compare with the
                // clock. For example, 1,700,000,000 becomes 1,700,000,000,000 ms. An expired date
                // leaves success false, so the failure path runs even though the server answered.
                if (t != null && t.subscription_expiration_date.toLong() * 1000 > System.currentTimeMillis()) {
                    pendingPurchase = null
                    success = true
                    // Falls back to level 1 when the response has no user or no level.
                    val vipLevel = t.user?.vipLevel ?: 1
                    UserManager.getCurrentUser()?.apply {
                        this.vipLevel = vipLevel
                        this.isVip = true
                    }
                    UserManager.refreshUser().subscribe(EmptyObserver())
                }
            }

            override fun showError(code: Int, msg: String?) {
                errorMessage = msg
            }

            override fun onNetworkError() {}

            // Decides the outcome once the request has ended. On failure, pendingPurchase is still
            // set, so its token goes into the error event next to the server's message.
            override fun onFinish() {
                if (success) {
                    onVipActivated()
                } else {
                    view?.showStatus(PayContract.PayKeys.syncFailed())
                    val params = getLogParams()
                    params["error_msg"] = errorMessage ?: ""
                    params["reciept"] = pendingPurchase?.purchaseInfo?.purchaseData?.purchaseToken ?: ""
                    EventLogger.getInstance().logEvent(
                        StateManager.getInstance().getCurrentPageName(),
                        StateManager.getInstance().getSourceName(),
                        "on_billing_error_for_service",
                        params
                    )
                }
                // Records whether the last sync succeeded; purchase clears this again before a new
                // purchase.
                AppPreferences.vipSubscribeSyncState = success
            }
        }.also {
            mApi.purchaseSync(request)
                .compose(RxCache.passThroughTransformer())
                .subscribe(it)
        }
    }

    /**
     * Subclasses can override this to replace the default success status.
     */
    open fun onVipActivated() {
        view?.showStatus(PayContract.PayKeys.purchaseSuccess())
    }

    /**
     * A null purchase is ignored. Otherwise the token is logged, the server sync starts, and the
     * price is then looked up for tracking; if the lookup returns null, an amount of 0.0 and an
     * empty currency are tracked.
     */
    override fun onProductPurchased(sku: String, purchase: TransactionDetails?) {
        purchase?.apply {
            val params = getLogParams()
            params["reciept"] = purchaseInfo?.purchaseData?.purchaseToken ?: ""
            EventLogger.getInstance().logEvent(
                StateManager.getInstance().getCurrentPageName(),
                StateManager.getInstance().getSourceName(),
                "on_success_for_google",
                params
            )
            syncPurchase(this)

            if (!TextUtils.isEmpty(sku)) {
                val detail = billingClient.getSubscriptionListingDetails(sku)
                var currencyAmount = detail?.priceValue ?: 0.0
                var currencyType = detail?.currency ?: ""
                PurchaseTracker.trackPurchase(PurchaseTracker.vipType, currencyAmount, sku!!, currencyType)
            }
        }
    }

    /**
     * The library's error code is added to the event parameters under error_code.
     */
    override fun onBillingError(code: Int, e: Throwable?) {
        view?.showStatus(PayContract.PayKeys.billingError())
        val params = getLogParams()
        params["error_code"] = code
        EventLogger.getInstance().logEvent(
            StateManager.getInstance().getCurrentPageName(),
            StateManager.getInstance().getSourceName(),
            "on_billing_error_for_google",
            params
        )
    }

    /**
     * Releases both the billing client and GooglePayManager after the base class detaches the
     * view.
     */
    override fun detachView(unbind: Boolean) {
        super.detachView(unbind)
        billingClient.release()
        mVipManager.release()
    }

    override fun onBillingInitialized() {
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun getLogParams(): HashMap<String, Any> {
        // Each call returns a new map, so callers can add keys such as error_msg without affecting
        // other events.
        val result = HashMap<String, Any>()
        result["vip_recharge_type"] = vipRechargeType
        result["invite_user_id"] = inviteUserId
        result["recharge_auto"] = rechargeAuto
        return result
    }

}
