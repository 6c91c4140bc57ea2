/*
 * Shows one tab of recording videos in a three-column grid, backed by RecordingVideoListPresenter.
 * The span lookup gives a full row to the load-more, no-more, empty, spacer and placeholder items
 * by checking the adapter's item at each position; every other item takes one column. The adapter
 * receives a lazily built TweetVideoHandler that reads page, source and topic from the presenter,
 * so the presenter must exist before the handler is first read. Tab visibility changes are passed
 * on to UnReadNumManager.
 */
package com.lorrenia.quasato.contentclassify.bgm

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.trend.subpage.TrendTabBaseFragment
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.quasato.view.presenter.BindingAdapter

class BgmVideoFragment : TrendTabBaseFragment() {

    /**
     * lazy defers building the handler until its first read, after the presenter exists; later
     * reads return the same handler.
     */
    private val interactionLazy = lazy {
        TweetVideoHandler(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), QuasaToApplication.getAppComponent().getApi(), fragmentManager)
    }
    override fun createPresenter(): RecordingVideoListPresenter = RecordingVideoListPresenter()

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        recyclerView.setPadding(ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3))
        val layoutManager = GridLayoutManager(context, 3)
        // Header, footer, empty, spacer and placeholder items span the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup reads the adapter's items at call time, so it follows whatever list
                // was last appended. For example, with the placeholder at index 0 and videos after
                // it, position 0 returns 3 and position 1 returns 1.
                val item = adapter.items[position]
                return when (item) {
                    is CommonHeaderComponent.LoadMoreItem -> 3
                    is CommonFooterComponent.NoMoreDataItem -> 3
                    is CommonEmptyComponent.Model -> 3
                    is CommonSpacerComponent.SpacerItem -> 3
                    is CommonLoadingComponent.PlaceholderItem -> 3
                    else -> 1
                }
            }
        }
        return layoutManager
    }

    /**
     * The presenter's source name is passed as BgmVideoAdapter's tabId argument.
     */
    override fun onStopCapture(): BindingAdapter = BgmVideoAdapter(
        musicAudioImpl,
        getPresentGroup(),
        getLogParams(),
        presenter.getSourceName()
    )

    private val musicAudioImpl
        get() = interactionLazy.value

    /**
     * The empty state shows the content container instead of a separate empty view.
     */
    override fun showEmpty() {
        contentContainer.showContent()
    }

    fun setupHeader() {

    }

    override fun getLayoutResId(): Int = R.layout.fragment_bgm_recording

    override fun onVisibleChanged(tabVisible: Boolean) {
        super.onVisibleChanged(tabVisible)
        // Foreground follows the tab's visibility. The following count is cleared only when the
        // tab becomes visible.
        UnReadNumManager.setForeground(tabVisible)
        if (tabVisible) {
            UnReadNumManager.get().clearFollowingCount()
        }
    }

    override fun showRetry() {
        recyclerView.alpha = 1f
        super.showRetry()
    }

    companion object {

        /**
         * The category is stored under "trend_tabs"; a null category is stored as null.
         */
        fun newInstance(tabCategory: TabCategory?): BgmVideoFragment {
            val fragment = BgmVideoFragment()
            val bundle = Bundle()
            bundle.putParcelable("trend_tabs", tabCategory)
            fragment.arguments = bundle
            return fragment
        }
    }
}
