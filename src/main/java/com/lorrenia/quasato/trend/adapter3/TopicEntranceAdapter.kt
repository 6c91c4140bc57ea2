/*
 * Shows topic entrance cards in a traced RecyclerView list and reports clicks and delayed
 * exposures to a TrendDataCallback. Binding fills the card, its hashtags and a click handler,
 * while bindView may schedule an exposure report on the main thread after
 * AppPreferences.popularShowLogDuration milliseconds. That task is kept in the holder's disposable
 * and cancelled on rebind and on detach. Every report carries the map from buildTrackParams.
 */
package com.lorrenia.quasato.trend.adapter3

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TopicEntranceAdapter(
    val interaction: TrendDataCallback,
    private val params: Map<String, Any>?
) : TraceComponent<TopicEntranceViewHolder, TrendItemModel>() {

    override fun a(parent: ViewGroup): TopicEntranceViewHolder {
        return inflateHolder(parent)
    }

    override fun a(holder: TopicEntranceViewHolder, item: TrendItemModel) {
        bindData(holder, item)
    }

    override fun b(holder: TopicEntranceViewHolder) {
        onHolderDetached(holder)
    }

    override fun bindView(holder: TopicEntranceViewHolder, item: TrendItemModel) {
        trackExposure(holder, item )
    }

    fun trackExposure(
        holder: TopicEntranceViewHolder,
        item: TrendItemModel
    ) {
        // An item whose delayed report has already run has selected set, so later binds schedule
        // nothing for it.
        if (item.selected) return
        val locationOnScreen = intArrayOf(0, 0)
        holder.itemView.getLocationInWindow(locationOnScreen)
        val dh = holder.itemView.height
        val y = locationOnScreen[1]
        if (y < ScreenUtils2.visibleTop() || y + dh < ScreenUtils2.visibleBottom()) {
            // Any earlier task on this holder is dropped first, so at most one report is pending
            // per holder.
            cancelPendingTask(holder, "onViewVisible")
            // report the item once it is still attached after the configured delay
            holder.disposable = AndroidSchedulers.mainThread().scheduleDirect(
                Runnable {
                    // When the delay ends, the report is sent only if the view is still attached
                    // and still has an adapter position; otherwise selected stays false and a
                    // later bind can try again.
                    if (isHolderAttached(
                            holder
                        ) && holder.adapterPosition != RecyclerView.NO_POSITION
                        ) {
                        item.selected = true
                        interaction.onLoaded(buildTrackParams(holder, item))
                    }
                }, AppPreferences.popularShowLogDuration, TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * isAttachedToWindow needs API 19, so older versions count having a parent as attached.
     */
    private fun isHolderAttached(holder: TopicEntranceViewHolder): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        holder.itemView.isAttachedToWindow
    } else {
        holder.itemView.parent != null
    }

    fun onHolderDetached(holder: TopicEntranceViewHolder) {
        super.b(holder)
        cancelPendingTask(holder, "onDetached")
    }

    private fun cancelPendingTask(holder: TopicEntranceViewHolder, tag: String) {
        if (holder.disposable?.isDisposed == false) {
            holder.disposable?.dispose()
            holder.disposable = null
        }
    }

    fun bindData(holder: TopicEntranceViewHolder, item: TrendItemModel) {
        // A recycled holder may still hold a task that captured its previous item; cancelling it
        // here keeps that old item from being reported.
        cancelPendingTask(holder, "onBindData")
        // A null cover also hides the shadow.
        if (item.cover?.endsWith("gif") == true) {
            holder.shadow.visibility = View.VISIBLE
        } else {
            holder.shadow.visibility = View.GONE
        }
        ImageLoader2.with(holder.iv_bg.context).load(item.cover).into(holder.iv_bg)
        // Null title or showData leaves the text view's current text unchanged.
        item.title?.let { holder.tv_topic.text = it }
        item.showData?.let { holder.tvViews.text = it }

        HashTagBinder.bindHashTags(holder, item)
        holder.itemView.setOnClickListener {
            interaction.onLoaded(buildTrackParams(holder, item))
            interaction.onRefreshed(buildTrackParams(holder, item))
            item.link?.takeIf { it.startsWith("imy://topic") }?.let {
                com.lorrenia.framework.utils.rx.RxBus.getInstance().postSticky(item)
            }
            UrlRouter.openUrlForResult(holder.itemView.context, item.link)
        }
    }

    fun inflateHolder(parent: ViewGroup): TopicEntranceViewHolder {
        return TopicEntranceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trend_popular_publish_entrance, parent, false)
        )
    }

    fun buildTrackParams(
        holder: TopicEntranceViewHolder,
        item: TrendItemModel?
    ): Map<String, Any?> {
        val map = androidx.collection.ArrayMap<String, Any?>()
        map.put("index", holder.adapterPosition)
        map.put("r_info", item?.link)
        map.put("container_type", "topic")
        // Caller params are added last, so they override the built-in keys; for example params
        // {container_type: feed} gives container_type feed while index and r_info stay.
        if (params != null) map.putAll(params)
        return map
    }

}
