package com.lorrenia.common.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.R

/** A list row that shows one line of text: with a spinner ([loading]) or plain. */
internal fun inflateTextRow(parent: ViewGroup, loading: Boolean): View =
    LayoutInflater.from(parent.context).inflate(if (loading) R.layout.item_loading else R.layout.common_item_text, parent, false)

/** The holder of a one-line row. */
open class TextRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val content: TextView = itemView.findViewById(R.id.tv_content)
}

/** A blank row of a given height. */
internal fun spacerRow(parent: ViewGroup): View =
    View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) }
