package com.lorrenia.quasato.trend.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.publish.view.RecordingPublishBarView

/** The row of the feed that shows a recording being published. */
class RecordingPublishBarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val publishBar: RecordingPublishBarView by bindView(R.id.recording_publish_bar)
}
