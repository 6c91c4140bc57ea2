/*
 * Rank list on the message base, fed by a GiftMessagePresenter built without a NativeAdInserter.
 * After the base builds the view, the list gets 10dp of top padding and 50dp of bottom padding.
 * showRetry swaps the warning text for a no-rank-record message.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.View
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.feed.GiftMessagePresenter

class RankFragment : BaseMessageFragment() {

    companion object {
        fun newInstance(page: String?, source: String?): BaseMessageFragment {
            val fragment = RankFragment()
            val bundle = Bundle()
            bundle.putString("PAGE", page)
            bundle.putString("SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): InboxListContract.InboxListPresenter = getMessageInteraction()

    fun getMessageInteraction(): InboxListContract.InboxListPresenter = GiftMessagePresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With clipToPadding off, rows scroll through the padded bands instead of being cut off at
        // them, so the 50dp gap shows only at the end of the list.
        recyclerView.clipToPadding = false
        recyclerView.setPadding(0, ResourceUtils.dpToPx(10F), 0, ResourceUtils.dpToPx(50f))
    }

    override fun showRetry() {
        super.showRetry()
        // This is set after super.showRetry so the rank-specific message is the one left in place,
        // and then the warning is shown.
        contentContainer.setWarningMessage(ResourceUtils.getString(R.string.user_rank_no_rank_record))
        contentContainer.showWarning()
    }
}
