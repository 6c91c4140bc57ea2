/*
 * Hosts a paged ranking list. Its presenter is created lazily, attached to this view in
 * onViewCreated, then asked for the first page. Scrolling calls loadMoreIfAtEnd, which asks for
 * the next page only while paging is enabled, no request is running and the list cannot scroll
 * further down. The loading flag is set before each request and cleared by onLoadFinish or
 * dispose. Status texts appear only while the adapter is empty, and the presenter is detached
 * before the view goes.
 */
package com.lorrenia.livelib.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.livelib.R
import com.lorrenia.livelib.component.LiveRankCommonComponent
import com.lorrenia.livelib.component.LiveRankFirstComponent
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.quavarex.lego.LegoAdapter

/**
 * A ranking list: its presenter loads the first page when the list shows and the next one when it
 * is scrolled to its end; the first-place row and the common rows are shown by the rank components.
 */
abstract class BaseLiveRankFragment<P : BaseRankPresenter<*>> : BaseFragment2(), RankView {

    /**
     * Created on first access, so createPresenter runs once and the same presenter serves every
     * view this fragment builds.
     */
    private val presenterLazy = lazy { createPresenter() }

    val presenter: P
        get() = presenterLazy.value

    private lateinit var listView: RecyclerView
    private lateinit var stateView: TextView
    private val adapter = LegoAdapter()
    private var loadMoreEnabled = false
    private var loading = false

    abstract fun createPresenter(): P

    /** The prefix of the list's event names. */
    abstract fun getSourceType(): String

    /** The user that a row shows; a subclass may show a guardian's roles. */
    open fun onGuardianItemCreated(item: PartyRankingList.RankUserBean): UserInfo {
        return UserInfo.parseFromUserModel(item.userInfo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_rank_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.live_rank_list)
        stateView = view.findViewById(R.id.live_rank_state)
        // Registered first-place component first, then common, each given this fragment.
        adapter.register(LiveRankFirstComponent(this))
        adapter.register(LiveRankCommonComponent(this))
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                loadMoreIfAtEnd()
            }
        })
        // P's view type is a wildcard, so the presenter is cast to one that takes this RankView.
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<RankView>).attachView(this)
        // Set before refresh so a scroll during the first load does not ask for a second page.
        loading = true
        presenter.refresh()
    }

    override fun onDestroyView() {
        presenter.detachView(false)
        super.onDestroyView()
    }

    override fun showRankList(list: List<Any>) {
        stateView.visibility = View.GONE
        adapter.b(ArrayList(list))
    }

    override fun showNoMoreData() {
        showState(getString(R.string.live_rank_empty))
    }

    override fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    override fun loadMoreIfAtEnd() {
        // canScrollVertically(1) is false at the bottom. Example: with paging on, no request
        // running and the last row in view, loading turns true and loadMore runs once; later
        // scroll events are skipped until onLoadFinish clears the flag.
        if (loadMoreEnabled && !loading && !listView.canScrollVertically(1)) {
            loading = true
            presenter.loadMore()
        }
    }

    override fun onLoadFinish() {
        loading = false
    }

    override fun showError(errorCode: Int, message: String) {
        showState(message)
    }

    override fun showNetworkError() {
        showState(getString(R.string.live_rank_network_error))
    }

    override fun dispose() {
        // Clears the flag so a later scroll can ask again if paging is still on.
        loading = false
        showNetworkError()
    }

    private fun showState(text: String) {
        // Once rows are shown, a status message leaves them in place.
        if (adapter.itemCount == 0) {
            stateView.text = text
            stateView.visibility = View.VISIBLE
        }
    }
}
