/*
 * Shows one tweet's detail screen: a content fragment chosen by tweet type above a collapsing
 * header, a single comment tab, and a bottom bar for comment, share and like. onCreate first hands
 * the intent to the presenter. It then either forwards to a video or recording URL and finishes,
 * or sets the layout, whose onContentChanged callback wires the click handlers and the comment
 * tab. The presenter keeps the loaded TweetContainerBean and calls back through the
 * TrendDetailView methods, which read and patch counts on that same bean and refresh the labels.
 * Header scrolling switches the title bar between app name and author and broadcasts a debounced
 * ContentEvent.
 */
package com.lorrenia.quasato.detail

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.FixAppBarLayoutBounceBehavior
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.dismissKeyGuard
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.activity.SplashActivity
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.detail.event.ContentEvent
import com.lorrenia.quasato.detail.ui.comment.CommentInputFragment
import com.lorrenia.quasato.detail.ui.comment.CommentFragment
import com.lorrenia.quasato.detail.ui.ContentFragment2
import com.lorrenia.quasato.detail.ui.TextContentFragment
import com.lorrenia.quasato.detail.ui.ImageContentFragment
import com.lorrenia.quasato.detail.ui.VideoContentFragment
import com.lorrenia.quasato.detail.ui.RepostContentFragment
import com.lorrenia.quasato.detail.presenter.TrendDetailPresenter
import com.lorrenia.quasato.detail.presenter.TrendDetailView
import com.lorrenia.quasato.detail.presenter2.TweetDetailPresenter
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.locker.LockerUtils
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.LoginSources
import com.lorrenia.quasato.user.login.LoginChecker
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.PlayStatusBar
import com.lorrenia.quasato.view.animView.HeartView
import com.quavarex.router.IntentChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.HashMap

/**
 * 详情的Activity
 */
class ContentActivity : BaseMvpActivity<TrendDetailPresenter, TrendDetailView>(), AppBarLayout.OnOffsetChangedListener, TrendDetailView {

    /**
     * Time of the previous header offset change in ms; onOffsetChanged compares against it to
     * decide whether to schedule a ContentEvent.
     */
    private var lastScrollTime: Long = 0

    private val txtTitle by bindView<TextView>(R.id.txt_title) //标题
    private val imgBack by bindView<ImageView>(R.id.img_back) //返回
    private val imgMore by bindView<ImageView>(R.id.img_more) //更多
    private val avatar by bindView<AvatarView>(R.id.img_usr_cover) //titlebar 的头像
    private val appBarLine by bindView<View>(R.id.appbar_line)  //titlebar 底部的线
    private val txtLike by bindView<TextView>(R.id.txt_like) //喜欢数量 TextView
    private val txtShare by bindView<TextView>(R.id.txt_share) //分享数量 TextView
    private val playStatusBar by bindView<PlayStatusBar>(R.id.play_status_bar)
    private val stlFettle by bindView<SlidingTabLayout>(R.id.stl_fettle) //tabs
    private val vpgFettle by bindView<ViewPager>(R.id.vpg_fettle)
    private val lytTopbar by bindView<View>(R.id.lyt_topbar)

    private val lytComment by bindView<LinearLayout>(R.id.lyt_comment) // 底部
    private val lytRepost by bindView<LinearLayout>(R.id.lyt_repost)
    private val lytLike by bindView<LinearLayout>(R.id.lyt_like)
    private val ivLike by bindView<HeartView>(R.id.iv_action_like) //赞
    private val header by bindView<AppBarLayout>(R.id.lyt_header)
    private val coordinator by bindView<CoordinatorLayout>(R.id.coordinator)

    /**
     * Created once in showTweet from the tweet type; it stays null for record tweets or unknown
     * types, so the casts to ContentFragment2 and VideoContentFragment then do nothing.
     */
    private var contentFragment: Fragment? = null //主体
    /**
     * Comment input opened automatically by showCommentFragmentIfNeeded; once set, it stops that
     * method from creating another one.
     */
    private var commentFragment: CommentInputFragment? = null
    /**
     * Set in onCreate from the back_open_profile flag; on back, handleBackNavigation then opens
     * the author's profile.
     */
    private var backToProfile: Boolean = false

    /**
     * Builds the presenter through createDetailPresenter, so the TweetDetailPresenter it returns
     * has to be a TrendDetailPresenter.
     */
    override fun createPresenter(): TrendDetailPresenter {
        return createDetailPresenter()
    }

    fun createDetailPresenter(): TweetDetailPresenter {
        return TweetDetailPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the recording check below, which reads recordingId and addComment from
        // the presenter.
        presenter.setIntent(intent)
        // When the extra passes the IntentChecker check and asks for full screen, either as a boolean or
        // as the string "true", this screen never shows. It forwards to the video player URL for
        // the same tweet and finishes. The tweet id is read from the presenter only after
        // parseIntent has seen the intent.
        if (IntentChecker.instance.isValid(intent) && (intent.getBooleanExtra("full_screen", false) || intent.getStringExtra("full_screen") == "true")) {
            // Extras are appended one at a time; e.g. with push_id set and back_open_profile
            // requested, the play URL gets both query parameters before it is routed.
            var targetUrl = DeepLinks.BUILDER.getPlayVideoUrl(presenter.tweetId)
            if (!intent.getStringExtra("push_id").isNullOrEmpty()) {
                targetUrl = StringUtils.appendParamToUrl(targetUrl, "push_id", intent.getStringExtra("push_id"))
            }
            if (ChartIntentParser.isBackOpenProfile(intent)) {
                targetUrl = StringUtils.appendParamToUrl(targetUrl, "back_open_profile", "true")
            }
            UrlRouter.openUrlForResult(this@ContentActivity, targetUrl)
            finish()
            return
        }
        // A recording id also takes this screen's place: the old recording player URL carries the
        // comment-rank action when addComment is set, plus the start parameter and show_guide,
        // then push_id, back_open_profile and source when present.
        if (!presenter.recordingId.isNullOrBlank()) {
            var targetUrl = DeepLinks.BUILDER.getPlayRecordingOldUrl(
                presenter.recordingId,
                if (presenter.addComment) "action_comment_rank" else "",
                ChartIntentParser.getStartParam(intent),
                intent.getStringExtra("show_guide")
            )
            if (!intent.getStringExtra("push_id").isNullOrEmpty()) {
                targetUrl = StringUtils.appendParamToUrl(targetUrl, "push_id", intent.getStringExtra("push_id"))
            }
            if (ChartIntentParser.isBackOpenProfile(intent)) {
                targetUrl = StringUtils.appendParamToUrl(targetUrl, "back_open_profile", "true")
            }
            val source = intent.getStringExtra("source")
            if (!TextUtils.isEmpty(source)) {
                targetUrl = StringUtils.appendParamToUrl(targetUrl, "source", intent.getStringExtra("source"))
            }
            UrlRouter.openUrlForResult(this@ContentActivity, targetUrl)
            finish()
            return
        }
        // The keyguard is dismissed only when the screen was opened from the locker and the device
        // keyguard is secure.
        if (presenter.isFromLocker() && LockerUtils.isKeyguardSecure) {
            window.dismissKeyGuard()
        }
        if (ChartIntentParser.isBackOpenProfile(intent)) {
            backToProfile = true
        }
        // Registered before setContentView. On the main thread it copies the follow state into the
        // cached author when the user IDs match case-sensitively, then forwards each event to the
        // content fragment if it is a ContentFragment2.
        addDisposable(RxBus.getInstance().toObservable(FollowEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { t ->
                if ((presenter.getTweetContainer())?.tweetBean?.user?.userID.equals(t.userID, false)) {
                    presenter.getTweetContainer()?.tweetBean?.user?.isFollowed = t.isFollow
                }
                (contentFragment as? ContentFragment2)?.onFollowEvent(t)
            })
        // setContentView triggers onContentChanged, so the listeners and the comment tab are set
        // up here, after the presenter already has the intent.
        setContentView(R.layout.activity_detail_content)

        // ----------启动时 滑动到comment 相关 ↓ ----------
        if (intent.getBooleanExtra("scroll_to_comment", false)) {


            // Posted so it runs after layout, when lytTopbar has a measured height; shifting the
            // header up by that height opens the screen with the top bar scrolled out of view.
            lytTopbar.post {
                val behavior = ((header.layoutParams as CoordinatorLayout.LayoutParams).behavior as? AppBarLayout.Behavior)
                behavior?.setTopAndBottomOffset(-lytTopbar.height)
            }

            ((header.layoutParams
                    as? CoordinatorLayout.LayoutParams)?.behavior as? FixAppBarLayoutBounceBehavior)
                ?.setDragCallback(AlwaysDragCallback())
        }

        // ----------启动时 滑动到comment 相关 ↑ ----------

    }

    override fun onContentChanged() {
        super.onContentChanged()
        imgBack.setOnClickListener { finish() }
        // The more button opens the share panel in report mode, and only after LoginChecker
        // reports a logged-in user.
        imgMore.setOnClickListener {
            LoginChecker(this).check(false).subscribe {
                if (it) {
                    showSharePanel(true)
                }
            }

        }

        playStatusBar.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_dark))
        playStatusBar.setOnClickListener { PlayManagerActivity.launch(this) }

        // Only one tab, for comments; showTweet and the comment count callbacks later replace its
        // title with a formatted count.
        val titles = arrayOf(
            ResourceUtils.getString(R.string.detail_action_content_comment)
        )
        val fragments = ArrayList<Fragment>()
        // A commentStatus of exactly 1 gives true; a missing tweet bean yields null, which
        // compares unequal and gives false.
        fragments.add(
            CommentFragment.newInstance(
                presenter.tweetId,
                presenter.getTweetContainer()?.tweetBean?.commentStatus.let { it == 1 },
                presenter.containerType,
                presenter.dataSource,
                true
            )
        )
        stlFettle.setViewPager(vpgFettle, titles, this, fragments)
        // Comment, repost and like each go through LoginChecker, with their own login source where
        // one is given, and act only when it emits true.
        lytComment.setOnClickListener {
            LoginChecker(this).check(false, LoginSources.COMMENT).subscribe { it -> if (it) showCommentPanel() }
        }
        lytRepost.setOnClickListener {
            LoginChecker(this).check(false).subscribe {
                if (it) {
                    showSharePanel()
                }
            }
        }
        vpgFettle.currentItem = 1
        lytLike.setOnClickListener {
            // onLikeClicked runs on every tap, before and regardless of the login result.
            presenter.onLikeClicked()
            LoginChecker(this).check(false, LoginSources.LIKE).subscribe { it ->
                if (it) {
                    // Blocks repeat taps while the like toggles; setRefreshing makes the button
                    // clickable again.
                    lytLike.isClickable = false
                    presenter.toggleLike()
                }
            }
        }
        header.addOnOffsetChangedListener(this)
    }

    /**
     * Switches the title bar on header offset: past 50 dip of scroll it shows the author's avatar
     * and stage name and hides the divider, otherwise it shows the app name and the divider.
     */
    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        if (Math.abs(verticalOffset) > ResourceUtils.dip2px(50)) {
            avatar.visibility = View.VISIBLE
            appBarLine.visibility = View.INVISIBLE
            txtTitle.text = presenter.getTweetContainer()?.tweetBean?.user?.stageName
        } else {
            avatar.visibility = View.GONE
            appBarLine.visibility = View.VISIBLE
            txtTitle.text = getString(R.string.app_name)
        }
        // Debounce: the runnable is scheduled only when more than 500 ms have passed since the
        // previous offset change. E.g. changes at 0, 200 and 400 ms post one event, which fires at
        // 500 ms; a change at 1000 ms posts again.
        if (System.currentTimeMillis() - lastScrollTime > 500) {
            ThreadUtils.postDelayed(EventPostRunnable.instance, 500)
        }
        lastScrollTime = System.currentTimeMillis()
    }

    /**
     * A single shared instance, so repeated scheduling reuses one runnable object; it only posts a
     * ContentEvent on RxBus.
     */
    private class EventPostRunnable private constructor() : Runnable {

        override fun run() {
            RxBus.getInstance().post(ContentEvent())
        }

        companion object {
            val instance: EventPostRunnable = EventPostRunnable()
        }
    }

    /**
     * Mirrors every activity title change into the custom title view.
     */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        txtTitle.text = title
    }

    /**
     * Called with each loaded tweet container; it builds the content fragment only on the first
     * call that has a tweet bean, then refreshes the counts on every call.
     */
    override fun showTweet(t: TweetContainerBean) {
        if (contentFragment == null && t.tweetBean != null) {
            when (t.tweetBean?.tweetType) {
                "text" -> contentFragment = TextContentFragment.newInstance(
                    presenter.tweetId,
                    presenter.containerType,
                    presenter.dataSource
                )

                "image" -> contentFragment = ImageContentFragment.newInstance(
                    presenter.tweetId,
                    presenter.containerType,
                    presenter.dataSource
                )

                "video" -> {
                    val follow = !presenter.isFromLocker()
                    contentFragment =
                        VideoContentFragment.newInstance(
                            presenter.tweetId,
                            presenter.containerType,
                            presenter.dataSource,
                            follow
                        )
                }

                "record" -> {
                    // Record tweets get no fragment here: the presenter opens the recording and
                    // this screen finishes, while the code below still runs with contentFragment
                    // null.
                    presenter.openRecording(t.tweetBean?.recoding, 0)
                    finish()
                }

                "repost" -> contentFragment = RepostContentFragment.newInstance(
                    presenter.tweetId,
                    presenter.containerType,
                    presenter.dataSource
                )
            }

            contentFragment?.let {
                (it as? ContentFragment2)?.setTweet(t.tweetBean)
                // commit is asynchronous, so the fragment may not be attached yet when setTweet is
                // called again below.
                supportFragmentManager.beginTransaction().replace(R.id.lyt_content, it).commit()
            }
        }
        // The repost button is dimmed to half opacity when the presenter disallows reposting; it
        // stays clickable.
        if (presenter.canRepost()) {
            lytRepost.alpha = 1.0f
        } else {
            lytRepost.alpha = 0.5f
        }
        if (t.tweetBean != null) {

            (contentFragment as? ContentFragment2)?.setTweet(t.tweetBean)
            // Also syncs the heart with isLiked and re-enables the like button.
            setRefreshing(false)

            // Elvis binds tighter than >, so a missing count is treated as 0 and the label is
            // hidden; e.g. a likeNum of 3 shows the formatted text with 3.
            if (t.tweetBean?.likeNum ?: 0 > 0) {
                txtLike.text = ResourceUtils.getString(R.string.detail_fettle_title_Likes, arrayOf(t.tweetBean?.likeNum))
                txtLike.visibility = View.VISIBLE
            } else {
                txtLike.visibility = View.GONE
            }
            if (t.tweetBean?.shareNum ?: 0 > 0) {
                txtShare.text = ResourceUtils.getString(R.string.detail_fettle_title_Shares, arrayOf(t.tweetBean?.shareNum))
                txtShare.visibility = View.VISIBLE
            } else {
                txtShare.visibility = View.GONE
            }
            // With zero comments, the tab keeps the plain title it got in onContentChanged.
            if (t.tweetBean?.commentNum ?: 0 > 0) {
                stlFettle.getTitleView(0)?.text =
                        ResourceUtils.getString(R.string.detail_fettle_title_comment, arrayOf(t.tweetBean?.commentNum))
            }
            avatar.load(t.tweetBean?.user?.avatar)
            // Parsed as addComment && (commentNum ?: 0) <= 0: the input opens by itself only when
            // it was asked for and the tweet has no comments yet, after the header collapses.
            if (presenter.addComment && t.tweetBean?.commentNum ?: 0 <= 0) {
                header.setExpanded(false, true)
                showCommentFragmentIfNeeded()
            }
        }

        // Logged on every call, including the record case after finish.
        EventLogger.getInstance().logShow(
            pageName, "", getSourceName(),
            logParams
        )
    }

    /**
     * Creates the input fragment at most once per activity; it is shown only if the login check
     * emits true and the activity is still active at that moment.
     */
    private fun showCommentFragmentIfNeeded() {
        if (commentFragment == null) {
            commentFragment = CommentInputFragment.newInstance(
                presenter.tweetId,
                null,
                null,
                null,
                presenter.dataSource,
                presenter.containerType
            )
            LoginChecker(this).check(false, LoginSources.COMMENT).subscribe {
                if (it && ActivityUtils.isActivityActive(this@ContentActivity))
                    commentFragment?.showAllowingStateLoss(
                        supportFragmentManager,
                        CommentInputFragment::class.java.simpleName
                    )
            }
        }
    }

    /**
     * Null messages are ignored.
     */
    override fun showMessage(message: String?) {
        message?.let {
            showErrorDialog(it)
        }
    }

    /**
     * Lets a video content fragment react before the activity finishes, on every path that calls
     * finish, including the OK button of the error dialog.
     */
    override fun finish() {
        if (contentFragment is VideoContentFragment) {
            (contentFragment as VideoContentFragment).onFinish()
        }
        super.finish()
    }

    /**
     * Sets the heart from the cached tweet's isLiked, treating a missing tweet as not liked, and
     * passes isRefreshing on to setLikeState.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        if (presenter.getTweetContainer()?.tweetBean?.isLiked() ?: false) {
            ivLike.setLikeState(HeartView.HeartViewState.LIKE, isRefreshing)
        } else {
            ivLike.setLikeState(HeartView.HeartViewState.UNLIKE, isRefreshing)
        }
        lytLike.isClickable = true
    }

    /**
     * Adjusts the cached comment count by one: true decrements, false increments, and the comment
     * tab title follows. E.g. 3 with true becomes 2 and the title shows 2; reaching 0 restores the
     * plain tab title.
     */
    override fun setPlayButtonVisible(success: Boolean) {
        if (success) {
            val commentNum = (presenter.getTweetContainer()?.tweetBean?.commentNum ?: 0) - 1
            presenter.getTweetContainer()?.tweetBean?.commentNum = commentNum
            if (commentNum == 0) {
                stlFettle.getTitleView(0)?.text = ResourceUtils.getString(R.string.detail_action_content_comment)
            } else {
                stlFettle.getTitleView(0)?.text = ResourceUtils.getString(R.string.detail_fettle_title_comment, arrayOf(commentNum))
            }
        } else {
            val commentNum = (presenter.getTweetContainer()?.tweetBean?.commentNum ?: 0) + 1
            presenter.getTweetContainer()?.tweetBean?.commentNum = commentNum
            stlFettle.getTitleView(0)?.text = ResourceUtils.getString(R.string.detail_fettle_title_comment, arrayOf(commentNum))
        }
    }

    /**
     * Same pattern for repostNum in the share label: true subtracts one, false adds one, and at 0
     * the share string is fetched without arguments.
     */
    override fun setLikeEnabled(enabled: Boolean) {
        if (enabled) {
            val repostNum = (presenter.getTweetContainer()?.tweetBean?.repostNum ?: 0) - 1
            presenter.getTweetContainer()?.tweetBean?.repostNum = repostNum
            if (repostNum == 0) {
                txtShare.text = ResourceUtils.getString(R.string.detail_fettle_title_Shares)
            } else {
                txtShare.text = ResourceUtils.getString(R.string.detail_fettle_title_Shares, arrayOf(repostNum))
            }
        } else {
            val repostNum = (presenter.getTweetContainer()?.tweetBean?.repostNum ?: 0) + 1
            presenter.getTweetContainer()?.tweetBean?.repostNum = repostNum
            txtShare.text = ResourceUtils.getString(R.string.detail_fettle_title_Shares, arrayOf(repostNum))
        }
    }

    /**
     * true adds one like and marks the tweet liked, while false removes one and clears the flag;
     * e.g. a likeNum of 4 with true becomes 5.
     */
    override fun setFollowVisible(success: Boolean) {
        val likeNum = if (success) {
            (presenter.getTweetContainer()?.tweetBean?.likeNum ?: 0) + 1
        } else {
            (presenter.getTweetContainer()?.tweetBean?.likeNum ?: 0) - 1
        }
        presenter.getTweetContainer()?.tweetBean?.likeNum = likeNum
        txtLike.text = ResourceUtils.getString(R.string.detail_fettle_title_Likes, arrayOf(likeNum))
        presenter.getTweetContainer()?.tweetBean?.isLiked = success
    }

    /**
     * Logs the click with the current comment count, collapses the header and shows a new
     * CommentInputFragment each time; it does not touch the commentFragment field.
     */
    private fun showCommentPanel() {
        val map = logParams
        // logParams builds a new map on each read, so this extra key does not leak into other
        // logs.
        map.put("comment_count", presenter.getTweetContainer()?.tweetBean?.commentNum ?: 0)
        EventLogger.getInstance().logClick(
            pageName, "comment", getSourceName(),
            map
        )
        header.setExpanded(false, true)
        CommentInputFragment.newInstance(
            presenter.tweetId,
            null,
            null,
            null,
            presenter.dataSource,
            presenter.containerType
        )
            .showAllowingStateLoss(
                supportFragmentManager,
                CommentInputFragment::class.java.simpleName
            )
    }

    /**
     * Does nothing until the tweet is loaded; report is true only from the more button.
     */
    private fun showSharePanel(report: Boolean = false) {
        val tweetBean = presenter.getTweetContainer()?.tweetBean
        if (tweetBean != null) {
            EventLogger.getInstance().logClick(
                pageName, "function_panel", getSourceName(),
                logParams
            )
            ShareHelper4.showTweetDetail(supportFragmentManager, tweetBean, pageName, report, presenter.dataSource)
        }
    }

    /**
     * Touches outside do not cancel the dialog, and its OK button dismisses it and finishes the
     * screen; it is shown only while the activity is valid and createDialog returned a dialog.
     */
    private fun showErrorDialog(message: String) {
        val errorDialog = DialogUtils.createDialog(
            this,
            null,
            message,
            resources.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        )
        errorDialog?.setCanceledOnTouchOutside(false)
        errorDialog?.let {
            if (ActivityHelper.isActivityValid(this@ContentActivity)) {
                errorDialog.show()
            }
        }
    }

    /**
     * Built anew on every read: container_type falls back to sm, sm_id is the tweet id, and
     * TweetTrendLogBean.toParams then adds to the map from the presenter's data source.
     */
    private val logParams: MutableMap<String, Any> get() {
        val map = HashMap<String, Any>()
            map["container_type"] = presenter.containerType ?: "sm"
            map["sm_id"] = presenter.tweetId
        TweetTrendLogBean.toParams(map, presenter.dataSource)
        return map
    }

    /**
     * Navigation extras are handled first; super.onBackPressed still runs afterwards in every
     * case.
     */
    override fun onBackPressed() {
        handleBackNavigation()
        super.onBackPressed()
    }

    private fun handleBackNavigation() {
        // When the intent asks to return home and StateManager reports no top activity, or a
        // MainActivity or SplashActivity on top, it opens the player detail URL and skips the
        // profile step.
        if (ChartIntentParser.shouldReturnHome(intent)) {
            val activity = StateManager.getInstance().getTopActivity()
            if (activity == null || activity is MainActivity || activity is SplashActivity) {
                UrlRouter.openUrlForResult(this@ContentActivity, DeepLinks.BUILDER.getPlayerDetailUrl(null))
                Logger2.d("StandVideoActivity", "goBackTo popular")
                return
            }
        }
        // Otherwise a back_open_profile launch opens the author's profile by userId, if the tweet
        // is loaded.
        if (backToProfile) {
            presenter?.getTweetContainer()?.tweetBean?.userId?.let {
                ProfileNavigator.openProfile(this, it)
            }
        }
    }

    /**
     * Page name passed to EventLogger and to the share panel.
     */
    override fun getPageName(): String = "detail"

    companion object {
        /**
         * @param context 上下文
         * @param containerID 容器 id
         * @param tweet      tweet 对象
         * @param addComment 是否直接添加评论
         */
        fun start(
            context: Context,
            containerID: String,
            tweet: TweetBean? = null,
            addComment: Boolean = false,
            logData: TweetTrendLogBean? = null,
            scrollToComment: Boolean = false
        ) {
            // Wraps a bare TweetBean in a container with an empty first field and type sm, then
            // delegates to the container overload.
            val bean = TweetContainerBean("", "sm", tweet)
            start(context, containerID, bean, addComment, logData, scrollToComment)
        }

        /**
         * @param context 上下文
         * @param containerID 容器 id
         * @param tweet      tweet 信息容器 bean
         * @param addComment 是否直接添加评论
         */
        fun start(
            context: Context,
            containerID: String,
            tweet: TweetContainerBean? = null,
            addComment: Boolean = false,
            logData: TweetTrendLogBean? = null,
            scrollToComment: Boolean = false
        ) {
            // scroll_to_comment is the extra onCreate reads to start with the top bar scrolled
            // away; tweet and logData may be null.
            val intent = Intent(context, ContentActivity::class.java)
            intent.putExtra("extra_tweet_container", tweet)
            intent.putExtra("sm_id", containerID)
            intent.putExtra("add_comment", addComment)
            intent.putExtra("scroll_to_comment", scrollToComment)
            intent.putExtra("key_tweet_log_params", logData)
            context.startActivity(intent)
        }
    }


}
