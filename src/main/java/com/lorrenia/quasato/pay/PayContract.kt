package com.lorrenia.quasato.pay

import android.app.Activity
import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RechargeInfoBean
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean

/**
 * The VIP recharge page's contract: its presenters (VipPayPresenter, VipRechargePresenter) load the server's
 * VIP products, buy one through the billing client and sync the purchase with the server; the page shows what
 * each step ends in.
 */
class PayContract {

    /** What a step ended in: the message shown, and what the page's button then does again. */
    class Status(val message: Int, val retry: Int = PayKeys.retryNone, val success: Boolean = false)

    object PayKeys {
        /** The product list that VIP pages load. */
        const val productType = "vip"
        /** The state a VIP page shows when the billing client could not take a purchase's result. */
        const val stateFailed = 1
        const val stateSuccess = 2
        const val stateError = 3

        const val retryNone = 0
        const val retryLoad = 1
        const val retryPurchase = 2
        const val retrySync = 3

        fun noGooglePlay() = Status(R.string.connect_google_play_failed)
        fun error() = Status(R.string.vip_load_failed, retryLoad)
        fun purchaseCanceled() = Status(R.string.vip_purchase_canceled, retryPurchase)
        fun purchaseSuccess() = Status(R.string.vip_purchase_success, success = true)
        fun restoreNotVip() = Status(R.string.vip_restore_not_vip)
        fun syncFailed() = Status(R.string.vip_sync_failed, retrySync)
        fun billingError() = Status(R.string.purchase_google_service_wrong, retryPurchase)
    }

    abstract class PayPresenter : BasePresenter<View>() {
        /** Connects to the user's purchases when the page starts; by default nothing. */
        open fun start() {}

        abstract fun start(type: String, inviteUserId: String)

        abstract fun start(type: String, inviteUserId: String, rechargeAuto: Boolean)

        abstract fun refresh()

        /** Loads the products again; by default as refresh does. */
        open fun loadRechargeInfo() = refresh()

        abstract fun loadVipLevelInfo()

        abstract fun purchase(sku: String)

        abstract fun retryPurchase()

        abstract fun retrySyncPurchase()

        abstract fun restore()

        /** True when the result was the billing client's. */
        abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

        abstract fun getLogParams(): HashMap<String, Any>
    }

    interface View : MvpView {
        fun getActivity(): Activity?

        fun showLoading(isShowLoading: Boolean)

        fun setLoading(loading: Boolean)

        fun showStatus(status: Status)

        fun showState(state: Int)

        fun showRechargeInfo(info: RechargeInfoBean)

        fun showVipLevelInfo(info: VipLevelInfoBean?)
    }
}
