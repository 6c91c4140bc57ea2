/*
 * Renders text message rows on top of the header logic of MessageCellAdapter, with a send-state
 * indicator and touch actions. inflateHolder wires listeners once per holder. The listeners find
 * their model through the R.id.key_model tag that bindModel sets on each bind, so clicks before
 * the first bind do nothing. A touch listener records the finger-down point in one Point shared by
 * all rows, and the long-click handler then passes that point to the listener.
 */
package com.lorrenia.chatlib.chat.adapter.cell

import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setTopMargin
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class SelfMessageAdapter(private val listener: MessageActionListener? = null) : MessageCellAdapter<SelfMessageAdapter.SelfTextHolder, SelfMessageAdapter.SelfMessageModel>() {
    /**
     * One Point per adapter, overwritten on every ACTION_DOWN in any row and read by the
     * long-click that follows.
     */
    private val mFingerDownPoint: Point by lazy { Point() }

    override fun newViewHolder(viewGroup: ViewGroup): SelfTextHolder = inflateHolder(viewGroup)

    fun inflateHolder(viewGroup: ViewGroup): SelfTextHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.chatlib_item_chat_self_message_cell, viewGroup, false)
        val holder = SelfTextHolder(view)
        // Passes only the messageId. While the tag is unset, the as? cast yields null and nothing
        // happens.
        holder.fail.setOnClickListener {
            (it.getTag(R.id.key_model) as? SelfMessageModel)?.let { model ->
                listener?.onMessageClick(model.messageId)
            }
        }
        holder.text.setOnLongClickListener { v ->
            val model = v.getTag(R.id.key_model) as? SelfMessageModel
            model?.let {
                listener?.onMessageLongClick(model, mFingerDownPoint)
            }
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
        // Remember where the finger went down; the long-click callback receives this point.
        holder.text.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mFingerDownPoint.x = event.rawX.toInt()
                mFingerDownPoint.y = event.rawY.toInt()
            }
            // Returns false so the event still reaches the view's own handling, which is what
            // triggers the long-click.
            false
        }
        return holder
    }

    override fun bindModel(viewHolder: SelfTextHolder, model: SelfMessageModel) {
        super.bindModel(viewHolder, model)
        viewHolder.text.setTag(R.id.key_model, model)
        viewHolder.fail.setTag(R.id.key_model, model)
        viewHolder.text.text = model.text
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
        // Private chats hide the header, so no gap is kept there. Other conversation types offset
        // the avatar by 3dp and the text by 5dp.
        viewHolder.img.setTopMargin(if (model.conversationType == Conversation.ConversationType.PRIVATE) 0 else ResourceUtils.dp2px(3))
        viewHolder.text.setTopMargin(if (model.conversationType == Conversation.ConversationType.PRIVATE) 0 else ResourceUtils.dp2px(5))
    }

    class SelfMessageModel : ConversationItem()

    class SelfTextHolder(itemView: View) : MessageCellAdapter.MessageCellHolder(itemView) {
        val text: TextView by bindView(R.id.tv_message)
        val loading: ProgressBar by bindView(R.id.pb_loading)
        val fail: ImageView by bindView(R.id.iv_fail)
    }
}
