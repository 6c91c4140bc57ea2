/*
 * Shows one centred text row when a message list is empty. The Model holds an optional text, and
 * the holder keeps the single TextView that binding fills.
 */
package com.lorrenia.quasato.message.component

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.R

/**
 * The row that a message list shows when it has no messages of its kind.
 */
class EmptyMessageAdapter : d<EmptyMessageAdapter.Holder, EmptyMessageAdapter.Model>() {

    class Model(@JvmField val text: String? = null)

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun a(parent: ViewGroup): Holder = Holder(TextView(parent.context).apply {
        gravity = Gravity.CENTER
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * The minimum height comes from a dimension resource, so the row keeps a set height even
         * when its text is one short line.
         */
        minHeight = resources.getDimensionPixelSize(R.dimen.message_empty_height)
    })

    override fun a(holder: Holder, model: Model) {
        // A null text falls back to the shared empty-list string, so a Model built with no
        // argument still shows a message.
        holder.textView.text = model.text ?: holder.textView.context.getString(R.string.message_list_empty)
    }
}
