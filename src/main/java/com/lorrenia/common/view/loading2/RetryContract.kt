/*
 * Declares the base retry screen view and a presenter that reloads on request. Both retry entry
 * points show the view's loading state first, then call loadData, which subclasses implement.
 */
package com.lorrenia.common.view.loading2

import android.view.View
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface RetryContract {

    interface RetryView : MvpView {

        fun showMessage(string: String)

        fun showLoading()

        fun hideLoading()

        fun showErrorView()

        fun showEmptyView()

        fun showNoMoreView()
    }

    /**
     * A retry view that also shows a blocking progress while the presenter works.
     */
    interface View2 : RetryView {

        fun showProgress()

        fun hideProgress()
    }

    abstract class RetryPresenter<V : RetryView> : BasePresenter<V>() {

        /**
         * 重新加载数据
         */
        fun onRetryClick() {
            view?.showLoading()
            loadData()
        }

        /**
         * The parameter shadows the presenter's view property, so this.view is needed to reach the
         * MVP view.
         */
        fun onRetryViewClick(view: View) {
            this.view?.showLoading()
            loadData()
        }

        abstract fun loadData()
    }
}
