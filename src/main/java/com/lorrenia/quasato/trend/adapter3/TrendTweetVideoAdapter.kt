/*
 * Builds and binds list rows for video tweets. The creating override inflates a row and wires its
 * clickable views to the optional TweetVideoActionListener. The binding override stores the
 * current model as a tag on those views, so each click handler reads the model back at click time
 * instead of capturing it. bindView reports each model's exposure once and, after a row was
 * tapped, may schedule the say-hi guide. Follow and say-hi taps change the model's user.isFollowed
 * flag locally before the listener is told, and getTrackingParams builds the logging map sent with
 * most callbacks.
 */
package com.lorrenia.quasato.trend.adapter3

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.growth.purse.guide.RewardGuide
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetVideoViewHolder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

/**
 * Every callback goes through listener?., so a null listener turns all taps into no-ops apart from
 * local state changes. autoPlay and source are handed to each new holder, and extras is merged
 * last into every tracking map.
 */
class TrendTweetVideoAdapter(
    val listener: TweetVideoActionListener? = null,
    private val autoPlay: Boolean = false,
    private val source: String? = null,
    private val extras: Map<String, Any?>? = null
) : TraceComponent<TrendTweetVideoViewHolder, TrendTweetVideoViewModel>() {

    /**
     * Most taps fire two callbacks in a row: first one that carries the tracking map, then the one
     * that performs the action.
     */
    interface TweetVideoActionListener {
        fun onItemClick(context: Context, model: TrendTweetVideoViewModel, pos: Int)
        fun onAvatarClick(context: Context?, userId: String?)
        fun onNameClick(context: Context?, userId: String?)
        fun onChatClick(userId: String?, extraLogData: Map<String, Any?>?)
        fun onUserClick(userId: String?, extraLogData: Map<String, Any?>?)
        fun onShareClick(context: Context, model: TrendTweetVideoViewModel, pos: Int)
        fun onLikeClick(extraLogData: Map<String, Any?>?)
        fun onFollowClick(model: TrendTweetVideoViewModel, extraLogData: Map<String, Any?>?)
        fun onFollowUser(userId: String?, extraLogData: Map<String, Any?>?)
        fun onUnfollowUser(userId: String?)
        fun onFollowAnimationEnd(model: TrendTweetVideoViewModel)
        fun onItemClickTrack(extraLogData: Map<String, Any?>)
        fun onItemExposed(extraLogData: Map<String, Any?>?)
        fun onChatOpen(model: TrendTweetVideoViewModel, extraLogData: Map<String, Any?>?)
    }

    /**
     * Listeners are attached once per holder, not per bind. They look up the model tag on each
     * click, so a recycled holder always acts on the model it currently shows.
     */
    override fun a(parent: ViewGroup): TrendTweetVideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_social_tweet_video, parent, false)
        val holder = TrendTweetVideoViewHolder(view, autoPlay, source)
        // Setting followHidden makes the next bindView of this holder check whether the say-hi
        // guide should appear.
        holder.itemView.setOnClickListener {
            it.getTweetModel(R.id.key_model)?.let { model ->
                listener?.onItemClickTrack(holder.getTrackingParams(model))
                listener?.onItemClick(it.context, model, holder.adapterPosition)
                holder.followHidden = true
            }
        }
        holder.imgUserIcon.setOnClickListener {
            it.getTweetModel(R.id.key_model)?.let { model ->
                listener?.onUserClick(model.user?.userID, holder.getTrackingParams(model))
                listener?.onAvatarClick(it.context, model.user?.userID)
            }
        }
        // A tap on the name reports onChatClick with the tracking map and then onNameClick, not
        // onUserClick.
        holder.txtUserName.setOnClickListener {
            it.getTweetModel(R.id.key_model)?.let { model ->
                listener?.onChatClick(model.user?.userID, holder.getTrackingParams(model))
                listener?.onNameClick(it.context, model.user?.userID)
            }
        }
        holder.txtFollow.listener = FollowClickListener(holder)
        // The bottom area reports onLikeClick with the tracking map first and then asks the
        // listener to share.
        holder.rlCommentBottom.setOnClickListener {
            it.getTweetModel(R.id.key_model)?.let { model ->
                listener?.onLikeClick(holder.getTrackingParams(model))
                listener?.onShareClick(it.context, model, holder.adapterPosition)
                holder.followHidden = true
            }
        }
        holder.rlCommentList.setOnClickListener {
            it.getTweetModel(R.id.key_model)?.let { model ->
                listener?.onItemClickTrack(holder.getTrackingParams(model))
                listener?.onItemClick(it.context, model, holder.adapterPosition)
                holder.followHidden = true
            }
        }
        holder.setOnCommentClickListener(View.OnClickListener {
            it.getTweetModel(R.id.key_model)?.let { model ->
                listener?.onItemClickTrack(holder.getTrackingParams(model))
                listener?.onItemClick(it.context, model, holder.adapterPosition)
                holder.followHidden = true
            }
        })
        // The uid comes from the holder's own callback, not from model.user. The model is still
        // needed here only to build the tracking map.
        holder.setOnUserClickListener(object : TrendTweetVideoViewHolder.UserClickListener {
            override fun onUserClick(uid: String) {
                holder.itemView?.getTweetModel(R.id.key_model)?.let { model ->
                    listener?.onChatClick(uid, holder.getTrackingParams(model))
                }
            }
        })
        // The say-hi tap is routed through a login check before any follow or chat action.
        holder.lavSayHi.setOnClickListener(LoginCheckClickListener(holder))
        holder.loadSayHiAnimation()
        return holder
    }

    /**
     * The base work runs before the holder releases its own bound state.
     */
    override fun b(holder: TrendTweetVideoViewHolder) {
        super.b(holder)
        holder.onUnbind()
    }

    /**
     * A null holder is ignored; otherwise the call is forwarded to the holder's onAttached.
     */
    fun detachHolder(holder: TrendTweetVideoViewHolder?) {
        holder?.onAttached()
    }

    override fun bindView(holder: TrendTweetVideoViewHolder, model: TrendTweetVideoViewModel) {
        // followHidden is one-shot: it is cleared here whatever the row's position. The guide is
        // posted only if the row's bottom is above the screen bottom. For example, with a screen
        // 2000 px tall, a row whose top is at 1500 and height is 400 ends at 1900, so the guide
        // runs 100 ms later.
        if (holder.followHidden) {
            holder.followHidden = false
            val location = IntArray(2)
            holder.itemView.getLocationInWindow(location)
            if (location[1] + holder.itemView.height < ScreenUtils.getScreenHeight()) {
                // 展示打招呼键
                holder.itemView.postDelayed(SayHiGuideRunnable(holder), 100)
            }
        }
        // isShow lives on the model, so exposure is reported at most once per model object, even
        // across rebinds.
        if (model.isShow) {
            return
        }
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        // A row counts as exposed if its top sits above the status bar height, for example top 20
        // with a 60 px bar, or if its whole height fits above the screen bottom.
        if (location[1] < ScreenUtils.getStatusBarHeight() ||
            location[1] + holder.itemView.height < ScreenUtils.getScreenHeight()
        ) {
            model.isShow = true
            // The map is built here, on the binding thread, because it reads the adapter position.
            // Only the listener call moves to the RxJava computation scheduler, so onItemExposed
            // runs off the main thread.
            val trackingParams = holder.getTrackingParams(model)
            io.reactivex.schedulers.Schedulers.computation().scheduleDirect(Runnable {
                listener?.onItemExposed(trackingParams)
            })
        }
    }

    /**
     * requireLogin(false) emits a Boolean, and LoginResultHandler only acts when it is true.
     */
    inner class LoginCheckClickListener(private val holder: TrendTweetVideoViewHolder) : View.OnClickListener {

        override fun onClick(view: View) {
            view.getTweetModel(R.id.key_model)?.let { model ->
                LoginStatusHelper(StateManager.getInstance().currentActivity).requireLogin(false)
                    .subscribe(LoginResultHandler(model, view))
            }
        }

        inner class LoginResultHandler(private val model: TrendTweetVideoViewModel, private val view: View) : Consumer<Boolean> {
            /**
             * There are three cases. A tap on the user's own tweet reports onFollowClick and shows
             * a toast. A user who is already followed gets a private chat, with imUserID
             * normalized from userID, or from an empty string when it is null. Anyone else is
             * followed, and the button animation plays.
             */
            override fun accept(t: Boolean) {
                if (t) {
                    model.user?.let { user ->
                        if (user.userID == UserManager.getCurrentUserId()) {
                            listener?.onFollowClick(model, holder.getTrackingParams(model))
                            showToast(R.string.music_journey_tips)
                        } else if (user.isFollowed) {
                            listener?.onChatOpen(model, holder.getTrackingParams(model))
                            user.imUserID = ChatIdUtils.normalizeSmUserId(user.userID ?: "")
                            ChatServiceFacade.launchPrivateChatByUserModel(App.INSTANCE, user, isVip = true)
                        } else {
                            // The view stays unclickable until the animation ends or is cancelled,
                            // which blocks repeated follow taps while it plays.
                            view.isClickable = false
                            listener?.onFollowClick(model, holder.getTrackingParams(model))
                            holder.lavSayHi.playAnimation()
                            holder.lavSayHi.addAnimatorListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(p0: Animator?) {
                                }

                                override fun onAnimationEnd(p0: Animator?) {
                                    // Each tap adds a new animator listener, so it removes itself
                                    // here to keep listeners from piling up on the shared view.
                                    holder.lavSayHi.removeAnimatorListener(this)
                                    listener?.onFollowAnimationEnd(model)
                                    holder.lavSayHi.cancelAnimation()
                                    view.isClickable = true
                                }

                                override fun onAnimationCancel(p0: Animator?) {
                                    holder.lavSayHi.removeAnimatorListener(this)
                                    holder.lavSayHi.cancelAnimation()
                                    view.isClickable = true
                                }

                                override fun onAnimationStart(p0: Animator?) {
                                }

                            })
                        }
                    }

                }
            }

        }
    }

    /**
     * 关注或者取消关注
     */
    inner class FollowClickListener(private val holder: TrendTweetVideoViewHolder) : QuasaToButton.ClickListener {
        /**
         * Nothing happens unless the model, the view's context and the user's ID are all non-null.
         * A followed user gets a one-item unfollow dialog. Otherwise isFollowed is set to true
         * right away and the listener is asked to follow.
         */
        override fun onClick(view: View) {
            view.getTweetModel(R.id.key_model)?.let { model ->
                view.context?.let { context ->
                    model.user?.userID?.let { userId ->
                        val extraLog = holder.getTrackingParams(model)
                        if (model.user?.isFollowed == true) {
                            val items = arrayOf(ResourceUtils.getString(R.string.unFollow))
                            val dialog = DialogUtils.createListDialog(context, null, items, UnfollowDialogListener(model, userId, view), null)
                            // The dialog is only shown while the context is active and dialog
                            // creation returned a non-null dialog.
                            if (ActivityUtils.isContextActive(context) && dialog != null) {
                                dialog.show()
                            }
                        } else {
                            model.user?.isFollowed = true
                            listener?.onFollowUser(userId, extraLog)
                        }
                    }
                }
            }
        }

        inner class UnfollowDialogListener(private val model: TrendTweetVideoViewModel, private val userID: String, private val view: View) : DialogInterface.OnClickListener {
            /**
             * The which index is ignored because the dialog has a single item, so choosing it
             * always unfollows. The follow button text and clickability are restored locally
             * before the listener is told.
             */
            override fun onClick(dialog: DialogInterface?, which: Int) {
                model.user?.isFollowed = false
                holder.txtFollow.setText(R.string.FOLLOW)
                holder.txtFollow.setClickAble(true)
                listener?.onUnfollowUser(userID)
            }
        }
    }

    /**
     * Declared as a nested class rather than an inner one, so the posted runnable holds only the
     * holder and not the adapter. The preference flag is set after the guide is shown.
     */
    class SayHiGuideRunnable(private val holder: TrendTweetVideoViewHolder) : Runnable {
        override fun run() {
            RewardGuide.GuideHelper().showGuide(holder.lavSayHi, ResourceUtils.getString(R.string.say_hi_guide_tips))
            UserPreferences.hasSayHiGuideShowed = true
        }
    }

    /**
     * Every view whose click handler calls getTweetModel must be tagged here, or its taps silently
     * do nothing. holder.bind runs last, after all tags point at the new model.
     */
    override fun a(holder: TrendTweetVideoViewHolder, model: TrendTweetVideoViewModel) {
        holder.itemView.setTag(R.id.key_model, model)
        holder.imgUserIcon.setTag(R.id.key_model, model)
        holder.txtUserName.setTag(R.id.key_model, model)
        holder.txtFollow.setTag(R.id.key_model, model)
        holder.imgTrendMore.setTag(R.id.key_model, model)
        holder.ivCover.setTag(R.id.key_model, model)
        holder.rlCommentList.setTag(R.id.key_model, model)
        holder.rlCommentBottom.setTag(R.id.key_model, model)
        holder.lavSayHi.setTag(R.id.key_model, model)
        holder.bind(holder, model)
    }

    private fun View.getTweetModel(key: Int): TrendTweetVideoViewModel? {
        // The nullable cast returns null when no tag is set, which is why every handler starts
        // with ?.let.
        return this.getTag(key) as TrendTweetVideoViewModel?
    }

    /**
     * index and data_source_index both hold the adapter position, which is
     * RecyclerView.NO_POSITION (-1) when the holder is not bound. sm_id, description and
     * container_type are added only when non-null. reason is added only when non-empty. following
     * is 1 or 0 only when a user exists. r_info is always put, even as null. Entries from extras
     * overwrite any key of the same name.
     */
    private fun TrendTweetVideoViewHolder.getTrackingParams(model: TrendTweetVideoViewModel?): Map<String, Any?> {
        val extra = ArrayMap<String, Any?>()
        extra["index"] = this.getAdapterPosition()
        extra["data_source_index"] = this.getAdapterPosition()
        model?.tweetId?.let { tweetId -> extra["sm_id"] = tweetId }
        model?.recommendReason?.let { recommendReason -> extra["description"] = recommendReason }
        model?.tweetType?.let { tweetType -> extra["container_type"] = tweetType }
        if (!model?.recommendSource.isNullOrEmpty()) {
            extra["reason"] = model?.recommendSource
        }

        model?.user?.let {
            if (it.isFollowed) {
                extra["following"] = 1
            } else {
                extra["following"] = 0
            }
        }
        extra["r_info"] = model?.tweetBean?.rInfo
        extras?.let { extra.putAll(it) }
        return extra
    }
}
