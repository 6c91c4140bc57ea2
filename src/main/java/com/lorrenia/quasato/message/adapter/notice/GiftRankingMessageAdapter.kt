/*
 * Shows gift-ranking system messages in a row inflated from item_message_type_nothing, with no
 * bindData override here. A row click runs the superclass handling, then opens the ranking for the
 * current user through MessageRouter.openRanking. Avatar taps do nothing.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.model.system.SystemEnterGiftRankingModel
import com.lorrenia.quasato.user.UserManager

/**
 * Gift ranking
 */
class GiftRankingMessageAdapter : BaseMessageAdapter<MessageEmptyHolder, SystemEnterGiftRankingModel>() {
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder {
        return MessageEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_nothing, parent, false))
    }

    override fun onAvatarClick(v: View) = Unit

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // The arguments 2, 2 differ from the star ranking adapter, which passes 1, 2. Their
        // meaning is set by MessageRouter.
        MessageRouter.openRanking(v.context, UserManager.getUserId(), 2, 2)
    }

}
