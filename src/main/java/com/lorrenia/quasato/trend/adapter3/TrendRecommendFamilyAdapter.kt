/*
 * Shows a horizontally scrolling row of recommended family users inside one feed card. Creating a
 * holder configures its inner RecyclerView and wires the inner adapter's callbacks. Removing one
 * user, following one user or following all rebuilds the model's users list, pushes it to the
 * inner adapter and forwards the event to the optional FamilyActionListener. Binding stores the
 * model as a tag on itemView, and every callback reads it back, so a recycled holder acts on its
 * current model. bindView separately marks the model as shown once the card stays attached for a
 * configured delay.
 */
package com.lorrenia.quasato.trend.adapter3

import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.quasato.app.dip2px
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.bean.FamilyRecommendUser
import com.lorrenia.quasato.trend.adapter.TrendFeedAdapter
import com.lorrenia.quasato.trend.bean.TrendRecommendFamilyViewModel
import com.lorrenia.quasato.trend.holder.TrendRecommendFamilyHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TrendRecommendFamilyAdapter(
    val listener: FamilyActionListener? = null
) : TraceComponent<TrendRecommendFamilyHolder, TrendRecommendFamilyViewModel>() {

    override fun a(parent: ViewGroup): TrendRecommendFamilyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_user_family_recommend_list, parent, false)
        return TrendRecommendFamilyHolder(v, listener).apply holder@{
            recyclerView.apply {
                // The value is converted from 6dp to pixels; FamilyItemSpacingDecoration gives
                // outer edges the full value and inner edges half each, so two neighbours together
                // leave a full gap.
                val spacePadding = parent.context.dip2px(6f)
                addItemDecoration(FamilyItemSpacingDecoration(spacePadding))
                val layoutManager = LinearLayoutManager(parent.context)
                layoutManager.orientation = RecyclerView.HORIZONTAL
                setLayoutManager(layoutManager)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                setAdapter(this@holder.adapter)
                addOnScrollListener(TraceScrollListener())
            }
            adapter.listener = object : TrendFeedAdapter.TrendListener {
                override fun onTagClicked(tag: String?) {
                    this@TrendRecommendFamilyAdapter.listener?.onUserClick(tag)
                }

                override fun onTagShown(tag: String?) {
                    // A fresh list is built and assigned both to the model and to the inner
                    // adapter, so they stay in step; with users [A, B, header] and tag "B" the
                    // result is [A, header].
                    val model = getModelFromTag(itemView, R.id.key_model) ?: return
                    val datas = arrayListOf<Any>()
                    model.users?.forEach {
                        if (it is FamilyRecommendUser) {
                            // Only FamilyRecommendUser entries can be dropped; if tag is null,
                            // users whose userID is null are removed too.
                            if (it.familyMember?.user?.userID != tag) {
                                datas.add(it)
                            }
                        } else {
                            datas.add(it)
                        }
                    }
                    model.users = datas
                    adapter.updateItems(datas)
                    this@TrendRecommendFamilyAdapter.listener?.onUserRemoved(tag, model)
                }

                override fun onTagLongClicked(tag: String?) {
                    // A null or empty tag does nothing at all; a valid tag without a tagged model
                    // still notifies onUserFollowed.
                    if (!tag.isNullOrEmpty()) {
                        val model = getModelFromTag(itemView, R.id.key_model)
                        if (model != null) {
                            val datas = arrayListOf<Any>()
                            // Every entry is kept and only the matching user's isFollowed flag is
                            // set; copying into a new list hands the inner adapter a new instance.
                            model.users?.forEach { any ->
                                datas.add(any)
                                if (any is FamilyRecommendUser) {
                                    if (any.familyMember?.user?.userID == tag) {
                                        any.familyMember?.user?.isFollowed = true
                                    }
                                }
                            }
                            model.users = datas
                            adapter.updateItems(datas)
                        }
                        this@TrendRecommendFamilyAdapter.listener?.onUserFollowed(tag)
                    }
                }

                override fun onFamilyClicked() {
                    val model = getModelFromTag(itemView, R.id.key_model) ?: return
                    val followUsers = arrayListOf<Any>()
                    val datas = arrayListOf<Any>()
                    // Only users not yet followed are flagged and collected, so if two of three
                    // were already followed, onFollowAll receives a one-element list; a nested
                    // TrendRecommendFamilyViewModel entry gets showFolled set instead.
                    model.users?.forEach { any ->
                        datas.add(any)
                        if (any is TrendRecommendFamilyViewModel) {
                            any.showFolled = true
                        } else if (any is FamilyRecommendUser) {
                            if (any.familyMember?.user?.isFollowed != true) {
                                any.familyMember?.user?.isFollowed = true
                                followUsers.add(any)
                            }
                        }
                    }
                    model.users = datas
                    adapter.updateItems(datas)
                    this@TrendRecommendFamilyAdapter.listener?.onFollowAll(followUsers)
                }

                override fun onLogClicked(logParams: Map<String, Any?>) {
                    this@TrendRecommendFamilyAdapter.listener?.trackExposure(logParams)
                }

                override fun onLogShown(logParams: Map<String, Any?>) {
                    this@TrendRecommendFamilyAdapter.listener?.trackUserClick(logParams)
                }

                override fun onLogLongClicked(logParams: Map<String, Any?>) {
                    this@TrendRecommendFamilyAdapter.listener?.trackFollow(logParams)
                }

                override fun onFamilyLogged(logParams: Map<String, Any?>) {
                    this@TrendRecommendFamilyAdapter.listener?.trackDismiss(logParams)
                }

                override fun onFamilyShown(logParams: Map<String, Any?>) {
                    this@TrendRecommendFamilyAdapter.listener?.trackProfileClick(logParams)
                }

            }
            txtAction.setOnClickListener {
                // onActionClick fires even when no model is tagged; only the tracking call needs
                // the model.
                this@TrendRecommendFamilyAdapter.listener?.onActionClick()
                val model = getModelFromTag(itemView, R.id.key_model) ?: return@setOnClickListener
                this@TrendRecommendFamilyAdapter.listener?.trackCardClick(buildLogParams(this, model))
            }
        }
    }

    private fun getModelFromTag(view: View?, id: Int): TrendRecommendFamilyViewModel? {
        val model = view?.getTag(id)
        return model as? TrendRecommendFamilyViewModel
    }

    override fun a(holder: TrendRecommendFamilyHolder, model: TrendRecommendFamilyViewModel) {
        // This tag is the one every callback set up in the holder-creation method reads back.
        holder.itemView.setTag(R.id.key_model, model)
        holder.bind(model)
    }

    override fun bindView(holder: TrendRecommendFamilyHolder, model: TrendRecommendFamilyViewModel) {
        // Once a model is marked shown, later binds skip the position check and the timer.
        if (model.isShow) {
            return
        }
        val location = IntArray(2)
        // location[1] is the card's top edge in window coordinates.
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val locY = location[1]
        // The timer starts when the top edge is above the screen height or the bottom edge is
        // above the content height; either test alone is enough.
        if (locY < ScreenUtils.getScreenHeight() || locY + height < ScreenUtils.getContentHeight()) {
            // A timer still pending from an earlier bind of this holder is disposed first, so at
            // most one is active per holder.
            cancelDisposable(holder, "onViewVisible")
            // The card counts as shown only if it is still attached after the delay
            holder.disposable = AndroidSchedulers.mainThread().scheduleDirect(
                Runnable {
                    // NO_POSITION means the holder no longer stands for an item, so a card removed
                    // during the delay is not marked shown.
                    if (checkAttachedToWindow(holder) && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        model.isShow = true
                    }
                }, AppPreferences.popularShowLogDuration, TimeUnit.MILLISECONDS
            )
        }
    }

    private fun cancelDisposable(holder: TrendRecommendFamilyHolder, type: String) {
        // Only a live disposable is disposed and cleared; one already disposed stays in the field
        // until the next schedule overwrites it.
        holder.disposable?.takeIf { !it.isDisposed }?.run {
            dispose()
            holder.disposable = null
        }
    }

    private fun checkAttachedToWindow(holder: TrendRecommendFamilyHolder): Boolean {
        // isAttachedToWindow is available from KitKat; older versions treat having a parent as
        // attached.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            holder.itemView.isAttachedToWindow
        } else holder.itemView.parent != null
    }

    private fun buildLogParams(holder: TrendRecommendFamilyHolder, model: TrendRecommendFamilyViewModel): Map<String, Any?> {
        val map = ArrayMap<String, Any>()
        // Both keys hold the holder's current adapter position, which is -1 (NO_POSITION) if the
        // holder is no longer tied to an item.
        map["index"] = holder.adapterPosition
        map["data_source_index"] = holder.adapterPosition
        return map
    }

    interface FamilyActionListener {
        fun onUserClick(id: String?)
        fun onActionClick()
        fun onUserRemoved(id: String?, trendRecommendFamilyViewModel: TrendRecommendFamilyViewModel)
        fun onUserFollowed(id: String?)
        fun onFollowAll(users: List<Any>)
        fun trackExposure(logParams: Map<String, Any?>)
        fun trackUserClick(logParams: Map<String, Any?>)
        fun trackFollow(logParams: Map<String, Any?>)
        fun trackDismiss(logParams: Map<String, Any?>)
        fun trackProfileClick(logParams: Map<String, Any?>)
        fun trackCardClick(logParams: Map<String, Any?>)
    }

    class FamilyItemSpacingDecoration(val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.f(view)
            // A view without a position gets no offsets beyond the default.
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            val totalCount = state.e()
            // position 0 is checked first, so a single item gets the full space on the left and
            // half on the right; with space 12 and four items the gaps are
            // 12|item|6+6|item|6+6|item|6+6|item|12, and an odd space such as 13 rounds the halves
            // down to 6.
            if (position == 0) {
                outRect.set(space, 0, space / 2, 0)
            } else if (totalCount > 0 && position == totalCount - 1) {
                outRect.set(space / 2, 0, space, 0)
            } else {
                outRect.set(space / 2, 0, space / 2, 0)
            }
        }
    }
}
