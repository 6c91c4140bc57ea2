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
 * Topic entrance card. By use, position is the image URL, cover the topic text, showData the views
 * text, title the target URL and link the r_info.
 */
class SubpagePublishEntranceAdapter(val interaction: TrendDataCallback, private val extras: Map<String, Any?>?) : TraceComponent<TopicEntranceViewHolder, TrendItemModel>() {

  override fun bindHolder(holder: TopicEntranceViewHolder, model: TrendItemModel) {
    // Clears a report still pending from the model last bound to this recycled holder.
    cancelDisposable(holder, "onBindData")
    // The shadow shows only when the image URL ends in "gif".
    if (model.position?.endsWith("gif") == true) {
      holder.shadow2.visibility = View.VISIBLE
    } else {
      holder.shadow2.visibility = View.GONE
    }
    ImageLoader2.with(holder.ivBg.context).load(model.position).into(holder.ivBg)
    // A null cover or showData keeps whatever text the recycled holder already had.
    model.cover?.let {
      holder.tvTopic.text = it
    }
    model.showData?.let {
      holder.tvViews2.text = it
    }
    SubpageHashTagBinder.bindHashTags(holder, model)
    holder.itemView.setOnClickListener { v ->
      interaction.onLoaded(buildReportParams(holder, model))
      interaction.onRefreshed(buildReportParams(holder, model))
      if (model.title?.startsWith("imy://topic") == true) {
        RxBus.getInstance().postSticky(model)
      }
      UrlRouter.openUrlForResult(holder.itemView.context, model.title)
    }
  }

  override fun createHolder(parent: ViewGroup): TopicEntranceViewHolder {
    return TopicEntranceViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_sing_subpage_publish_entrance, parent, false))
  }

  override fun reportVisibleItem(holder: TopicEntranceViewHolder, model: TrendItemModel) {
    // isSelected marks a model already reported, so each card is tracked once.
    if (model.isSelected) {
      return
    }
    val result = IntArray(2)
    holder.itemView.getLocationInWindow(result)
    val height = holder.itemView.height
    val yPos = result[1]
    if (yPos < ScreenUtils2.getTopBound() || yPos + height < ScreenUtils2.getBottomBound()) {
      cancelDisposable(holder, "onViewVisible")
      // track the item once it is still attached after the configured delay
      holder.disposable = AndroidSchedulers.mainThread().scheduleDirect({
        // If the holder is unbound or detached after the delay, nothing is reported and isSelected
        // stays false.
        if (isAttached(holder) && holder.adapterPosition != -1) {
          model.isSelected = true
          interaction.onLoaded(buildReportParams(holder, model))
        }
      }, AppPreferences.getInstance().getPopularShowLogDuration2(), TimeUnit.MILLISECONDS)
    }
  }

  fun buildReportParams(holder: TopicEntranceViewHolder, model: TrendItemModel?): Map<String, Any?> {
    return ArrayMap<String, Any?>().apply {
      this["index"] = holder.adapterPosition
      this["r_info"] = model?.link
      this["container_type"] = "topic"
      // Extras go in last, so a shared key overrides index, r_info or container_type.
      extras?.let { putAll(it) }
    }
  }

  override fun onViewDetachedFromWindow(holder: TopicEntranceViewHolder) {
    super.onViewDetachedFromWindow(holder)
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
