/*
 * Holds the history cell's cover image and join label, found by id through bindView for
 * DuetHistoryBinder.
 */
package com.lorrenia.quasato.activity.duet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class DuetHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivDuetCover: ImageView by bindView(R.id.iv_duet_cover)
    val tvDuetJoin: TextView by bindView(R.id.tv_duet_join)
}
