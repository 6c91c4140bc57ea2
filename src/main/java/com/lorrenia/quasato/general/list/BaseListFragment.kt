/*
 * Base fragment for a paged list screen: it inflates a layout with a content container, a
 * swipe-refresh layout and a RecyclerView, and implements ListView by forwarding presenter
 * callbacks to those widgets. Subclasses supply the adapter and may override the layout, divider
 * spacing, layout manager and the refresh, load-more, loading and warning switches. Every request
 * goes through loadData, which is reached on visibility, pull-to-refresh, load-more, the warning
 * retry click and refresh(). True restarts from the first page and false continues from the
 * cursor. The bound view properties are only usable once onViewCreated has run initViews.
 */
package com.lorrenia.quasato.general.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.util.b_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setDivider
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.view.list.LegoRefreshHelperV2

/**
 * 基础列表页 <br>
 *
 * @param DataModel 网络模型
 * @param PageViewer [ListView]
 * @param PagePresenter [ListPresenter]
 */
abstract class BaseListFragment<DataModel, PageViewer : ListView, PagePresenter : ListPresenter<DataModel, PageViewer>> : MvpPageFragment<PagePresenter, PageViewer>(), ListView {

    protected val contentContainer: ContentContainer by bindView(R.id.cc_container_common_fragment_list)

    protected val recyclerView: RecyclerView by bindView(R.id.content_lyt)

    protected val refreshLayout: SwipeRefreshLayout by bindView(R.id.contentcontainer_content)

    /**
     * createAdapter runs once per fragment instance, at first access, normally in initViews; if
     * the view is created again, the same adapter is attached.
     */
    protected val adapter: LegoAdapter by lazy { createAdapter() }

    protected val refreshHelper: LegoRefreshHelperV2 by lazy { LegoRefreshHelperV2() }

    open val layoutId: Int
        get() = R.layout.common_fragment_list

    /**
     * Null means no divider is added; a value is passed to setDivider as the spacing.
     */
    protected open val itemSpacing: Int?
        get() = null

    protected open val isRefreshEnabled: Boolean
        get() = true

    protected open val isLoadMoreEnabled: Boolean
        get() = true

    /**
     * When false, showLoading does nothing, so a first load shows no loading state.
     */
    protected open val isLoadingEnabled: Boolean
        get() = true

    /**
     * When false, the container shows content at once and showEmpty is suppressed, but the network
     * and message error states still appear.
     */
    protected open val isWarningEnabled: Boolean
        get() = true

    /**
     * 页面对用户可见时是否自动加载
     */
    protected open fun isAutoLoadEnabled() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // This reloads from the first page on every call with visible true, not only the first.
        if (visible && isAutoLoadEnabled()) {
            loadData(true)
        }
    }

    private fun initViews() {
        recyclerView.layoutManager = createLayoutManager()
        recyclerView.itemAnimator = b_2()
        itemSpacing?.let { recyclerView.setDivider(recyclerView.context, it) }
        recyclerView.adapter = adapter

        if (isWarningEnabled) {
            // The retry click reloads from the first page; it is attached through post, so it is
            // registered on a later main-thread pass rather than during onViewCreated.
            contentContainer.post { contentContainer.setWarningClickListener { loadData(true) } }
        } else {
            contentContainer.showContent()
        }

        refreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_voicex_base_color))
        refreshHelper.bindRecyclerView(recyclerView)
        // With refresh off, the swipe gesture is disabled and the helper is not bound to the
        // layout, but refresh() below still sets the spinner and reloads.
        refreshLayout.isEnabled = isRefreshEnabled
        if (isRefreshEnabled) {
            refreshHelper.bindRefreshLayout(refreshLayout)
        }
        if (!isLoadMoreEnabled) {
            refreshHelper.setLoadMoreEnabled(false)
        }
        // Pull-to-refresh maps to loadData(true) and scrolling to the end maps to loadData(false).
        refreshHelper.setOnRefreshListener(object : LegoRefreshHelperV2.OnRefreshListener {
            override fun onLoadMore() {
                loadData(false)
            }

            override fun onRefresh() {
                loadData(true)
            }
        })
    }

    /**
     * 创建布局管理器
     */
    open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * 创建 Adapter
     */
    abstract fun createAdapter(): LegoAdapter

    /**
     * 加载数据
     */
    open fun loadData(isRefresh: Boolean) {
        // The presenter drops the cursor when isRefresh is true and sends the saved one otherwise.
        presenter.requestData(isRefresh)
    }

    /**
     * 加载数据
     */
    @Suppress("unused")
    open fun loadDataWithArgs(isRefresh: Boolean, args: Any) {
        presenter.requestData(isRefresh, args)
    }

    /**
     * 网络请求完成时，参数为请求时传入的参数
     *
     * @param args [ListPresenter.requestData]
     */
    override fun onRequestFinished(isRefresh: Boolean, vararg args: Any) {
    }

    /**
     * 还有更多数据时，回调本次加载的列表项
     *
     * @param items 数据列表
     */
    override fun onExtraItems(items: List<Any>) {
    }

    /**
     * 添加列表项
     *
     * @param item 列表项
     */
    override fun addItem(item: Any) {
        adapter.a(item)
    }

    /**
     * 显示列表项
     *
     * @param items 列表项
     * @param hasMore 是否有更多数据
     */
    override fun showItems(items: List<Any>, hasMore: Boolean) {
        // items is the presenter's whole accumulated cache, not only the newest page, and showing
        // it also stops the refresh spinner.
        contentContainer.showContent()
        refreshLayout.isRefreshing = false
        adapter.b(items)

        // hasMore is only forwarded when load-more is on, because initViews already switched
        // load-more off in the helper otherwise.
        if (isLoadMoreEnabled) {
            refreshHelper.setHasMore(hasMore)
        }
    }

    override fun showEmpty() {
        if (isWarningEnabled) {
            contentContainer.showEmpty()
        }
    }

    override fun showLoading() {
        if (isLoadingEnabled) {
            contentContainer.showLoading()
        }
    }

    override fun showNetworkError() {
        // A full-page error appears only while nothing is cached; with cached data the presenter
        // calls showLoadMoreError instead.
        if (presenter.isDataEmpty) {
            contentContainer.showNetworkError(ResourceUtils.getString(R.string.network_error))
        }
    }

    override fun showErrorMessage(error: String) {
        if (presenter.isDataEmpty) {
            contentContainer.showError(error)
        }
    }

    override fun showLoadMoreError(error: String) {
        // The error text is not shown here; only the helper is told that the load-more failed.
        refreshHelper.onLoadMoreFailed()
    }

    override fun hideLoading() {
        // Called from the presenter's onFinish after each request, so the spinner stops and the
        // helper is released after both success and failure.
        refreshLayout.isRefreshing = false
        refreshHelper.onLoadFinished()
    }

    open fun search(key: String) {
        // Only the helper's keyword changes and all rows are redrawn; no new request is made.
        refreshHelper.setKeyword(key)
        adapter.notifyDataSetChanged()
    }

    fun refresh() {
        // On a later main-thread pass this shows the spinner, jumps to the top and then reloads
        // page one.
        refreshLayout.post {
            refreshLayout.isRefreshing = true
            recyclerView.scrollToPosition(0)
            loadData(true)
        }
    }
}
