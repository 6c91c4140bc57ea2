/*
 * Inflates and binds the chat function items: the first a builds a ViewHolder for
 * chatlib_item_chat_function with one click listener, and the second a stores the Model in the
 * row's tag and fills in the icon and name. A click reads the model back from the tag, so it
 * reports the function of whatever model the row last bound.
 */
package com.lorrenia.chatlib.chat.function

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2

class ChatFunctionComponent(val presenter: OnFunctionClickListener? = null) : d_2<ChatFunctionComponent.ViewHolder, ChatFunctionComponent.Model>() {
    override fun a(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_chat_function, parent, false)
        val viewHolder = ViewHolder(view)
        // Set once per holder. A row clicked before any model is bound has no Model tag and is
        // ignored, and so is any click when presenter is null.
        viewHolder.itemView.setOnClickListener {
            (it.tag as? Model)?.let { inf ->
                presenter?.onItemClick(inf.function)
            }
        }
        return viewHolder
    }

    override fun a(holder: ViewHolder, model: Model) {
        // Must be reset on every bind, or a recycled row would report the previous model's
        // function.
        holder.itemView.tag = model
        ImageLoader2.with(holder.ivIcon)
                .load(model.iconUrl)
                .into(holder.ivIcon)
        holder.tvName.text = model.name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon by bindView<ImageView>(R.id.iv_icon)
        val tvName by bindView<TextView>(R.id.tv_name)
    }

    interface OnFunctionClickListener {
        fun onItemClick(conversationType: Int)
    }

    class Model(@JvmField val function: Int, @JvmField val iconUrl: String, @JvmField val name: String)
}
