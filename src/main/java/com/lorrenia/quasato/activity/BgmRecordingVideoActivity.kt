/*
 * Shows a detail screen for the background audio of a tweet, either a "record" recording or a
 * "video", and lets the user start recording over that audio. onCreate hands the launch intent to
 * the presenter, wires the listeners and asks the presenter to load. The presenter answers through
 * showData, showMessage or showError. showData fills the header from the tweet, installs the tabs
 * in the pager and attaches FloatPostClickListener, which downloads the audio and comes back
 * through startRecord. The tweet type string picks the branch for the header content, the click
 * targets and the collapsed title. recordingId sits in the companion object, so it is shared by
 * all instances.
 */
package com.lorrenia.quasato.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.lorrenia.framework.fragment.LazyLoadFragment
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isContextActive
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.bgm.BgmContract
import com.lorrenia.quasato.contentclassify.bgm.BgmPagerAdapter
import com.lorrenia.quasato.contentclassify.bgm.BgmVideoDetailPresenter
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.props.model.Props
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.lofter.post.PostActivityFinisher
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.ProfileNavigator
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity

class BgmRecordingVideoActivity :
    BaseMvpActivity<BgmContract.Presenter, BgmContract.View2<RecordingVideoDetailResponseModel>>(),
    BgmContract.View2<RecordingVideoDetailResponseModel> {
    private val appBarLayout: AppBarLayout by bindView(R.id.app_bar_layout)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)

    private val tvSongName: TextView by bindView(R.id.tv_song)

    private val tvSinger: TextView by bindView(R.id.tv_singer)

    private val backIv: ImageView by bindView(R.id.back_iv)

    private val txtTitle: TextView by bindView(R.id.title_tv)

    private val tvVideoUseNum: TextView by bindView(R.id.tv_video_use_num)

    private val tabLayout: SlidingTabLayout by bindView(R.id.stl_tab_activity_tag)

    private val viewPager: ViewPager by bindView(R.id.view_pager)

    private val lytTitle: TranslucentTopBar by bindView(R.id.lyt_title)

    private val songCover: ImageView by bindView(R.id.iv_recording_cover)

    private val ivCoverRecording: ImageView by bindView(R.id.iv_cover_recording)

    private val playBtn: ImageView by bindView(R.id.play_btn)

    private val lytCover: View by bindView(R.id.lyt_topic_cover)

    private val floatPost: View by bindView(R.id.fl_btn)

    /**
     * Set by bindHeader from the loaded data and null until then, so the click handlers do nothing
     * type-specific and updateHeader shows an empty title before the first showData.
     * FloatPostClickListener and VideoCaptureCallback also read it.
     */
    internal var tweetBean: TweetBean? = null

    private var lastPageChangeTime = 0L

    /**
     * Index of the last selected pager page, starting at 0 to match the tab reset in showData.
     * Resume, pause and page switches use it to notify the matching cached fragment.
     */
    private var currentPage = 0

    /**
     * Both offsets come from the launch intent and default to 0 when the extra is missing. The
     * capture callbacks copy them into the audio model's startTime and endTime, which startRecord
     * then compares.
     */
    internal var audioRelativeStartTime = 0L

    internal var audioRelativeEndTime = 0L

    private val mPagerAdapter: BgmPagerAdapter by lazy {
        BgmPagerAdapter(
            supportFragmentManager
        )
    }

    override fun getSource(): String = "topic_detail"

    override fun createPresenter(): BgmContract.Presenter =
        BgmVideoDetailPresenter()

    /**
     * readIntent runs before loadData so that the presenter already holds the intent when it
     * loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bgm_video_detail)
        readIntent()
        bindListeners()
        loadData()
    }

    private fun loadData() {
        getPresenter().loadData()
    }

    private fun readIntent() {
        getPresenter().setIntent(intent)
        audioRelativeStartTime = intent.getLongExtra("audio_relative_start_time", 0L)
        audioRelativeEndTime = intent.getLongExtra("audio_relative_end_time", 0L)
    }

    /**
     * The safe cast skips a page whose fragment is not cached yet or is not a LazyLoadFragment.
     */
    override fun onResume() {
        super.onResume()
        (mPagerAdapter.getCachedFragment(currentPage) as? LazyLoadFragment)?.onVisible(false)
    }

    override fun onPause() {
        super.onPause()
        (mPagerAdapter.getCachedFragment(currentPage) as? LazyLoadFragment)?.onInvisible()
    }

    private fun bindListeners() {
        // Reruns updateHeader on every scroll offset, so the top bar's look follows the collapse.
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            updateHeader(verticalOffset)
        }
        backIv.setOnClickListener {
            finish()
        }
        // Giving the title bar a listener makes it clickable, so taps on it are consumed instead
        // of reaching the views beneath it.
        lytTitle.setOnClickListener(NoOpClickListener)
        // For "record" it opens the profile of the recording's user; for "video" it opens the
        // tweet author's profile. Other types, or a missing user, do nothing.
        tvSinger.setOnClickListener {
            if (tweetBean?.tweetType == "record") {
                tweetBean?.recoding?.user?.let { _user ->
                    ProfileNavigator.openProfile(this, _user.userID)
                }
            } else if (tweetBean?.tweetType == "video") {
                tweetBean?.user?.let { _user ->
                    ProfileNavigator.openProfile(this, _user.userID)
                }
            }
        }
        viewPager.adapter = mPagerAdapter
        tabLayout.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Hides the old page before showing the new one, then stores the new index so onResume
            // and onPause target it.
            override fun onPageSelected(position: Int) {
                (mPagerAdapter.getCachedFragment(currentPage) as? LazyLoadFragment)?.onInvisible()
                (mPagerAdapter.getCachedFragment(position) as? LazyLoadFragment)?.onVisible(true)
                lastPageChangeTime = System.currentTimeMillis()
                currentPage = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
        // The warning view from showMessage retries the whole load.
        contentContainer.setWarningClickListener { loadData() }
        // A recording opens the play deep link built from the recording id. A video opens
        // ContentActivity only when the tweet id is not blank.
        ivCoverRecording.setOnClickListener {
            // 如果是录音跳转到播放详情，视频跳转到视频详情
            if (tweetBean?.tweetType == "record") {
                val uri = DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(tweetBean?.recoding?.recording?.id)
                UrlRouter.openUrl(this, uri)
            } else if (tweetBean?.tweetType == "video") {
                val tweetIdStr = tweetBean?.tweetId
                if (tweetIdStr != null && tweetIdStr.isNotBlank()) {
                    ContentActivity.start(this, tweetIdStr, tweetBean, false, TweetTrendLogBean(this.getSource(), "", tweetBean?.grade, tweetBean?.rInfo, null, null))
                }
            }
        }
    }

    /**
     * position is the fraction of the collapsible range already scrolled, that range being the app
     * bar height minus 72dp. For example, with a 544px bar and 72dp = 144px, the range is 400, so
     * an offset of -280 gives 0.7. At exactly 0.7 the bar turns white_fa while the title alpha
     * stays at 0.7 and the cover at 0.3. Above 0.7 the title is opaque and the cover is hidden.
     */
    private fun updateHeader(verticalOffset: Int) {
        val position = Math.abs(1f * verticalOffset / (appBarLayout.height - ResourceUtils.dp2px(72)))
        lytTitle.setBackgroundColor(ResourceUtils.getColor(if (position < 0.7f) R.color.transparent else R.color.white_fa))
        txtTitle.alpha = if (position > 0.7f) 1f else position
        lytCover.alpha = if (position > 0.7f) 0f else 1 - position
        // A null or unknown tweet type gives an empty title.
        val title = when (tweetBean?.tweetType) {
            "record" -> tweetBean?.recoding?.songName
            "video" -> ResourceUtils.getString(R.string.detail_bgm_desc_without_name)
            else -> ""
        }
        txtTitle.text = title
        backIv.setImageResource(
            if (position < 0.7f) {
                R.drawable.ic_arrow_back_white_left
            } else {
                R.drawable.navigation_back_black
            }
        )
        // A transparent bar over the cover uses light status-bar text; the white bar switches it
        // to dark text.
        if (position < 0.7f) {
            ScreenUtils2.setStatusBarLightText(this)
        } else {
            ScreenUtils2.setStatusBarDarkText(this)
        }
    }

    fun showLoading() {
        contentContainer.showLoading()
    }

    override fun hideLoading() {
        contentContainer.hideLoading()
    }

    /** The BGM detail presenter never reports an expired item (only the props page has one). */
    override fun showExpired() = Unit

    /**
     * hasContent true shows the empty view. false or null shows the warning view, whose click
     * reloads.
     */
    override fun showMessage(msg: String, hasContent: Boolean?) {
        if (hasContent == true) {
            contentContainer.showEmpty(msg)
        } else {
            contentContainer.showWarning(msg)
        }
    }

    /**
     * The tabs must be assigned before notifyDataSetChanged so the tab layout reads the new count.
     * The reset to tab 0 matches currentPage's initial value.
     */
    override fun showData(data: RecordingVideoDetailResponseModel) {
        bindHeader(data)
        mPagerAdapter.tabs = data.tabs
        tabLayout.notifyDataSetChanged()
        tabLayout.currentTab = 0
        contentContainer.showContent()
    }

    /**
     * An empty message closes the screen without a toast; any error finishes the activity.
     */
    override fun showError(error: String) {
        if (!error.isNullOrEmpty()) {
            showToast(error)
        }
        finish()
    }

    /**
     * An early return when the recording, or the first video, is missing also skips bindFloatPost,
     * so the floating button gets no click listener.
     */
    fun bindHeader(data: RecordingVideoDetailResponseModel) {
        this.tweetBean = data.tweetBean
        if (this.tweetBean?.tweetType == "record") {
            val recordings = this.tweetBean?.recoding ?: return
            // Writes the shared companion recordingId, which the show log below and the float
            // button's click log both read. The "video" branch leaves any earlier value in place.
            recordingId = this.tweetBean?.recoding?.recording?.id

// 标题
            tvSongName.text = recordings.songName
            // 用户名
            val userName = recordings.user?.stageName
            tvSinger.text = ResourceUtils.formatText(userName)


            // Images load only while the context is active, so a screen that is already closing
            // skips them.
            if (isContextActive()) {

// 封面
                ImageLoader2.with(this).load(recordings.recording?.cover_image)
                    .transform(AvatarBorderTransform(this, 50, 3))
                    .into(songCover)

                ImageLoader2.with(this).load(recordings.recording?.cover_image)
                    .placeholder(R.drawable.song_place_holder)
                    .into(ivCoverRecording)
            }
            // The use count is shown only when it is above zero; otherwise the view keeps its
            // layout visibility.
            this.tweetBean?.recoding?.recording?.let { data ->
                if (data.bgmUseNum > 0) {
                    tvVideoUseNum.text = ResourceUtils.getString(R.string.use_video_num_s, data.bgmUseNum.toDisplayString())
                    tvVideoUseNum.visibility = View.VISIBLE
                }
            }
            playBtn.visibility = View.VISIBLE

            // Falls back to "choose_sounds" when the extra is missing or was passed as null to
            // start.
            val logPage = intent?.getStringExtra("page_for_log") ?: "choose_sounds"
            EventLogger.getInstance().logShow(
                "recording_allvideo",
                null,
                logPage,
                CollectionUtils.mapOf("recording_id", recordingId)
            )

        } else if (this.tweetBean?.tweetType == "video") {
            val videos = this.tweetBean?.videos ?: return
            // Only the first video of the tweet feeds the header.
            val video = videos.getOrNull(0) ?: return

// 标题
            tvSongName.text = ResourceUtils.getString(R.string.detail_bgm_desc_without_name)

// 用户名
            val userName = tweetBean?.user?.stageName
            tvSinger.text = ResourceUtils.formatText(userName)

            if (isContextActive()) {

// 封面
                ImageLoader2.with(this).load(tweetBean?.user?.avatar)
                    .transform(AvatarBorderTransform(this, 50, 3))
                    .into(songCover)
                ImageLoader2.with(this).load(tweetBean?.user?.avatar)
                    .into(ivCoverRecording)
            }
            video.bgmUseNum?.let {
                if (it > 0) {
                    tvVideoUseNum.text = ResourceUtils.getString(R.string.use_video_num_s, it.toDisplayString())
                    tvVideoUseNum.visibility = View.VISIBLE
                }
            }
            playBtn.visibility = View.VISIBLE
        }
        bindFloatPost()
    }

    /**
     * recordingId is static, so opening a second instance overwrites the value seen by the first.
     */
    companion object Launcher {
        private var recordingId: String? = null

        fun currentRecordingId(): String? = recordingId

        /**
         * The extra keys here must match the ones read in readIntent and bindHeader. The whole
         * intent, including "id", goes to the presenter.
         */
        fun start(
            context: Context,
            id: String,
            pageForLog: String? = "choose_sounds",
            audioRelativeStartTime: Long = 0L,
            audioRelativeEndTime: Long = 0L
        ) {
            val intent = Intent(context, BgmRecordingVideoActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("page_for_log", pageForLog)
            intent.putExtra("audio_relative_start_time", audioRelativeStartTime)
            intent.putExtra("audio_relative_end_time", audioRelativeEndTime)
            context.startActivity(intent)
        }
    }

    /**
     * Let d = endTime - startTime. When d > 30000, it posts IntWrapper(10) and opens the trimmer.
     * When 0 < d < 5000, it shows only a toast. Otherwise, including d <= 0, it posts
     * IntWrapper(11) and opens MixRecordActivity with the model. A 0..15000 model gives d = 15000,
     * so it goes to mix recording. A null model opens mix recording without background audio.
     */
    internal fun startRecord(props: Props?, captureModel: CaptureAudioModel?) {
        PostActivityFinisher.finishPostActivities()
        if (captureModel != null) {
            if (captureModel.endTime - captureModel.startTime > 30000) {
                RxBus.getInstance().post(IntWrapper(10))
                TrimmerRecordingActivity.start(this, captureModel, true)
            } else if (captureModel.endTime - captureModel.startTime < 5000 && captureModel.endTime - captureModel.startTime > 0) {
                showToastResId(R.string.capture_less_tip)
            } else {
                RxBus.getInstance().post(IntWrapper(11))
                val intent = Intent(this, MixRecordActivity::class.java)

                // The cast picks the Parcelable overload of putExtra.
                intent.putExtra("key_bgm_model", captureModel as Parcelable)
                if (props != null) {
                    intent.putExtra("key_props_id", props.propsId.toString())
                }
                intent.putExtra("mix_record_type", 0)
                startActivity(intent)
            }
        } else {
            RxBus.getInstance().post(IntWrapper(11))
            val intent = Intent(this, MixRecordActivity::class.java)
            if (props != null) {
                intent.putExtra("key_props_id", props.propsId.toString())
            }
            intent.putExtra("mix_record_type", 0)
            startActivity(intent)
        }
    }

    /**
     * Each bind replaces the previous listener with a new one tied to this activity.
     */
    private fun bindFloatPost() {
        floatPost.setOnClickListener(FloatPostClickListener(this)
        )
    }
}
