package com.lorrenia.quasato.trend.holder

import android.view.View
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R

/** A video tile of a one-column topic list: a [TrendVideoViewHolder] whose video sits in [videoContainer]. */
class SinglePopularVideoViewHolder(itemView: View) : TrendVideoViewHolder(itemView) {
    val videoContainer: AspectFrameLayout by bindView(R.id.layout_video_container)
}
