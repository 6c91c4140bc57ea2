/*
 * A RecyclerView holder exposing a count container and its count text for the adapter to fill.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class CountViewHolder(itemView: View)  : RecyclerView.ViewHolder(itemView)  {

    val countLayout: FrameLayout by bindView(R.id.lyt_count)


    val txtCount: TextView by bindView(R.id.txt_count)

}
