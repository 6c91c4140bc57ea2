/*
 * Shows a text message as a selectable row with an avatar. createHolder inflates the row once,
 * borders the avatar and passes the row and checkbox to ChatCellBinder with the callback.
 * bindModel then sets the text and avatar and passes the model to ChatCellBinder on every bind.
 * SelectImageModel takes its text from TextMessage content in update.
 */
package com.lorrenia.chatlib.chat.adapter.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.ChatCellBinder
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.view.InterceptableCheckBox
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

class SelectImageAdapter(private val selectMsgListener: SelectMessageCallback) : com.quavarex.lego.d_2<SelectImageAdapter.SelectImageHolder, SelectImageAdapter.SelectImageModel>() {
    override fun a(parent: ViewGroup) = createHolder(parent)
    override fun a(holder: SelectImageHolder, model: SelectImageModel) = bindModel(holder, model)

    fun createHolder(viewGroup: ViewGroup): SelectImageHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.chatlib_item_chat_message_cell_select, viewGroup, false)
        val holder = SelectImageHolder(view)
        // Set once here rather than in bindModel, since the border is the same for every row.
        holder.img.setBorder(R.color.chatlib_avatar_border_color, 0.5f)
        ChatCellBinder.bindSelectCell(holder.itemView, holder.cbCheckBox, selectMsgListener)
        return holder
    }

    fun bindModel(viewHolder: SelectImageHolder, model: SelectImageModel) {
        viewHolder.text.text = model.text
        viewHolder.img.load(model.userAvatar)
        ChatCellBinder.bindSelectCell(viewHolder.itemView, viewHolder.cbCheckBox, model, selectMsgListener)
    }

    class SelectImageModel : SelectMessageModel() {
        @JvmField
        var uniqueId = hashCode()
        @JvmField
        var text: String = ""

        override fun update(message: Message?) {
            super.update(message)
            // Other content types leave text as it was, which is the empty string on a fresh
            // model; super.update runs first either way.
            if (message?.content is TextMessage) {
                text = (message.content as TextMessage).content
            }
        }
    }

    class SelectImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: AvatarView by bindView(R.id.iv_img)
        val text: TextView by bindView(R.id.tv_message)
        val cbCheckBox: InterceptableCheckBox by bindView(R.id.cb_select)
    }
}
