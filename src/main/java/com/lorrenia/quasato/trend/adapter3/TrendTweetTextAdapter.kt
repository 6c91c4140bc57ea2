/*
 * Binds text tweet items of a trend list to TrendTweetViewHolder and passes user actions on to a
 * TweetActionListener. Holder creation wires the click handlers once. Binding stores the current
 * model as a tag on the clickable views, and each handler reads that tag at click time, so
 * handlers follow the holder when it is reused for another item. Tracking callbacks receive a map
 * from buildTrackingParams with the adapter position, tweet fields and extraParams. Share and like
 * go through a login check first, and impressions are reported from bindView, once per model.
 */
package com.lorrenia.quasato.trend.adapter3
import com.jakewharton.rxbinding2.view.RxView

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.trend.bean.TrendTweetTextViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetViewHolder
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.view.animView.LikeShareAction
import java.util.concurrent.TimeUnit

/**
 * The adapter parameter is the action listener that every callback goes to. isCompact and
 * sourceTag are handed to each holder, and extraParams is merged into every tracking map.
 */
class TrendTweetTextAdapter(
    private val adapter: TweetActionListener? = null,
    private val isCompact: Boolean = false,
    private val sourceTag: String? = null,
    private val extraParams: Map<String, Any?>? = null,
) : TraceComponent<TrendTweetViewHolder, TrendTweetTextViewModel>() {

    /**
     * Delegates to createHolder, so all listener wiring happens once per holder and not on each
     * bind.
     */
    override fun a(parent: ViewGroup): TrendTweetViewHolder {
        return createHolder(parent)
    }

    /**
     * Delegates to bindTweetHolder, which retags the views with the new model before the holder
     * shows it.
     */
    override fun a(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        bindTweetHolder(holder, model)
    }

    /**
     * Runs the exposure check on each bindView call; trackExposure returns at once for a model
     * already reported.
     */
    override fun bindView(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        trackExposure(holder, model)
    }

    /**
     * Every callback goes through this with a safe call, so a null listener turns clicks into
     * no-ops, apart from changes to the model's follow state.
     */
    fun getListener(): TweetActionListener? {
        return adapter
    }

    fun createHolder(parent: ViewGroup): TrendTweetViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trend_tweet_text, parent, false)
        val holder = TrendTweetViewHolder(view, isCompact, sourceTag)
        // A tap on the whole item sends tracking before onItemClick. The model comes from the
        // view's tag, so an untagged view does nothing, and adapterPosition is read at click time.
        view.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.trackClick(buildTrackingParams(holder, model))
                getListener()?.onItemClick(it.context, model, holder.adapterPosition)
            }
        }
        // Fires the same pair of calls as ivNotInterested below: trackMore, then onContentClick.
        holder.ivCloseForYou.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.trackMore(buildTrackingParams(holder, model))
                getListener()?.onContentClick(it.context, model)
            }
        }
        holder.ivCloseTweet.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.onTitleClick(it.context, model)
            }
        }
        holder.ivNotInterested.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.trackMore(buildTrackingParams(holder, model))
                getListener()?.onContentClick(it.context, model)
            }
        }
        holder.originParent.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.trackClick(buildTrackingParams(holder, model))
                getListener()?.onActionClick(it.context, model, holder.adapterPosition)
            }
        }
        // The comment element is not among the views tagged in bindTweetHolder, so the model is
        // read from itemView's tag instead.
        holder.eleComment.setCommentClickListener {
            findTweetModel(holder.itemView)?.let { model ->
                getListener()?.onCommentClick(it.context, model, holder.adapterPosition)
            }
        }
        holder.imgUserIcon.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.onUserClick(it.context, model.user?.userID)
            }
        }
        holder.txtUserName.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.onNameClick(it.context, model.user?.userID)
            }
        }
        // Does nothing unless both the context and the author's userID are present.
        holder.txtFollow.listener = object : QuasaToButton.ClickListener {
            override fun onClick(v: View) {
                findTweetModel(v)?.let { model ->
                    val context = v.context
                    val userId = model.user?.userID
                    if (context != null && userId != null) {
                        val map = buildTrackingParams(holder, model)
                        // When already following, a list dialog with the single unFollow entry is
                        // shown, but only while the context is still active. Choosing that entry
                        // clears isFollowed, restores the FOLLOW label and clickability, then
                        // calls onFollowed.
                        if (model.user?.isFollowed == true) {
                            // ask for confirmation before unfollowing
                            DialogUtils.showListDialog(
                                context,
                                null,
                                arrayOf(ResourceUtils.getString(R.string.unFollow)),
                                DialogInterface.OnClickListener { _, _ ->
                                    model.user?.isFollowed = false
                                    holder.txtFollow.setText(R.string.FOLLOW)
                                    holder.txtFollow.setClickAble(true)
                                    getListener()?.onFollowed(userId)
                                },
                                null
                            )?.takeIf { ActivityUtils.isContextActive(context) }
                                ?.show()

                        } else {
                            // When not following, the model is marked followed before onFollow is
                            // called, with no confirmation.
                            model.user?.isFollowed = true
                            getListener()?.onFollow(userId, map)
                        }
                    }
                }
            }
        }
        holder.imgTrendMore.setOnClickListener {
            findTweetModel(it)?.let { model ->
                getListener()?.trackComment(buildTrackingParams(holder, model))
                getListener()?.onShareClick(model, holder.adapterPosition)
            }
        }
        holder.lyShare.setOnClickListener {
            findTweetModel(it)?.let { model ->
                LoginStatusHelper(holder.lyShare.context)
                    .requireLogin(false, UserLoginConfig.repostTip)
                    .subscribe {
                        // Reporting goes ahead only when the login check emits true.
                        if (it) {
                            getListener()?.trackShow(buildTrackingParams(holder, model))
                            // getLocationInWindow fills [x, y], so index 1 is the top of the share
                            // view in window coordinates. For example, a view at y 840 with height
                            // 120 reports (840, 120).
                            val size = IntArray(2)
                            holder.lyShare.getLocationInWindow(size)
                            val height = size[1]
                            getListener()?.onPositionReported(height, holder.lyShare.height, model, holder.adapterPosition)
                        }
                    }
            }
        }
        // like clicks are throttled to one per 500 ms
        RxView.clicks(holder.lyLike)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                // The clicks arrive on the main thread through observeOn. With taps at 0, 200 and
                // 600 ms, only the 0 ms and 600 ms taps reach toggleLike.
                toggleLike(holder)
            }
        holder.lyComment.setOnClickListener {
            // A tap on the comment area sends trackLike tracking, then calls onMoreClick.
            findTweetModel(it)?.let { model ->
                getListener()?.trackLike(buildTrackingParams(holder, model))
                getListener()?.onMoreClick(it.context, model, holder.adapterPosition)
            }
        }

        return holder
    }

    /**
     * onLikeToggled receives the inverted like state before the login check runs, with a null
     * isLiked counted as not liked (so true is sent). The animation call happens only if login
     * then emits true.
     */
    private fun toggleLike(holder: TrendTweetViewHolder) {
        findTweetModel(holder.heartView)?.let { model ->
            getListener()?.onLikeToggled(!(model.isLiked == true), buildTrackingParams(holder, model))

            LoginStatusHelper(holder.heartView.context)
                .requireLogin(false, UserLoginConfig.likeTip)
                .subscribe {
                    if (it) getListener()?.onLikeAnimation(holder.heartViewControl, model)
                }
        }
    }

    /**
     * Both index keys hold the position at call time. For example, position 3 with tweetId t1 and
     * no recommendSource gives index=3, data_source_index=3, sm_id=t1 and r_info. With a null
     * model, only the two indexes, a null r_info and the extras remain.
     */
    private fun buildTrackingParams(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel?): Map<String, Any?> {
        val trackParams = ArrayMap<String, Any?>()
        trackParams["index"] = holder.adapterPosition
        trackParams["data_source_index"] = holder.adapterPosition
        model?.tweetId?.let {
            trackParams["sm_id"] = it
        }
        model?.tweetType?.let {
            trackParams["container_type"] = it
        }
        model?.recommendSource?.takeIf { it.isNotEmpty() }?.let {
            trackParams["reason"] = it
        }
        // r_info is always written, even when its value is null.
        trackParams["r_info"] = model?.tweetBean?.getRInfo()
        // The extras are put last, so a key such as index in extraParams replaces the position
        // written above.
        extraParams?.let {
            trackParams.putAll(it)
        }
        return trackParams
    }

    /**
     * Fifteen views get the model under key_model, and the click handlers created in createHolder
     * look it up there. A view left untagged makes its handler ignore the tap.
     */
    fun bindTweetHolder(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        holder.itemView.setTag(R.id.key_model, model)
        holder.imgUserIcon.setTag(R.id.key_model, model)
        holder.txtUserName.setTag(R.id.key_model, model)
        holder.txtFollow.setTag(R.id.key_model, model)
        holder.imgTrendMore.setTag(R.id.key_model, model)
        holder.tvOriginImageDesc.setTag(R.id.key_model, model)
        holder.tvShareNum.setTag(R.id.key_model, model)
        holder.heartView.setTag(R.id.key_model, model)
        holder.lyComment.setTag(R.id.key_model, model)
        holder.originParent.setTag(R.id.key_model, model)
        holder.lyShare.setTag(R.id.key_model, model)
        holder.lyLike.setTag(R.id.key_model, model)
        holder.ivCloseForYou.setTag(R.id.key_model, model)
        holder.ivCloseTweet.setTag(R.id.key_model, model)
        holder.ivNotInterested.setTag(R.id.key_model, model)

        holder.bind(holder, model)
        // Only repost tweets make the origin area respond to taps.
        holder.originParent.isClickable = model.tweetType == "repost"
    }

    // reports the impression once, when the item's position qualifies as shown
    fun trackExposure(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        if (model.isShow) return
        val size = IntArray(2)
        holder.itemView.getLocationInWindow(size)
        val viewHeight = holder.itemView.height
        val height = size[1]

        // For example, with a 2000 px screen and a 60 px status bar, an item at y 1500 with height
        // 300 qualifies because 1800 < 2000. At y 1900 it does not qualify (2200), so isShow stays
        // false and a later bindView tries again.
        if (height < ScreenUtils.getStatusBarHeight() || height + viewHeight < ScreenUtils.getScreenHeight()) {
            // The flag is set before the report is posted, so a second unbind of the same model
            // cannot report twice. The params are built before the runnable is posted, so the
            // position is read on the main thread.
            model.isShow = true
            val params = buildTrackingParams(holder, model)
            // trackImpression runs on an RxJava computation thread, not the main thread.
            io.reactivex.schedulers.Schedulers.computation().scheduleDirect(Runnable {
                getListener()?.trackImpression(params)
            })
        }
    }

    /**
     * A missing tag gives null. A tag of another type makes the cast throw.
     */
    private fun findTweetModel(view: View, key: Int = R.id.key_model): TrendTweetTextViewModel? {
        return view.getTag(key) as TrendTweetTextViewModel?
    }

    /**
     * Receives every action and tracking event from this adapter's click handlers.
     */
    interface TweetActionListener {
        fun onItemClick(activity: Context, tweet: TrendTweetTextViewModel, adapterPosition: Int)

        // 点击用户
        fun onUserClick(activity: Context, userId: String?)

        fun onShareClick(tweet: TrendTweetTextViewModel, adapterPosition: Int)

        // 评论
        fun onCommentClick(activity: Context, tweet: TrendTweetTextViewModel, adapterPosition: Int)

        fun onMoreClick(context: Context, tweet: TrendTweetTextViewModel, adapterPosition: Int)

        // 切换点赞状态
        fun onLikeToggled(isLike: Boolean, trackParams: Map<String, Any?>)

        fun trackShow(trackParams: Map<String, Any?>)

        fun trackLike(trackParams: Map<String, Any?>)

        fun trackComment(trackParams: Map<String, Any?>)

        fun trackMore(trackParams: Map<String, Any?>)

        /**
         * Receives the holder's heartViewControl, and is called only after the like login check
         * succeeds.
         */
        fun onLikeAnimation(it: LikeShareAction, tweet: TrendTweetTextViewModel)

        /**
         * y is the share view's top in window coordinates, and height is its measured height.
         */
        fun onPositionReported(y: Int, height: Int, tweet: TrendTweetTextViewModel, adapterPosition: Int)

        /**
         * Called after isFollowed has already been set to true on the model.
         */
        fun onFollow(userId: String, trackParams: Map<String, Any?>)

        fun onTitleClick(activity: Context, tweet: TrendTweetTextViewModel)

        fun onContentClick(context: Context, tweet: TrendTweetTextViewModel)

        fun onActionClick(context: Context, tweet: TrendTweetTextViewModel, adapterPosition: Int)
        // 点击名字
        fun onNameClick(activity: Context, userId: String?)
        /**
         * Called off the main thread, once per model.
         */
        fun trackImpression(trackParams: Map<String, Any?>)

        fun trackClick(trackParams: Map<String, Any?>)

        /**
         * Called after the unfollow entry is chosen and the button has been reset.
         */
        fun onFollowed(userId: String)
    }
}
