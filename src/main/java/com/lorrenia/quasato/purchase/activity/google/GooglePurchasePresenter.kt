/*
 * Drives the store purchase screen. It fetches the server's product list, looks up each product's
 * store details to build display rows, and hands purchases to a store payment manager. Listeners
 * registered at construction turn the manager's order, product and payment callbacks into loading
 * states, toasts and a retry dialog. Each data request and each resume also restores store
 * purchases, and the manager is released when the view detaches.
 */
package com.lorrenia.quasato.purchase.activity.google

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.quasato.purchase.R
import com.lorrenia.quasato.purchase.activity.base.throwable.GoogleDeviceLimitException
import com.lorrenia.quasato.purchase.dialog.FailDialogFactory
import com.lorrenia.quasato.purchase.network.PurchaseApi
import com.lorrenia.quasato.purchase.network.model.response.ProductResponse
import com.lorrenia.quasato.purchase.pay.base.Product
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import com.lorrenia.quasato.purchase.pay.googleplay.GooglePayManager
import java.text.DecimalFormat

class GooglePurchasePresenter constructor(val activity: Activity) : GooglePurchaseContract.PurchasePresenter<GooglePurchaseContract.PurchaseView>(activity) {

    override fun getViewClass(): Class<out GooglePurchaseContract.PurchaseView> {
        return GooglePurchaseContract.PurchaseView::class.java
    }

    /**
     * The init block below reads this property, so the manager is in fact created when the
     * presenter is constructed.
     */
    private val googlePayManager: GooglePayManager by lazy { GooglePayManager(activity) }

    /**
     * Product loading and purchase restoring start together, and neither waits for the other.
     */
    override fun requestData() {
        loadProducts()
        restorePurchases()
    }

    fun loadProducts() {
        // Responses pass through ProductResponseMapper with delayErrors set to true. A device
        // limit error shows its own message, and any other failure reports the network error text
        // with code -1.
        addDisposable(
            PurchaseApi.payApi
                .getChargeProduct(AppRouter.getAppsFlyerUid(), AppRouter.getGaid())
                .flatMap(ProductResponseMapper, true)
                .map { productResponse -> convertProducts(productResponse) }
                .compose(RxCache.passThroughTransformer())
                .subscribe({ productList -> handleData(ArrayList<Any>(productList)) },
                    {
                        if (it is GoogleDeviceLimitException) {
                            view?.showMessage(ResourceUtils.getString(R.string.purchase_device_account_limit))
                        } else {
                            onError(-1, PurchaseApi.net_error_msg)
                        }
                    }));
    }

    /**
     * True while convertProducts maps goods, so product lookup errors raised during that time show
     * no toast.
     */
    private var isParsing = false

    /**
     * Set once the first product lacks store details and never reset here; the value is copied
     * onto the manager.
     */
    private var suppressErrors = false

    private fun convertProducts(productResponse: ProductResponse?): List<GoogleProductAdapter.ProductModel> {
        // A missing response, data or goods list gives an empty list rather than an error.
        if (productResponse?.data?.goods == null) {
            return mutableListOf()
        }

        isParsing = true

        return productResponse.data.goods.map { goodsBean ->
            val productId = goodsBean.product
            // Looked up synchronously for each product inside map; it is null when the store
            // returns no details.
            val skuDetails = googlePayManager.queryProductDetails(productId)
            if (skuDetails == null && !suppressErrors) {
                suppressErrors = true
                googlePayManager.suppressErrors = suppressErrors
            }
            // The shown count excludes the bonus: 120 diamonds with 20 extra shows 100, plus a
            // "+20" bonus label.
            val goldCount = (goodsBean.diamonds - goodsBean.extra_diamonds).toString()
            val extra = if (goodsBean.extra_diamonds > 0) {
                "+" + goodsBean.extra_diamonds + " " + ResourceUtils.getString(R.string.purchase_recharge_bonus)
            } else {
                ""
            }
            // Rows are tagged for any named activity except FirstTimeCharge, which is compared
            // case-insensitively.
            val hasTag = !goodsBean.activity_name.isNullOrEmpty() &&
                !goodsBean.activity_name.equals("FirstTimeCharge", true)
            // The store's price text wins. Otherwise the server currency and price are shown with
            // two decimals, so USD and 4.5 give "USD 4.50".
            val price = skuDetails?.priceText
                ?: "${goodsBean.currency} ${DecimalFormat("0.00").format(goodsBean.price)}"
            GoogleProductAdapter.ProductModel(
                goldCount, extra, price, hasTag, goodsBean, skuDetails
            )
        }.toMutableList().also {
            isParsing = false
        }
    }

    override fun detachView(retainInstance: Boolean) {
        // Releases the manager before the base class detaches the view.
        googlePayManager.release()
        super.detachView(retainInstance)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the manager unchanged, whatever its request code.
        googlePayManager.handleActivityResult(requestCode, resultCode, data)
    }

    init {
        // All three listeners are set once, at construction, before requestData or a click can
        // start any flow.
        googlePayManager.orderListener = (object : PurchaseFlow.OrderListener {
            override fun onStart() {
                view?.showLoading()
            }

            override fun onSuccess(amount: Long) {
                view?.hideLoading()
            }

            override fun onError(errorCode: Int, message: String?) {
                view?.hideLoading()
                // Code 114 gets its own message. Other codes show the generic failure text with
                // the code and an order suffix.
                if (handleSpecialError(errorCode)) {
                    return
                }
                showLongToast(ResourceUtils.getString(R.string.purchase_recharge_fail, errorCode) + orderErrorSuffix())
            }

        })

        googlePayManager.productListener = (object : PurchaseFlow.ProductListener {
            override fun onSuccess(product: Product) {

            }

            override fun onError(errorCode: Int, message: String?) {
                if (handleSpecialError(errorCode)) {
                    return
                }
                // Errors during list building show no toast, because a row without store details
                // already falls back to the server price.
                if (!isParsing) {
                    showLongToast(ResourceUtils.getString(R.string.purchase_recharge_fail, errorCode) + productErrorSuffix())
                }
            }

        })

        googlePayManager.paymentListener = (object : PurchaseFlow.PaymentListener {
            override fun onStart(product: Product) {
                view?.showLoading()
            }

            override fun onSuccess(product: Product, amount: Long) {
                view?.hideLoading()
                view?.onPaymentSuccess(amount)
            }

            override fun onError(errorCode: Int, message: String?) {
                view?.hideLoading()
                // A retry dialog is offered only while the activity is still active. Retry
                // resubmits the pending purchase, and cancel does nothing.
                if (ActivityUtils.isContextActive(activity)) {
                    FailDialogFactory.createRetryDialog(activity, DialogInterface.OnClickListener { _, _ ->
                        googlePayManager.retryPendingPurchase()
                    }, CancelClickListener).show()
                }
            }

        })
    }

    /**
     * Returns true when the code got its own toast, so callers skip the generic failure toast.
     */
    private fun handleSpecialError(errorCode: Int): Boolean {
        if (errorCode == 114) {
            showLongToast(ResourceUtils.getString(R.string.recharge_failed_114))
            return true
        }
        return false
    }

    override fun onProductItemClick(productModel: GoogleProductAdapter.ProductModel, extra: PurchaseFlow.PurchaseExtra?) {
        // Rows without a server product id do nothing. Price and currency come from the store
        // details and default to 0.0 and an empty string when those are missing.
        productModel.bean.product?.let { productId ->
            val product = Product(productId, productModel.product?.priceValue ?: 0.0, productModel.product?.currency ?: "", productModel.bean.activity_name, productModel.bean.activity_tag)
            // If the store service is unavailable, a toast is shown instead of starting the
            // purchase.
            if (googlePayManager.isAvailable()) {
                googlePayManager.processPurchase(product, extra)
            } else {
                showLongToast(ResourceUtils.getString(R.string.purchase_google_service_wrong))
            }
        }
    }

    fun restorePurchases() {
        googlePayManager.restorePurchases()
    }

    /**
     * Refreshing orders uses the same restore call.
     */
    override fun refreshOrders() = restorePurchases()

    private fun orderErrorSuffix() = " (order)"

    private fun productErrorSuffix() = " (product)"

    /**
     * Each resume rechecks store purchases through restorePurchases.
     */
    override fun onResume() {
        resumePurchase()
    }

    private fun resumePurchase() {
        restorePurchases()
    }
}
