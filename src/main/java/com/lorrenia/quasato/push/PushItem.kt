package com.lorrenia.quasato.push

/**
 * One kind of push in the notification guide dialog: its title and whether the user wants it on.
 * The row that shows it is set once the dialog lays out its list.
 */
class PushItem(val titleResId: Int = 0, var isChecked: Boolean = false) {
    private var holder: ItemViewHolder? = null

    val viewHolder: ItemViewHolder?
        get() = holder

    fun setViewHolder(viewHolder: ItemViewHolder) {
        holder = viewHolder
    }
}
