/*
 * Shows a vertical list of people from PymkPresenter, with an empty-state view when none are
 * shown. After the view is created, onStopCapture wires a layout manager, the lazily built
 * MessagePymkAdapter and a TraceScrollListener into the RecyclerView, and then loadNotices is
 * called. Results come back through the NoticeView callbacks. showNotices fills the adapter and
 * toggles the empty view, and showError toasts the message and shows the empty view.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessagePymkAdapter
import com.lorrenia.quasato.message.contract.NoticeContract
import com.lorrenia.quasato.message.feed.PymkPresenter

class PymkFragment : MvpPageFragment<NoticeContract.NoticePresenter, NoticeContract.NoticeView>(), NoticeContract.NoticeView {

    /**
     * The binding is optional: if the layout has no R.id.recycler_view this stays null and every
     * ?. call on it is skipped.
     */
    val recyclerView: RecyclerView? by bindOptionalView(R.id.recycler_view)
    /** The adapter is lazy, so presenter is read only on first use; its follow taps go to the presenter. */
    val adapter by lazy {
        MessagePymkAdapter(presenter)
    }

    val llEmpty: View? by bindOptionalView(R.id.ll_empty)

    override fun createPresenter(): NoticeContract.NoticePresenter = PymkPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_pymk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is set up first, then the server's people are loaded into it.
        onStopCapture()
        presenter.loadNotices()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    override fun showNotices(noticeList: Any) {
        adapter.setData(noticeList)
        // The empty view depends on the adapter's count after setData. For example, zero items
        // gives VISIBLE and three items gives GONE.
        llEmpty?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun showError(resultMesage: String) {
        showToast(resultMesage)
        // The empty view is shown after the toast.
        showEmptyView()
    }

    fun scrollToTop() {
        // This jumps straight to the first row without a smooth scroll, and does nothing if the
        // list view is absent.
        recyclerView?.scrollToPosition(0)
    }

    fun showEmptyView() {
        llEmpty?.visibility = View.VISIBLE
    }

    private fun onStopCapture() {
        recyclerView?.apply {
            // Inside apply the receiver is the RecyclerView, so the qualified this is needed.
            // Without it, adapter on the right would read the RecyclerView's own adapter property.
            layoutManager = LinearLayoutManager(this@PymkFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@PymkFragment.adapter
            addOnScrollListener(TraceScrollListener())
        }
    }
}
