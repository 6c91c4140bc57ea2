/*
 * Shows a text message as a selectable row with a send-state indicator. createHolder inflates the
 * row and wires the row and checkbox to ChatCellBinder with the callback once. bindModel sets the
 * text, binds again with the model and toggles the spinner and failure icon from model.status.
 * SelectTextModel copies its text out of TextMessage content in update.
 */
package com.lorrenia.chatlib.chat.adapter.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.ChatCellBinder
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.view.InterceptableCheckBox
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

class SelectTextAdapter(private val selectMsgListener: SelectMessageCallback) : com.quavarex.lego.d_2<SelectTextAdapter.SelectTextHolder, SelectTextAdapter.SelectTextModel>() {
    override fun a(parent: ViewGroup) = createHolder(parent)
    override fun a(holder: SelectTextHolder, model: SelectTextModel) = bindModel(holder, model)

    fun createHolder(viewGroup: ViewGroup): SelectTextHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.chatlib_item_chat_self_message_cell_select, viewGroup, false)
        val holder = SelectTextHolder(view)
        // Wired once per holder without a model; the model-specific binding happens in bindModel.
        ChatCellBinder.bindSelectCell(holder.itemView, holder.cbCheckBox, selectMsgListener)
        return holder
    }

    fun bindModel(viewHolder: SelectTextHolder, model: SelectTextModel) {
        viewHolder.text.text = model.text
        ChatCellBinder.bindSelectCell(viewHolder.itemView, viewHolder.cbCheckBox, model, selectMsgListener)
        // SENDING shows only the spinner and FAILED only the failure icon. SENT or any other
        // status, including null, hides both, so a recycled row never keeps a stale indicator.
        when (model.status) {
            Message.SentStatus.SENDING -> {
                viewHolder.loading.visibility = View.VISIBLE
                viewHolder.fail.visibility = View.GONE
            }
            Message.SentStatus.FAILED -> {
                viewHolder.loading.visibility = View.GONE
                viewHolder.fail.visibility = View.VISIBLE
            }
            else -> {
                viewHolder.loading.visibility = View.GONE
                viewHolder.fail.visibility = View.GONE
            }
        }
    }

    class SelectTextModel : SelectMessageModel() {
        @JvmField
        var uniqueId = hashCode()
        @JvmField
        var text: String = ""

        override fun update(message: Message?) {
            super.update(message)
            // Non-text content keeps the previous text, which is the empty default on a new model.
            if (message?.content is TextMessage) {
                text = (message.content as TextMessage).content
            }
        }
    }

    class SelectTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView by bindView(R.id.tv_message)
        val loading: ProgressBar by bindView(R.id.pb_loading)
        val fail: ImageView by bindView(R.id.iv_fail)
        val cbCheckBox: InterceptableCheckBox by bindView(R.id.cb_select)
    }
}
