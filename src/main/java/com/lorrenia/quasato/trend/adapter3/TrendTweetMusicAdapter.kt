/*
 * Abstract adapter for tweet-music cards. Subclasses supply the holder through newHolder, and this
 * class wires clicks, binds the model and reports exposure through an optional listener. bindModel
 * stores the model as a tag on the item view, the cover and originParent, and the click handlers
 * read it back from there. Visibility reports are deferred: postVisibleReport schedules a
 * main-thread task and keeps its Disposable on the holder. Rebinding or detaching the holder
 * disposes that task, so a recycled holder cannot report the model it showed before. onCardShow is
 * skipped for any model whose isShow is already true.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetMusicHolder2
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * des: 动态数据适配器
 */
abstract class TrendTweetMusicAdapter<VH : TrendTweetMusicHolder2, M : TrendTweetMusicViewModel>(private var listener: TrendTweetMusicAdapter.TrendTweetMusicListener<M>?, private val extraParams: Map<String, Any>?, private val withUserId: Boolean?) : TraceComponent<VH, M>() {
    override fun a(p: ViewGroup) = createHolder(p)

    override fun a(p: VH, item: M) = bindModel(p, item)

    override fun b(holder: VH) = onHolderDetached(holder)

    override fun bindView(holder: VH, item: M) = postVisibleReport(holder, item)

    fun getListener() = listener

    abstract fun newHolder(parent: ViewGroup): VH

    open fun createHolder(parent: ViewGroup): VH {
        return newHolder(parent).apply {
            itemView.setOnClickListener {
                // A click also counts as exposure. If the delayed show report has not fired yet,
                // reportExposure sends it now, and onCardExpose is sent on every click.
                it.getTagModel<M>(R.id.key_model)?.let { model ->
                    reportExposure(this, model)
                    // adapterPosition is passed as both the position and the index argument.
                    listener?.onCardClick(it.context, adapterPosition, model, adapterPosition)
                }
            }
            ivRecordingCover.setOnClickListener {
                it.getTagModel<M>(R.id.key_model)?.let { model ->
                    reportExposure(this, model)
                    listener?.onActionClick(it.context, adapterPosition, model, adapterPosition)
                }
            }

        }
    }
    private fun reportExposure(holder: VH, model: M) {
        if (!model.isShow) {
            // 曝光
            listener?.onCardShow(buildReportParams(holder, model))
            model.isShow = true
        }
        listener?.onCardExpose(buildReportParams(holder, model))
    }

    open fun bindModel(holder: VH, model: M) {
        // A pending report for the model this recycled holder showed before is dropped, so it
        // cannot fire while the holder shows a different card.
        cancelPending(holder, "onBindData")
        holder.itemView.setTag(R.id.key_model, model)
        holder.ivRecordingCover.setTag(R.id.key_model, model)
        holder.originParent.setTag(R.id.key_model, model)
        holder.bind(model)
        // Only cards whose tweetType is "repost" make the quoted origin area clickable; every
        // other type sets it non-clickable.
        holder.originParent.isClickable = model.tweetType == "repost"
    }

    /**
     * 曝光
     */
    open fun postVisibleReport(holder: VH, model: M) {
        if (model.isShow) {
            return
        }
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val distance = location[1]
        // location[1] is the card's top y in window coordinates. The card counts as visible if its
        // top is above the screen height or its bottom is above the window height. For example, a
        // top of 1500 with a screen height of 1920 passes the first test, so a report is
        // scheduled.
        if (distance < ScreenUtils2.getScreenHeight() || distance + height < ScreenUtils2.getWindowHeight()) {
            // Replaces any earlier timer, so each holder runs at most one pending report.
            cancelPending(holder, "onViewVisible")
            holder.disposable = AndroidSchedulers.mainThread().scheduleDirect({
                // These checks run again after the delay because in the meantime a click may have
                // reported the card, or the card may have been detached or recycled.
                if (!model.isShow && isViewAttached(holder) && holder.adapterPosition != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    model.isShow = true
                    listener?.onCardShow(buildReportParams(holder, model))
                }
            }, AppPreferences.topicShowLogDuration, TimeUnit.MILLISECONDS)
        }
    }

    // API 19 以下没有 isAttachedToWindow，用 parent 判断
    private fun isViewAttached(holder: VH): Boolean {
        return if (Build.VERSION.SDK_INT >= 19) {
            holder.itemView.isAttachedToWindow
        } else {
            holder.itemView.parent != null
        }
    }

    open fun onHolderDetached(holder: VH) {
        super.b(holder)
        // Cancelling here means a card scrolled off before the delay ends is never counted as
        // shown.
        cancelPending(holder, "onDetached")
    }

    private fun cancelPending(holder: VH, msg: String) {
        // Only a live Disposable is disposed and cleared; one that is already disposed stays on
        // the holder until the next schedule replaces it.
        if (holder.disposable?.isDisposed == false) {
            holder.disposable?.dispose()
            holder.disposable = null
        }
    }

    /**
     * With a null model, only the index fields, a null r_info and extraParams are filled in.
     * extraParams go in last, so their keys override any built-in key with the same name.
     */
    fun buildReportParams(holder: VH, model: M?): Map<String, Any?> {
        val params = ArrayMap<String, Any?>()
        with(params) {
            // item 的第几行，数从0开始
            this["index"] = holder.adapterPosition
            this["data_source_index"] = holder.adapterPosition
            model?.tweetId?.let {
                this["sm_id"] = model.tweetId
            }
            model?.theMusic?.song?.let {
                this["song_id"] = it.id
                this["duration"] = it.duration
            }
            model?.theMusic?.recording?.let {
                this["recording_id"] = it.id
                this["media_type"] = it.media_type
            }
            // A null withUserId counts as false. When the flag is true, user_id is always written,
            // even as null when the music or its user is missing.
            if (withUserId == true) {
                val userId = if (model != null && model.theMusic != null && model.theMusic?.user != null) {
                    model.theMusic?.user?.userID
                } else {
                    null
                }
                this["user_id"] = userId
            }
            this["r_info"] = model?.tweetBean?.getRInfo()
            extraParams?.let {
                putAll(it)
            }
        }
        return params
    }

    private fun <M> View.getTagModel(pos: Int): M? {
        return getTag(pos) as? M
    }

    interface TrendTweetMusicListener<M : TrendTweetMusicViewModel> {
        fun onCardClick(context: Context, position: Int, model: M, index: Int)
        fun onCardShow(params: Map<String, Any?>)
        fun onCardExpose(params: Map<String, Any?>)
        fun onActionClick(context: Context, position: Int, model: M, index: Int)
    }
}
