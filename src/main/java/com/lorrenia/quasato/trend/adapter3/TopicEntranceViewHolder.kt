/*
 * Holds the views of one topic entrance card plus the pending exposure task that
 * TopicEntranceAdapter schedules and cancels.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import io.reactivex.disposables.Disposable

class TopicEntranceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var disposable: Disposable? = null

    val iv_bg: ImageView by bindView(R.id.iv_bg)
    val tvViews: TextView by bindView(R.id.tv_views)
    val tv_topic: TextView by bindView(R.id.tv_topic)
    val shadow: View by bindView(R.id.shadow)
    val flCard: View by bindView(R.id.fl_card)
    val lytLabels: LinearLayout by bindView(R.id.lyt_hash_tags)

    init {
        // Height uses integer math: with a 1080px screen and 30dp as 90px, (1080 - 90) * 226 / 163
        // / 2 gives 686px.
        flCard.layoutParams.height =
            (ScreenUtils.screenWidth() - ResourceUtils.dpToPxInt(30)) * 226 / 163 / 2

        // The label row starts hidden, and HashTagBinder shows it once an item has a label list.
        lytLabels.visibility = View.GONE
    }
}
