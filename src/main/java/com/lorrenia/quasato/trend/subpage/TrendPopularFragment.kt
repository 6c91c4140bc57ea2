/*
 * Shows a two-column staggered feed of trend posts under a collapsible row of tag labels. Each
 * batch from the presenter goes through appendItems, which binds the tag row from any
 * TrendTabLabelViewModel, keeps only non-repost tweet models and list-control items, and puts a
 * spacer model first. Picking a tag stores it in the presenter, copies it to the four card
 * handlers and reloads the feed. The arrow, the mask and content-language events switch the tag
 * row between a fixed 38dp strip and its full height. A sticky RefreshEvent makes the fragment try
 * the reward guide, and try again after the next batch if the first attempt fails.
 */
package com.lorrenia.quasato.trend.subpage

import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.TrendPopularSpaceComponent
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isActivityActive
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.event.RefreshEvent
import com.lorrenia.quasato.general.contentlanguage.ContentLanguageStub
import com.lorrenia.quasato.general.contentlanguage.LanguageSelection
import com.lorrenia.quasato.growth.purse.guide.SeeRewardGuide
import com.lorrenia.quasato.trend.adapter.TrendTagAdapter
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.trend.adapter2.TrendPopularAdapter
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.adapter3.TrendItemModel
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.bean.TrendTabLabelViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.tweetaction.TweetCardPresenter
import com.lorrenia.quasato.trend.tweetaction.MusicCardPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendLogParams
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.view.presenter.BindingAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TrendPopularFragment : TrendTabBaseFragment() {

    private val vFlowLayout: RecyclerView by bindView(R.id.v_flow_tag)
    private val ivExpand: ImageView by bindView(R.id.iv_expand)
    private val lytTabTag: View by bindView(R.id.tag_lyt)
    private val vFlowSpace: View by bindView(R.id.v_flow_place)
    private val vFlowMask: View by bindView(R.id.v_flow_mask)

    /**
     * True while the tag row is at full height with the mask shown; only
     * getLiveRecommendImplInternal changes it.
     */
    private var expanded: Boolean = false
    private var tabLabelModel: TrendTabLabelViewModel? = null
    /**
     * Set when a RefreshEvent arrives and the reward guide could not be shown at once; the next
     * appendItems clears it and tries again.
     */
    private var pendingPurseCheck = false

    /**
     * One shared instance, so the contains check in appendItems can tell when it is already in the
     * list and avoid adding a second spacer.
     */
    private val spaceComponentModel by lazy { TrendPopularSpaceComponent.Model("") }
    /**
     * A tap collapses an expanded row before the label is selected, so the mask never stays over
     * the new feed.
     */
    private val mTabTagAdapter by lazy {
        TrendTagAdapter(context, object : TrendTagAdapter.TagListener {
            override fun onTagSelected(model: TrendTabLabel) {
                if (expanded) {
                    getLiveRecommendImplInternal()
                }
                selectTab(model)
            }

        })
    }
    /**
     * Handlers are created on first access and read the presenter's page, source and topic at that
     * moment, so the presenter must exist by then. onViewCreated accesses four of them when it
     * sets pageTag.
     */
    private val mTrendTweetMusicAudioImpl by lazy {
        MusicCardPresenter<TrendTweetMusicAudioViewModel>(presenter.getPageName(),
                presenter.getSourceName(), presenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().httpClient, fragmentManager)
    }
    private val mTrendTweetMusicVideoImpl by lazy {
        MusicCardPresenter<TrendTweetMusicVideoViewModel>(presenter.getPageName(),
                presenter.getSourceName(), presenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().httpClient, fragmentManager)
    }
    private val mTrendTweetVideoImpl by lazy {
        TweetVideoHandler(presenter.getPageName(),
                presenter.getSourceName(), presenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().httpClient, fragmentManager)
    }
    private val mTrendTweetImageImpl by lazy {
        TweetCardPresenter(presenter.getPageName(), presenter.getSourceName(),
                presenter.getTopicId(), QuasaToApplication.getApplicationComponent().httpClient, fragmentManager)
    }
    private val mTrendTweetPubliishImpl by lazy {
        TrendLogParams(presenter.getPageName(),
                presenter.getSourceName())
    }

    /**
     * Returns the audio presenter under the listener type the feed adapter expects.
     */
    private fun getTweetRecordingInteraction(): BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicAudioViewModel> {
        return mTrendTweetMusicAudioImpl
    }

    /**
     * Returns the video-music presenter under the listener type the feed adapter expects.
     */
    private fun obtainPresentGroup(): BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicVideoViewModel> {
        return mTrendTweetMusicVideoImpl
    }

    override fun getPresenter(): TrendPopularPresenter {
        return super.getPresenter() as TrendPopularPresenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_trending_popular
    }

    override fun createPresenter(): TrendPopularPresenter {
        return TrendPopularPresenter()
    }

    override fun getPageName(): String {
        return "trend_popular"
    }

    /**
     * A ContentLanguageStub event toggles the tag row. It expands a collapsed row and collapses an
     * expanded one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDisposable(RxBus.getInstance().toObservable(ContentLanguageStub::class.java)
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe { getLiveRecommendImplInternal() })
        // The sticky event is removed first so it is handled only once. The flag stays set only if
        // the guide cannot be shown now.
        addDisposable(RxBus.getInstance().toObservableSticky(RefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    RxBus.getInstance().removeStickyEvent(RefreshEvent::class.java)
                    pendingPurseCheck = true
                    if (SeeRewardGuide.showOnActivity(activity)) {
                        pendingPurseCheck = false
                    }
                })
    }

    override fun createLayoutManager(): StaggeredGridLayoutManager {
        // Two vertical columns. The preload methods below cast the layout manager to this type.
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivExpand.setOnClickListener { getLiveRecommendImplInternal() }
        // Flexbox wraps tags onto several lines. Scrolling is off in both directions, so the
        // height set in getLiveRecommendImplInternal alone decides how many rows are visible.
        vFlowLayout.layoutManager = object : FlexboxLayoutManager(context) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // These assignments also create the four lazy handlers.
        mTrendTweetMusicAudioImpl.pageTag = getPageName()
        mTrendTweetMusicVideoImpl.pageTag = getPageName()
        mTrendTweetImageImpl.pageTag = getPageName()
        mTrendTweetVideoImpl.pageTag = getPageName()
        vFlowLayout.adapter = mTabTagAdapter
        vFlowLayout.isNestedScrollingEnabled = false
        vFlowMask.setOnClickListener { getLiveRecommendImplInternal() }
    }

    /**
     * If a batch holds more than one TrendTabLabelViewModel, each is bound in turn and the last
     * one stays in tabLabelModel.
     */
    override fun appendItems(items: List<Any>, isReboud: Boolean) {
        val filterDataList = ArrayList<Any>()
        items.forEach {
            if (it is TrendTabLabelViewModel) {
                tabLabelModel = it
                bindTabLabels(tabLabelModel)
            }
        }
        val list = ArrayList<Any>()
        items.forEach {
            // For example, a video model with a non-null repost is dropped and a NoMoreDataItem is
            // kept. Any other type, the label model included, never reaches the adapter.
            val res = when (it) {
                is TrendTweetMusicAudioViewModel -> (it.repost == null)
                is TrendTweetMusicVideoViewModel -> (it.repost == null)
                is TrendTweetVideoViewModel -> it.repost == null
                is TrendTweetImageViewModel -> it.repost == null
                is CommonHeaderComponent.LoadMoreItem,
                is CommonFooterComponent.NoMoreDataItem,
                is TrendItemModel,
                is TrendPopularSpaceComponent.Model -> true
                else -> false
            }
            if (res) {
                list.add(it)
            }
        }
        filterDataList.addAll(list)
        // For example, [video A, footer] becomes [spacer, A, footer]. An empty batch stays empty,
        // so a spacer is never shown on its own.
        if (!filterDataList.isNullOrEmpty() && !filterDataList.contains(spaceComponentModel)) {
            filterDataList.add(0, spaceComponentModel)
        }
        if (pendingPurseCheck) {
            pendingPurseCheck = false
            // Retries the guide 100 ms later, and only if the activity is still active at that
            // point.
            addDisposable(Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (activity.isActivityActive()) {
                            SeeRewardGuide.showOnActivity(activity)
                        }
                    })
        }
        super.appendItems(filterDataList, isReboud)
    }

    /**
     * Builds the feed adapter from the five handlers and presentGroup.
     */
    override fun onStopCapture(): BindingAdapter {
        return TrendPopularAdapter(getTweetRecordingInteraction(),
                obtainPresentGroup(), mTrendTweetVideoImpl,
                mTrendTweetImageImpl, mTrendTweetPubliishImpl, presentGroup)
    }

    /**
     * Toggles the tag row. Expanding flips the arrow with scaleY -1, uses wrap-content height,
     * shows the mask and posts LanguageSelection(true). Collapsing undoes each step and sets 38dp.
     */
    private fun getLiveRecommendImplInternal() {
        val lytParam = vFlowLayout.layoutParams as FrameLayout.LayoutParams
        if (!expanded) {
            expanded = true
            ivExpand.scaleY = -1f
            lytParam.height = FrameLayout.LayoutParams.WRAP_CONTENT
            vFlowMask.visibility = View.VISIBLE
            RxBus.getInstance().post(LanguageSelection(true))
        } else {
            vFlowMask.visibility = View.GONE
            RxBus.getInstance().post(LanguageSelection(false))

            expanded = false
            ivExpand.scaleY = 1f
            lytParam.height = ResourceUtils.dpToPx(38)
        }
        // The params are assigned back so the new height takes effect on the view.
        vFlowLayout.layoutParams = lytParam
    }

    /**
     * Reloads only when the label differs by id or by type. For example, if the current label is
     * id 5 type 1, tapping id 5 type 2 reloads. Tapping the same label again calls onShowAware
     * instead.
     */
    private fun selectTab(label: TrendTabLabel) {
        mTabTagAdapter.selectLabel(label)
        if (presenter.getLabel() == null
                || presenter.getLabel()?.labelId != label.labelId
                || presenter.getLabel()?.labelType != label.labelType) {
            presenter.setLabel(label)
            // The handlers get the new label before the request, so cards built from the reload
            // carry it.
            getLayoutManagerInternal()
            showRefreshing()
            presenter.requestData(false)
        } else {
            onShowAware()
        }
    }

    override fun getPreloadStartIndex(): Int {
        // StaggeredGridLayoutManager returns one position per span. Starts take the first span's
        // entry and ends take the last span's entry, and an empty array yields NO_POSITION.
        val mFirstCompletely = (recyclerView.layoutManager as StaggeredGridLayoutManager).findFirstCompletelyVisibleItemPositions(null)
        return if (mFirstCompletely.isEmpty()) RecyclerView.NO_POSITION else mFirstCompletely[0]
    }

    override fun getPreloadEndIndex(): Int {
        val mLastCompletely = (recyclerView.layoutManager as StaggeredGridLayoutManager).findLastCompletelyVisibleItemPositions(null)
        return if (mLastCompletely.isEmpty()) RecyclerView.NO_POSITION else mLastCompletely[mLastCompletely.size - 1]
    }

    override fun getPreloadImageStart(): Int {
        val mFirstVisible = (recyclerView.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)
        return if (mFirstVisible.isEmpty()) RecyclerView.NO_POSITION else mFirstVisible[0]
    }

    override fun getPreloadImageEnd(): Int {
        val mLastVisible = (recyclerView.layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
        return if (mLastVisible.isEmpty()) RecyclerView.NO_POSITION else mLastVisible[mLastVisible.size - 1]
    }

    override fun isPreloadEnabled(): Boolean {
        // The preload switch is shared with TrendFollowingFragment.
        return TrendFollowingFragment.isPreloadOpen()
    }

    /**
     * Copies the presenter's current label into each card handler. The video handler stores it
     * under label, the others under tabLabel.
     */
    private fun getLayoutManagerInternal() {
        mTrendTweetMusicAudioImpl.tabLabel = presenter.getLabel()
        mTrendTweetMusicVideoImpl.tabLabel = presenter.getLabel()
        mTrendTweetVideoImpl.label = presenter.getLabel()
        mTrendTweetImageImpl.tabLabel = presenter.getLabel()
    }

    /**
     * When the presenter has no label yet, the first label becomes the default. This happens even
     * if the row is then hidden.
     */
    private fun bindTabLabels(model: TrendTabLabelViewModel?) {
        if(model?.tabLabels != null) {
            if (presenter.getLabel() == null) {
                presenter.setLabel(model.tabLabels?.getOrNull(0))
                getLayoutManagerInternal()
            }
            // With fewer than two labels the row and its spacer are hidden, since there is nothing
            // to choose between.
            if ((model.tabLabels?.size ?: 0) < 2) {
                vFlowSpace.visibility = View.GONE
                lytTabTag.visibility = View.GONE
            } else {
                // Rebinds only when the list differs from the adapter's. A matching label is
                // marked selected only if both id and type match, and index 0 is used when the
                // presenter has no label.
                if (!CollectionUtils.isEqual(model.tabLabels, mTabTagAdapter.getLabels())) {
                    model?.tabLabels?.forEachIndexed { index, trendTabLabel ->
                        if (presenter.getLabel() != null) {
                            trendTabLabel.isSelected = trendTabLabel.labelId == presenter.getLabel()?.labelId && trendTabLabel.labelType == presenter.getLabel()?.labelType
                        } else {
                            trendTabLabel.isSelected = index == 0
                        }
                    }
                    mTabTagAdapter.setLabels(model.tabLabels)
                    vFlowSpace.visibility = View.VISIBLE
                    lytTabTag.visibility = View.VISIBLE
                    updateExpandButton(model.tabLabels)
                }
            }
        }
    }

    // Shows the expand icon only when the labels don't fit into the available width
    private fun updateExpandButton(tabLabels: List<TrendTabLabel>?) {
        if (tabLabels == null) {
            return
        }
        // Estimates the row width as the sum of each label's bold text bounds plus 32 px. For
        // example, on a 1080 px screen at density 3 the limit is 1080 − 138 = 942. Three labels of
        // 280 px give 3 × 312 = 936, so the icon is set INVISIBLE and keeps its space.
        val minWidth = ScreenUtils2.getScreenWidth() - DensityUtils.dpToPx(46f)
        val paint = Paint()
        paint.textSize = ResourceUtils.getDimension(R.dimen.trending_tab_text_size)
        paint.isFakeBoldText = true
        val rect = Rect()
        var width = 0
        val size = tabLabels.size
        for (index in 0 until size) {
            val label = tabLabels[index]
            // A null label name counts as empty text and adds only the 32 px padding.
            val text = label.labelName ?: ""
            paint.getTextBounds(text, 0, text.length, rect)
            width += rect.width() + 32
        }
        ivExpand.visibility = if (width > minWidth) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Showing the page collapses a tag row left expanded.
     */
    override fun onShow() {
        super.onShow()
        handleExpand()
    }

    /**
     * Returns true only when it collapsed the row, so the caller knows the call changed something.
     */
    override fun handleExpand(): Boolean {
        if (expanded) {
            getLiveRecommendImplInternal()
            return true
        }
        return false
    }

    companion object {
        /**
         * Stores the category in the arguments under "trend_tabs".
         */
        fun newInstance(category: TabCategory): TrendPopularFragment {
            return TrendPopularFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable("trend_tabs", category)
                }
            }
        }
    }
}
