package com.lorrenia.quasato.push

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.lorrenia.quasato.R

/**
 * A row of the notification guide dialog's list, added to the list when made: the push kind's
 * title and a switch that the user turns to keep or drop it.
 */
class ItemViewHolder(parent: ViewGroup) {
    private val itemView = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_notification_forbidden, parent, false)
        .also { parent.addView(it) }
    private val title: TextView = itemView.findViewById(R.id.tv_push_item_title)
    private val checkBox: CheckBox = itemView.findViewById(R.id.cb_push_item)

    fun bind(item: PushItem) {
        title.setText(item.titleResId)
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.isChecked
        checkBox.setOnCheckedChangeListener { _, checked -> item.isChecked = checked }
    }
}
