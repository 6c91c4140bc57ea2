package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * Holder of a divider row: its title and the description under it.
 */
class SplitLineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView by bindView(R.id.tv_split_title)

    val desc: TextView by bindView(R.id.tv_split_desc)
}
