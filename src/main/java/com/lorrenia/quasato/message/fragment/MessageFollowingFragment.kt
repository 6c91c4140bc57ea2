/*
 * Following tab of the message inbox: it builds a FollowingPresenter around a sequential native-ad
 * inserter that is bound to this fragment's list and to the following-page ad key. It reads its
 * source name from the SOURCE argument that newInstance sets, and reports both its log tag and its
 * page name as notification_following.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.FollowingPresenter
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.NativeAdPage

class MessageFollowingFragment : BaseMessageFragment2() {

    override fun createPresenter(): InboxListContract.InboxListPresenter {
        return getMessageInteraction()
    }

    override fun getSourceName() = arguments?.getString("SOURCE")

    fun getMessageInteraction(): InboxListContract.InboxListPresenter {
        val ad = NativeAdInserter.createSequential()
        ad.setPage(NativeAdPage.NOTIFICATION_FOLLOWING_PAGE.key)
        ad.setRecyclerView(recyclerView)
        return FollowingPresenter(ad)
    }

    override val logTag: String
        get() = "notification_following"

    override fun getCurrentPageName(): String {
        return "notification_following"
    }

    override fun isFollowingPage(): Boolean = true

    /**
     * Turns off the empty-list reload on resume, while the one in onVisibilityChanged still
     * applies.
     */
    override fun shouldRefreshOnResume(): Boolean = false

    companion object {
        fun newInstance(source: String): MessageFollowingFragment {
            val fragment = MessageFollowingFragment()
            val arg = Bundle()
            arg.putString("SOURCE", source)
            fragment.arguments = arg
            return fragment
        }
    }
}
