/*
 * Renders a sent voice message cell in selection mode. It inflates the select-mode layout, wires
 * the selection checkbox through ChatCellBinder, sizes the voice bubble from the message duration
 * and shows the send status. Each bind registers the model's progress listener with the shared
 * VoicePlayer singleton. It also attaches a click listener that starts playback from the stored
 * position or pauses it, depending on the play-status toggle. The toggle's checked state is read
 * from ChatMessageHelper, so rebinds follow whatever the single player is doing.
 */
package com.lorrenia.chatlib.chat.voicecell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.ChatCellBinder
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ChatViewSizeUtils
import com.lorrenia.chatlib.voice.VoicePlayer
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.view.InterceptableCheckBox
import io.rong.imlib.model.Message

/**
 * 语音对话模型 Adapter  选择模式下
 */
class SelectVoiceAdapter(private val listener: SelectMessageCallback) : d_2<SelectVoiceAdapter.SelectVoiceViewHolder, SelectVoiceAdapter.SelectVoiceModel>() {

    override fun a(viewGroup: ViewGroup): SelectVoiceViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.chatlib_item_chat_self_voice_cell_select, viewGroup, false)
        val holder = SelectVoiceAdapter.SelectVoiceViewHolder(view)

        // Selection is wired once per holder here, without a model; the bind step calls the
        // overload that also takes the current model.
        ChatCellBinder.bindSelectCell(holder.itemView, holder.cbCheckBox, listener)
        return holder
    }

    override fun a(viewHolder: SelectVoiceAdapter.SelectVoiceViewHolder, model: SelectVoiceAdapter.SelectVoiceModel) {
        // Requires the bound model to be a SelectMessageModel at runtime, or the cast throws.
        ChatCellBinder.bindSelectCell(viewHolder.itemView, viewHolder.cbCheckBox, model as SelectMessageModel, listener)
        val params = viewHolder.voiceContainer.layoutParams
        // If the container has no layout params yet, its inflated width is kept and no layout is
        // requested.
        if (params != null) {
            params.width = ChatViewSizeUtils.getWidth(model.duration)
            viewHolder.voiceContainer.requestLayout()
        }
        VoicePlayer.getInstance().addProgressListener(model.progressListener)
        viewHolder.publishUpdate(model)
        viewHolder.playStatus.isChecked = ChatMessageHelper.isVoicePlaying(model)
        // The toggle only displays state; taps are handled by the voiceContainer listener instead.
        viewHolder.playStatus.isClickable = false

        bindClickListener(viewHolder, model)
        // SENDING shows the spinner, FAILED shows the fail icon, and any other status hides both.
        // Both views are set in every branch, so a recycled holder carries over no visibility from
        // its previous message.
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

    private fun bindClickListener(holder: SelectVoiceViewHolder, model: SelectVoiceModel) {
        holder.voiceContainer.setOnClickListener(
                SelectVoiceAdapter.SelectVoiceClickListener(
                        holder,
                        model
                )
        )

    }

    class SelectVoiceViewHolder(itemView: View) : SentVoiceDelegate.VoiceCellHolder(itemView) {
        val loading: ProgressBar by bindView(R.id.pb_loading)
        val fail: ImageView by bindView(R.id.iv_fail)
        val cbCheckBox: InterceptableCheckBox by bindView(R.id.cb_select)
    }

    class SelectVoiceModel : SentVoiceDelegate.VoiceMessageModel() {
        /**
         * Taken from hashCode() once, at construction; later changes to the model's fields do not
         * update it unless it is reassigned.
         */
        @JvmField
        var stableId: Int = hashCode()
    }

    private class SelectVoiceClickListener(private val holder: SelectVoiceViewHolder, private val model: SelectVoiceModel) : View.OnClickListener {
        override fun onClick(v: View) {
            // Not playing: the URL is set only when this message is not already the player's
            // current voice, so the loaded source is kept. The player then seeks to the saved
            // position and plays. A null uri makes the tap do nothing.
            if (!holder.playStatus.isChecked) {//播放状态未点击选中
                if (model.uri != null) {
                    if (!ChatMessageHelper.isCurrentVoice(model))
                        VoicePlayer.getInstance().setUrl(model.uri)

                    VoicePlayer.getInstance().seekTo(model.position.toInt())
                    VoicePlayer.getInstance().play()
                }

            } else {//播放状态已点击选中
                // Pauses only when the player is on this message; a checked toggle belonging to
                // another message leaves playback alone.
                if (ChatMessageHelper.isCurrentVoice(model)) VoicePlayer.getInstance().pause()
            }
        }
    }

}
