/*
 * Binds an aggregated gift message whose holder shows a gift grid and a gray reply button.
 * createGiftHolder builds each holder once and sets the button's click listener, which reads the
 * model that bindData later stores as the button tag. Because of this, the listener acts on
 * whatever row the holder currently shows. Tapping the row opens the recording's gift list by
 * recording id, and tapping the avatar opens the first user's profile.
 */
package com.lorrenia.quasato.message.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter.MessageActionListener
import com.lorrenia.quasato.message.adapter2.BaseMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageAggregationGiftHolder
import com.lorrenia.quasato.message.model.me.ReceiveGiftAggregationModel

class ReceiveGiftAggregationBinder(private var listener: MessageActionListener?) : BaseMessageAdapter<MessageAggregationGiftHolder, ReceiveGiftAggregationModel>() {
    override fun newHolder(parent: ViewGroup): MessageAggregationGiftHolder {
        return createGiftHolder(parent)
    }

    /**
     * The click listener reads the binder's listener property when clicked, so a later change to
     * that var is seen by holders that already exist.
     */
    fun createGiftHolder(parent: ViewGroup): MessageAggregationGiftHolder {
        return MessageAggregationGiftHolder(LayoutInflater.from(parent.context).
                inflate(R.layout.item_message_aggregate_gifts, parent, false)).apply {
            tvButton.text = ResourceUtils.getString(R.string.comment_dialog_reply)
            tvButton.style = QuasaToButton.Style.gray
            tvButton.listener = object : QuasaToButton.ClickListener {
                override fun onClick(v: View) {
                    val tag = v.tag
                    if (tag is ReceiveGiftAggregationModel) {
                        // With no first user the tap does nothing; a missing id, name or recording
                        // id is sent as an empty string.
                        tag.userModels.getOrNullAt(0)?.let {
                            listener?.onSendMessage(it.userId ?: "", it.userName ?: "", tag.recordingId
                                    ?: "")
                        }
                    }
                }

            }
        }
    }

    override fun bindData(holder: MessageAggregationGiftHolder, model: ReceiveGiftAggregationModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.recordingId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        // The whole model goes on the button so the click listener set in createGiftHolder can
        // read the users and the recording id.
        holder.tvButton.tag = model
        holder.messageGiftGridLayout.bindGifts(model.giftModels)
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openRecordingGifts(v.context, it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }
}
