/*
 * Holds the title text, container, progress and loading-content views of a loading row, each
 * looked up by id through bindView for the adapter to update.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class TrendLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView by bindView(R.id.text)
    val container: View by bindView(R.id.container)
    val progress: View by bindView(R.id.progress)
    val loadingContent: View by bindView(R.id.loading_content)
}
