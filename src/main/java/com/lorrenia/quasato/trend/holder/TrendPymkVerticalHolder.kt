/*
 * Binds a recommendation block whose items live in a TrendRecommendAdapter: bind saves the view
 * model, sets the title and action text, and pushes the list into the adapter. Item clicks, follow
 * taps and exposures arrive through TrendRecommendAdapter.ItemActionListener and go to the
 * optional listener with the stored containerType and id. logVisibleItems records exposure for a
 * range of positions, then starts an async log upload.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.CommentActionListener
import com.lorrenia.quasato.trend.adapter.TrendRecommendAdapter
import com.lorrenia.quasato.trend.adapter3.TrendPYMKVerticalDelegate
import com.lorrenia.quasato.trend.bean.TrendPYMKVerticalViewModel
import com.lorrenia.quasato.trend.bean.TrendRecommendItem

class TrendPymkVerticalHolder(itemView: View, private val listener: TrendPYMKVerticalDelegate.TrendPYMKVerticalListener?) : RecyclerView.ViewHolder(itemView), TrendRecommendAdapter.ItemActionListener {
    val txtTitle: TextView by bindView(R.id.txt_trend_recommend_title)
    val txtAction: TextView by bindView(R.id.txt_trend_recommend_action)
    val recyclerView: RecyclerView by bindView(R.id.item_trend_card_list)
    /**
     * Receives this holder as its ItemActionListener, which routes item events back to the
     * forwarding callbacks below.
     */
    val adapter = TrendRecommendAdapter(listener, this)

    /**
     * Null until bind runs; callbacks fired before that pass null containerType and id.
     */
    private var viewModel: TrendPYMKVerticalViewModel? = null
    fun bind(model: TrendPYMKVerticalViewModel) {
        viewModel = model
        txtTitle.text = model.title
        txtAction.text = model.actionText
        // A missing list becomes an empty one, so setItems never gets null.
        setRecommendItems(model.recommendList ?: emptyList())
    }

    override fun onItemClicked(pos: Int, id: String?, user: String?) {
        listener?.onTrackClick(viewModel?.containerType, viewModel?.id, pos, id, user)
    }


    /**
     * item and actionListener may be null and are forwarded unchecked, together with the item
     * view's context.
     */
    override fun onFollowClick(item: TrendRecommendItem?, pos: Int, actionListener: CommentActionListener?) {
        listener?.onOpenItem(itemView.context, viewModel?.containerType, viewModel?.id, item, pos, actionListener)
    }

    override fun onItemShown(pos: Int, id: String?, user: String?) {
        listener?.onTrackExposure(viewModel?.containerType, viewModel?.id, pos, id, user)
    }

    fun setRecommendItems(recommendItems: List<TrendRecommendItem>) {
        adapter.setItems(recommendItems)
        adapter.notifyDataSetChanged()
    }

    fun logVisibleItems() {
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        val firstPosition: Int = (recyclerView.layoutManager as LinearLayoutManager).p()
        // The upper bound is capped at adapter.itemCount; 4 items and a bound of 7 gives 4.
        val lastPosition: Int = Math.min((recyclerView.layoutManager as LinearLayoutManager).r(), adapter.itemCount)
        // A negative value at either end skips both tracking and the upload.
        if (firstPosition >= 0 && lastPosition >= 0) {
            for (i in firstPosition..lastPosition) {
                (recyclerView.e(i) as? TrendRecommendAdapter.RecommendViewHolder)?.let { holder ->
                    adapter.trackItemShown(holder, i)
                }
            }
            // Uploads once per call rather than once per item.
            LogManager.uploadLogAsync()
        }
    }
}
