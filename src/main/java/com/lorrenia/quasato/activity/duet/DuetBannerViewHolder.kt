/*
 * Holds the banner row's image and its v_shape view, found by id through the bindView delegate.
 */
package com.lorrenia.quasato.activity.duet

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class DuetBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivDuetBanner: ImageView by bindView(R.id.iv_duet_banner)
    val vShape: View by bindView(R.id.v_shape)
}
