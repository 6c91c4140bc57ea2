/*
 * Builds and binds a vertical people-you-may-know card in a feed, holding a nested vertical
 * RecyclerView that is fed by the holder's adapter. createHolder wires the nested list once per
 * holder. It collapses the card when the adapter reports empty data, and it ties follow-event
 * updates to the card's window attachment. bindHolder tags the action button with the current
 * model so that handleClick can read it later. It also reports each model once through the
 * listener. The overridden entry points only forward to createHolder, bindHolder and unbindHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.trend.adapter.TrendRecommendAdapter
import com.lorrenia.quasato.trend.bean.TrendPYMKVerticalViewModel
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import com.lorrenia.quasato.trend.holder.TrendPymkVerticalHolder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class TrendPYMKVerticalDelegate(private val listener: TrendPYMKVerticalListener? = null) : TraceComponent<TrendPymkVerticalHolder, TrendPYMKVerticalViewModel>() {

    /**
     * The holder receives this listener for its own callbacks; the only one this delegate calls
     * directly is onRecommendShown, from bindHolder.
     */
    interface TrendPYMKVerticalListener {
        fun onOpenProfile(context: Context, userId: String)
        fun onOpenItem(context: Context, userId: String, sourceName: String, item: TrendRecommendItem, position: Int, commentActionListener: CommentActionListener2)
        fun onFollowClick(userId: String, sourceName: String)
        fun onTrackExposure(userId: String, sourceName: String, position: Int, block: String, itemId: String)
        fun onTrackClick(userId: String, sourceName: String, position: Int, block: String, itemId: String)
        fun onRecommendShown(containerType: Int, id: String)
    }

    /**
     * Acts only when the clicked view carries a model tag under key_model, which bindHolder sets.
     * With no tag nothing opens, and a null view throws at the non-null assertion.
     */
    private fun handleClick(view: View?) {
        getTaggedModel(view!!, R.id.key_model)?.let {
            val deepLink = DeepLinks.recommendUserListUrl()
            UrlRouter.openUrlForResult(view.context, deepLink)
        }
    }

    /**
     * Forwards holder creation to createHolder.
     */
    override fun a(parent: ViewGroup): TrendPymkVerticalHolder {
        return createHolder(parent)
    }

    /**
     * Forwards binding to bindHolder; the casts match the declared types, so they always succeed
     * here.
     */
    override fun a(holder: TrendPymkVerticalHolder, model: TrendPYMKVerticalViewModel) {
        bindHolder(holder as TrendPymkVerticalHolder, model as TrendPYMKVerticalViewModel)
    }

    /**
     * Forwards to unbindHolder, which only logs the items currently visible.
     */
    override fun bindView(holder: TrendPymkVerticalHolder, model: TrendPYMKVerticalViewModel) {
        unbindHolder(holder as TrendPymkVerticalHolder, model as TrendPYMKVerticalViewModel)
    }

    fun createHolder(parent: ViewGroup): TrendPymkVerticalHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_recommend_vertical_list, parent, false)
        val holder = TrendPymkVerticalHolder(view, listener)
        // The nested list scrolls vertically and is not reversed.
        holder.recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
        (holder.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // When a row changes, for example after a follow toggle, the nested adapter is told to
        // redraw that position.
        holder.adapter.setCommentActionListener(object : CommentActionListener2 {
            override fun onItemChanged(position: Int) {
                holder.recyclerView.adapter?.notifyItemChanged(position)
                holder.recyclerView.d(position + 1)
            }

            // Removals are deliberately ignored, so rows are never taken out through this
            // callback.
            override fun onItemRemoved(position: Int) {
            }
        })
        holder.adapter.setOnDataChangedListener(object : TrendRecommendAdapter.OnDataChangedListener {
            override fun onDataChanged(items: List<TrendRecommendItem>) {
                // An empty list collapses the whole card: it is made GONE and given zero width and
                // height so the outer list keeps no gap. This listener never restores the card.
                if (items.isEmpty()) {
                    // The cast assumes the card's parent is a RecyclerView, which gives it
                    // RecyclerView.LayoutParams.
                    val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                    holder.itemView.visibility = View.GONE
                    params.height = 0
                    params.width = 0
                    holder.itemView.layoutParams = params
                }
            }
        })
        // The adapter is attached only after its listeners are installed.
        holder.recyclerView.adapter = holder.adapter
        // The follow subscription lives only while the card is attached. Attaching creates it, and
        // detaching disposes it and clears the reference, so each holder keeps at most one.
        holder.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            private var disposable: Disposable? = null

            override fun onViewAttachedToWindow(v: View) {
                // Every follow event pushes the user's new follow state into the nested adapter.
                disposable = UserManager.followEvents().d(Consumer<FollowEvent> { followEvent ->
                    holder.adapter.updateFollowState(followEvent.userID, followEvent.isFollow)
                })
            }

            override fun onViewDetachedFromWindow(v: View) {
                disposable?.dispose()
                disposable = null
            }
        })

        // The click handler is set once per holder and reads the model tag at click time, so a
        // recycled holder acts on its latest bound model.
        holder.txtAction3.setOnClickListener(::handleClick)
        return holder
    }

    fun bindHolder(holder: TrendPymkVerticalHolder, model: TrendPYMKVerticalViewModel) {
        // The tag is set on every bind so that handleClick always sees the current model.
        holder.txtAction3.setTag(R.id.key_model, model)
        holder.bind(model)
        // isShow is stored on the model, so onRecommendShown fires once per model instance and not
        // on every rebind.
        if (!model.isShow) {
            model.isShow = true
            listener?.onRecommendShown(model.containerType, model.id)
        }
    }

    /**
     * Logs the visible nested items for tracing; it changes no state here.
     */
    fun unbindHolder(holder: TrendPymkVerticalHolder, model: TrendPYMKVerticalViewModel) {
        holder.logVisibleItems()
    }

    /**
     * Returns null when the tag is missing or is not a TrendPYMKVerticalViewModel.
     */
    private fun getTaggedModel(view: View, keyId: Int): TrendPYMKVerticalViewModel? {
        return view.getTag(keyId) as? TrendPYMKVerticalViewModel
    }

}
