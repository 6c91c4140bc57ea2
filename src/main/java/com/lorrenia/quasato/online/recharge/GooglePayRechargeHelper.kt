/*
 * Drives a Google Play recharge from an Activity by wrapping a GooglePayManager and wiring its
 * order, product and payment listeners to a progress dialog, toasts, a retry dialog and the
 * PurchaseCallback. A purchase first checks its inputs. It then looks up the product details on an
 * Observable whose subscription is kept in a CompositeDisposable, and only after that asks the
 * manager to process the purchase. Results from the billing screen come back only through
 * onActivityResult, which the host must forward. release cancels pending lookups, detaches the
 * order and product listeners and drops the activity.
 */
package com.lorrenia.quasato.online.recharge

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.a.a.a.a.h
import com.google.android.gms.common.f
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.quasato.purchase.R
import com.lorrenia.quasato.purchase.dialog.FailDialogFactory
import com.lorrenia.quasato.purchase.pay.base.Product
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import com.lorrenia.quasato.purchase.pay.googleplay.GooglePayManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class GooglePayRechargeHelper(
    hostActivity: Activity?
) {
    /**
     * release sets this to null; the UI steps reach it through ?. or isActivityDestroyed, so they
     * skip their work after release.
     */
    var activity: Activity? = hostActivity
        private set
    private var disposables: CompositeDisposable? = null

    /**
     * init reads this, so the manager is built during construction and hostActivity must be
     * non-null by then or the !! throws.
     */
    private val mGooglePayManager: GooglePayManager by lazy { GooglePayManager(activity!!) }

    /**
     * Set true when a product is delivered. Only a product error other than code 114 with a
     * message clears it. While it is true, purchaseWithChannel does not start a new purchase.
     */
    private var purchasing: Boolean = false
    /**
     * First read inside runOnUiThread, so the dialog is built on the UI thread.
     */
    private val mProgressDialog: STProgress by lazy { STProgress(activity) }

    var callback: PurchaseCallback? = null

    init {
        mGooglePayManager.orderListener = (object : PurchaseFlow.OrderListener {
            override fun onStart() {
                this@GooglePayRechargeHelper.showProgress()
            }

            override fun onSuccess(orderId: Long) {
                this@GooglePayRechargeHelper.hideProgress()
            }

            override fun onError(code: Int, message: String?) {
                val errorText = ResourceUtils.getString(R.string.purchase_recharge_fail, code)
                showLongToast(errorText)
                this@GooglePayRechargeHelper.hideProgress()
            }
        })
        mGooglePayManager.productListener = (object : PurchaseFlow.ProductListener {
            override fun onSuccess(product: Product) {
                purchasing = true
                this@GooglePayRechargeHelper.onPurchaseSucceededInternal()
            }

            override fun onError(code: Int, message: String?) {
                // Code 114 carries its own message, which is shown as is
                if (code == 114 && message != null) {
                    showLongToast(message)
                } else {
                    purchasing = false
                    val errorText = ResourceUtils.getString(R.string.purchase_recharge_fail, code)
                    showLongToast(errorText)
                }
            }

        })
        // Only payment success reaches the callback; a payment error instead offers to retry the
        // pending purchase, with a no-op negative button.
        mGooglePayManager.paymentListener = (object : PurchaseFlow.PaymentListener {
            override fun onStart(product: Product) {
                this@GooglePayRechargeHelper.showProgress()
            }

            override fun onSuccess(product: Product, orderId: Long) {
                this@GooglePayRechargeHelper.hideProgress()
                if (callback != null) {
                    callback!!.onPurchased()
                }
            }

            override fun onError(code: Int, message: String?) {
                this@GooglePayRechargeHelper.hideProgress()
                // The dialog needs a live window, so it is skipped once the activity is destroyed
                // or released.
                if (!ActivityHelper.isActivityDestroyed(activity)) {
                    FailDialogFactory.createRetryDialog(activity!!,
                            DialogInterface.OnClickListener { dialog, id -> mGooglePayManager.retryPendingPurchase() },
                            DialogInterface.OnClickListener { dialog, id -> }).show()
                }
            }
        })
    }

    /**
     * Disposing first keeps a pending product lookup from reaching onNext after the activity is
     * dropped.
     */
    fun release() {
        clearDisposables()
        mGooglePayManager.orderListener = null
        mGooglePayManager.productListener = null
        activity = null
    }

    /**
     * Always takes the Google Play route, because channelCode 0 makes launchPurchase skip the URL
     * branch.
     */
    fun purchase(productId: String?, activityName: String?, activityTag: String?, channel: String?) {
        purchaseWithChannel(productId, activityName, activityTag, channel, 0, "")
    }

    fun purchaseWithChannel(productId: String?, activityName: String?, activityTag: String?, channel: String?, channelCode: Int, channelUrl: String) {
        if (purchasing) {
            onPurchaseSucceededInternal()
        } else {
            launchPurchase(productId, activityName, activityTag, channel, channelCode, channelUrl)
        }
    }

    private fun launchPurchase(productId: String?, activityName: String?, activityTag: String?, channel: String?, channelCode: Int, channelUrl: String) {
        // A nonzero channelCode hands off to channelUrl through UrlRouter for a result; the
        // product arguments are unused on that path, and nothing happens after release.
        if (channelCode != 0) {
            activity?.let {
                UrlRouter.openUrlForResult(it, channelUrl)
            }
        } else {
            queryAndPurchase(productId, activityName, activityTag, channel)
        }
    }

    private fun queryAndPurchase(productId: String?, activityName: String?, activityTag: String?, channel: String?) {
        // A missing product id or activity name, or a nonzero result from f.a().a(App.INSTANCE),
        // ends here with the service-error toast and no lookup.
        if (productId == null || activityName == null || f.a().a(App.INSTANCE) != 0) {
            val errorText = ResourceUtils.getString(R.string.purchase_google_service_wrong)
            showLongToast(errorText)
        } else {
            Observable.create(object : ObservableOnSubscribe<h> {
                override fun subscribe(emitter: ObservableEmitter<h>) {
                    var sku: h? = null
                    try {
                        // An interrupt leaves sku null, so it ends in the same error path as a
                        // product that was not found.
                        sku = mGooglePayManager.queryProductDetails(productId)
                    } catch (e: InterruptedException) {
                    }

                    if (sku == null) {
                        if (!emitter.isDisposed) emitter.onError(Throwable("get sku details null"))
                    } else {
                        if (!emitter.isDisposed) {
                            emitter.onNext(sku)
                            emitter.onComplete()
                        }
                    }
                }
            }).compose(RxCache.passThroughTransformer()).subscribe(object : Observer<h> {
                override fun onSubscribe(disposable: Disposable?) {
                    // Registered so that release can cancel the lookup.
                    disposable?.let { addDisposable(disposable) }
                }

                override fun onNext(t: h) {
                    mGooglePayManager.setSuppressErrors(true)
                    // Readiness is checked only after the lookup succeeds; a manager that is not
                    // ready shows the service-error toast instead of starting the flow.
                    if (mGooglePayManager.isReady()) {
                        mGooglePayManager.processPurchase(Product(productId), PurchaseFlow.PurchaseExtra(activityName, activityTag, channel))
                    } else {
                        val errorText = ResourceUtils.getString(R.string.purchase_google_service_wrong)
                        showLongToast(errorText)
                    }
                }

                // Every lookup failure, an interrupt included, shows the generic service-error
                // text without a code.
                override fun onError(e: Throwable?) {
                    val errorText = ResourceUtils.getString(R.string.purchase_google_service_wrong)
                    showLongToast(errorText)
                }

                override fun onComplete() {

                }
            })
        }
    }

    private fun showProgress() {
        activity?.runOnUiThread { mProgressDialog.show() }
    }

    private fun hideProgress() {
        activity?.runOnUiThread { mProgressDialog.dismiss() }
    }

    /**
     * Returns the manager's answer, so false means the result was not one it handles.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return mGooglePayManager.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The composite is created lazily and created again after clearDisposables nulls it, so
     * lookups started after release are still tracked.
     */
    private fun addDisposable(disposable: Disposable?) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        disposable?.let { disposables?.add(disposable) }
    }

    private fun clearDisposables() {
        if ((disposables?.isDisposed) == false) {
            disposables?.dispose()
            disposables = null
        }
    }

    /**
     * Only asks the manager to restore purchases; unlike release, it leaves the listeners and the
     * activity attached.
     */
    fun destroyPayManager() {
        mGooglePayManager.restorePurchases()
    }

    private fun onPurchaseSucceededInternal() {

    }

    companion object {
    }

    /**
     * Called from paymentListener.onSuccess after the progress dialog is hidden.
     */
    interface PurchaseCallback {
        fun onPurchased()
    }
}
