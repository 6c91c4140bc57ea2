/*
 * Base class for tweet item components: subclasses build holders through newViewHolder, and this
 * class attaches click handlers once per holder. Each handler reads the bound model back from a
 * view tag that bindData sets, so a recycled holder acts on its current model. An item is reported
 * as shown either by a delayed timer from onViewVisible or at once on its first click, and the
 * model's isShow flag limits this to one report. The timer lives on the holder and is cancelled on
 * rebind and on detach.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.component.ItemComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.holder.BaseTrendVideoViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Only an includeUserId of true adds user_id; extraParams are merged into every tracking map last.
 */
abstract class TrendTweetAdapter<VH : BaseTrendVideoViewHolder, M : TrendBaseTweetViewModel>(val listener: TweetActionListener<M>?,
                                                                                             private val extraParams: Map<String, Any?>? = null,
                                                                                             private val includeUserId: Boolean? = false
) : ItemComponent<M, VH>() {

    interface TweetActionListener<M : TrendBaseTweetViewModel> {
        fun onItemClick(context: Context, parentPosition: Int, model: M, childPosition: Int)
        fun onTweetClick(context: Context, model: M)
        fun onItemShow(params: Map<String, Any?>)
        fun onItemClickTrack(params: Map<String, Any?>)
        fun onActionTrack(params: Map<String, Any?>)
    }

    abstract fun newViewHolder(parent: ViewGroup): VH

    override fun createViewHolder(parent: ViewGroup): VH {
        val holder = newViewHolder(parent)
        // Listeners are set once at creation, so the model must come from the tag rather than a
        // captured variable.
        holder.itemView.setOnClickListener {
            getModelFromTag(it, R.id.key_model)?.let { model ->
                markShown(holder, model)
                // The parent position comes from the overridable positionOf, and the child
                // position always comes from adapterPosition.
                listener?.onItemClick(it.context, positionOf(holder), model, holder.adapterPosition)
            }
        }
        holder.actionView.setOnClickListener {
            getModelFromTag(it, R.id.key_model)?.let { model ->
                listener?.onActionTrack(buildTrackParams(holder, model))
                listener?.onTweetClick(it.context, model)
            }
        }
        return holder
    }

    /**
     * Open so subclasses can report a position other than the raw adapter position.
     */
    open fun positionOf(holder: BaseTrendVideoViewHolder): Int = holder.adapterPosition

    /**
     * A click counts as a show if none was reported yet; the click itself is tracked on every
     * call.
     */
    private fun markShown(holder: VH, model: M) {
        if (!model.isShow) {
            listener?.onItemShow(buildTrackParams(holder, model))
            model.isShow = true
        }
        listener?.onItemClickTrack(buildTrackParams(holder, model))
    }


    override fun bindData(holder: VH, model: M) {
        // Cancels a report still pending for the model this holder showed before.
        disposeTimer(holder, "onBindData")
        // Both tags must be set before any click, because the handlers find the model only through
        // them.
        holder.itemView.setTag(R.id.key_model, model)
        holder.actionView.setTag(R.id.key_model, model)
        holder.bind(model)
    }

    override fun onViewVisible(holder: VH, model: M) {
        if (model.isShow) return
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val top = location[1]
        if (top < ScreenUtils2.getScreenHeight() || top + height < ScreenUtils2.getDisplayHeight()) {
            disposeTimer(holder, "onViewVisible")
            // Reported as shown only if the item is still attached after the delay
            holder.disposable = AndroidSchedulers.mainThread().scheduleDirect({
                // isShow is checked again because a click during the delay may already have
                // reported the show.
                if (!model.isShow && isHolderAttached(holder) && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    model.isShow = true
                    listener?.onItemShow(buildTrackParams(holder, model))
                }
            }, AppPreferences.instance.popularShowLogDuration.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    private fun isHolderAttached(holder: VH): Boolean {
        return if (Build.VERSION.SDK_INT >= 19) {
            holder.itemView.isAttachedToWindow
        } else {
            holder.itemView.parent != null
        }
    }

    /**
     * Detaching cancels a pending report, so an item scrolled away before the delay ends is not
     * reported.
     */
    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        disposeTimer(holder, "onDetached")
    }

    private fun disposeTimer(holder: VH, form: String) {
        if (holder.disposable != null && !holder.disposable!!.isDisposed) {
            holder.disposable?.dispose()
            holder.disposable = null
        }
    }

    /**
     * With a null model the map holds only the two position keys, r_info as null, and user_id as
     * null when it is enabled.
     */
    fun buildTrackParams(holder: VH, model: M?): Map<String, Any?> {
        val params = ArrayMap<String, Any?>()
        params.put("index", holder.adapterPosition)
        params.put("data_source_index", holder.adapterPosition)
        model?.tweetId?.run {
            params.put("sm_id", this)
        }
        model?.tweetType?.run {
            params.put("container_type", this)
        }

        if(includeUserId == true) {
            params.put("user_id", model?.tweetBean?.getUserId())
        }

        model?.tweetBean?.getRReason()?.run {
            params.put("reason", this)
        }

        // r_info is always put, even when it is null, unlike sm_id, container_type and reason.
        params.put("r_info", model?.tweetBean?.getRInfo())

        // Merged last, so an extra parameter with the same key replaces the computed value.
        extraParams?.let {
            params.putAll(it)
        }
        return params
    }

    /**
     * An untagged view yields null, so its click handler does nothing; a tagged value is cast to M
     * without a check.
     */
    private fun getModelFromTag(view: View, tag: Int): M? {
        return view.getTag(tag)?.let {
            (it as M)
        }
    }
}
