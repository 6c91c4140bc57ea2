/*
 * Shows one topic's detail screen. It has a collapsing header with cover, name, description and
 * counts, a tabbed pager of content pages, and either one floating button or a menu of up to four
 * that lead to posting with the topic. onCreate subscribes to sticky bus events before
 * super.onCreate, reads the topic id from the intent, binds the views and asks the presenter to
 * load. The presenter then calls showLoading, showMessage or showTopicDetail. Page visibility is
 * passed by hand to cached LazyLoadFragment pages, using currentTabIndex, when a page is selected
 * and when the activity resumes or pauses.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.common.view.floatingButtonView.FloatingActionButton
import com.lorrenia.common.view.floatingButtonView.FloatingActionsMenu
import com.lorrenia.framework.fragment.LazyLoadFragment
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailContract.TopicDetailPresenter
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailContract.TopicDetailView
import com.lorrenia.quasato.event.PostTweetWithTopicEvent
import com.lorrenia.quasato.general.bean.TopicButton
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.trend.adapter3.TrendItemModel
import com.lorrenia.quasato.user.model.LoginCancelEvent
import java.util.ArrayList
import kotlin.math.abs

/**
 * Implements TopicDetailView itself, so the presenter's callbacks land directly on the methods
 * below that take part in loading.
 */
class TopicDetailActivity : BaseMvpActivity<TopicDetailPresenter, TopicDetailView>(), TopicDetailView {

    private val appBarLayout: AppBarLayout by bindView(R.id.app_bar_layout)

    private val contentContainer: ContentContainer by bindView(R.id.content_container)

    private val tvTopic: TextView by bindView(R.id.tv_topic)
    private val tvDesc: TextView by bindView(R.id.tv_desc)
    private val tabLayout: SlidingTabLayout by bindView(R.id.stl_tab_activity_tag)
    private val viewPager: ViewPager by bindView(R.id.view_pager)

    private val lytTitle: TranslucentTopBar by bindView(R.id.lyt_title)
    private val txtTitle: TextView by bindView(R.id.txt_title)
    private val lytBackButton: AppCompatImageButton by bindView(R.id.imb_backward)
    private val topicCover: ImageView by bindView(R.id.topic_cover)
    private val lytCover: View by bindView(R.id.lyt_topic_cover)
    private val titileDivider: View by bindView(R.id.v_underline)
    private val tvTopicNum: TextView by bindView(R.id.tv_topic_plays)
    private val tvRecordingUseNum: TextView by bindView(R.id.tv_recording_use_num)

    private val blackView: View by bindView(R.id.black_view)
    private val floatMenu: FloatingActionsMenu by bindView(R.id.iv_add)
    private val floatBt1: FloatingActionButton by bindView(R.id.float_bt1)
    private val floatBt2: FloatingActionButton by bindView(R.id.float_bt2)
    private val floatBt3: FloatingActionButton by bindView(R.id.float_bt3)
    private val floatBt4: FloatingActionButton by bindView(R.id.float_bt4)

    private val floatSingleBtn: View by bindView(R.id.float_single_btn)
    private val floatIvBtn: ImageView by bindView(R.id.float_iv_btn)

    /**
     * Holds the four menu slots in the order initViews adds them. Server button i goes into slot
     * i, and any buttons past the fourth are dropped.
     */
    private val floatButtonLists: ArrayList<FloatingActionButton> = arrayListOf()

    /**
     * Created on first use with no tabs. The tabs are only assigned in showTopicDetail.
     */
    private val mPagerAdapter by lazy { TopicDetailPagerAdapter(supportFragmentManager) }

    companion object {
        /**
         * Stores the topic id under "id", the same key readIntentData reads back.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Readable from outside but set only from the intent. If the extra is missing it stays null
     * and is passed to loadTopicDetail as null.
     */
    var topicId: String? = null
        private set
    private var topicModel: TopicModel? = null
    private var topicName: String? = null

    private var lastSwitchTime = 0L
    /**
     * Index of the page last reported visible. It starts at 0 to match the first tab, and is read
     * on resume, pause and page change.
     */
    private var currentTabIndex = 0

    /**
     * Filled from a sticky TrendItemModel's extra and handed to the presenter's constructor. It is
     * separate from topicId, which comes from the intent.
     */
    private var presenterTopicId: String? = null

    override fun createPresenter(): TopicDetailPresenter {
        return TopicDetailPresenterImpl(presenterTopicId)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that a sticky TrendItemModel can set presenterTopicId
        // before anything later in creation reads it through createPresenter.
        subscribeEvents()
        // Removing the sticky event after subscribing stops a later instance of this screen from
        // picking up the same value.
        RxBus.getInstance().removeStickyEvent(TrendItemModel::class.java)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_detail)
        readIntentData()
        initViews()
        // Loads with the intent id. The warning view's retry listener repeats this exact call.
        presenter.loadTopicDetail(topicId)
    }

    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservableSticky(TrendItemModel::class.java)
                .subscribe {
                    presenterTopicId = it.extra
                })
        addDisposable(RxBus.getInstance().toObservableSticky(LoginCancelEvent::class.java)
                .subscribe {
                    BaseRecordManager.clearPending()
                })
    }

    private fun readIntentData() {
        topicId = intent.getStringExtra("id")
    }

    override fun onResume() {
        super.onResume()
        // Only a fragment the adapter has already cached is told it is visible. The false argument
        // marks this as a resume, while a tab switch passes true.
        val fragment: LazyLoadFragment? = mPagerAdapter.getCachedFragment(currentTabIndex) as? LazyLoadFragment
        if (fragment != null) {
            fragment.onVisible(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume so the current page knows it is hidden while the activity is paused.
        val fragment: LazyLoadFragment? = mPagerAdapter.getCachedFragment(currentTabIndex) as? LazyLoadFragment
        if (fragment != null) {
            fragment.onInvisible()
        }
    }

    private fun initViews() {
        // Order matters: it fixes which server button goes into which slot in showTopicDetail.
        floatButtonLists.add(floatBt1)
        floatButtonLists.add(floatBt2)
        floatButtonLists.add(floatBt3)
        floatButtonLists.add(floatBt4)

        // Shows the dim overlay while the menu is expanded.
        floatMenu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuCollapsed() {
                blackView.visibility = View.GONE
            }

            override fun onMenuExpanded() {
                blackView.visibility = View.VISIBLE
            }
        })

        blackView.setOnClickListener {
            // Collapsing the menu fires onMenuCollapsed, which hides the overlay again.
            floatMenu.collapse()
        }

        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            onAppBarOffsetChanged(verticalOffset)
        })

        lytBackButton.setOnClickListener { finish() }
        viewPager.adapter = mPagerAdapter
        // Bound while the adapter has no tabs, which is why showTopicDetail has to refresh the tab
        // layout after setting them.
        tabLayout.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The old page must be read with currentTabIndex before that index is overwritten
                // at the end of this method.
                val oldFragment: LazyLoadFragment? = mPagerAdapter.getCachedFragment(currentTabIndex) as? LazyLoadFragment
                if (oldFragment != null) {
                    oldFragment.onInvisible()
                }
                val fragment: LazyLoadFragment? = mPagerAdapter.getCachedFragment(position) as? LazyLoadFragment
                if (fragment != null) {
                    fragment.onVisible(true)
                }
                lastSwitchTime = System.currentTimeMillis()
                currentTabIndex = position
            }
        })
        // A tap on the warning state retries the same load.
        contentContainer.setWarningClickListener(View.OnClickListener { presenter.loadTopicDetail(topicId) })
    }

    // Fades the title bar in and the cover out as the header collapses
    private fun onAppBarOffsetChanged(verticalOffset: Int) {
        // verticalOffset is 0 when the header is fully expanded and grows more negative as it
        // collapses. It is scaled by the header height minus 60dp. Example: height 500px and 60dp
        // = 180px gives a range of 320. An offset of -160 gives 0.5, and -240 gives 0.75.
        var alphaScale: Float = abs(verticalOffset * 1f / (appBarLayout.height - ResourceUtils.dp(60)))
        // Anything past 0.7 snaps to fully opaque, so the bar jumps to solid near the end of the
        // collapse. In the example, 0.75 becomes 1.
        alphaScale = if (alphaScale > 0.7f) 1f else alphaScale

        lytTitle.alpha = alphaScale
        txtTitle.alpha = if (alphaScale > 0.7f) 1f else alphaScale
        // The cover fades opposite to the bar: 0.5 gives cover alpha 0.5. Past 0.7 the cover is
        // fully hidden.
        lytCover.alpha = if (alphaScale > 0.7f) 0f else 1 - alphaScale

        // Rebuilt on every offset change. Before the detail loads, topicName is still null.
        txtTitle.text = ResourceUtils.getString(R.string.topic_template, topicName)
        // Below 0.7 the white back arrow and light status-bar text sit over the cover. From 0.7
        // on, the dark arrow and dark status-bar text sit over the now opaque bar.
        lytBackButton.setImageResource(
                if (alphaScale < 0.7f) {
                    R.drawable.ic_arrow_back_white_left
                } else {
                    R.drawable.navigation_back_black
                })
        if (alphaScale < 0.7f) {
            ScreenUtils2.setStatusBarLightText(this)
        } else {
            ScreenUtils2.setStatusBarDarkText(this)
        }
    }

    override fun showLoading() {
        contentContainer.showLoading()
    }

    override fun showMessage(msg: String, isSuccess: Boolean?) {
        // Only true shows the empty state. False or null shows the warning state, which carries
        // the retry click.
        when (isSuccess) {
            true -> {
                contentContainer.showEmpty(msg)
            }
            else -> {
                contentContainer.showWarning(msg)
            }
        }
    }

    override fun showTopicDetail(model: TopicDetailResponseModel) {
        bindHeader(model)
        // The page style is set before the tabs, the two values the adapter receives here.
        mPagerAdapter.setPageStyle(model.topic?.pageStyle)
        // Null tabs become an empty list. The copy keeps the adapter's list separate from the
        // model's.
        mPagerAdapter.tabs = ArrayList(model.tabs?.toMutableList() ?: mutableListOf())
        tabLayout.notifyDataSetChanged() // 这里必须notifyDataSetChanged一下
        // Every successful load goes back to the first tab.
        tabLayout.currentTab = 0

        contentContainer.showContent()
        // With null or empty buttons, neither the single button nor the menu is changed here, so
        // both keep their layout state.
        model.topic?.buttons?.let { buttons ->
            if (buttons.isNotEmpty()) {
                if (floatButtonLists.isNotEmpty()) {
                    val buttonSize = buttons.size
                    // Exactly one button uses the standalone button. Two or more use the menu.
                    // With six buttons only indices 0 to 3 are filled. With two, slots 2 and 3 are
                    // left untouched.
                    if (buttons.size == 1) { // 一个按钮的情况
                        floatSingleBtn.visibility = View.VISIBLE
                        floatMenu.visibility = View.GONE
                        setupSingleButton(buttons[0])
                    } else { // 两个以上按钮的情况
                        floatSingleBtn.visibility = View.GONE
                        floatMenu.visibility = View.VISIBLE

                        val buttonIndices = 0 until Math.min(buttonSize, floatButtonLists.size)
                        buttonIndices.forEach { i ->
                            val topicButton = buttons[i]
                            setupFloatButton(floatButtonLists[i], topicButton)
                        }
                    }
                }
            }
        }
        // The recording count is shown only when it is above zero. This method never hides it
        // again if a later load returns zero.
        if (model.topic != null && model.topic!!.smPostNum > 0) {
            tvRecordingUseNum.text = ResourceUtils.getString(R.string.user_profile_collab_num_join_s, model.topic!!.smPostNum.toDisplayString())
            tvRecordingUseNum.visibility = View.VISIBLE
        }
    }

    private fun setupSingleButton(topicButton: TopicButton) {
        // Maps the button type to a fallback icon. An unknown or null type uses the sing icon.
        val drawable = when (topicButton.type) {
            "sing" -> R.drawable.ic_topic_choose_from_sing
            "album" -> R.drawable.ic_topic_choose_from_album
            "camera" -> R.drawable.ic_topic_choose_from_camera
            "text" -> R.drawable.ic_topic_choose_from_text
            else -> R.drawable.ic_topic_choose_from_sing
        }
        val bitmap = ResourceUtils.getBitmap(drawable)
        // Tinted white and cut into a circle, it serves as the placeholder until the remote icon
        // URL loads into floatIvBtn.
        val coloredBitmap = BitmapUtils.tintBitmap(bitmap, ResourceUtils.getColor(R.color.white))
        floatSingleBtn.visibility = View.VISIBLE
        ImageLoader2.with(this)
                .asBitmap()
                .placeholder(BitmapDrawable(resources, BitmapUtils.toCircleBitmap(coloredBitmap)))
                .load(topicButton.icon)
                .into(floatIvBtn)
        val actionUrlTemp = topicButton.actionUrl
        // On click: topic events are posted first, then capture links post the extra duet source
        // and IntWrapper events, then the tap is logged and the action URL is opened.
        floatSingleBtn.setOnClickListener {
            postTopicEvents()
            actionUrlTemp?.apply {
                if (contains("publish/capture")) {
                    DuetSourceEvent.post("hashtag")
                    RxBus.getInstance().post(IntWrapper(10))
                }
            }
            val params = mutableMapOf<String, Any>()
            // Only values that are not null go into the log map, so a missing id or type is left
            // out rather than logged as null.
            topicId?.let { params["data_topic_id"] = it }
            topicButton.type?.let { params["type"] = it }
            EventLogger.getInstance().log(pageName, "topic_add_button", sourceName, params)
            UrlRouter.openUrlForResult(this, topicButton.actionUrl)
        }
    }

    private fun setupFloatButton(floatButton: FloatingActionButton,
                                 topicButton: TopicButton) {
        // Same type-to-icon mapping as the single button, but without the white tint.
        val drawable = when (topicButton.type) {
            "sing" -> R.drawable.ic_topic_choose_from_sing
            "album" -> R.drawable.ic_topic_choose_from_album
            "camera" -> R.drawable.ic_topic_choose_from_camera
            "text" -> R.drawable.ic_topic_choose_from_text
            else -> R.drawable.ic_topic_choose_from_sing
        }
        val bitmap = ResourceUtils.getBitmap(drawable)
        // A custom target is used because the loaded bitmap has to go through setIconDrawable on
        // the menu button. Failures and clears are ignored, so the slot keeps its placeholder or
        // previous icon.
        ImageLoader2.with(this)
                .asBitmap()
                .placeholder(BitmapDrawable(resources, BitmapUtils.toCircleBitmap(bitmap)))
                .load(topicButton.icon)
                .into(object : CustomViewTarget<ImageView, Bitmap>(floatButton) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val drawable = BitmapDrawable(resource)
                        floatButton.setIconDrawable(drawable)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // do nothing at this tiem
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        // do nothing at this tiem
                    }
                })
        // Only slots that receive a server button are made visible here.
        floatButton.visibility = View.VISIBLE
        val actionUrlTemp = topicButton.actionUrl
        // Same click sequence as the single button, with the action URL and type of this slot.
        floatButton.setOnClickListener {
            postTopicEvents()
            actionUrlTemp?.apply {
                if (contains("publish/capture")) {
                    DuetSourceEvent.post("hashtag")
                    RxBus.getInstance().post(IntWrapper(10))
                }
            }
            val params = mutableMapOf<String, Any>()
            topicId?.let { params["data_topic_id"] = it }
            topicButton.type?.let { params["type"] = it }
            EventLogger.getInstance().log(pageName, "topic_add_button", sourceName, params)
            UrlRouter.openUrlForResult(this, topicButton.actionUrl)
        }
    }


    private fun bindHeader(model: TopicDetailResponseModel) {
        // topicModel and topicName are kept for later: postTopicEvents and the collapsed title
        // read them.
        topicModel = model.topic
        topicName = model.topic?.name
        val desc = model.topic?.description
        // topic
        val topic = if (topicName.isNullOrEmpty()) {
            tvTopic.visibility = View.GONE
            null
        } else {
            tvTopic.visibility = View.VISIBLE
            "#$topicName#"
        }

        tvTopic.text = topic
        val layoutParams = tvTopic.layoutParams
        // Text direction is forced to follow the app's layout direction, so the topic and
        // description do not take their direction from their own text.
        if (ResourceUtils.isRtl()) {
            tvTopic.textDirection = View.TEXT_DIRECTION_RTL
            tvDesc.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            tvTopic.textDirection = View.TEXT_DIRECTION_LTR
            tvDesc.textDirection = View.TEXT_DIRECTION_LTR
        }
        // With no description, the topic text gets a 35dp top margin, otherwise 25dp.
        tvDesc.text = if (desc.isNullOrEmpty()) {
            tvDesc.visibility = View.GONE
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = ResourceUtils.dp(35)
            }
            null
        } else {
            tvDesc.visibility = View.VISIBLE
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = ResourceUtils.dp(25)
            }
            desc
        }

        // cover
        if (!model.topic?.coverUrl.isNullOrEmpty() && !ActivityHelper.checker.isContextDestroyed(this)) {
            ImageLoader2.with(this)
                    .load(model.topic?.coverUrl)
                    .into(topicCover)
        }

        // topic count desc
        val readCount = model.topic?.hotNum ?: 0
        // A null hotNum counts as 0 and hides the count line.
        if (readCount > 0) {
            val numStr = StringUtils.formatNumber(readCount)
            tvTopicNum.text = ResourceUtils.getString(R.string.topic_reading_count, numStr)
            tvTopicNum.visibility = View.VISIBLE
        } else {
            tvTopicNum.visibility = View.GONE
        }
    }

    /**
     * Posts a sticky event with the topic name and saves the topic in BaseRecordManager. Before a
     * topic has loaded, neither happens.
     */
    private fun postTopicEvents() {
        topicModel?.name?.apply {
            val event = PostTweetWithTopicEvent(this)
            RxBus.getInstance().postSticky(event)
        }
        topicModel?.let {
            BaseRecordManager.saveTopic(it)
        }
    }
    override fun getPageName(): String? {
        return "topic_detail"
    }

    /**
     * Returns a map that is never null: it holds the topic id when known and is otherwise empty.
     */
    fun getLogParams(): Map<String, Any>? {
        val map = mutableMapOf<String, Any>()
        topicId?.let { map["data_topic_id"] = it }
        return map
    }

    /**
     * Builds the same single-entry map as getLogParams.
     */
    fun getExtraParams(): Map<String, Any>? {
        val map = mutableMapOf<String, Any>()
        topicId?.let { map["data_topic_id"] = it }
        return map
    }
}
