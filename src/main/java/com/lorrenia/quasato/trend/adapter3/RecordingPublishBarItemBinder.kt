/*
 * Builds and binds the row holding a recording's publish bar, and routes the bar's two actions to
 * an optional PublishBarCallback. The listener is attached once in createHolder and gets the model
 * from the bar, so it keeps no state per bind. bindHolder hands the current model to the bar and
 * then picks a display from model.state. Both a(...) overrides forward to these methods after
 * casting.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.R
import com.lorrenia.quasato.publish.view.PublishBarListeners
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel
import com.lorrenia.quasato.trend.holder.RecordingPublishBarViewHolder

class RecordingPublishBarItemBinder(
        val callback: PublishBarCallback? = null
) : d<RecyclerView.ViewHolder, TrendRecordingPublishBarViewModel>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: TrendRecordingPublishBarViewModel) {
        bindHolder(holder as RecordingPublishBarViewHolder, item as TrendRecordingPublishBarViewModel)
    }

    fun createHolder(parent: ViewGroup): RecordingPublishBarViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trend_recording_publish_bar, parent, false)
        val holder = RecordingPublishBarViewHolder(view)
        // With no callback, both actions do nothing. Otherwise the primary action calls onPublish
        // and the secondary calls onCancel, each with the model's recordingDbId, which may be
        // null.
        holder.publishBar.setPublishBarCallback(object : PublishBarListeners.Listener {
            override fun onPrimaryAction(model: TrendRecordingPublishBarViewModel) {
                callback?.onPublish(model.recordingDbId)
            }

            override fun onSecondaryAction(model: TrendRecordingPublishBarViewModel) {
                callback?.onCancel(model.recordingDbId)
            }
        })
        return holder
    }

    fun bindHolder(holder: RecordingPublishBarViewHolder, model: TrendRecordingPublishBarViewModel) {
        holder.publishBar.setViewModel(model)
        // setViewModel runs before the state check on every bind. State 1 shows uploading with
        // model.progress, state 3 shows failed, and any other value makes no further call here.
        when (model.state) {
            1 -> {
                holder.publishBar.showUploading()
                holder.publishBar.setUploadProgress(model.progress)
            }
            3 -> {
                holder.publishBar.showFailed()
            }
        }
    }

    interface PublishBarCallback {
        fun onCancel(recordingDbId: Long?)

        fun onPublish(recordingDbId: Long?)
    }

}
