package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import io.reactivex.disposables.Disposable

/**
 * A tile of the popular (grid) feed: the cover area, the like count, the view that takes the
 * tile's action, and the pending "shown" report of the adapter ([disposable]). Subclasses bind
 * their kind of post in [bind]; this one shows nothing of its own.
 */
open class BaseTrendVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val actionView: View by bindView(R.id.layout_action)
    val coverInnerLayout: AspectFrameLayout by bindView(R.id.layout_cover_inner)
    val txtLikeNum: TextView by bindView(R.id.txt_like_num)

    /** The cover shown last, kept so that a post without a cover of its own keeps it. */
    var coverUrl: String? = null

    var disposable: Disposable? = null

    open fun bind(model: TrendBaseTweetViewModel) {
    }
}
