/*
 * Summary message list whose presenter is a new CollaborationMessagePresenter with no ad inserter.
 * newInstance records page and source in the arguments.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.CollaborationMessagePresenter

class MessageSummaryFragment : BaseMessageFragment() {

    companion object {
        /**
         * The keys "PAGE" and "SOURCE" match those used by every other newInstance in this
         * package.
         */
        fun newInstance(page: String?, source: String?): BaseMessageFragment {
            val fragment = MessageSummaryFragment()
            val bundle = Bundle()
            bundle.putString("PAGE", page)
            bundle.putString("SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): InboxListContract.InboxListPresenter = getMessageInteraction()

    fun getMessageInteraction(): InboxListContract.InboxListPresenter = CollaborationMessagePresenter()
}
