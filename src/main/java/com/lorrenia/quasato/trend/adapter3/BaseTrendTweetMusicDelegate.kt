/*
 * Base list delegate for music tweet rows that wires click handling and exposure tracking around a
 * view holder made by the subclass. Holder creation attaches one listener per clickable child.
 * Binding stores the model as a tag on each of those views, so the listeners read the current
 * model when clicked. Exposure is guarded by the model's isShow flag, which both the first click
 * (through markShown) and the delayed main-thread task from bindView check and set. That task
 * lives in the holder's disposable and is cancelled on rebind, on detach and before a new one is
 * scheduled, and every tracking call sends the map from buildTrackParams.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

abstract class BaseTrendTweetMusicDelegate<VH : TrendMusicViewHolder, M : TrendTweetMusicViewModel> : TraceComponent<VH, M> {
    /**
     * Receives every click and tracking callback, and a null listener turns all of them into
     * no-ops. Only the constructor sets it.
     */
    var listener: ItemActionListener<M>? = null
        private set
    /**
     * Merged into every tracking map last, so its keys replace the built-in ones.
     */
    private val extraParams: MutableMap<String, Any>?
    private val trackUserId: Boolean?

    constructor(listener: ItemActionListener<M>?, extraParams: MutableMap<String, Any>? = null, trackUserId: Boolean? = false) {
        this.listener = listener
        this.extraParams = extraParams
        this.trackUserId = trackUserId
    }

    /**
     * create custom view holder
     */
    abstract fun newViewHolder(parent: ViewGroup): VH

    /**
     * Builds the holder via newViewHolder and attaches click listeners once per holder rather than
     * per bind, and each listener returns early when its view carries no model tag. The row, song
     * name, cover and both parents report through markShown, while the close icon sends only a
     * click event and then calls onContentClicked.
     */
    override fun a(parent: ViewGroup): VH {
        val vh = newViewHolder(parent)
        vh.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val model = getModelFromTag(v, R.id.key_model) ?: return
                markShown(vh, model)
                listener?.onItemClicked(v.context, getHolderPosition(vh), model, vh.adapterPosition)
            }
        })
        vh.ivCloseForYou.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val model = getModelFromTag(v, R.id.key_model) ?: return
                listener?.trackClick(buildTrackParams(vh, model))
                listener?.onContentClicked(v.context, model)
            }
        })
        vh.originParent.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val model = getModelFromTag(v, R.id.key_model) ?: return
                markShown(vh, model)
                listener?.onActionClicked(v.context, getHolderPosition(vh), model, vh.adapterPosition)
            }
        })
        vh.musicParent.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val model = getModelFromTag(v, R.id.key_model) ?: return
                markShown(vh, model)
                listener?.onActionClicked(v.context, getHolderPosition(vh), model, vh.adapterPosition)
            }
        })
        vh.txtSongName.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val model = getModelFromTag(v, R.id.key_model) ?: return
                markShown(vh, model)
                listener?.onActionClicked(v.context, getHolderPosition(vh), model, vh.adapterPosition)
            }
        })
        vh.ivRecordingCover.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val model = getModelFromTag(v, R.id.key_model) ?: return
                markShown(vh, model)
                listener?.onActionClicked(v.context, getHolderPosition(vh), model, vh.adapterPosition)
            }
        })
        return vh
    }

    /**
     * Supplies the first position argument of onItemClicked and onActionClicked. The last argument
     * is always the raw adapterPosition, so the two differ only when a subclass overrides this.
     */
    open fun getHolderPosition(vh: TrendMusicViewHolder): Int {
        return vh.adapterPosition
    }

    /**
     * log exposure event once, then the action event
     */
    private fun markShown(vh: VH, model: M) {
        // For a model not yet seen, the first click sends exposure then action, and later clicks
        // send action only; e.g. two clicks give exposure, action, action.
        if (!model.isShow) {
            listener?.trackExposure(buildTrackParams(vh, model))
            model.isShow = true
        }
        listener?.trackAction(buildTrackParams(vh, model))
    }

    /**
     * bind data to custom view holder
     */
    override fun a(vh: VH, model: M) {
        // Cancels any pending exposure task left from the holder's previous model before the
        // holder is reused for this one.
        disposeTimer(vh, "onBindData")
        // Every view with a click listener gets the model tag, because each listener reads the tag
        // of its own view, not of itemView.
        vh.itemView.setTag(R.id.key_model, model)
        vh.ivRecordingCover.setTag(R.id.key_model, model)
        vh.musicParent.setTag(R.id.key_model, model)
        vh.originParent.setTag(R.id.key_model, model)
        vh.ivCloseForYou.setTag(R.id.key_model, model)
        vh.txtSongName.setTag(R.id.key_model, model)
        vh.bind(model)
        // The origin area takes clicks only for tweets whose type is exactly "repost".
        vh.originParent.isClickable = (model.tweetType == "repost")
    }

    /**
     * report the exposure once the visible item stayed attached for the configured delay
     */
    override fun bindView(vh: VH, model: M) {
        // Models already marked as shown schedule nothing.
        if (!model.isShow) {
            val location = intArrayOf(0, 0)
            // Window coordinates give the row's vertical span, which is compared against the
            // screen bounds from ScreenUtils2.
            vh.itemView.getLocationInWindow(location)
            val top = location[1]
            val bottom = top + vh.itemView.height
            val screenTop = ScreenUtils2.getScreenTop()
            val screenBottom = ScreenUtils2.getScreenBottom()
            if (top >= screenTop && bottom >= screenBottom) return
            // Keeps at most one task per holder by cancelling any earlier one first.
            disposeTimer(vh, "onViewVisible")
            vh.disposable = AndroidSchedulers.mainThread().scheduleDirect(object: Runnable {
                override fun run() {
                    // Rechecked after the delay because, while waiting, the model may have been
                    // clicked or the row detached or removed.
                    if (!model.isShow && isAttachedOf(vh) && vh.adapterPosition != RecyclerView.NO_POSITION) {
                        model.isShow = true
                        listener?.trackExposure(buildTrackParams(vh, model))
                    }
                }
            }, AppPreferences.popularShowLogDuration, TimeUnit.MILLISECONDS)
        }
    }

    private fun isAttachedOf(holder: VH): Boolean {
        // isAttachedToWindow exists from API 19, and older versions fall back to whether the view
        // has a parent.
        return if (Build.VERSION.SDK_INT >= 19) holder.itemView.isAttachedToWindow else holder.itemView.parent != null
    }

    /**
     * Detaching the row cancels its pending exposure task after the superclass handling.
     */
    override fun b(vh: VH) {
        super.b(vh)
        disposeTimer(vh, "onDetached")
    }

    private fun disposeTimer(vh: VH, reason: String) {
        val disposable = vh.disposable
        // Disposes and clears only a live disposable; a disposed one stays in the field until the
        // next schedule replaces it.
        if (disposable != null && !disposable.isDisposed) {
            vh.disposable?.dispose()
            vh.disposable = null
        }
    }

    /**
     * Both index keys hold the same adapterPosition, which is NO_POSITION when the holder is
     * unbound. Song and recording keys come in pairs and only when that part exists. r_info is
     * always present, possibly null, and user_id is present only when trackUserId is true, not
     * when it is null or false. Example: with extraParams {"index": 5}, index ends as 5 whatever
     * the position.
     */
    fun buildTrackParams(vh: VH, model: M?): Map<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["index"] = vh.adapterPosition
        map["data_source_index"] = vh.adapterPosition
        model?.tweetId?.let { map["sm_id"] = it }
        model?.tweetType?.let { map["container_type"] = it }
        model?.getTheMusic()?.song?.let {
            map["song_id"] = it.id
            map["duration"] = it.duration
        }
        model?.getTheMusic()?.recording?.let {
            map["recording_id"] = it.id
            map["media_type"] = it.media_type
        }
        model?.tweetBean?.rReason?.let {
            map["reason"] = it
        }
        if (trackUserId == true) {
            map["user_id"] = model?.getTheMusic()?.user?.userID
        }
        map["r_info"] = model?.tweetBean?.rInfo
        extraParams?.let {
            map.putAll(it)
        }
        return map
    }

    @Suppress("UNCHECKED_CAST")
    private fun getModelFromTag(v: View, key: Int): M? {
        return v.getTag(key) as M?
    }

    /**
     * Callbacks run on the main thread, either from click listeners or from the delayed exposure
     * task.
     */
    interface ItemActionListener<T : TrendTweetMusicViewModel> {
        fun trackExposure(params: Map<String, Any?>)
        fun trackAction(params: Map<String, Any?>)
        fun trackClick(params: Map<String, Any?>)
        fun onContentClicked(context: Context, model: T)
        fun onActionClicked(context: Context, adapterPosition: Int, model: T, currentPosition: Int)
        fun onItemClicked(context: Context, adapterPosition: Int, model: T, currentPosition: Int)
    }
}
