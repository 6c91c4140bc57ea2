/*
 * Runs paged list loading: loadData resets the page counter to 0 and calls requestData, while
 * showLoading moves to the next page through onPageChanged. An isLoading flag blocks overlapping
 * page requests. Subclasses must finish every request with handleData or onError, because those
 * are the only places that clear the flag.
 */
package com.lorrenia.common.view.loading2

import android.content.Context
import com.lorrenia.common.R
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.isNullOrEmpty

interface ListContract {

    interface ListView : RetryContract.View2 {

        fun setPageState(hasNext: Int)

        fun handleData(list: MutableList<Any>?)
    }


    abstract class ListPresenter<V : ListView>(context: Context) : RetryContract.RetryPresenter<V>() {

        private var isLoading: Boolean = false
        private var page: Int = 0


        override fun loadData() {
            page = 0
            requestData()
        }

        abstract fun requestData()

        /**
         * 处理返回的数据
         */
        fun handleData(list: MutableList<Any>) {
            isLoading = false
            // An empty list shows the network error message instead of the empty view, and the
            // loading indicator stays visible.
            if (list.isNullOrEmpty()) {
                view?.showMessage(ResourceUtils.getString(R.string.network_error))
            } else {
                view?.handleData(list)
                view?.hideLoading()
            }
        }

        /**
         * 请求数据出错
         */
        open fun onError(code: Int?, message: String?) {
            isLoading = false
            view?.showErrorView()
        }

        /**
         * 显示 Loading 并请求下一页
         */
        fun showLoading() {
            // Calls made while a page is pending do nothing. After loadData, the first call asks
            // for page 1.
            if (isLoading) return
            isLoading = true
            view?.setPageState(0)
            onPageChanged(++page)
        }


        open fun onPageChanged(page: Int) {}


    }


}
