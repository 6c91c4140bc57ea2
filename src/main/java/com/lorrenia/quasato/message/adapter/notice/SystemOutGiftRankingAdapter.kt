/*
 * Shows a gift-ranking system notice as a row with an empty-content layout. Tapping the row runs
 * the base click handling and then opens the ranking page for the current user.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.system.SystemOutGiftRankingModel
import com.lorrenia.quasato.user.UserManager

class SystemOutGiftRankingAdapter : BaseMessageAdapter<MessageEmptyHolder, SystemOutGiftRankingModel>() {
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder {
        return MessageEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing,parent,false))
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // Passes 2 and 2 to the ranking page, whereas the star-ranking adapter passes 1 and 2.
        MessageRouter.openRankingPage(v.context, UserManager.getCurrentUserId(), 2,2)
    }

    /**
     * The override is empty and does not call super, so avatar taps do nothing.
     */
    override fun onAvatarClick(v: View) {

    }
}
