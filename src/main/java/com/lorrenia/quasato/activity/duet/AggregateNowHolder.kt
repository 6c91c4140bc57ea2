/*
 * Holds the three views that AggregateNowAdapter binds: the cover image, the join text and the
 * description, each resolved from itemView by id through the bindView delegate.
 */
package com.lorrenia.quasato.activity.duet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class AggregateNowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivDuetCover by bindView<ImageView>(R.id.iv_duet_cover)
    val tvDuetJoin by bindView<TextView>(R.id.tv_duet_join)
    val tvDuetDesc by bindView<TextView>(R.id.tv_duet_desc)
}
