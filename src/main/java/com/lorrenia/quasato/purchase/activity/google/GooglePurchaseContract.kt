/*
 * Groups the view and presenter contracts for the store purchase screen. The view extends the base
 * purchase view with a callback for a finished payment. The presenter adds the hooks the hosting
 * screen forwards to it: item clicks, activity results, resume and order refresh.
 */
package com.lorrenia.quasato.purchase.activity.google

import android.content.Context
import android.content.Intent
import com.lorrenia.quasato.purchase.activity.base.BasePurchaseContract
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow

class GooglePurchaseContract {
    interface PurchaseView : BasePurchaseContract.PurchaseView {
        /**
         * Receives the credited amount passed to the payment listener's success callback.
         */
        fun onPaymentSuccess(gold: Long)
    }

    abstract class PurchasePresenter<V : PurchaseView> constructor(context: Context) : BasePurchaseContract.BasePurchasePresenter<V>(context) {
        abstract fun onProductItemClick(productModel: GoogleProductAdapter.ProductModel, extra: PurchaseFlow.PurchaseExtra? = null)
        abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        abstract fun onResume()
        /** Checks the store's purchases again (those not yet credited). */
        abstract fun refreshOrders()
    }

}
