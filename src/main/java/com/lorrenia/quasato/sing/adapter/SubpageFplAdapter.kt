/*
 * Shows FLPInfo items in a traced list, sends clicks and delayed impressions to a
 * SubpageFplInteraction, and builds the report maps for both. Each holder keeps one pending
 * main-thread task in holder.disposable. Binding, scheduling a new impression and b all cancel
 * that task first, so a holder never has two pending tasks. Click listeners are made once per
 * holder and read the bound model from view tags.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.bean.FLPInfo
import com.lorrenia.quasato.sing.holder.FlpInfoHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SubpageFplAdapter(private val extras: Map<String, Any?>?, val interaction: SubpageFplInteraction) : TraceComponent<FlpInfoHolder, FLPInfo>() {

  override fun a(holder: FlpInfoHolder, model: FLPInfo) {
    // Cancels any impression task left from the holder's previous model before the holder is
    // reused.
    cancelDisposable(holder, "onBind")
    holder.bind(model)
    // Tagging both views lets the listeners set once in the other a override find whichever model
    // is bound now, not the one bound at creation.
    holder.itemView.setTag(R.id.key_model, model)
    holder.musicParent.setTag(R.id.key_model, model)
  }

  override fun a(parent: ViewGroup): FlpInfoHolder {
    val holder = FlpInfoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sing_subpage_flp, parent, false))
    // If no model has been tagged yet, the click is ignored.
    holder.itemView.setOnClickListener { v ->
      val itemModel = v.getTag(R.id.key_model) as FLPInfo?
      if (itemModel != null) {
        interaction.onItemClicked(itemModel, buildReportParams(holder, itemModel))
      }
    }
    holder.musicParent.setOnClickListener { v ->
      val itemModel = v.getTag(R.id.key_model) as FLPInfo?
      if (itemModel != null) {
        interaction.onItemClicked(itemModel, buildReportParams(holder, itemModel))
      }
    }
    return holder
  }

  override fun bindView(holder: FlpInfoHolder, model: FLPInfo) {
    // isShow is set only after a successful report, so each model is reported at most once.
    if (model.isShow) {
      return
    }
    val itemPos = IntArray(2)
    holder.itemView.getLocationInWindow(itemPos)
    val height = holder.itemView.height
    val yPos = itemPos[1]
    if (yPos < ScreenUtils2.getScreenTop() || yPos + height < ScreenUtils2.getScreenBottom()) {
      cancelDisposable(holder, "onViewVisible")
      // track the item once it is still attached after the configured delay
      holder.disposable = AndroidSchedulers.mainThread().scheduleDirect({
        // An adapterPosition of -1 means the holder has no position, so nothing is reported.
        // isShow then stays false, and a later bindView can schedule again.
        if (isAttached(holder) && holder.adapterPosition != -1) {
          model.isShow = true
          interaction.onTrack(buildReportParams(holder, model))
        }
      }, AppPreferences.popularShowLogDuration, TimeUnit.MILLISECONDS)
    }
  }

  fun buildReportParams(holder: FlpInfoHolder, model: FLPInfo?): Map<String, Any?> {
    return ArrayMap<String, Any?>().apply {
      // index and data_source_index both take the current adapterPosition; reason is added only
      // when rReason is non-null.
      this["index"] = holder.adapterPosition
      this["data_source_index"] = holder.adapterPosition
      this["media_type"] = model?.type
      model?.rReason?.let {
        this["reason"] = it
      }
    }
  }

  override fun b(holder: FlpInfoHolder) {
    super.b(holder)
    cancelDisposable(holder, "onDetached")
  }

  /**
   * isAttachedToWindow exists from KitKat (API 19); older versions fall back to checking for a
   * parent.
   */
  private fun isAttached(holder: FlpInfoHolder) = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    holder.itemView.isAttachedToWindow
  } else {
    holder.itemView.parent != null
  }

  private fun cancelDisposable(holder: FlpInfoHolder, entry: String) {
    // Only a live task is disposed. A finished one stays in the field until the next
    // scheduleDirect overwrites it.
    if (holder.disposable?.isDisposed == false) {
      holder.disposable?.dispose()
      holder.disposable = null
    }
  }

  interface SubpageFplInteraction {
    fun onTrack(map: Map<String, Any?>)
    fun onItemClicked(item: FLPInfo, map: Map<String, Any?>)
  }

}
