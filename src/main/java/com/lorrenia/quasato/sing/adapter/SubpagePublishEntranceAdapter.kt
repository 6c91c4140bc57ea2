package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter3.TopicEntranceViewHolder
import com.lorrenia.quasato.trend.adapter3.TrendDataCallback
import com.lorrenia.quasato.trend.adapter3.TrendItemModel
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Topic entrance card: cover is the image URL, title the topic text, showData the views text, link
 * the target URL and rInfo the r_info.
 */
class SubpagePublishEntranceAdapter(val interaction: TrendDataCallback, private val extras: Map<String, Any?>?) : TraceComponent<TopicEntranceViewHolder, TrendItemModel>() {

  override fun a(holder: TopicEntranceViewHolder, model: TrendItemModel) {
    // Clears a report still pending from the model last bound to this recycled holder.
    cancelDisposable(holder, "onBindData")
    // The shadow shows only when the image URL ends in "gif".
    if (model.cover?.endsWith("gif") == true) {
      holder.shadow.visibility = View.VISIBLE
    } else {
      holder.shadow.visibility = View.GONE
    }
    ImageLoader2.with(holder.iv_bg.context).load(model.cover).into(holder.iv_bg)
    // A null title or showData keeps whatever text the recycled holder already had.
    model.title?.let {
      holder.tv_topic.text = it
    }
    model.showData?.let {
      holder.tvViews.text = it
    }
    SubpageHashTagBinder.bindHashTags(holder, model)
    holder.itemView.setOnClickListener { v ->
      interaction.onLoaded(buildReportParams(holder, model))
      interaction.onRefreshed(buildReportParams(holder, model))
      if (model.link?.startsWith("imy://topic") == true) {
        RxBus.getInstance().postSticky(model)
      }
      UrlRouter.openUrlForResult(holder.itemView.context, model.link)
    }
  }

  override fun a(parent: ViewGroup): TopicEntranceViewHolder {
    return TopicEntranceViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_sing_subpage_publish_entrance, parent, false))
  }

  override fun bindView(holder: TopicEntranceViewHolder, model: TrendItemModel) {
    // selected marks a model already reported, so each card is tracked once.
    if (model.selected) {
      return
    }
    val result = IntArray(2)
    holder.itemView.getLocationInWindow(result)
    val height = holder.itemView.height
    val yPos = result[1]
    if (yPos < ScreenUtils2.getScreenTop() || yPos + height < ScreenUtils2.getScreenBottom()) {
      cancelDisposable(holder, "onViewVisible")
      // track the item once it is still attached after the configured delay
      holder.disposable = AndroidSchedulers.mainThread().scheduleDirect({
        // If the holder is unbound or detached after the delay, nothing is reported and selected
        // stays false.
        if (isAttached(holder) && holder.adapterPosition != -1) {
          model.selected = true
          interaction.onLoaded(buildReportParams(holder, model))
        }
      }, AppPreferences.popularShowLogDuration, TimeUnit.MILLISECONDS)
    }
  }

  fun buildReportParams(holder: TopicEntranceViewHolder, model: TrendItemModel?): Map<String, Any?> {
    return ArrayMap<String, Any?>().apply {
      this["index"] = holder.adapterPosition
      this["r_info"] = model?.rInfo
      this["container_type"] = "topic"
      // Extras go in last, so a shared key overrides index, r_info or container_type.
      extras?.let { putAll(it) }
    }
  }

  override fun b(holder: TopicEntranceViewHolder) {
    super.b(holder)
    cancelDisposable(holder, "onDetached")
  }

  private fun isAttached(holder: TopicEntranceViewHolder) = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    holder.itemView.isAttachedToWindow
  } else {
    holder.itemView.parent != null
  }

  private fun cancelDisposable(holder: TopicEntranceViewHolder, entry: String) {
    if (holder.disposable?.isDisposed == false) {
      holder.disposable?.dispose()
      holder.disposable = null
    }
  }
}
