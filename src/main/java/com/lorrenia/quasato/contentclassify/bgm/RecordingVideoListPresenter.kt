package com.lorrenia.quasato.contentclassify.bgm

import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.activity.BgmRecordingVideoActivity
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.lifecycle.TrendLifecycleProvider
import com.lorrenia.quasato.trend.lifecycle.TrendPageOptions
import com.lorrenia.quasato.trend.adapter2.TrendBaseListPresenter
import com.lorrenia.quasato.uploader.util.ChecksumUtil

/**
 * List presenter for the videos of the current BGM recording.
 */
class RecordingVideoListPresenter : TrendBaseListPresenter() {

    /**
     * One shared placeholder instance, so the contains check recognises an already added
     * placeholder.
     */
    private val spaceComponentModel = lazy { CommonLoadingComponent.PlaceholderItem("") }

    override fun getSourceStashMap(): String = "recording_allvideo"

    override fun getLifecycleTransformer(): TrendLifecycleProvider = TrendLifecycleProvider(TrendPageOptions(
        toFilterBan = true
    ))

    /**
     * The list is models, then a load-more row if more pages exist, else a no-more row when any
     * models exist. Only non-repost videos and those rows survive the filter. A non-empty list
     * gets the placeholder prepended once. The list is always sent with forRefresh false.
     */
    override fun notifyDataChanged(isRefresh: Boolean) {
        view?.onNext(modelList = mutableListOf<Any>().apply {
            addAll(models)
            if (hasMore2()) {
                add(loadingMoreModel)
            } else {
                if (hasModels()) {
                    add(noMoreModel)
                }
            }
        }.filter {
            (it is TrendTweetVideoViewModel && it.repost == null) ||
                    it is CommonHeaderComponent.LoadMoreItem ||
                    it is CommonFooterComponent.NoMoreDataItem ||
                    it is CommonLoadingComponent.PlaceholderItem
        }.toMutableList()
            .apply {
                if (!this.isNullOrEmpty() && !this.contains(createPlaceholderItem())) {
                    add(0, createPlaceholderItem())
                }
            }, forRefresh = false)
    }

    override fun getRequestPath(): String {
        // Path is the checksum of the tab key plus the current recording id. A null checksum falls
        // back to the current time in millis, which differs per call.
        return ChecksumUtil.checksum("trend_tab_bgm_video_${BgmRecordingVideoActivity.getCurrentId()}")
            ?: System.currentTimeMillis().toString()
    }

    private fun createPlaceholderItem() = spaceComponentModel.value
}
