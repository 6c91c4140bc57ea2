package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter.MessagePymkAdapter
import com.lorrenia.quasato.message.contract.NoticeContract
import com.lorrenia.quasato.message.feed.PymkPresenter

/**
 * Shows the results from PymkPresenter in a vertical list inside a plain MvpPageFragment, with an
 * optional empty view.
 */
class PymkFragment : MvpPageFragment(), NoticeContract.View {

    val recyclerView: RecyclerView? by bindOptionalView(R.id.recycler_view)
    /**
     * The adapter is lazy, so presenter is read only on first use. The presenter must also
     * implement MessageListAdapter.UserActionListener, or the cast throws.
     */
    val adapter by lazy {
        MessagePymkAdapter(presenter as MessageListAdapter.UserActionListener)
    }

    val llEmpty: View? by bindOptionalView(R.id.ll_empty)

    override fun createPresenter(): InboxListContract.InboxListPresenter = createModel()

    fun createModel(): NoticeContract.Presenter = PymkPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_pymk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is set up first. The empty view is then made visible on every view creation,
        // and nothing in this class hides it again.
        onStopCapture()
        showEmptyView()
    }

    override fun onDestroyView() {
        (presenter as NoticeContract.Presenter).loadNotices()
        super.onDestroyView()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    override fun showNotices(model: Any) {
        adapter.setData(model)
    }

    override fun showError(errorMsg: String?) {
        UrlRouter.openUrl(context, DeepLinks.BUILDER.buildLink(errorMsg))
    }

    fun scrollToTop() {
        recyclerView?.b(0)
    }

    fun showEmptyView() {
        llEmpty?.visibility = View.VISIBLE
    }

    private fun onStopCapture() {
        recyclerView?.apply {
            // Both views are optional. If the layout has no recycler_view, this whole setup is
            // skipped silently.
            layoutManager = LinearLayoutManager(this@PymkFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@PymkFragment.adapter
            a(TraceScrollListener())
        }
    }
}
