/*
 * Shows collab entries in a pull-to-refresh RecyclerView driven by a SendCollabContract.Presenter.
 * onCreate inflates the layout, gives the presenter a CollabInboxInfo model, and wires up the
 * toolbar, retry, refresh and scroll listeners. It then calls refresh once to load the first page.
 * The presenter reports back through the View2 callbacks, most of which hop to the UI thread.
 * Callers open the screen through start and read its result by request code.
 */
package com.lorrenia.quasato.chat.post.collab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavarex.lego.LegoAdapter
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class SendCollabActivity : BaseMvpActivity<SendCollabContract.Presenter, SendCollabContract.View2>(), SendCollabContract.View2 {

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            Intent(activity, SendCollabActivity::class.java).apply {
                activity.startActivityForResult(this, requestCode)
            }
        }
    }

    private val mRvList: RecyclerView by bindView(R.id.rv_list)
    private val mContentContainer: ContentContainer by bindView(R.id.content_container)
    private val mRefreshLayout: SwipeRefreshLayout by bindView(R.id.contentcontainer_content)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)

    /**
     * Built lazily on first use in setupViews, with the collab row and load-more components
     * registered.
     */
    private val mAdapter: LegoAdapter by lazy { newAdapter() }

    override fun createPresenter(): SendCollabContract.Presenter {
        return CollabRecordPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_with_toolbar_and_refresh)
        // The model must be attached before setupViews, because setupViews ends by calling
        // presenter.refresh().
        attachPresenterModel()
        setupViews()
    }

    private fun attachPresenterModel() {
        val model = createModel()
        presenter.attachModel(model)
    }

    private fun createModel(): CollabInboxSource {
        return CollabInboxInfo()
    }

    private fun setupViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        // Retrying from the error view reloads from the first page.
        mContentContainer.setWarningClickListener {
            presenter.refresh()
        }
        mContentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.chat_send_post_no_content))
        mRvList.adapter = mAdapter
        mRvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mRvList.layoutManager as LinearLayoutManager
                // Load-more triggers when the last visible row is within three of the end. For
                // example, 20 items with the last visible position at 17 gives 20 <= 20. It fires
                // on every scroll callback inside that window, not just once.
                if (layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + 3) {
                    presenter.loadMore()
                }
            }
        })
        mRefreshLayout.setColorSchemeResources(R.color.control_tray_control)
        mRefreshLayout.setOnRefreshListener { presenter.refresh() }

        presenter.refresh()
    }

    override fun showItems(models: List<Any>) {
        // Each of these callbacks runs its work through runOnUiThread, so the presenter may call
        // them from any thread.
        runOnUiThread {
            mAdapter.b(models)
        }
    }

    override fun finishRefresh() {
        runOnUiThread {
            mRefreshLayout.isRefreshing = false
            mContentContainer.showLoading()
        }
    }

    override fun showError() {
        runOnUiThread {
            mContentContainer.showError()
        }
    }

    override fun showContent() {
        runOnUiThread {
            mContentContainer.showContent()
        }
    }

    override fun showEmpty() {
        runOnUiThread {
            mContentContainer.showEmpty()
        }
    }

    /**
     * Unlike the other callbacks, this writes to the toolbar directly, so it must be called on the
     * UI thread.
     */
    override fun setTitle2(data: CollabInboxSource) {
        mToolbar.title = data.getTitle()
    }

    private fun newAdapter(): LegoAdapter {
        return CollabAdapter()
    }

    /**
     * Registers the component for collab rows and LoadMoreComponent for the loading footer row.
     */
    class CollabAdapter() : LegoAdapter() {

        init {
            a(true)
            b(false)
            a(SendCollabComponent())
            a(LoadMoreComponent())
        }
    }
}
