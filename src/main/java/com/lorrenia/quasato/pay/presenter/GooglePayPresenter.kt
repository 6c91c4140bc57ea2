/*
 * Buys the product named by the hosting intent's product_id extra through GooglePayManager and
 * reports progress to a PayView. The init block registers order, product and payment listeners
 * that toggle loading and show tip dialogs. It then schedules a 500 ms timer that reads the extra
 * and calls purchaseSku. purchaseSku checks Play Services and then the manager before consuming
 * the purchase with a payload built from the user id and product fields. Error code 114 gets its
 * own message through checkKnownError. Activity results are passed to the manager, and detachView
 * releases it.
 */
package com.lorrenia.quasato.pay.presenter

import android.app.Activity
import android.content.Intent
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.pay.contract.PayContract
import com.lorrenia.quasato.purchase.gold.GoldManager
import com.lorrenia.quasato.purchase.pay.base.DeveloperPayload
import com.lorrenia.quasato.purchase.pay.base.Product
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import com.lorrenia.quasato.purchase.pay.googleplay.GooglePayManager
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 *  通过 Google Play 购买 intent 中 product_id 指定的商品
 */
class GooglePayPresenter(private val activity: Activity) : PayContract.PayPresenter() {

    /**
     * While true, product errors other than 114 show no tip.
     */
    private var rechargePending = false

    /**
     * Appended to the failure text so order errors (+) and product errors (-) can be told apart in
     * the same message.
     */
    private val positivePrefix = "+"
    private val negativePrefix = "-"

    /**
     * Although lazy, the init block reads it first, so the manager is created during construction
     * from the constructor's activity.
     */
    private val googlePayManager by lazy {
        GooglePayManager(getActivity())
    }

    init {
        googlePayManager.orderListener = (object : PurchaseFlow.OrderListener {
            override fun onStart() {
            }

            override fun onSuccess(diamondAdd: Long) {
                view?.showLoading(false)
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                view?.showLoading(false)
                // Code 114 has already shown its own tip, so the generic failure tip is skipped.
                if (checkKnownError(errorCode)) {
                    return
                }
                // For errorCode 5, the tip is purchase_recharge_fail formatted with 5, followed by
                // "+".
                view?.showDialogTip(ResourceUtils.getString(R.string.purchase_recharge_fail, errorCode) + positivePrefix, false)
            }
        })
        googlePayManager.productListener = (object : PurchaseFlow.ProductListener {
            override fun onSuccess(product: Product) {
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                if (checkKnownError(errorCode)) {
                    return
                }
                if (!rechargePending) {
                    view?.showDialogTip(ResourceUtils.getString(R.string.purchase_recharge_fail, errorCode) + negativePrefix, false)
                }
            }
        })
        googlePayManager.paymentListener = (object : PurchaseFlow.PaymentListener {
            override fun onStart(product: Product) {
                view?.showLoading(true)
            }

            override fun onSuccess(product: Product, errorCode: Long) {
                view?.showLoading(false)
                view?.showDialogTip(ResourceUtils.getString(R.string.purchase_recharge_refresh_suc_toast), true)
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                view?.showLoading(false)
                view?.showDialogTip(ResourceUtils.getString(R.string.purchase_dialog_fail_get_order_message), false)
            }
        })
        // The purchase starts 500 ms after construction rather than inside it; the subscription is
        // registered through addDisposable.
        addDisposable(Observable.timer(500L, TimeUnit.MILLISECONDS)
            .compose(RxUtils.applySchedulers())
            .subscribe {
                // A missing intent or extra yields an empty sku, which still goes through
                // purchaseSku.
                val productId = getIntent2()?.getStringExtra("product_id") ?: ""
                purchaseSku(productId)
            })
    }

    fun getActivity() = activity


    fun purchaseSku(sku: String) {
        // Play Services is checked first, so a device without it gets connect_google_play_failed
        // rather than the service-wrong tip.
        if (!DeviceUtils.isGooglePlayServicesAvailable()) {
            view?.showDialogTip(ResourceUtils.getString(R.string.connect_google_play_failed), false)
            return
        }
        val product = Product(sku)
        if (googlePayManager.isAvailable()) {
            // The payload carries the user id plus the order id, activity name and tag read from
            // the newly built Product.
            googlePayManager.consumePurchase(product, DeveloperPayload(GoldManager.getUserId(), product.orderId, product.activityName, product.activityTag))
        } else {
            view?.showDialogTip(ResourceUtils.getString(R.string.purchase_google_service_wrong), false)
        }
    }

    /**
     * Returns true only for 114, after showing its dedicated tip, and the listeners then return
     * without their generic tip.
     */
    private fun checkKnownError(errorCode: Int): Boolean {
        if (errorCode == 114) {
            view?.showDialogTip(ResourceUtils.getString(R.string.recharge_failed_114), false)
            return true
        }
        return false
    }

    override fun detachView(isFinishing: Boolean) {
        // The manager is released on every detach, whatever isFinishing is.
        googlePayManager.release()
        super.detachView(isFinishing)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded without filtering on requestCode.
        googlePayManager.handleActivityResult(requestCode, resultCode, data)
    }
}
