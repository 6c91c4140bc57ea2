/*
 * Renders a recommendation card: bind stores the view model, fills the title and action text, and
 * hands the recommend list to a PeopleRecommendAdapter. The adapter reports item clicks, follow
 * taps and exposures back through this holder's ItemActionListener methods. Each of those is
 * forwarded to the optional listener, tagged with the stored view model's containerType and id.
 * logVisibleItems walks the laid-out card positions, asks the adapter to track each one as shown,
 * then starts one async log upload.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.SMPagerSnapHelper
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.general.view.banner.CircleIndicator
import com.lorrenia.quasato.trend.adapter.PeopleRecommendAdapter
import com.lorrenia.quasato.trend.adapter3.TrendRecommendDelegate
import com.lorrenia.quasato.trend.bean.TrendPYMKViewModel
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import kotlin.lazy

class TrendPymkHolder(itemView: View, private val listener: TrendRecommendDelegate.TrendRecommendListener?) : RecyclerView.ViewHolder(itemView), PeopleRecommendAdapter.ItemActionListener {

    /**
     * Set by bind and read by all three callbacks; before the first bind they pass null
     * containerType and id.
     */
    private var viewModel: TrendPYMKViewModel? = null
    val txtTitle: TextView by bindView(R.id.txt_trend_recommend_title)
    val txtAction: TextView by bindView(R.id.txt_trend_recommend_action)
    val recyclerView: RecyclerView by bindView(R.id.item_trend_card_list)
    val ciPageIndex: CircleIndicator by bindView(R.id.ci_trend_recommend)
    /**
     * This holder is passed in as the ItemActionListener, so item events from the adapter come
     * back to the callbacks below.
     */
    val adapter = PeopleRecommendAdapter(listener, this)
    val mSnapHelper by lazy { SMPagerSnapHelper() }

    fun bind(model: TrendPYMKViewModel) {
        viewModel = model
        txtTitle.text = model.title
        txtAction.text = model.actionText
        // A null list is replaced by an empty one, so updateItems never receives null.
        setRecommendItems(model.recommendList ?: emptyList())
    }

    /**
     * Adds the card's container type and id to the item-level click data before forwarding it.
     */
    override fun onItemClick(pos: Int, id: String?, user: String?) {
        listener?.onTrackClick(viewModel?.containerType, viewModel?.id, pos, id, user)
    }

    override fun onFollowClick(item: TrendRecommendItem, pos: Int, actionListener: CommentActionListener2?) {
        // Passes the item view's context so the listener has a context to open the item with.
        listener?.onOpenItem(itemView.context, viewModel?.containerType, viewModel?.id, item, pos, actionListener)
    }

    override fun onItemShown(pos: Int, id: String?, user: String?) {
        listener?.onTrackExposure(viewModel?.containerType, viewModel?.id, pos, id,  user)
    }

    fun setRecommendItems(recommendItems: List<TrendRecommendItem>) {
        adapter.updateItems(recommendItems)
        // Full refresh with no diffing, so every bound card rebinds.
        adapter.notifyDataSetChanged()
    }

    fun logVisibleItems() {
        // The layout manager must be a GridLayoutManager, or this cast throws ClassCastException.
        val firstPosition: Int = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        // The upper bound is capped at adapter.itemCount; with 3 items and a last visible position
        // of 5, the loop stops at 3.
        val lastPosition: Int = Math.min((recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition(), adapter.itemCount)
        // The finders return -1 (NO_POSITION) when nothing is laid out, and then both tracking and
        // upload are skipped.
        if (firstPosition >= 0 && lastPosition >= 0) {
            // Positions with no bound CardViewHolder give null from the lookup and are skipped by
            // the safe cast.
            for (i in firstPosition..lastPosition) {
                (recyclerView.findViewHolderForAdapterPosition(i) as? PeopleRecommendAdapter.CardViewHolder)?.let { holder ->
                    adapter.trackItemShown(holder, i)
                }
            }
            // One upload per call, after every visible exposure has been recorded.
            LogManager.uploadLogAsync()
        }
    }
}
