/*
 * Buys a one-off Google Play product that lifts the age check on the child-protection page, then
 * confirms the purchase with the server. onStart does one of two things: it queries product
 * details for this app's SKU and passes the result to googlePayManager.consumePurchase, or, once a
 * purchase has succeeded, it re-sends the buy-status request. Three listeners set in init turn the
 * manager's callbacks into loading states, toasts, a retry dialog and, on product success, the
 * checkBuyStatus call. purchaseSuccess is the only state these paths share, and detachView
 * releases the manager.
 */
package com.lorrenia.quasato.activity.childrenprotect

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.anjlab.android.iab.v3.SkuDetails
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.purchase.dialog.FailDialogFactory
import com.lorrenia.quasato.purchase.gold.GoldManager
import com.lorrenia.quasato.purchase.pay.base.DeveloperPayload
import com.lorrenia.quasato.purchase.pay.base.Product
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import com.lorrenia.quasato.purchase.pay.googleplay.GooglePayManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.ChildProtectBuyStatusModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ChildProtectPresenter(activity: Activity) : ChildProtectContract.Presenter() {
    /**
     * 真正的支付管理类
     */
    private val googlePayManager: GooglePayManager by lazy {
        // The manager is built lazily, and building it reads activity. init assigns activity
        // before anything touches this property, so moving an access above that assignment would
        // throw for an uninitialized lateinit.
        GooglePayManager(this.activity)
    }

    private lateinit var activity: Activity

    /**
     * Set to true only when the product listener reports success. A product error whose code isn't
     * 114, or that comes with a null message, sets it back to false. It decides which branch
     * onStart takes.
     */
    private var purchaseSuccess = false

    /** Appended to the purchase failure toasts (nothing on this page). */
    private val suffix = ""

    override fun getViewClass(): Class<*> = ChildProtectContract.ChildProtectView::class.java

    override fun onStart() {
        if (purchaseSuccess) {
            checkBuyStatus()
        } else {
            queryGoogleSkuDetails()
        }
    }

    /**
     * Tells the server the protection purchase went through, using ChildProtectBuyStatusModel(1).
     * Only a success response clears isNeedAgeVerify and notifies the view. The error and network
     * callbacks do nothing here, and hiding the loader is left to onFinish.
     */
    private fun checkBuyStatus() {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(response: EmptyResponse) {
                // The edited model is written back to UserPreferences. If no user model is cached,
                // null is written back and the view is still told of success.
                UserPreferences.userModel?.apply {
                    this.isNeedAgeVerify = false
                }.let {
                    UserPreferences.userModel = it
                }
                view?.onBuyStatusSuccess()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun onNetworkError() {
            }

        }
        view?.showLoading()
        ApiServiceHolder.api.buyStatus(ChildProtectBuyStatusModel(1))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        // The subscription goes to addDisposable, as the SKU stream's does in onSubscribe.
        addDisposable(subscriber.disposable)
    }

    /**
     * The query needs both a SKU for this app flavor and Google Play services reporting SUCCESS.
     * If either is missing, the same Google-service toast is shown, just as it is when the details
     * stream errors.
     */
    private fun queryGoogleSkuDetails() {
        val skuId = getSkuId()
        if (skuId != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.INSTANCE) == ConnectionResult.SUCCESS) {
            // The blocking queryProductDetails call is wrapped in an Observable. An interrupt
            // leaves detail null, which becomes an error, and nothing is emitted once the observer
            // has disposed.
            Observable.create<SkuDetails> {
                var detail: SkuDetails? = null
                try {
                    detail = googlePayManager.queryProductDetails(skuId)
                } catch (e: InterruptedException) {
                }
                if (detail == null) {
                    if (!it.isDisposed) {
                        it.onError(Throwable("get sku details null"))
                    }
                } else {
                    if (!it.isDisposed) {
                        it.onNext(detail)
                        it.onComplete()
                    }
                }
            }.compose(RxCache.passThroughTransformer())
                    .subscribe(object : Observer<SkuDetails> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                            if (d != null) {
                                addDisposable(d)
                            }
                        }

                        override fun onNext(t: SkuDetails) {
                            googlePayManager.suppressErrors = true
                            if (googlePayManager.isAvailable()) {
                                // A new Product for the SKU supplies the order id, activity name
                                // and tag for the payload, together with the current user id from
                                // GoldManager.
                                Product(skuId).let { googlePayManager.consumePurchase(it, DeveloperPayload(GoldManager.getUserId(), it.orderId, it.activityName, it.activityTag)) }
                            } else {
                                showLongToast(ResourceUtils.getString(R.string.purchase_google_service_wrong))
                            }
                        }

                        override fun onError(e: Throwable) {
                            showLongToast(ResourceUtils.getString(R.string.purchase_google_service_wrong))
                        }

                    })
        } else {
            showLongToast(ResourceUtils.getString(R.string.purchase_google_service_wrong))
        }
    }

    /**
     * Maps the app flavor in AppConfig to its product id. Any other flavor yields null, which
     * makes queryGoogleSkuDetails skip the query and show the toast.
     */
    private fun getSkuId(): String? = when {
        AppConfig.isQuasaTo() -> "com_quasato_quasato_60"
        AppConfig.isTheVoice() -> "com_quasato_thevoice_60"
        AppConfig.isSargam() -> "google_sargam_coins_60"
        AppConfig.isSuaraku() -> "google_suaraku_coins_60"
        else -> null
    }

    /**
     * Passes every activity result to the manager unfiltered and leaves it to the manager to pick
     * out its own request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googlePayManager.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The manager is released before the base detach. Because googlePayManager is lazy, this also
     * creates it if it was never used.
     */
    override fun detachView(retainInstance: Boolean) {
        googlePayManager.release()
        super.detachView(retainInstance)
    }

    /**
     * Runs after the property initializers above. activity must be set first because the lazy
     * manager reads it on first access, which happens in the very next statement.
     */
    init {
        this.activity = activity
        // GooglePay当前需要处理的回调监听
        googlePayManager.orderListener = (object : PurchaseFlow.OrderListener {
            override fun onStart() {
                view?.showLoading()
            }

            override fun onSuccess(userId: Long) {
                view?.hideLoading()
            }

            override fun onError(code: Int, msg: String?) {
                showLongToast(ResourceUtils.getString(R.string.purchase_recharge_fail, code) + suffix)
                view?.hideLoading()

            }
        })
        googlePayManager.productListener = (object : PurchaseFlow.ProductListener {
            override fun onSuccess(product: Product) {
                // Marks success first, so that a later onStart repeats the server confirmation
                // instead of querying the product again.
                purchaseSuccess = true
                checkBuyStatus()
            }

            override fun onError(code: Int, msg: String?) {
                // If the code is 114 and a message is present, that message is shown as it is and
                // the flag is left alone. In every other case the flag is cleared and
                // purchase_recharge_fail is shown, formatted with the code; for example, code 3
                // shows that text with 3.
                if (code == 114 && msg != null) {
                    showLongToast(msg)
                } else {
                    purchaseSuccess = false
                    showLongToast(ResourceUtils.getString(R.string.purchase_recharge_fail, code) + suffix)
                }
            }
        })
        googlePayManager.paymentListener = (object : PurchaseFlow.PaymentListener {

            override fun onSuccess(product: Product, userId: Long) {
                view?.hideLoading()
            }

            override fun onError(code: Int, msg: String?) {
                view?.hideLoading()
                // The retry dialog is shown only while the activity is alive. Its first action
                // asks the manager to retry the pending purchase, and the second does nothing.
                if (!ActivityUtils.isActivityFinishedOrDestroyed(activity)) {
                    val dialog = FailDialogFactory.createRetryDialog(activity, DialogInterface.OnClickListener { _, _ ->
                        googlePayManager.retryPendingPurchase()
                    }, DialogInterface.OnClickListener { _, _ -> })
                    dialog.show()
                }
            }

            override fun onStart(product: Product) {
                view?.showLoading()
            }
        })
    }
}
