/*
 * Builds the rows of a topic trend tab from the base presenter's loaded models plus a loading-more
 * or no-more footer. For grid styles 2 and 3 it keeps only music audio and video posts that are
 * not reposts, footer rows and space rows, and puts one space row at the top. The fragment sets
 * the style through setPageStyle, and the rows go to the view's appendItems.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.TrendPopularSpaceComponent
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.uploader.util.ChecksumUtil

class TopicDetailListPresenter : TrendTabBasePresenter() {
    private var pageStyle: Int? = 1
    /**
     * The same instance is reused on every rebuild, so the top space row stays one object across
     * refreshes.
     */
    private val spaceComponentModel by lazy {
        TrendPopularSpaceComponent.Model("")
    }

    override fun getLifecycleTransformer(): TrendLifecycleProvider = TrendLifecycleProvider(TrendPageOptions(true))

    override fun notifyModelChanged(isTop: Boolean) {
        val modelList = ArrayList<Any>()
        val stagList = ArrayList<Any>()
        modelList.addAll(mModels)
        // The loading footer is added while more pages remain. Otherwise a no-more footer is added
        // only when at least one model exists, so an empty list gets no footer.
        if (hasMore2()) {
            modelList.add(mLoadingMoreModel)
        } else {
            if (hasModels()) {
                modelList.add(mNoMoreModel)
            }
        }

        // For example, [audio, audio repost, other type, loadMore] becomes [space, audio,
        // loadMore].
        if (pageStyle == 2 || pageStyle == 3) {
            val filterList = ArrayList<Any>()
            modelList.forEach({
                when {
                    it is TrendTweetMusicAudioViewModel && it.repost == null -> filterList.add(it)
                    it is TrendTweetMusicVideoViewModel && it.repost == null -> filterList.add(it)
                    it is CommonHeaderComponent.LoadMoreItem -> filterList.add(it)
                    it is CommonFooterComponent.NoMoreDataItem -> filterList.add(it)
                    it is TrendPopularSpaceComponent.Model -> filterList.add(it)
                }
            })
            stagList.addAll(filterList)
            // The space row is added only when something survived the filter, and at most once.
            if (!stagList.isNullOrEmpty() && !stagList.contains(spaceComponentModel))
                stagList.add(0, spaceComponentModel)
        } else {
            stagList.addAll(modelList)
        }
        view?.appendItems(stagList, isTop)
    }

    fun setPageStyle(pageStyle: Int?) {
        this.pageStyle = pageStyle
    }

    override fun getRequestPath(): String {
        // The path is a checksum of a timestamped string, or the raw millisecond time when the
        // checksum returns null, so it changes with the clock.
        return ChecksumUtil.checksum("trend_tab_" + System.currentTimeMillis()) ?: System.currentTimeMillis().toString()
    }
}
