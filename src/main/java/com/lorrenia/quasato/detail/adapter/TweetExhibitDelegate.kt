/*
 * Binds tweet list rows that show a playable exhibit with a seek bar, a progress bar and repost,
 * comment, like and share buttons. The create method a(parent) builds the holder through
 * createHolder and wires each touch to TweetInteractionListener, reading the tweet from
 * holder.model at event time so listeners set once follow whichever model is bound later. The bind
 * method a(holder, model) stores the model, replaces the holder's RxBus subscriptions, logs a
 * first show and resets counts and progress. Bus events reach every subscribed holder, and each
 * handler compares the event position with holder.adapterPosition so that only the matching row
 * reacts.
 */
package com.lorrenia.quasato.detail.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.utils.share.ShareAvailability
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.addAnimatorListener
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.view.EnhancedRelativeLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.detail.event.ExhibitLoadingEvent
import com.lorrenia.quasato.general.view.STSeekBar
import com.lorrenia.quasato.playdetail.event.ExhibitControlDisplayEvent
import com.lorrenia.quasato.playdetail.event.ExhibitProgressEvent
import com.lorrenia.quasato.playdetail.event.ExhibitScrollEvent
import com.lorrenia.quasato.playdetail.event.ExhibitSummaryDisplayEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.view.animView.HeartView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 动态展示的代理基类
 */
abstract class TweetExhibitDelegate<V : TweetExhibitDelegate.ExhibitViewHolder<M>, M : TweetExhibitDelegate.TweetItemModel>(protected val context: Context, protected val fixedParams: Map<String, Any?>, protected open val interaction: TweetInteractionListener) : ItemDelegate<M, V>() {

    /**
     * One shared bus instance; every holder subscribes to it, so each published event reaches all
     * bound rows at once.
     */
    private val rxBus = RxBus.getDefault()

    /**
     * The returned holder's view must contain every id that ExhibitViewHolder binds, because the
     * create and bind methods touch them.
     */
    protected abstract fun createHolder(parent: ViewGroup): V

    /**
     * 创建视图 处理视图的事件
     */
    override fun a(parent: ViewGroup): V {
        val holder = createHolder(parent)

        // holder.model is lateinit and is read when the click happens, so these listeners report
        // the tweet bound at click time and need a bind to have happened first.
        holder.lytExhibit.setOnClickListener {
            interaction.onExhibitClick(holder.model.getTweet())
        }
        // Each check change installs a new click listener that captures the new isChecked.
        // CompoundButton toggles before it runs the click listener, so a tap reports the state it
        // just produced. Until the first change, a click reaches no listener.
        holder.tglMedia.setOnCheckedChangeListener { _, isChecked ->
            holder.tglMedia.setOnClickListener { interaction.onLikeClick(holder.model.getTweet(), isChecked) }
        }
        holder.skbSeeker.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so progress and max set from playback events also refresh both
            // time labels.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                holder.txtCurrent.text = CommonUtils.formatDuration(progress.toLong())
                holder.txtDuration.text = CommonUtils.formatDuration(seekBar.max.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While bound is true, onPlayProgressChanged leaves the bars alone, so playback
                // updates do not pull the thumb away from the finger during a drag.
                holder.bound = true
                interaction.onSeekStart(holder.model.getTweet())
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The seek target is sent before bound is cleared, in the same units as the event
                // duration that set the bar's max.
                interaction.onSeekTo(holder.model.getTweet(), seekBar.progress)
                holder.bound = false
            }
        })
        // Only ACTION_DOWN is reported. Returning false leaves the touch to the view's own
        // handling, so the click listener below still fires.
        holder.lytSummary.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                interaction.onTouchDown(holder.model.getTweet())
            }
            false
        }
        holder.lytSummary.setOnClickListener {
            interaction.onSummaryClick(holder.model.getTweet())
        }
        holder.lytRepost.setOnClickListener {
            // getLocationInWindow fills x and y; only y and the height go out. For example, a
            // button at y 1200 that is 96 tall sends 1200 and 96.
            val vLoc = IntArray(2)
            holder.lytRepost.getLocationInWindow(vLoc)
            val y = vLoc[1]
            interaction.onRepostClick(holder.model.getTweet(), y, holder.lytRepost.height)
        }
        holder.lytComment.setOnClickListener {
            // The comment button reports through onLikeRequest.
            interaction.onLikeRequest(holder.model.getTweet())
        }
        holder.lytLike.setOnClickListener {
            // The like is toggled locally only when requireLogin emits true; a false emission
            // leaves the heart and count untouched.
            LoginStatusHelper(context)
                .requireLogin(false, UserLoginConfig.likeTip)
                .subscribe { login ->
                    if (login) {
                        applyLikeState(holder)
                    }
                }
        }
        holder.lytShareWhatsApp.setOnClickListener {
            val vLoc = IntArray(2)
            holder.lytShareWhatsApp.getLocationInWindow(vLoc)
            val y = vLoc[1]
            // adapterPosition is passed as well and is RecyclerView.NO_POSITION (-1) when the
            // holder has no current adapter position.
            interaction.onShareClick(holder.model.getTweet(), y, holder.lytShareWhatsApp.height, holder.adapterPosition)
        }

        return holder
    }

    /**
     * Flips the like state directly in the tweet bean before notifying. The heart animates, the
     * count moves by one (liked with 5 becomes unliked with 4), and the label is refreshed.
     * onLikeChanged then sees the already updated bean. With a null tweetBean the like branch
     * runs, nothing is stored and txtLike receives null.
     */
    private fun applyLikeState(holder: V) {
        if (holder.model.getTweet().tweetBean?.isLiked == true) {
            holder.csmLike.setState(HeartView.HeartViewState.UNLIKE, true)
            val likeNum = (holder.model.getTweet().tweetBean?.likeNum ?: 0) - 1
            holder.model.getTweet().tweetBean?.isLiked = false
            holder.model.getTweet().tweetBean?.likeNum = likeNum
        } else {
            holder.csmLike.setState(HeartView.HeartViewState.LIKE, true)
            val likeNum = (holder.model.getTweet().tweetBean?.likeNum ?: 0) + 1
            holder.model.getTweet().tweetBean?.isLiked = true
            holder.model.getTweet().tweetBean?.likeNum = likeNum
        }
        // A count of 0 shows the like label text instead of a number.
        holder.txtLike.text = holder.model.getTweet().tweetBean?.let {
            if (it.likeNum > 0) NumberFormatter.format(it.likeNum.toDouble()) else ResourceUtils.getString(R.string.detail_action_content_like)
        }
        interaction.onLikeChanged(holder.model.getTweet())
    }

    /**
     * 设置数据
     */
    override fun a(holder: V, model: M) {
        // The model must be assigned first, since the subscriptions and the click listeners all
        // read holder.model.
        holder.model = model
        // The bus subscriptions of a holder run from its bind until it is recycled (b).
        holder.disposables.clear()
        // Because the clear above drops the previous bind's subscriptions, a rebound holder holds
        // only the five added here rather than accumulating duplicates.
        subscribeEvents(holder)
        // exposed lives on the model, not the holder, so a show is logged once per model even if
        // the row is rebound after scrolling back.
        if (!model.exposed) {
            model.exposed = true
            holder.model.getTweet().let {
                val params = fixedParams.toMutableMap().apply {
                    put("index", holder.adapterPosition)
                    put("sm_id", it.tweetBean?.tweetId)
                }
                // The context must implement LogParamsInterface; any other context makes this cast
                // throw ClassCastException.
                val logParams = context as LogParamsInterface
                EventLogger.getInstance().recordShow(logParams.getCurrentPageName(), "recording", logParams.getSourceName(), params)
            }
        }

        // Only the starting alpha; later scroll and summary events overwrite it.
        if (interaction.isPlayable(holder.model.getTweet())) {
            holder.lytExhibit.alpha = 1f
        } else {
            holder.lytExhibit.alpha = ResourceUtils.getFraction(R.fraction.exhibit_mask_alpha)
        }
        // Both bars go back to 0 so a recycled holder does not show the previous tweet's position.
        // Max is left until the next progress event sets it.
        holder.skbSeeker.progress = 0
        holder.skbSeeker.setIndicatorProgress(0)
        holder.pgbProgress.progress = 0
        holder.pgbProgress.setIndicatorProgress(0)
        // The label text is the fallback both for a zero count and for a null tweetBean.
        holder.txtRepost.text = model.getTweet().tweetBean?.let {
            if (it.repostNum > 0) NumberFormatter.format(it.repostNum.toDouble()) else ResourceUtils.getString(R.string.detail_action_content_repost)
        } ?: ResourceUtils.getString(R.string.detail_action_content_repost)
        holder.txtComment.text = model.getTweet().tweetBean?.let {
            if (it.commentNum > 0) NumberFormatter.format(it.commentNum.toDouble()) else ResourceUtils.getString(R.string.detail_action_content_comment)
        } ?: ResourceUtils.getString(R.string.detail_action_content_comment)
        // The bind sets the heart from the bean with false, while applyLikeState passes true.
        if (model.getTweet().tweetBean?.isLiked == true) {
            holder.csmLike.setState(HeartView.HeartViewState.LIKE, false)
        } else {
            holder.csmLike.setState(HeartView.HeartViewState.UNLIKE, false)
        }
        holder.txtLike.text = model.getTweet().tweetBean?.let {
            if (it.likeNum > 0) NumberFormatter.format(it.likeNum.toDouble()) else ResourceUtils.getString(R.string.detail_action_content_like)
        } ?: ResourceUtils.getString(R.string.detail_action_content_like)

        // The row is GONE when the flag is off, so in that case the common icon is set on a hidden
        // view.
        holder.lytShareWhatsApp.visibility = if (ShareAvailability.isWhatsappShareEnabled) View.VISIBLE else View.GONE
        holder.ivShareWhatsApp.setImageResource(if (ShareAvailability.isWhatsappShareEnabled) R.drawable.icon_feed_share_whatsapp else R.drawable.icon_feed_share_common)
    }

    /**
     * 订阅RxJava
     */
    private fun subscribeEvents(holder: V) {
        // Subscriptions pass only an onNext handler and are collected in the holder's
        // CompositeDisposable.
        rxBus.toObservable(ExhibitProgressEvent::class.java).subscribe { event ->
            onPlayProgressChanged(holder, event)
        }.addTo(holder)
        rxBus.toObservable(ExhibitScrollEvent::class.java).subscribe { event ->
            onScrollChanged(holder, event)
        }.addTo(holder)
        rxBus.toObservable(ExhibitControlDisplayEvent::class.java).subscribe { event ->
            onControlDisplayed(holder, event)
        }.addTo(holder)
        rxBus.toObservable(ExhibitSummaryDisplayEvent::class.java).subscribe { value ->
            onSummaryDisplayed(holder, value)
        }.addTo(holder)
        // Any event that does not both match this row and have loading set hides the indicator, so
        // after each event only the matching row can show it.
        rxBus.toObservable(ExhibitLoadingEvent::class.java).subscribe { event ->
            if (event.position == holder.adapterPosition && event.loading) {
                holder.csmLoading.visibility = View.VISIBLE
            } else {
                holder.csmLoading.visibility = View.GONE
            }
        }.addTo(holder)
    }

    /**
     * 取消订阅
     */
    override fun b(holder: V) {
        // Clearing rather than disposing keeps the container reusable, so a later bind can add new
        // subscriptions to it.
        holder.disposables.clear()
        super.b(holder)
    }

    /**
     * For the playing row, unless a drag is in progress, it copies the play state and syncs both
     * bars, and the toggle's visibility follows lytControl. Every other row gets a visible,
     * unchecked toggle. Setting isChecked also fires the change listener installed in a(parent).
     */
    protected open fun onPlayProgressChanged(holder: V, event: ExhibitProgressEvent) {
        if (event.position == holder.adapterPosition) {
            if (!holder.bound) {
                holder.tglMedia.visibility = holder.lytControl.visibility
                holder.tglMedia.isChecked = event.playing
                // Max is set before progress so the new progress is not clamped to the old max.
                // With max 100, setting progress 30000 first would stick at 100 before a duration
                // of 60000 arrived.
                holder.skbSeeker.max = event.duration
                holder.skbSeeker.progress = event.progress
                holder.pgbProgress.max = event.duration
                holder.pgbProgress.progress = event.progress
            }
        } else {
            holder.tglMedia.visibility = View.VISIBLE
            holder.tglMedia.isChecked = false
        }
    }

    protected open fun onScrollChanged(holder: V, event: ExhibitScrollEvent) {
        // The expected row is fully shown, and its summary is brightened only when position
        // differs from expected. All other rows are dimmed, their controls hidden and their bars
        // zeroed.
        if (event.expected == holder.adapterPosition) {
            holder.lytExhibit.alpha = 1f
            if (event.position != event.expected) {
                holder.lytSummary.alpha = 1f
            }
        } else {
            holder.lytExhibit.alpha = ResourceUtils.getFraction(R.fraction.exhibit_mask_alpha)
            holder.lytSummary.alpha = ResourceUtils.getFraction(R.fraction.exhibit_mask_alpha)
            holder.lytControl.visibility = View.INVISIBLE
            holder.skbSeeker.progress = 0
            holder.pgbProgress.progress = 0
        }
    }

    protected open fun onControlDisplayed(holder: V, event: ExhibitControlDisplayEvent) {
        if (holder.adapterPosition == event.position) {
            // Showing fades from 0 to 1. Its start makes the toggle and controls visible at alpha
            // 0, and its end hides the progress bar. Hiding fades from 1 to 0, shows the progress
            // bar first, and at the end hides the toggle and controls.
            val animator = if (event.display) {
                ValueAnimator.ofFloat(0f, 1f).apply {
                    addAnimatorListener(onStart = {
                        holder.tglMedia.visibility = View.VISIBLE
                        holder.tglMedia.alpha = 0f
                        holder.lytControl.visibility = View.VISIBLE
                        holder.lytControl.alpha = 0f
                    }, onEnd = {
                        holder.pgbProgress.visibility = View.INVISIBLE
                    })
                }
            } else {
                ValueAnimator.ofFloat(1f, 0f).apply {
                    addAnimatorListener(onStart = {
                        holder.pgbProgress.visibility = View.VISIBLE
                        holder.pgbProgress.alpha = 1f
                    }, onEnd = {
                        holder.tglMedia.visibility = View.INVISIBLE
                        holder.tglMedia.alpha = 0f
                        holder.lytControl.visibility = View.INVISIBLE
                        holder.lytControl.alpha = 0f
                    })
                }
            }
            // A crossfade shared by both directions: at a value of 0.25 the toggle and controls
            // sit at 0.25 and pgbProgress at 0.75.
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                holder.tglMedia.alpha = value
                holder.lytControl.alpha = value
                holder.pgbProgress.alpha = 1 - value
            }
            animator.start()
        }
    }

    protected open fun onSummaryDisplayed(holder: V, event: ExhibitSummaryDisplayEvent) {
        if (holder.adapterPosition == event.position) {
            holder.lytExhibit.alpha = 1f
            // The summary animates to the mask alpha when hidden and to 1 when shown.
            val target = if (!event.display) {
                ResourceUtils.getFraction(R.fraction.exhibit_mask_alpha)
            } else {
                1f
            }
            // Starting from the summary's current alpha lets an interrupted fade continue without
            // a jump.
            val animator = ValueAnimator
                    .ofFloat(holder.lytSummary.alpha, target)
                    .also { anim -> anim.addUpdateListener { holder.lytSummary.alpha = it.animatedValue as Float } }
            animator.start()
        }
    }

    /**
     * Ties a subscription to the holder so the next bind's clear and b() release it.
     */
    private fun Disposable.addTo(holder: V) {
        holder.disposables.add(this)
    }

    /**
     * 列表的item model
     */
    abstract class TweetItemModel(private val origin: TweetContainerBean, @JvmField var exposed: Boolean) {

        /**
         * It returns the same bean the model was built with, so the like changes written by
         * applyLikeState persist across rebinds of that model.
         */
        fun getTweet(): TweetContainerBean {
            return origin
        }
    }

    /**
     * 列表每个item的视图holder
     */
    abstract class ExhibitViewHolder<T : TweetItemModel>(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Assigned on every bind; reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var model: T
        /**
         * True only between onStartTrackingTouch and onStopTrackingTouch of skbSeeker.
         */
        var bound: Boolean = false
        /**
         * One container per holder, cleared on each bind and in b().
         */
        val disposables = CompositeDisposable()

        /**
         * 展示区域
         */
        val lytExhibit: EnhancedRelativeLayout by bindView(R.id.lyt_exhibit)
        /**
         * 播放切换
         */
        val tglMedia: ToggleButton by bindView(R.id.tgl_media)

        /**
         * loading view
         */
        val csmLoading: STLoadingView by bindView(R.id.csm_loading)
        /**
         * Its visibility is copied onto tglMedia by progress events and toggled by control display
         * events.
         */
        val lytControl: ViewGroup by bindView(R.id.lyt_control)
        val skbSeeker: STSeekBar by bindView(R.id.skb_seeker)
        val txtCurrent: TextView by bindView(R.id.txt_current)
        val txtDuration: TextView by bindView(R.id.txt_duration)
        /**
         * 播放进度
         */
        val pgbProgress: STSeekBar by bindView(R.id.pgb_progress)
        /**
         * Its alpha is set by scroll and summary events.
         */
        val lytSummary: ViewGroup by bindView(R.id.lyt_summary)
        val lytRepost: LinearLayout by bindView(R.id.lyt_repost)
        val txtRepost: TextView by bindView(R.id.txt_repost)
        val lytComment: LinearLayout by bindView(R.id.lyt_comment)
        val txtComment: TextView by bindView(R.id.txt_comment)
        val lytLike: LinearLayout by bindView(R.id.lyt_like)
        val csmLike: HeartView by bindView(R.id.csm_like)
        val txtLike: TextView by bindView(R.id.txt_like)
        val lytShareWhatsApp: LinearLayout by bindView(R.id.lyt_share_whatsapp)
        val ivShareWhatsApp: ImageView by bindView(R.id.img_share_whatsapp)
    }

    /**
     * 展示区域的交互事件
     */
    interface TweetInteractionListener {

        /**
         * 点击展示区域
         */
        fun onExhibitClick(tweet: TweetContainerBean)

        /**
         * 松开进度条时跳转到该进度
         */
        fun onSeekTo(tweet: TweetContainerBean, progress: Int)

        /**
         * 滑动控制器 拖动滑块
         */
        fun onSeekStart(tweet: TweetContainerBean)

        /**
         * 按下摘要区域
         */
        fun onTouchDown(tweet: TweetContainerBean)

        /**
         * 点击摘要区域
         */
        fun onSummaryClick(tweet: TweetContainerBean)

        /**
         * 点击转推
         */
        fun onRepostClick(tweet: TweetContainerBean, y: Int, height: Int)

        /**
         * 点击分享
         */
        fun onShareClick(tweet: TweetContainerBean, y: Int, height: Int, position: Int)

        /**
         * 点击播放切换按钮
         */
        fun onLikeClick(tweet: TweetContainerBean, liked: Boolean)

        /**
         * 是否可以播放动态内容
         */
        fun isPlayable(tweet: TweetContainerBean): Boolean

        fun onProgressSet(tweet: TweetContainerBean, progress: Int)

        /**
         * 点击评论
         */
        fun onLikeRequest(tweet: TweetContainerBean)

        /**
         * 点赞回调
         */
        fun onLikeChanged(tweet: TweetContainerBean)
    }

    interface SurfaceListener {

        fun onSurfaceAvailable(tweet: TweetContainerBean, surface: Surface)

        fun onSurfaceDestroyed(tweet: TweetContainerBean, surface: Surface)
    }
}
