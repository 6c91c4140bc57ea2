/*
 * Builds and binds a horizontally paged recommended-people card. Its nested RecyclerView uses a
 * horizontal grid, a snap helper and a page indicator kept in step with scrolling. createHolder
 * wires the layout, scroll tracking, collapse-on-empty and a follow-event subscription tied to
 * window attachment. bindHolder fits the grid to the data, sizes and resets the indicator, rewinds
 * the scroll, and reports each model once. The overridden entry points only forward to these
 * methods.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.trend.adapter.PeopleRecommendAdapter
import com.lorrenia.quasato.trend.bean.TrendPYMKViewModel
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import com.lorrenia.quasato.trend.holder.TrendPymkHolder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.math.ceil

class TrendRecommendDelegate(private val listener: TrendRecommendListener? = null) : TraceComponent<TrendPymkHolder, TrendPYMKViewModel>() {

    /**
     * The holder receives this listener; the only one this delegate calls directly is
     * onFollowClick, from bindHolder.
     */
    interface TrendRecommendListener {
        fun onOpenProfile(context: Context, userId: String?)
        fun onOpenItem(context: Context, page: String?, source: String?, item: TrendRecommendItem?, position: Int, commentActionListener: CommentActionListener2?)
        fun onFollowClick(page: String?, source: String?)
        fun onTrackExposure(page: String?, source: String?, position: Int, block: String?, itemId: String?)
        fun onTrackClick(page: String?, source: String?, position: Int, block: String?, itemId: String?)
        fun onRecommendShown(position: Int, userId: String?)
    }

    /**
     * Opens the find-friend deep link only if bindHolder tagged the clicked view with a model; a
     * null view throws.
     */
    private fun handleClick(view: View?) {
        getTaggedModel(view!!, R.id.key_model)?.let {
            val deepLink = DeepLinks.findFriendUrl
            UrlRouter.openUrlForResult(view.context, deepLink)
        }
    }

    /**
     * Forwards holder creation to createHolder.
     */
    override fun a(parent: ViewGroup): TrendPymkHolder {
        return createHolder(parent)
    }

    /**
     * Forwards binding to bindHolder.
     */
    override fun a(holder: TrendPymkHolder, model: TrendPYMKViewModel) {
        bindHolder(holder as TrendPymkHolder, model as TrendPYMKViewModel)
    }

    /**
     * Forwards to unbindHolder, which logs the visible items.
     */
    override fun bindView(holder: TrendPymkHolder, model: TrendPYMKViewModel) {
        unbindHolder(holder as TrendPymkHolder, model as TrendPYMKViewModel)
    }

    fun createHolder(parent: ViewGroup): TrendPymkHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_recommend_list, parent, false)
        val holder = TrendPymkHolder(view, listener)
        // In a horizontal grid, the span count of 4 means four rows per column. bindHolder
        // replaces this layout manager when a list has fewer than four users.
        holder.recyclerView.layoutManager = GridLayoutManager(holder.itemView.context, 4, LinearLayoutManager.HORIZONTAL, false)
        (holder.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        holder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            // Only a settled scroll matters: the page is the first visible position divided by 4
            // in integer division. For example, position 9 gives page 2, the third dot.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is GridLayoutManager) {
                        // each page shows four users
                        val page = layoutManager.findFirstVisibleItemPosition() / 4
                        holder.ciPageIndex.setActivePos(page)
                    }
                    // Visible items are logged only after scrolling stops, not on every frame.
                    holder.logVisibleItems()
                }
            }
        })
        // The snap helper is attached after the layout manager is set, so flings settle on whole
        // positions.
        holder.mSnapHelper.attachToRecyclerView(holder.recyclerView)
        holder.adapter.setFindCardItemFollowListener(object : CommentActionListener2 {

            // A follow change redraws just that cell; change animations are already off.
            override fun onItemChanged(position: Int) {
                holder.recyclerView.adapter?.notifyItemChanged(position)
            }

            // Removals are ignored.
            override fun onItemRemoved(position: Int) {
            }
        })
        holder.adapter.setUpdateListener(object : PeopleRecommendAdapter.ItemsChangedListener {
            override fun onItemsChanged(users: List<TrendRecommendItem>) {
                // An empty list hides the card and shrinks it to zero size so the outer list
                // leaves no gap; this listener never re-shows it.
                if (users.isEmpty()) {
                    val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                    holder.itemView.visibility = View.GONE
                    params.height = 0
                    params.width = 0
                    holder.itemView.layoutParams = params
                }
            }
        })
        holder.recyclerView.adapter = holder.adapter
        // The subscription exists only while attached. Detaching disposes it and clears it, so
        // each holder keeps at most one.
        holder.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            private var disposable: Disposable? = null

            override fun onViewAttachedToWindow(v: View) {
                // Each follow event updates the matching user's follow state in the nested
                // adapter.
                disposable = UserManager.followEvents().subscribe(Consumer<FollowEvent> { followEvent ->
                    holder.adapter.updateFollowState(followEvent.userID, followEvent.isFollow)
                })
            }

            override fun onViewDetachedFromWindow(v: View) {
                disposable?.dispose()
                disposable = null
            }
        })

        // The handler is set once per holder and reads the model tag at click time.
        holder.txtAction.setOnClickListener(::handleClick)
        return holder
    }

    fun bindHolder(holder: TrendPymkHolder, model: TrendPYMKViewModel) {
        holder.txtAction.setTag(R.id.key_model, model)
        // With fewer than four users, including a null list, the span count equals the size but is
        // at least 1: null or empty gives 1, and 3 users give 3. Otherwise a new 4-span manager is
        // created only if the current one is not already a 4-span grid.
        if ((model.recommendList?.size ?: 0) < 4) {
            holder.recyclerView.layoutManager = GridLayoutManager(holder.itemView.context, (model.recommendList?.size
                    ?: 1).coerceAtLeast(1), LinearLayoutManager.HORIZONTAL, false)
        } else if ((holder.recyclerView.layoutManager as? GridLayoutManager)?.spanCount != 4) {
            holder.recyclerView.layoutManager = GridLayoutManager(holder.itemView.context, 4, LinearLayoutManager.HORIZONTAL, false)
        }
        // The indicator shows only for more than four users, with ceil(size / 4) dots; 10 users
        // give ceil(2.5) = 3. Exactly four users hide it.
        if ((model.recommendList?.size ?: 0) > 4) {
            holder.ciPageIndex.visibility = View.VISIBLE
            holder.ciPageIndex.setCircleCount(ceil((model.recommendList?.size
                    ?: 0) * 1.0 / 4).toInt())
            holder.ciPageIndex.setActivePos(0)
        } else {
            holder.ciPageIndex.visibility = View.GONE
        }
        // Rewinding matches the indicator reset to page 0, since a recycled holder may have been
        // scrolled on another list.
        holder.recyclerView.scrollToPosition(0)
        holder.bind(model)
        // isShow lives on the model, so the card report (onFollowClick) fires once per model rather
        // than on every rebind.
        if (!model.isShow) {
            model.isShow = true
            listener?.onFollowClick(model.containerType, model.id)
        }
    }

    /**
     * Logs the visible nested items; it releases nothing.
     */
    fun unbindHolder(holder: TrendPymkHolder, model: TrendPYMKViewModel) {
        holder.logVisibleItems()
    }

    /**
     * Returns null when the tag is missing or has another type.
     */
    private fun getTaggedModel(view: View, keyId: Int): TrendPYMKViewModel? {
        return view.getTag(keyId) as? TrendPYMKViewModel
    }

    companion object {}
}
