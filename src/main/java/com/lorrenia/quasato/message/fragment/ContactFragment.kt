/*
 * Likes message list. newInstance stores the page and source under "PAGE" and "SOURCE", and
 * createPresenter returns a new AggregateLikesPresenter with no ad inserter.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.AggregateLikesPresenter

/**
 * 消息 - 喜欢
 */
class ContactFragment : BaseMessageFragment() {
    /**
     * Forced to false here, while the notification fragments keep the inherited value.
     */
    protected override fun shouldRefreshOnResume(): Boolean = false

    companion object {
        /**
         * Bundle.putString accepts null, so a missing page or source is stored as null rather than
         * rejected.
         */
        fun newInstance(page: String?, source: String?): BaseMessageFragment {
            val fragment = ContactFragment()
            val bundle = Bundle()
            bundle.putString("PAGE", page)
            bundle.putString("SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): InboxListContract.InboxListPresenter = getMessageInteraction()

    fun getMessageInteraction(): InboxListContract.InboxListPresenter = AggregateLikesPresenter()
}
