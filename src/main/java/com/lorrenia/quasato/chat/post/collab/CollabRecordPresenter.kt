/*
 * Loads collab records page by page and feeds them to the view. attachModel must run first so that
 * refresh has a path. Refresh fetches from that path, and each response stores a cursor that the
 * next loadMore uses as its path. Both results and failures clear the loading flag and drop the
 * footer before the view is updated.
 */
package com.lorrenia.quasato.chat.post.collab

import android.text.TextUtils
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.profile.bean.ProductsBean

/**
 * 合拍记录 Presenter
 */
class CollabRecordPresenter : SendCollabContract.Presenter() {

    private val mHttpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api }
    /**
     * Mixed list sent to the view: one SendCollabComponent.Model per record, plus mLoadMoreModel
     * while the next page is loading.
     */
    private val items = mutableListOf<Any>()

    private var isLoading = false
    /**
     * Path for the next page. It starts empty, so loadMore does nothing until a response supplies
     * a callback.
     */
    private var callbackCursor: String? = ""
    private var source: CollabInboxSource? = null

    private val mLoadMoreModel: LoadMoreComponent.Model by lazy { LoadMoreComponent.Model(ResourceUtils.getString(R.string.loading)) }
    private val isInitEnd: Boolean = TextUtils.isEmpty(callbackCursor)

    override fun attachModel(data: CollabInboxSource) {
        source = data
        view?.setTitle2(data)
    }

    override fun loadMore() {
        if (isLoading) return
        loadProducts(false)
    }

    override fun refresh() {
        // A fetch is already running, so only the pull indicator is stopped.
        if (isLoading) {
            view?.finishRefresh()
            return
        }
        loadProducts(true)
    }

    fun loadProducts(refresh: Boolean) {
        val path = if (refresh) source?.getCollabPath() else callbackCursor
        // No source or no cursor means there is nothing to load, and isLoading stays false.
        if (path.isNullOrEmpty()) return

        isLoading = true
        if (refresh) {
            view?.finishRefresh()
        } else {
            // The footer is shown only below existing items, never on an empty list.
            if (!CollectionUtils.isEmpty(items)) {
                items.add(mLoadMoreModel)
                view?.showItems(items)
            }
        }

        val subscriber = object : ApiSubscriber<ProductsBean>() {
            override fun onData(data: ProductsBean) {
                handleProductsResult(data, refresh)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                handleLoadError()
            }

            override fun onNetworkError() {
                handleLoadError()
            }

            override fun onFinish() {}

        }
        mHttpClient.api().getUserProfileRecords(path).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)

    }

    fun handleProductsResult(products: ProductsBean?, isRefresh: Boolean) {
        isLoading = false

        items.remove(mLoadMoreModel)

        val newList = products?.records
        // Stored even when null, which ends paging, because loadProducts(false) then returns at
        // once.
        callbackCursor = products?.callback

        // An empty page leaves items untouched, so a refresh that returns nothing keeps the old
        // list. Example: with 20 shown, a load-more page of 10 gives 30.
        if (!CollectionUtils.isEmpty(newList)) {
            if (isRefresh) items.clear()
            newList?.forEach {
                items += SendCollabComponent.Model().apply {
                    model = it
                }
            }
        }

        view?.showItems(items)

        if (CollectionUtils.isEmpty(items)) {
            view?.showEmpty()
        } else {
            view?.showContent()
        }
    }

    fun handleLoadError() {
        isLoading = false
        items.remove(mLoadMoreModel)
        view?.showItems(items)
        // The error state appears only when nothing has been loaded; otherwise the existing items
        // stay visible.
        if (CollectionUtils.isEmpty(items)) {
            view?.showError()
        } else {
            view?.showContent()
        }
    }

    override fun getViewClass(): Class<out MvpView>? = SendCollabContract.View2::class.java

}
