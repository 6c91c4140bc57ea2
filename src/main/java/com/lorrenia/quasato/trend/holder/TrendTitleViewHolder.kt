/*
 * Holds a row's title text view and its container view, both looked up by id through bindView.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class TrendTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView by bindView(R.id.title)
    val container: TextView by bindView(R.id.container)
}
