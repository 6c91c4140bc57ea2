/*
 * Supplies the paged video list for a recording tab. notifyModelChanged rebuilds the whole list
 * from the inherited models and footer rows each time, keeps only non-repost videos and those
 * rows, and prepends one shared placeholder. The request path is a checksum of the current
 * recording id, so each recording gets its own path.
 */
package com.lorrenia.quasato.contentclassify.bgm

import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.activity.BgmRecordingVideoActivity
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.uploader.util.ChecksumUtil

class RecordingVideoListPresenter : TrendTabBasePresenter() {

    /**
     * A single lazily created placeholder is reused, so the contains check on each rebuild finds
     * the instance added earlier.
     */
    private val spaceComponentModel = lazy { CommonLoadingComponent.PlaceholderItem("") }

    override fun getPageName(): String = "recording_allvideo"

    override fun getLifecycleTransformer(): TrendLifecycleProvider = TrendLifecycleProvider(TrendPageOptions(false))

    /**
     * The list is models, then a load-more row if more pages exist, else a no-more row when any
     * models exist. Only non-repost videos and those rows survive the filter. A non-empty list
     * gets the placeholder prepended once. Its second argument is always false.
     */
    override fun notifyModelChanged(isRefresh: Boolean) {
        view?.appendItems(mutableListOf<Any>().apply {
            addAll(mModels)
            if (hasMore2()) {
                add(mLoadingMoreModel)
            } else {
                if (hasModels()) {
                    add(mNoMoreModel)
                }
            }
        }.filter {
            (it is TrendTweetVideoViewModel && it.repost == null) ||
                    it is CommonHeaderComponent.LoadMoreItem ||
                    it is CommonFooterComponent.NoMoreDataItem ||
                    it is CommonLoadingComponent.PlaceholderItem
        }.toMutableList()
            .apply {
                // For example, two videos with more pages give placeholder, video, video,
                // load-more. No models and no more pages give an empty list with no placeholder.
                // No models with more pages give placeholder, load-more.
                if (!this.isNullOrEmpty() && !this.contains(createPlaceholderItem())) {
                    add(0, createPlaceholderItem())
                }
            }, false)
    }

    override fun getRequestPath(): String {
        // When checksum returns null, the current time is used instead, so the path differs on
        // each call.
        return ChecksumUtil.checksum("trend_tab_bgm_video_${BgmRecordingVideoActivity.currentRecordingId()}")
            ?: System.currentTimeMillis().toString()
    }

    private fun createPlaceholderItem() = spaceComponentModel.value
}
