/*
 * Comment-notification message list whose presenter is built together with a native-ad inserter.
 * newInstance stores the page and source names in the arguments, and createPresenter delegates to
 * getMessageInteraction. That method sets up a sequential NativeAdInserter for the comment
 * notification page and this fragment's RecyclerView, then hands it to AggregateCommentsPresenter.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.AggregateCommentsPresenter
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.NativeAdPage

/**
 * 消息-评论通知
 */
class CommentNotificationFragment : BaseMessageFragment() {

    companion object {
        fun newInstance(page: String?, source: String?): BaseMessageFragment {
            val fragment = CommentNotificationFragment()
            val bundle = Bundle()
            bundle.putString("PAGE", page)
            bundle.putString("SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): InboxListContract.InboxListPresenter = getMessageInteraction()

    fun getMessageInteraction(): InboxListContract.InboxListPresenter {
        return NativeAdInserter.createSequential().run {
            setPage(NativeAdPage.NOTIFICATION_COMMENT_PAGE.key)
            // Inside run the receiver is the inserter, so the fragment's recyclerView has to be
            // named through this@CommentNotificationFragment.
            setRecyclerView(this@CommentNotificationFragment.recyclerView)
            AggregateCommentsPresenter(this)
        }
    }
}
