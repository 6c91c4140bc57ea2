/*
 * Row holder that exposes a single title TextView, found in itemView by id through bindView.
 */
package com.lorrenia.quasato.activity.duet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class DuetHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title by bindView<TextView>(R.id.tv_title_duet_history)
}
