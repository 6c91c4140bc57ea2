/*
 * System-notification message list. createPresenter builds a SystemMessagePresenter around a
 * sequential NativeAdInserter configured with the system notification page key and this fragment's
 * RecyclerView. newInstance stores the page and source under "PAGE" and "SOURCE".
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.SystemMessagePresenter
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.NativeAdPage

/**
 * 消息-系统消息通知
 */
class SystemNotificationFragment : BaseMessageFragment() {

    companion object {
        fun newInstance(page: String?, source: String?): BaseMessageFragment {
            val fragment = SystemNotificationFragment()
            val bundle = Bundle()
            bundle.putString("PAGE", page)
            bundle.putString("SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Nothing is cached, so each call runs getMessageInteraction again and starts from a new
     * createSequential call.
     */
    override fun createPresenter(): InboxListContract.InboxListPresenter = getMessageInteraction()

    fun getMessageInteraction(): InboxListContract.InboxListPresenter {
        return NativeAdInserter.createSequential().run {
            setPage(NativeAdPage.NOTIFICATION_SYSTEM_PAGE.key)
            // The recyclerView is read at the moment the presenter is created, so the inserter
            // gets the value the base holds at that time.
            setRecyclerView(this@SystemNotificationFragment.recyclerView)
            SystemMessagePresenter(this)
        }
    }
}
