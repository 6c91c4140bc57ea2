/*
 * Inflates and drives one tweet-video row in a traced recycler list and forwards each user action
 * to an optional OnTweetVideoActionListener. createHolder wires every click handler once per
 * holder. bindData then stores the current model as a view tag under R.id.key_model on the
 * clickable children, so each handler reads whichever model the row shows at click time instead of
 * capturing one. Handlers build a fresh tracking map with buildTrackParams before calling the
 * listener. bindView runs trackExposure, which reports a row once per model through the model's
 * isShow flag.
 */
package com.lorrenia.quasato.trend.adapter3
import com.jakewharton.rxbinding2.view.RxView

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.BgmRecordingVideoActivity
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetVideoViewHolder2
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.view.animView.LikeShareAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Description： tweet视频adapter
 */

class TweetVideoAdapter(
    /**
     * 交互监听
     */
    val listener: OnTweetVideoActionListener? = null,
    /**
     * 是否是从个人主页进入
     */
    private val isFromProfile: Boolean = false,
    /**
     * 页面来源
     */
    private val source: String? = null,
    /**
     * 额外埋点参数
     */
    private val extraParams: Map<String, Any?>? = null
) : TraceComponent<TrendTweetVideoViewHolder2, TrendTweetVideoViewModel>() {

    /**
     * Delegates holder creation to createHolder, so all click wiring happens once per holder, not
     * on every bind.
     */
    override fun a(parent: ViewGroup) = createHolder(parent)

    /**
     * Delegates to bindData, which must run before any click on the row can resolve a model. A
     * holder whose views carry no tag ignores clicks because getTaggedModel returns null.
     */
    override fun a(holder: TrendTweetVideoViewHolder2, data: TrendTweetVideoViewModel) {
        bindData(holder as TrendTweetVideoViewHolder2, data as TrendTweetVideoViewModel)
    }

    /**
     * Runs the exposure check on each bind. Repeated binds of the same model report nothing new,
     * because trackExposure sets isShow.
     */
    override fun bindView(holder: TrendTweetVideoViewHolder2, data: TrendTweetVideoViewModel) {
        trackExposure(holder as TrendTweetVideoViewHolder2, data as TrendTweetVideoViewModel)
    }

    /**
     * Each handler below looks up the model from a view tag when clicked rather than capturing it
     * here. That way a recycled holder acts on its newly bound model.
     */
    fun createHolder(parent: ViewGroup): TrendTweetVideoViewHolder2 {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tweet_video, parent, false)
        val holder = TrendTweetVideoViewHolder2(view, isFromProfile, source)

        // Sends the click tracking event before onItemClick, so tracking runs before the listener
        // reacts to the click.
        holder.itemView.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { viewModel ->
                listener?.onEventTracked(buildTrackParams(holder, viewModel))
                listener?.onItemClick(it.context, viewModel, holder.adapterPosition)
            }
        }

        // Reads the model from itemView's tag, since bindData sets no tag on eleComment itself.
        holder.eleComment.setCommentClickListener(View.OnClickListener {
            getTaggedModel(holder.itemView, R.id.key_model)?.let { viewModel ->
                listener?.onCommentClick(it.context, viewModel, holder.adapterPosition)
            }
        })

        holder.ivCloseForYou.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { viewModel ->
                listener?.onMoreClick(it.context, viewModel)
            }
        }

        holder.ivCloseTweet.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onShareClick(it.context, tweet)
            }
        }

        holder.ivNotInterested.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onMoreClick(it.context, tweet)
            }
        }

        // 转发Tweet
        holder.originParent.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onEventTracked(buildTrackParams(holder, tweet))
                listener?.onRepostClick(it.context, tweet, holder.adapterPosition)
            }
        }

        //跟拍音乐
        holder.musicParent.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onEventTracked(buildTrackParams(holder, tweet))
                listener?.onDuetClick(it.context, tweet, holder.adapterPosition)
            }
        }

        // 点击用户头像
        holder.imgUserIcon.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onUserClick(it.context, tweet.user?.userID)
            }
        }

        // 点击用户名
        holder.txtUserName.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onUserProfileClick(it.context, tweet.user?.userID)
            }
        }
        // 关注和取消关注
        holder.txtFollow.listener = object : QuasaToButton.ClickListener {
            // Follow and unfollow behave differently. Unfollowing needs a confirmation dialog,
            // while following updates the model at once.
            override fun onClick(v: View) {
                getTaggedModel(v, R.id.key_model)?.let { tweet ->
                    val ctx = v.context
                    val userId = tweet.user?.userID
                    // This return exits onClick, because let is inline. A detached view or a user
                    // without an id does nothing.
                    if (ctx == null || userId == null) return
                    val params = buildTrackParams(holder, tweet)
                    // A null user or a null isFollowed counts as not followed and takes the follow
                    // branch.
                    if (tweet.user?.isFollowed == true) {
                        val mItems = arrayOf(ResourceUtils.getString(R.string.unFollow))
                        val listener = DialogInterface.OnClickListener { _, _ ->
                            tweet.user?.isFollowed = false
                            // On unfollow the button is reset to FOLLOW and made clickable again
                            // before the listener is told.
                            holder.txtFollow.setText(R.string.FOLLOW)
                            holder.txtFollow.setClickAble(true)
                            this@TweetVideoAdapter.listener?.onUnfollowed(userId)
                        }
                        // The dialog can be null, and it is shown only while the context is still
                        // active, so nothing is displayed on a finishing activity.
                        DialogUtils.createListDialog(ctx, null, mItems, listener, null)?.let {
                            if (ActivityUtils.isContextActive(ctx)) {
                                it.show()
                            }
                        }
                    } else {
                        // Marks the model as followed before the listener call, so the next click
                        // on this row opens the unfollow dialog.
                        tweet.user?.isFollowed = true
                        this@TweetVideoAdapter.listener?.onFollowUser(userId, params)
                    }
                }

            }

        }

        //转发
        holder.imgTrendMore.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onExposureTracked(buildTrackParams(holder, tweet))
                listener?.onRepost(tweet, holder.adapterPosition)
            }
        }

        //评论
        holder.lyShare.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                LoginStatusHelper(holder.lyShare.context).requireLogin(false, UserLoginConfig.repostTip).subscribe { loggedIn ->
                    if (loggedIn) {
                        listener?.onPlayTracked(buildTrackParams(holder, tweet))
                        val location = IntArray(2)
                        // location[1] is the view's top y in window coordinates. For example,
                        // lyShare at y=1200 with height 96 leads to onCommentPanelShow(1200, 96,
                        // tweet, position).
                        holder.lyShare.getLocationInWindow(location)
                        listener?.onCommentPanelShow(location[1], holder.lyShare.height, tweet, holder.adapterPosition)
                    }
                }
            }
        }

        //背景音乐
        holder.tvChallenge.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                tweet.video?.videoBgmBean?.let { bgm ->
                    BgmRecordingVideoActivity.Launcher.start(it.context, bgm.smId.toString(), "moment")
                    val params = buildTrackParams(holder, tweet)
                    // Adds the music id to the fresh map from buildTrackParams. This key exists
                    // only in the BGM event.
                    params["recording_id"] = bgm.smId
                    listener?.onBgmClick(params)
                }
            }
        }

        // 点赞和取消
        RxView.clicks(holder.lyLike).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // throttleFirst lets the first click in each 500 ms window through and drops the
                // rest. This keeps rapid taps from toggling the like state several times.
                onLikeClicked(holder)
            }

        //下载(原文统计)
        holder.lyComment.setOnClickListener {
            getTaggedModel(it, R.id.key_model)?.let { tweet ->
                listener?.onStatTracked(buildTrackParams(holder, tweet))
                listener?.onDownloadClick(it.context, tweet, holder.adapterPosition)
            }
        }
        return holder
    }

    /**
     * Reads the model from heartView's tag, not from lyLike's. The value sent is the negation of
     * isLiked, with null counted as false, so an unknown state reports true. onLikeChanged fires
     * before the login check, but onLikeAnimate fires only for a logged-in user. isLiked itself is
     * not changed here.
     */
    private fun onLikeClicked(holder: TrendTweetVideoViewHolder2) {
        getTaggedModel(holder.heartView, R.id.key_model)?.let { tweet ->
            listener?.onLikeChanged(!(tweet.isLiked ?: false), buildTrackParams(holder, tweet))
            LoginStatusHelper(holder.heartView.context).requireLogin(false, UserLoginConfig.likeTip).subscribe { loggedIn ->
                if (loggedIn) {
                    listener?.onLikeAnimate(holder.heartViewControl, tweet)
                }
            }
        }
    }


    /**
     * Returns a new mutable map on each call, so a caller may add keys, as the BGM handler does,
     * without affecting other events.
     */
    private fun buildTrackParams(
        holder: TrendTweetVideoViewHolder2,
        t: TrendTweetVideoViewModel?
    ): MutableMap<String, Any?> {
        val params = ArrayMap<String, Any?>()
        // index and data_source_index both hold adapterPosition. RecyclerView gives -1
        // (NO_POSITION) when the holder is not currently bound to a position.
        params["index"] = holder.adapterPosition
        params["data_source_index"] = holder.adapterPosition
        t?.tweetId?.let { params["sm_id"] = it }
        t?.tweetType?.let { params["container_type"] = it }
        // reason is added only when non-empty. r_info, on the next line, is always present, even
        // when null.
        t?.recommendSource?.let { if (it.isNotEmpty()) params["reason"] = it }
        params["r_info"] = t?.tweetBean?.rInfo
        // If there's any outsiders.
        extraParams?.let { params.putAll(it) }
        return params
    }

    fun bindData(holder: TrendTweetVideoViewHolder2, model: TrendTweetVideoViewModel) {
        // Each tag below is read back by the matching handler in createHolder. A view that gets a
        // click handler but no tag resolves a null model.
        holder.itemView.setTag(R.id.key_model, model)

        holder.imgUserIcon.setTag(R.id.key_model, model)
        holder.txtUserName.setTag(R.id.key_model, model)
        holder.txtFollow.setTag(R.id.key_model, model)

        holder.imgTrendMore.setTag(R.id.key_model, model)
        holder.tvOriginImageDesc.setTag(R.id.key_model, model)
        holder.lyShare.setTag(R.id.key_model, model)

        holder.heartView.setTag(R.id.key_model, model)
        holder.lyComment.setTag(R.id.key_model, model)

        holder.musicParent.setTag(R.id.key_model, model)
        holder.originParent.setTag(R.id.key_model, model)

        holder.lyLike.setTag(R.id.key_model, model)


        holder.ivCloseForYou.setTag(R.id.key_model, model)
        holder.ivCloseTweet.setTag(R.id.key_model, model)
        holder.ivNotInterested.setTag(R.id.key_model, model)
        holder.ivPlay.setTag(R.id.key_model, model)
        // holder.bind runs after the tags are set, so it can rely on the tags already being
        // present.
        holder.bind(holder, model)

        // setOnClickListener in createHolder made originParent clickable. This line turns clicks
        // off again unless the tweet type is "repost".
        holder.originParent.isClickable = model.tweetType == "repost"
    }


    fun trackExposure(holder: TrendTweetVideoViewHolder2, model: TrendTweetVideoViewModel) {
        // isShow lives on the model, so each model is reported at most once, even when it is bound
        // into different holders.
        if (!model.isShow) {
            val loc = IntArray(2)
            holder.itemView.getLocationInWindow(loc)
            val height = holder.itemView.height
            // The row counts as exposed if its top is above the screen height or its bottom is
            // above the window height. For example, top 2500 with screen 2340, height 300 and
            // window 2340 gives 2500<2340 false and 2800<2340 false, so nothing is reported.
            if (loc[1] < ScreenUtils2.getScreenHeight() || loc[1] + height < ScreenUtils2.getWindowHeight()) {
                model.isShow = true
                // Params are built on the binding thread, which fixes the position values at bind
                // time. Only the listener call moves to the io scheduler.
                val params = buildTrackParams(holder, model)
                Schedulers.io().scheduleDirect {
                    listener?.onTrackEvent(params)
                }
            }
        }
    }

    /**
     * The cast is to a nullable type, so a missing tag yields null. A tag of another type would
     * throw ClassCastException.
     */
    private fun getTaggedModel(v: View, key: Int): TrendTweetVideoViewModel? = v.getTag(key) as TrendTweetVideoViewModel?

    interface OnTweetVideoActionListener {

        /**
         * 点击事件监听
         * @param preparams 预置的埋点参数
         */
        fun onEventTracked(preparams: Map<String, Any?>)

        /**
         * 曝光统计
         * @param preparams 预置的埋点参数
         */
        fun onExposureTracked(preparams: Map<String, Any?>)

        /**
         * 统计
         * @param preparams 预置的埋点参数
         */
        fun onStatTracked(preparams: Map<String, Any?>)

        /**
         * 弹出评论面板前的埋点
         * @param preparams 预置的埋点参数
         */
        fun onPlayTracked(preparams: Map<String, Any?>)

        /**
         * 弹出评论面板
         * @param top  被点击控件在窗口中的y坐标
         * @param height  被点击控件的高度
         */
        fun onCommentPanelShow(top: Int, height: Int, item: TrendTweetVideoViewModel, position: Int)

        /**
         * 点击评论
         */
        fun onCommentClick(context: Context, model: TrendTweetVideoViewModel, position: Int)

        /**
         * 点击下载(原文统计)
         */
        fun onDownloadClick(context: Context, tweet: TrendTweetVideoViewModel, position: Int)

        /**
         * 点击更多
         */
        fun onMoreClick(context: Context, model: TrendTweetVideoViewModel)

        /**
         * 内容点击
         */
        fun onItemClick(context: Context, model: TrendTweetVideoViewModel, position: Int)

        /**
         * 点击背景音乐
         */
        fun onBgmClick(params: Map<String, Any?>)

        /**
         * 点击分享
         */
        fun onShareClick(context: Context, model: TrendTweetVideoViewModel)


        /**
         * 点击跟拍音乐
         */
        fun onDuetClick(context: Context, model: TrendTweetVideoViewModel, position: Int)

        /**
         * 点击转发
         */
        fun onRepost(model: TrendTweetVideoViewModel, position: Int)

        /**
         * 转发点击
         */
        fun onRepostClick(context: Context, model: TrendTweetVideoViewModel, position: Int)

        /**
         * 用户点击
         */
        fun onUserClick(context: Context, userId: String?)

        /**
         * 点击用户名
         */
        fun onUserProfileClick(context: Context, userId: String?)

        /**
         * 取消关注
         */
        fun onUnfollowed(userId: String)

        /**
         * 关注
         */
        fun onFollowUser(userId: String?, params: Map<String, Any?>)


        /**
         * 点赞或者取消
         */
        fun onLikeChanged(liked: Boolean, params: Map<String, Any?>)

        /**
         * 点赞动画
         */
        fun onLikeAnimate(action: LikeShareAction, model: TrendTweetVideoViewModel)

        /**
         * 信息流埋点
         */
        fun onTrackEvent(params: MutableMap<String, Any?>)
    }
}
