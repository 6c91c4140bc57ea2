/*
 * Binds share-ranking system messages to the image row so that a row click opens the model's
 * actionUrl. bindData stores actionUrl as the itemView tag, and onItemClick reads the tag back and
 * passes it to onOpenProfile.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.system.SystemEnterShareRankingModel

/**
 * share ranking
 */
class ShareRankingMessageAdapter(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, SystemEnterShareRankingModel>() {
    override fun onAvatarClick(v: View) = Unit

    override fun bindData(holder: MessageImageHolder, model: SystemEnterShareRankingModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.actionUrl
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val action = v.tag
        // A null actionUrl leaves the tag null, which fails the String check, so the click does
        // nothing beyond the superclass handling.
        if (action is String) {
            listener?.onOpenProfile(action)
        }
    }
}
