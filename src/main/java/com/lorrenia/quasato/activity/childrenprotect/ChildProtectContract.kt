package com.lorrenia.quasato.activity.childrenprotect

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The parental purchase page: its presenter buys the child-protection product and reports it to
 * the server; the page shows the progress and learns when the purchase is done.
 */
class ChildProtectContract {

    interface ChildProtectView : MvpView {
        fun showLoading()
        fun hideLoading()
        fun onBuyStatusSuccess()
    }

    abstract class Presenter : BasePresenter<ChildProtectView>() {
        abstract fun onStart()
        abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
