/*
 * Binds a message row whose only tag is the model's action URL. A row click passes that URL to the
 * listener's onOpenProfile. Avatar clicks are ignored.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.follow.EnterShareRankingModel

/**
 * 进入分享排行榜
 */
class EnterShareRankingBinder(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, EnterShareRankingModel>() {
    override fun bindData(holder: MessageImageHolder, model: EnterShareRankingModel) {
        super.bindData(holder, model)
        // The avatar gets no tag here; only onItemClick reads a tag.
        holder.itemView.tag = model.actionUrl
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag as? String
        // The lambda parameter holds the action URL, not a user id.
        tag?.let { uid -> listener?.onOpenProfile(uid) }
    }

    /**
     * Left empty without calling super, so avatar clicks run no code in this binder.
     */
    override fun onAvatarClick(v: View) {
    }
}
