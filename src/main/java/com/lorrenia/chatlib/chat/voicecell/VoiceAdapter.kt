/*
 * Renders a sent voice message cell in the normal chat list. It inflates the self voice layout,
 * sets margins by conversation type, sizes the bubble from the duration and shows the sending or
 * failed status. The fail icon holds the message id as a view tag, and a tap on it hands that id
 * to the optional ChatEventHandler. Playback control works as in the select-mode adapter: each
 * bind adds the model's progress listener to the VoicePlayer singleton, and a tap on the container
 * starts or pauses playback based on the play-status toggle.
 */
package com.lorrenia.chatlib.chat.voicecell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.chatlib.chat.message.ChatEventHandler
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ChatViewSizeUtils
import com.lorrenia.chatlib.voice.VoicePlayer
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setTopMargin
import com.lorrenia.framework.utils.ext.setWidth
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * 语音对话模型 Adapter
 */
class VoiceAdapter(private val listener: ChatEventHandler? = null) : MessageCellAdapter<VoiceAdapter.VoiceViewHolder, VoiceAdapter.VoiceModel>() {


    override fun newViewHolder(viewGroup: ViewGroup): VoiceAdapter.VoiceViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.chatlib_item_chat_self_voice_cell, viewGroup, false)
        val holder = VoiceAdapter.VoiceViewHolder(view)
        // One listener per holder reads the id from the tag at click time, so it reports the
        // message bound most recently rather than one captured at creation. With no tag or no
        // handler, the click does nothing.
        holder.fail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val model = v.getTag(R.id.key_model)
                if (model != null) listener?.onEvent(model as Int)
            }
        })
        return holder
    }

    override fun a(viewHolder: VoiceAdapter.VoiceViewHolder, model: VoiceAdapter.VoiceModel) {
        // The base bind runs first, then the cell-specific state below is applied over it.
        super.a(viewHolder, model)
        // Read back by the fail-icon listener; it must be set on every bind because holders are
        // reused.
        viewHolder.fail.setTag(R.id.key_model, model.messageId)

        // Private chats: no outer margin and 3dp on the bubble. Any other type: 3dp outer and 5dp
        // on the bubble.
        viewHolder.parentVoiceContainer.setTopMargin(if (model.conversationType == Conversation.ConversationType.PRIVATE) 0 else ResourceUtils.dp(3))
        viewHolder.voiceContainer.setTopMargin(if (model.conversationType == Conversation.ConversationType.PRIVATE) ResourceUtils.dp(3) else ResourceUtils.dp(5))

        // Width follows the duration, so longer clips get wider bubbles.
        viewHolder.voiceContainer.setWidth(ChatViewSizeUtils.getWidth(model.duration))
        // Attaches the model's progress listener to the shared player on each bind; the holder is
        // then refreshed from the model and from the player's current state.
        VoicePlayer.getInstance().addProgressListener(model.progressListener)
        viewHolder.publishUpdate(model)
        viewHolder.playStatus.isChecked = ChatMessageHelper.isVoicePlaying(model)
        viewHolder.playStatus.isClickable = false

        bindClickListener(viewHolder, model)
        // Same three-way mapping as the select adapter: the spinner for SENDING, the fail icon for
        // FAILED, both hidden otherwise. Every branch sets both views so recycled cells stay
        // consistent.
        if (model.status == Message.SentStatus.SENDING) {
            viewHolder.loading.visibility = View.VISIBLE
            viewHolder.fail.visibility = View.GONE
        } else if (model.status == Message.SentStatus.FAILED) {
            viewHolder.loading.visibility = View.GONE
            viewHolder.fail.visibility = View.VISIBLE
        } else {
            viewHolder.loading.visibility = View.GONE
            viewHolder.fail.visibility = View.GONE
        }
    }

    private fun bindClickListener(holder: VoiceAdapter.VoiceViewHolder, model: VoiceAdapter.VoiceModel) {
        holder.voiceContainer.setOnClickListener(
                VoiceAdapter.VoiceClickListener(
                        holder,
                        model
                )
        )
    }

    class VoiceViewHolder(itemView: View) : SentVoiceDelegate.VoiceCellHolder(itemView) {
        val loading: ProgressBar by bindView(R.id.pb_loading)
        val fail: ImageView by bindView(R.id.iv_fail)
    }

    class VoiceModel : SentVoiceDelegate.VoiceMessageModel() {
        /**
         * Computed from hashCode() once, when the model is constructed; it is not recomputed
         * afterwards.
         */
        @JvmField
        var stableId: Int = hashCode()
    }

    private class VoiceClickListener(private val holder: VoiceViewHolder, private val model: VoiceModel) : View.OnClickListener {
        override fun onClick(v: View) {
            // Plays when the toggle is unchecked. The source is switched only if this message is
            // not already current, then playback resumes from the model's saved position. A null
            // uri ignores the tap.
            if (!holder.playStatus.isChecked) {//播放状态未点击选中
                if (model.uri != null) {
                    if (!ChatMessageHelper.isCurrentVoice(model))
                        VoicePlayer.getInstance().setUrl(model.uri)

                    VoicePlayer.getInstance().seekTo(model.position.toInt())
                    VoicePlayer.getInstance().play()
                }

            } else {//播放状态已点击选中
                // Pauses only when the player holds this message, so a stale checked state on
                // another cell cannot stop unrelated playback.
                if (ChatMessageHelper.isCurrentVoice(model)) VoicePlayer.getInstance().pause()
            }
        }
    }

}
