/*
 * Image message row for SongOnTrendingModel. It stores the recording id as the row's tag so a tap
 * can ask the listener to remove that message.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.system.SongOnTrendingModel

class SongOnTrendingDelegate(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, SongOnTrendingModel>() {
    override fun bindData(holder: MessageImageHolder, model: SongOnTrendingModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        // A tag that is not a String skips the removal, and so does a null recordingId. The
        // parent's click handling has already run either way.
        val notice = v.tag as? String
        if (notice != null) {
            listener?.onRemoveMessage(notice)
        }
    }

    override fun onAvatarClick(v: View) {

    }
}
