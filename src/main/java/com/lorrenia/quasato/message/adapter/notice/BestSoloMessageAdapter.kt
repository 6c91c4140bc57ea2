/*
 * Binds best-solo system messages to the image row. bindData stores the model's recordingId as the
 * row's tag, and a row click reads that tag back and, when it is a String, passes it to the
 * listener's onRemoveMessage.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.view.View
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ImageMessageAdapter
import com.lorrenia.quasato.message.holder.MessageImageHolder
import com.lorrenia.quasato.message.model.system.SystemEnterBestSoloModel

/**
 * Best solo
 */
class BestSoloMessageAdapter(private val listener: MessageListAdapter.MessageActionListener?) : ImageMessageAdapter<MessageImageHolder, SystemEnterBestSoloModel>() {
    override fun onAvatarClick(v: View) = Unit

    override fun bindData(holder: MessageImageHolder, model: SystemEnterBestSoloModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val id = v.tag
        // A null recordingId leaves the tag null, so the click does only the superclass handling.
        if (id != null && id is String) {
            listener?.onRemoveMessage(id)
        }
    }
}
