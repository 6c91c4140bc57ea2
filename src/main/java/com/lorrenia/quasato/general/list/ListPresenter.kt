/*
 * Drives paged loading for a ListView. requestData subscribes to the DataSource on the io
 * scheduler, maps each PageResponse into transformed items plus a has-more flag, and delivers the
 * result on the main thread. The cursor from each response is saved and sent with the next
 * non-refresh request, while a refresh sends null. dataCache accumulates the transformed items
 * shown by the view, and itemList keeps the raw items. Both are emptied by a refresh, at different
 * steps, and by reset. Failures show a full-page error only while the cache is empty; otherwise
 * they show a load-more error.
 */
package com.lorrenia.quasato.general.list

import com.lorrenia.common.R
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.invokeWith
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 列表 Presenter
 *
 * @param DataModel 网络请求返回 item 模型
 * @param View [ListView]
 */
@Suppress("UNCHECKED_CAST")
open class ListPresenter<DataModel, View : ListView>
constructor(
        protected val dataSource: DataSource<DataModel>,
        private val transform: (DataModel) -> Any?,
        private val merger: ((List<Any>, Boolean) -> List<Any>)? = null
) : BasePresenter<View>() {
    /**
     * 列表游标，用于加载更多
     */
    private var callback: String? = null

    /**
     * 是否有更多数据
     */
    val hasMore: Boolean
        get() = callback != null

    /**
     * Transformed items from all loaded pages, in order. Its emptiness decides between the
     * loading, empty and error states, and the view is given this same list instance.
     */
    protected val dataCache: ArrayList<Any> = ArrayList()

    /**
     * 未转换的原始 item 列表
     */
    protected val itemList: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList()

    val isDataEmpty: Boolean
        get() = dataCache.isEmpty()

    override fun getViewClass(): Class<*> {
        return ListView::class.java
    }

    /**
     * 发起请求
     *
     * @param isRefresh 是否从头刷新
     * @param args 请求参数，请求完成后回传给 view
     */
    @Suppress("UNCHECKED_CAST")
    open fun requestData(isRefresh: Boolean, vararg args: Any) {
        // A refresh fetches without the cursor so it starts from the first page. The loading state
        // shows only when nothing is cached, so old items stay visible.
        if (isRefresh) {
            if (isDataEmpty) {
                view?.showLoading()
            }
        }
        val request = object : ApiSubscriber<Pair<List<Any>, Boolean>>() {
            override fun onData(data: Pair<List<Any>, Boolean>) {
                // The cache is cleared only when a refreshed page arrives, so old items stay
                // visible until they are replaced and remain if the refresh fails.
                if (isRefresh && !isDataEmpty) {
                    dataCache.clear()
                }
                dataCache.addAll(data.first)
                if (data.second) {
                    // Receives only this page's items, and only when another page follows.
                    view?.onExtraItems(data.first)
                }
                // An empty first or refreshed page leaves the cache empty, which shows the empty
                // state.
                if (isDataEmpty) {
                    view?.showEmpty()
                } else {
                    view?.showItems(dataCache, data.second)
                }
            }

            override fun onFinish() {
                view?.hideLoading()
                view?.onRequestFinished(isRefresh, *args)
            }

            // The code is ignored; with cached data, a generic message replaces the server's
            // message.
            override fun showError(code: Int, message: String) {
                if (!isDataEmpty) {
                    view?.showLoadMoreError(ResourceUtils.getString(R.string.tip_unknown_error))
                } else {
                    view?.showErrorMessage(message)
                }
            }

            override fun onNetworkError() {
                if (!isDataEmpty) {
                    view?.showLoadMoreError(ResourceUtils.getString(R.string.network_error))
                } else {
                    view?.showNetworkError()
                }
            }
        }
        dataSource.fetch(isRefresh, if (isRefresh) null else callback, *args)
                .map {
                    // itemList is cleared here, inside map, before onData clears dataCache.
                    if (isRefresh) itemList.clear()
                    // The cursor is overwritten on every response, so a null cursor stops further
                    // paging.
                    callback = it.callback
                    if (it.items != null) {
                        val items = it.items!!.apply { itemList.addAll(this as List<Any>) }
                        // mapNotNull drops items that transform maps to null. For example, 10 raw
                        // items with 2 mapped to null add 10 to itemList but 8 to dataCache. The
                        // merger then receives the page and isRefresh, and its result replaces the
                        // page, even when items is null. The has-more flag is true only for a
                        // non-empty cursor.
                        val list = items.mapNotNull(transform)
                        (if (merger != null) list.invokeWith(merger!!, isRefresh)
                        else list) to callback.isNullOrEmpty().not()
                    } else {
                        (if (merger == null) mutableListOf<Any>() else mutableListOf<Any>().invokeWith(merger, isRefresh)) to callback.isNullOrEmpty().not()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(request)
        // The request is registered with the presenter's disposables so that it is disposed along
        // with them.
        addDisposable(request.disposable)
    }

    /**
     * Clears the cursor and both lists, then hands the view an empty list through showItems rather
     * than showEmpty.
     */
    fun reset() {
        dataCache.clear()
        itemList.clear()
        callback = null
        view?.showItems(dataCache, false)
    }

}
