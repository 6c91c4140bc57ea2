/*
 * Shows a floating mini-player whose layout is inflated into this view, with clicks on four of its
 * children routed to a FloatViewPresenter. The presenter calls back through the FloatViewListener
 * overrides to update the cover, the play icon, the progress ring, the loading spinner and the
 * say-hi Lottie frame. Attaching to a window refreshes the presenter, and detaching stops its
 * timer and cancels the animation. The play list button does not go through the presenter; it
 * opens PlayManagerActivity from the activity that StateManager reports as current.
 */
package com.lorrenia.quasato.playmanager.ui.floating

import android.animation.Animator
import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.common.view.HorizontalExpandableLayout
import com.lorrenia.common.view.floatview.FloatViewBase
import com.lorrenia.common.view.floatview.FloatViewStates
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.startSelfRotate
import com.lorrenia.framework.utils.ext.stopSelfRotate
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.view.RingProgressBar

/**
 * 浮动窗口视图
 */
class FloatingPlayerView @JvmOverloads constructor(
    context: Context
) : FloatViewBase(context, null), View.OnClickListener, FloatViewPresenter.FloatViewListener {
    /**
     * 封面旋转动画时长
     */
    val COVER_ROTATE_ANI_DURATION = 6000L

    private val containerView: View
    private val contentView: HorizontalExpandableLayout

    private val ringProgress: RingProgressBar
    private val headView: View
    private val headImage: ImageView
    private val controlView: ViewGroup
    private val startButton: ImageView
    private val nextStartButton: ImageView
    private val sayHiView: LottieAnimationView
    private val playListButton: ImageView
    private val loadingView: ProgressBar

    private val presenter: FloatViewPresenter

    init {
        // 固定从左到右的布局方向
        layoutDirection = View.LAYOUT_DIRECTION_LTR

        // The layout is inflated into this view, so every findViewById below looks up its children
        // and must run after this call.
        View.inflate(context, R.layout.player_floating_view, this)
        containerView = findViewById(R.id.container_view)
        contentView = findViewById(R.id.content_view)
        ringProgress = findViewById(R.id.rpb_progress)
        headView = findViewById(R.id.rl_head)
        headImage = findViewById(R.id.img_head)
        controlView = findViewById(R.id.control_view)
        startButton = findViewById(R.id.start)
        nextStartButton = findViewById(R.id.next_start)
        sayHiView = findViewById(R.id.lav_say_hi)
        playListButton = findViewById(R.id.play_list)
        ringProgress.setColors(
            ResourceUtils.getColor(R.color.white),
            ResourceUtils.getColor(R.color.st_pink)
        )
        loadingView = findViewById(R.id.pb_loading)
        // -0x1 is the int with all bits set, used as the filter colour; SRC_IN keeps the spinner's
        // shape and replaces its colour.
        loadingView.indeterminateDrawable.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)

        startButton.setOnClickListener(this)
        nextStartButton.setOnClickListener(this)
        sayHiView.setOnClickListener(this)
        playListButton.setOnClickListener(this)

        // The presenter is created after all views are bound, because its callbacks into this
        // listener touch those views.
        presenter = FloatViewPresenter(this)

        // 初始化动画
        loadSayHiAnimation()
    }

    fun setDragging(isDragging: Boolean) {
        contentView.dragging = isDragging
    }

    fun collapse() {
        contentView.collapse()
    }

    /**
     * Only ever expands: if the content is already expanded nothing changes and false is returned,
     * so true means an expand was just started.
     */
    fun toggleExpand(): Boolean {
        var isExpand = false
        if (!contentView.isExpanded) {
            contentView.expand()
            isExpand = true
        }

        return isExpand
    }

    override fun getHeadView(): View {
        return headView
    }

    override fun getContainerView(): View {
        return containerView
    }

    /**
     * 设置动画资源
     */
    fun loadSayHiAnimation() {
        // Points Lottie at the assets folder holding the bitmaps that the animation JSON refers
        // to.
        sayHiView.setImageAssetsFolder("lottie/trend/sayhi/images")
        // 设置动画
        sayHiView.setAnimation("lottie/trend/sayhi/anim.json")
    }

    /**
     * 停止动画
     */
    fun stopSayHiAnimation() {
        sayHiView.cancelAnimation()
    }

    /**
     * 播放页面状态处理
     */
    override fun setPlayState(pause: Boolean, mediaSrc: MediaItem?) {
        // A paused state reloads the avatar from the recording's user and shows the play icon;
        // otherwise only the paused flag in FloatViewStates is cleared. In both cases
        // showMediaInfo then sets the say-hi frame.
        if (pause) {
            val recording = mediaSrc?.getRecordings()
            val avatar = recording?.user?.avatar
            this.setAvatar(avatar)
            startButton.setImageResource(R.drawable.icon_miniplayer_play_black)
        } else {
            FloatViewStates.setPaused(false)
        }
        showMediaInfo(mediaSrc)
    }

    /**
     * 设置头像
     *
     * @param url 头像链接
     */
    override fun setAvatar(url: String?) {
        // Returns early when ActivityUtils reports the view's context as inactive, so no image
        // request is started.
        if (!ActivityUtils.isContextActive(headImage.context)) return
        val headPlaceHolder = R.drawable.singer_place_holder
        // The avatar is circle-cropped and cross-faded in, with the singer placeholder shown if
        // loading fails.
        ImageLoader2.with(headImage)
            .load(url)
            .transform(CircleCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(headPlaceHolder)
            .into(headImage)
    }

    /**
     * 设置悬浮窗播放图标
     *
     * @param start 是否开始
     */
    override fun setVisible(start: Boolean) {
        // The icon shows the action the button offers: true shows the pause icon and false shows
        // the play icon.
        if (start) {
            startButton.setImageResource(R.drawable.icon_miniplayer_pause_black)
        } else {
            startButton.setImageResource(R.drawable.icon_miniplayer_play_black)
        }
    }

    override fun showLoading() {
        headImage.startSelfRotate(COVER_ROTATE_ANI_DURATION)
    }

    override fun showPlaying() {
        headImage.stopSelfRotate()
    }

    override fun setPlaying(isPlaying: Boolean) {
        if (isPlaying) {
            // The spinner only appears 500 ms after playback starts. View.getHandler is null while
            // the view is detached, and then nothing is posted.
            handler?.postDelayed(showLoadingRunnable, 500)
        } else {
            // Removing the pending post means a stop within 500 ms of a start never makes the
            // spinner appear.
            handler?.removeCallbacks(showLoadingRunnable)
            loadingView.visibility = View.INVISIBLE
        }
    }

    /**
     * Kotlin initializes this property after the init block above, so it must not be reached from
     * code that runs during construction.
     */
    private val showLoadingRunnable = Runnable {
        loadingView.visibility = View.VISIBLE
    }

    /**
     * 展示媒体
     */
    override fun showMedia(mediaSrcEntity: MediaItem?) {
        // Clicks are blocked while the greeting animation plays. The listener below re-enables
        // them on end or cancel and removes all listeners, so listeners do not pile up across
        // calls.
        sayHiView.setClickable(false)
        // The greeting is only sent for non-null media, but the animation plays either way.
        mediaSrcEntity?.let { presenter.sayHelloTo(it) }
        sayHiView.playAnimation()
        sayHiView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                sayHiView.removeAllAnimatorListeners()
                sayHiView.setClickable(true)
            }

            override fun onAnimationCancel(animation: Animator?) {
                sayHiView.removeAllAnimatorListeners()
                sayHiView.setClickable(true)
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    /**
     * 展示媒体的信息,
     * 打招呼信息
     */
    override fun showMediaInfo(mediaSrcEntity: MediaItem?) {
        // The animation rests on its last frame (1f) only when the recording's user is followed
        // and is not the current user. Null media yields a null isFollowed, which falls through to
        // the first frame (0f).
        val isFollowed = mediaSrcEntity?.getRecordings()?.user?.isFollowed
        val userID = mediaSrcEntity?.getRecordings()?.getUserId()
        // A null user id is compared as an empty string.
        if (isFollowed == true && (userID
                ?: "") != UserManager.getCurrentUserId()
        ) {
            sayHiView.setProgress(1f)
        } else {
            sayHiView.setProgress(0f)
        }
    }

    override fun setLiked(isLiked: Boolean) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.refresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This mirrors onAttachedToWindow: the presenter timer is stopped here and restarted
        // through refresh on the next attach.
        presenter.stopTimer()
        stopSayHiAnimation()
    }


    /**
     * 设置进度
     *
     * @param progress 进度
     */
    override fun setProgress(progress: Float) {
        // The presenter's fraction becomes a truncated percentage: 0.456 gives 45.6, which becomes
        // 45.
        ringProgress.updateProgress((100 * progress).toInt(), false)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.start -> presenter.showPlaying()
            R.id.next_start -> {
                presenter.togglePlayOnScroll()
            }
            R.id.lav_say_hi -> {
                presenter.sayHello()
            }
            R.id.play_list -> {
                // Launches from StateManager's current activity rather than from this view's
                // context.
                PlayManagerActivity.launch(StateManager.getInstance().getCurrentActivity())
            }
        }
    }

    fun pause() {
        presenter.openContent()
    }

    fun resume() {
        presenter.release()
    }
}
