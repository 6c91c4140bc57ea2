/*
 * Gift-notification message list backed by GiftMessagePresenter. getMessageInteraction configures
 * a sequential NativeAdInserter with the gift notification page key and this fragment's
 * RecyclerView, then passes it to the presenter, which createPresenter returns. newInstance packs
 * the nullable page and source under "PAGE" and "SOURCE".
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.GiftMessagePresenter
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.NativeAdPage

/**
 * 消息-礼物通知
 */
class GiftNotificationFragment : BaseMessageFragment() {

    companion object {
        fun newInstance(page: String?, source: String?): BaseMessageFragment {
            val fragment = GiftNotificationFragment()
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
            setPage(NativeAdPage.NOTIFICATION_GIFT_PAGE.key)
            setRecyclerView(this@GiftNotificationFragment.recyclerView)
            // run yields its last expression, so getMessageInteraction returns this presenter
            // rather than the inserter that was configured above.
            GiftMessagePresenter(this)
        }
    }
}
