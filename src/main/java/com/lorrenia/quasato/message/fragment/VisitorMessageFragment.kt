/*
 * Visitor tab of the message inbox, built on BaseMessageFragment rather than BaseMessageFragment2;
 * it supplies a VisitorMessagePresenter, calls presenter.setEditable(false) on bus scroll events
 * and names its page notification_visitor.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.View
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.event.ScrollEvent
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.VisitorMessagePresenter
import io.reactivex.android.schedulers.AndroidSchedulers

class VisitorMessageFragment : BaseMessageFragment() {

    override fun createPresenter(): InboxListContract.InboxListPresenter {
        return getMessageInteraction()
    }

    fun getMessageInteraction(): InboxListContract.InboxListPresenter {
        return VisitorMessagePresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each ScrollEvent posted on RxBus is handled on the main thread, and the subscription is
        // registered with addDisposable.
        addDisposable(RxBus.getInstance().toObservable(ScrollEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { presenter.setEditable(false) })
    }

    override fun getCurrentPageName(): String {
        return "notification_visitor"
    }

    companion object {

        /**
         * Stores page and source under the PAGE and SOURCE keys, and returns the base type, so
         * callers see a BaseMessageFragment.
         */
        fun newInstance(page: String, source: String): BaseMessageFragment {
            val fragment = VisitorMessageFragment()
            val arg = Bundle()
            arg.putString("PAGE", page)
            arg.putString("SOURCE", source)
            fragment.arguments = arg
            return fragment
        }
    }
}
