package com.lorrenia.quasato.search.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 类似GAP的占位用ViewHolder
 */
class BlankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
