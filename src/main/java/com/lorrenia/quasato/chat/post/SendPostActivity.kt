/*
 * Shows a paged list of the user's posts to pick one to send as a private message, and hands the
 * pick back to the caller as an activity result. The activity is the view side of
 * SendPostContract: it creates the presenter and asks it to refresh on start, on pull-to-refresh
 * and on a tap on the warning view. It asks for the next page when scrolling nears the end of the
 * list. The presenter answers through showPosts, finishRefresh, showLoading, showError and
 * showEmpty, and each of these moves onto the UI thread. A tap on a row is handled in
 * SendPostAdapter, which sets the result and finishes this activity.
 */
package com.lorrenia.quasato.chat.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavarex.lego.LegoAdapter
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 将帖子作为私信发送给对方
 */
open class SendPostActivity : BaseMvpActivity<SendPostContract.SendPostPresenter, SendPostContract.SendPostView>(), SendPostContract.SendPostView {

    private val mRvList: RecyclerView by bindView(R.id.rv_list)
    private val mContentContainer: ContentContainer by bindView(R.id.content_container)
    private val mRefreshLayout: SwipeRefreshLayout by bindView(R.id.contentcontainer_content)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * Built on first access, which happens in initViews when it is set on the list.
     */
    private val mAdapter: LegoAdapter by lazy {
        createListAdapter()
    }

    override fun createPresenter(): SendPostContract.SendPostPresenter {
        return TrendMomentPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_with_toolbar_and_refresh)
        initViews()
    }

    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        // A tap on the error view retries by starting over with refresh, not by asking for the
        // next page.
        mContentContainer.setWarningClickListener { presenter.refresh() }
        mContentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.chat_send_post_no_content))
        mRvList.adapter = mAdapter
        mRvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds because initViews sets a LinearLayoutManager before this listener
                // is added; with 20 items and last visible position 17, 20 <= 20 so loadMore runs,
                // while at position 16, 20 <= 19 fails.
                with(mRvList.layoutManager as LinearLayoutManager) {
                    // close to the end of the list: request the next page
                    if (this.itemCount <= this.findLastVisibleItemPosition() + 3) {
                        presenter.loadMore()
                    }
                }
            }
        })
        mRefreshLayout.setColorSchemeResources(R.color.control_tray_control)
        mRefreshLayout.setOnRefreshListener { presenter.refresh() }
        // The first load starts only after every view and listener is set up, so early callbacks
        // find the list and container ready.
        presenter.refresh()

    }

    override fun showPosts(models: List<Any>) {
        // Presenter callbacks may arrive on any thread, and views may only be touched on the main
        // thread; runOnUiThread runs the block at once when already there.
        runOnUiThread {
            mAdapter.b(models)
        }
    }

    override fun finishRefresh() {
        runOnUiThread {
            // Stops the pull-to-refresh spinner and replaces any loading, empty or warning state
            // with the list.
            mRefreshLayout.isRefreshing = false
            mContentContainer.showContent()
        }
    }

    override fun showLoading() {
        runOnUiThread {
            mContentContainer.showLoading()
        }
    }

    override fun showError() {
        runOnUiThread {
            mContentContainer.showWarning()
        }
    }

    override fun showEmpty() {
        runOnUiThread {
            mContentContainer.showEmpty()
        }
    }

    companion object {
        @JvmStatic
        fun launchForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, SendPostActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private fun createListAdapter(): LegoAdapter {
        return SendPostListAdapter()
    }

    class SendPostListAdapter : LegoAdapter() {
        init {
            a(true)
            b(false)
            a(SendPostAdapter())
            a(LoadingComponent())
        }
    }
}
