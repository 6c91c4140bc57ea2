/*
 * Pairs a payment presenter with its view: the presenter takes activity results and names PayView
 * as its view class, while the view toggles loading and shows tip dialogs.
 */
package com.lorrenia.quasato.pay.contract

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

class PayContract {

    abstract class PayPresenter : BasePresenter<PayView>() {

        abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        override fun getViewClass(): Class<PayView> {
            return PayView::class.java
        }
    }

    interface PayView : MvpView {
        fun showLoading(isShowLoading: Boolean)
        /**
         * isSuccess is false when a caller omits it.
         */
        fun showDialogTip(message: String, isSuccess: Boolean = false)
    }
}
