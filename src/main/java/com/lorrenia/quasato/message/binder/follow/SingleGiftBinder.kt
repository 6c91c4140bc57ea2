/*
 * Builds and binds the single gift row, which shows a recording cover and its gift infos.
 * newHolder inflates a MessageSingleGiftHolder whose cover tap is wired once. bindData narrows the
 * generic holder and model, then bindSingleGift fills the tags, the cover image and the gifts. The
 * click handlers read those tags back to open a recording or a profile.
 */
package com.lorrenia.quasato.message.binder.follow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.holder.MessageEmptyHolder
import com.lorrenia.quasato.message.holder.MessageSingleGiftHolder
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.SingleGiftModel
import com.lorrenia.quasato.message.util.ImageLoader
import com.lorrenia.quasato.message.util.MessageRouter

class SingleGiftBinder(val listener: MessageListAdapter.MessageActionListener?) : BaseMessageAdapter<MessageEmptyHolder, BaseModel>() {
    override fun newHolder(parent: ViewGroup): MessageEmptyHolder {
        return createGiftHolder(parent)
    }

    override fun bindData(holder: MessageEmptyHolder, model: BaseModel) {
        // Both casts throw ClassCastException unless the holder came from newHolder and the model
        // is a SingleGiftModel.
        bindSingleGift(holder as MessageSingleGiftHolder, model as SingleGiftModel)
    }


    fun createGiftHolder(parent: ViewGroup): MessageSingleGiftHolder {
        return MessageSingleGiftHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_type_single_gift, parent, false)).apply {
            coverImg.setOnClickListener {
                // This listener is set once per holder and reads the cover tag at tap time, so it
                // follows whichever recording was bound last.
                val recordingId = it.tag as? String ?: return@setOnClickListener
                listener?.onRemoveMessage(recordingId)
            }
        }
    }

    fun bindSingleGift(holder: MessageSingleGiftHolder, model: SingleGiftModel) {
        // Calls the parent's bindData directly, because this class's bindData would cast again and
        // recurse back into bindSingleGift.
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.coverImg.tag = model.recordingId
        ImageLoader.loadImage(holder.coverImg, model.recordingCover)
       holder.messageGiftContainer.bindGiftInfos(model.giftInfoModels)
    }


    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val recordingId = v.tag as? String ?: return
        MessageRouter.openRecording(v.context, recordingId)
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val userId = v.tag as? String ?: return
        MessageRouter.openProfile(v.context, userId)
    }


}
