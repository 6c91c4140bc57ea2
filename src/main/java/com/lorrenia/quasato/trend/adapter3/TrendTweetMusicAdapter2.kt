/*
 * Abstract base component that creates and binds view holders for trend tweet items with music,
 * and turns their clicks into calls on a TrendItemListener. Click listeners are attached once per
 * holder in createViewHolder and never capture a model; at click time each one reads the current
 * model from a view tag under R.id.key_model, which bindItem writes on every bind. Each event
 * carries a params map from buildParams, with the constructor's extraParams merged in. Like, share
 * and gift clicks wait for a Boolean from LoginStatusHelper.requireLogin before calling the
 * listener, and trackExposure reports each model at most once through its isShow flag.
 */
package com.lorrenia.quasato.trend.adapter3
import com.jakewharton.rxbinding2.view.RxView

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.widget.TintContextWrapper
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetViewHolder3
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.view.animView.LikeShareAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

abstract class TrendTweetMusicAdapter2<VH : TrendTweetViewHolder3, M : TrendTweetMusicViewModel> : TraceComponent<VH, M> {

    /**
     * Every dispatch uses a safe call, so with a null listener clicks still change local state
     * (lytJoin visibility, isFollowed, isLocalAddedItem) but nothing is reported.
     */
    private var callback: TrendItemListener<M>? = null
    /**
     * Merged last into every params map, so any key here, for example "index", overrides the value
     * buildParams computed.
     */
    private val extraParams: Map<String, Any?>?

    constructor(listener: TrendItemListener<M>?, extraParams: Map<String, Any?>?) {
        this.callback = listener
        this.extraParams = extraParams
    }

    fun getCallback(): TrendItemListener<M>? {
        return callback
    }

    /**
     * Holders are recycled, so each listener looks up the model from the clicked view's tag and
     * reads adapterPosition when the click happens, not when the holder is created.
     */
    open fun createViewHolder(parent: ViewGroup): VH {
        val holder = newViewHolder(parent)
        // Passes adapterPosition as both the position and the dataPosition argument.
        holder.itemView.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onCommentTrack(buildParams(holder, model))
                callback?.onItemClick(v.context, holder.adapterPosition, model, holder.adapterPosition)
            }
        }
        // This close icon reports onCommentClick and onItemRepost; handlers are tied to views by
        // this code, not by their names.
        holder.ivCloseForYou.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onCommentClick(buildParams(holder, model))
                callback?.onItemRepost(v.context, model)
            }
        }
        holder.ivCloseTweet.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onItemPlay(v.context, model)
            }
        }
        holder.originParent.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onCommentTrack(buildParams(holder, model))
                callback?.onItemShare(v.context, model, holder.adapterPosition)
            }
        }
        holder.imgUserIcon.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                val userID = model.user?.userID
                callback?.onUserAction(buildParams(holder, model), userID)
                callback?.onUserClick(v.context, userID)
            }
        }
        holder.txtUserName.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                val userID = model.user?.userID
                callback?.onUserExposure(buildParams(holder, model), userID)
                callback?.onUserProfile(v.context, userID)
            }
        }

        // The comment area reports onRepostTrack and then onItemPlayAt.
        holder.lyComment.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onRepostTrack(buildParams(holder, model))
                callback?.onItemPlayAt(v.context, model, holder.adapterPosition)
            }
        }
        // musicParent and ivRecordingCover have identical handlers; buildParams is called once per
        // callback, so each callback receives its own map.
        holder.musicParent.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onLike(buildParams(holder, model))
                callback?.onCommentTrack(buildParams(holder, model))
                callback?.onItemShare(v.context, model, holder.adapterPosition)
            }
        }
        holder.ivRecordingCover.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onLike(buildParams(holder, model))
                callback?.onCommentTrack(buildParams(holder, model))
                callback?.onItemShare(v.context, model, holder.adapterPosition)
            }
        }
        holder.imgTrendMore.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                callback?.onAvatarTrack(buildParams(holder, model))
                callback?.onItemMore(v.context, model, holder.adapterPosition)
            }
        }
        // Reads the model from itemView rather than from the clicked view, because bindItem does
        // not tag eleComment.
        holder.eleComment.setCommentClickListener { v ->
            val model = getModelFromTag(holder.itemView, R.id.key_model)
            if (model != null) {
                callback?.onItemComment(v.context, holder.adapterPosition, model, holder.adapterPosition)
            }
        }

        // Follow uses the button's own listener type; share goes through CommentClickListener,
        // which waits for login.
        holder.txtFollow.listener = FollowClickListener(holder)
        holder.lyShare.setOnClickListener(CommentClickListener(holder))

        // Like clicks are throttled and only applied once the user is logged in
        RxView.clicks(holder.lyLike)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { o -> LoginStatusHelper(holder.heartView.context).requireLogin(false, UserLoginConfig.likeTip).subscribe { value ->
                    if (value as Boolean) {
                        toggleLike(holder)
                    }
                } }

        // The row is hidden and isLocalAddedItem cleared before the listener is told, so this
        // happens even with no listener set.
        holder.lytJoin.setOnClickListener { v ->
            val model = getModelFromTag(v, R.id.key_model)
            if (model != null) {
                holder.lytJoin.visibility = View.GONE
                model.isLocalAddedItem = false
                val list = callback
                list?.onItemDelete(v.context, holder.adapterPosition, model)
            }
        }
        // Takes the model from heartView's tag. AppCompat views may hand out a TintContextWrapper,
        // so it is unwrapped to reach the activity, and the join only runs when that activity is a
        // BaseActivity.
        holder.tvJoinMusic.setOnClickListener {
            val model = getModelFromTag(holder.heartView, R.id.key_model)
            if (model != null) {
                var context = it.context
                if (context is TintContextWrapper) {
                    context = context.baseContext
                }
                if (context is BaseActivity) {
                    // The recording of the reposted tweet takes priority; the tweet's own
                    // recording is used only when there is no repost.
                    val recording = if (model.tweetBean?.repost != null) {
                        model.tweetBean?.repost?.recoding
                    } else {
                        model.tweetBean?.recoding
                    }
                    CollabJoiner.join(context, recording, 0, context as LogSource)
                }
            }
        }
        // throttleFirst passes the first tap and drops the rest for 500 ms, so taps at 0 ms and
        // 200 ms give one RepostClickListener call, while a third at 600 ms gives another.
        RxView.clicks(holder.tvGift).throttleFirst(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(RepostClickListener(holder))

        return holder
    }

    /**
     * Reports the state the like will move to: isLiked null or false gives true, true gives false.
     * It then asks for login again, and only a true result starts the heart animation through
     * LikeLoginCallback.
     */
    private fun toggleLike(holder: VH) {
        val model = getModelFromTag(holder.heartView, R.id.key_model)
        if (model != null) {
            callback?.onLikeToggle(model.isLiked != true, buildParams(holder, model))
            LoginStatusHelper(holder.heartView.context).requireLogin(false, UserLoginConfig.likeTip).subscribe(
                    LikeLoginCallback(model, holder))
        }
    }

    /**
     * Every view whose listener calls getModelFromTag must be tagged here; a view left untagged
     * gets null and its click does nothing. Tags are set before holder.bind so the views already
     * point at the new model.
     */
    open fun bindItem(holder: VH, model: M) {
        holder.itemView.setTag(R.id.key_model, model)
        holder.imgUserIcon.setTag(R.id.key_model, model)
        holder.txtUserName.setTag(R.id.key_model, model)
        holder.ivRecordingCover.setTag(R.id.key_model, model)
        holder.lyComment.setTag(R.id.key_model, model)
        holder.imgTrendMore.setTag(R.id.key_model, model)
        holder.txtFollow.setTag(R.id.key_model, model)
        holder.lyShare.setTag(R.id.key_model, model)
        holder.heartView.setTag(R.id.key_model, model)
        holder.musicParent.setTag(R.id.key_model, model)
        holder.originParent.setTag(R.id.key_model, model)
        holder.lyLike.setTag(R.id.key_model, model)
        holder.lytJoin.setTag(R.id.key_model, model)
        holder.tvJoinMusic.setTag(R.id.key_model, model)
        holder.ivCloseForYou.setTag(R.id.key_model, model)
        holder.ivCloseTweet.setTag(R.id.key_model, model)
        holder.tvGift.setTag(R.id.key_model, model)
        holder.bind(model)
        // Comparing the constant with == makes a null tweetType mean not clickable; only "repost"
        // items accept clicks on the origin area.
        holder.originParent.isClickable = "repost" == model.tweetType
    }

    /**
     * TraceComponent's creation hook; it delegates so that subclasses override createViewHolder
     * instead.
     */
    override fun a(parent: ViewGroup): VH {
        return createViewHolder(parent)
    }

    /**
     * TraceComponent's bind hook, routed to bindItem; the casts do not change the types.
     */
    override fun a(holder: VH, data: M) {
        bindItem(holder as VH, data as M)
    }

    /**
     * bindView does only exposure tracking; tags and views are filled in through the a(holder,
     * data) hook.
     */
    override fun bindView(holder: VH, data: M) {
        trackExposure(holder as VH, data as M)
    }

    // Reports the exposure of an item once, when its position on screen passes the check
    open fun trackExposure(holder: VH, model: M) {
        // The flag is set below and never cleared in this class, so each model instance is
        // reported at most once.
        if (model.isShow) {
            return
        }
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val y = location[1]
        // Example: screen height 2000, content height 1800, item height 300. At y = 1500, 1500 <
        // 2000 marks it shown; at y = 2100, both 2100 < 2000 and 2400 < 1800 fail. The else branch
        // returns model.isShow, which is always false here because of the early return.
        val isShow = if (y < ScreenUtils2.getScreenHeight() || y + height < ScreenUtils2.getContentHeight()) {
            model.isShow = true
            true
        } else {
            model.isShow
        }
        if (isShow) {
            // Params are built before the task is scheduled, so "index" holds adapterPosition as
            // read at unbind.
            val params = buildParams(holder, model)
            // onExposure runs on an RxJava computation thread, not the main thread, so the
            // listener must not touch views there.
            io.reactivex.schedulers.Schedulers.computation().scheduleDirect {
                val callbackResult = callback
                callbackResult?.onExposure(params)
            }
        }
    }

    /**
     * Returns a new ArrayMap on each call. Both index keys hold adapterPosition. sm_id,
     * container_type, the song keys and the recording keys appear only when their source is
     * non-null, and reason only when it is non-empty. r_info is always present, possibly null. A
     * null model leaves only the index keys, r_info and extraParams.
     */
    fun buildParams(holder: VH, model: M?): MutableMap<String, Any?> {
        val params = ArrayMap<String, Any?>()
        params["index"] = holder.adapterPosition
        params["data_source_index"] = holder.adapterPosition

        if (model != null) model.tweetId?.let { params["sm_id"] = it }

        if (model != null) model.tweetType?.let { params["container_type"] = it }
        model?.theMusic?.song?.let {
            params["song_id"] = it.id
            params["duration"] = it.duration
        }
        model?.theMusic?.recording?.let {
            params["recording_id"] = it.id
            params["media_type"] = it.media_type
        }
        model?.recommendSource?.takeIf { it.isNotEmpty() }?.let {
            params["reason"] = it
        }
        params["r_info"] = model?.tweetBean?.rInfo
        if (extraParams != null)
            params.putAll(extraParams)
        return params
    }

    /**
     * Returns null when the view has no tag under this id; otherwise the tag is cast unchecked to
     * the model type.
     */
    private fun getModelFromTag(v: View, @IdRes id: Int): M? {
        val tag = v.getTag(id) ?: return null
        return tag as M
    }

    /**
     * Subclasses create the holder; it must provide every view that createViewHolder wires up.
     */
    protected abstract fun newViewHolder(parent: ViewGroup): VH

    /**
     * The share area's listener. After a successful login it reports onCommentClick, then
     * onItemMoreClick with the window y and the height of lyShare, so the listener knows where
     * that view is on screen.
     */
    inner class CommentClickListener(private val holder: VH) : View.OnClickListener {
        override fun onClick(v: View) {
            val model = getModelFromTag(v, R.id.key_model) ?: return

            LoginStatusHelper(holder.lyShare.context).requireLogin(false, UserLoginConfig.likeTip).subscribe(CommentLoginCallback(model))
        }

        inner class CommentLoginCallback(private val model: M) : Consumer<Any> {
            override fun accept(context: Any) {
                // The login result is cast from Any, so the emitted value must be a Boolean.
                onLoginResult(context as Boolean)
            }

            fun onLoginResult(result: Boolean) {
                if (result) {
                    callback?.onCommentClick(buildParams(holder, model))
                    val location = IntArray(2)
                    holder.lyShare.getLocationInWindow(location)
                    val top = location[1]
                    callback?.onItemMoreClick(
                        top,
                        holder.lyShare.height,
                        model,
                        holder.adapterPosition
                    )
                }
            }
        }
    }

    /**
     * Fed by the throttled gift clicks. onForwardTrack is reported before the login check, so it
     * fires even when login is refused.
     */
    internal inner class RepostClickListener(private val holder: VH) : Consumer<Any> {
        override fun accept(context: Any) {
            val model = getModelFromTag(holder.tvGift, R.id.key_model) ?: return

            callback?.onForwardTrack(buildParams(holder, model))
            LoginStatusHelper(holder.heartView.context).requireLogin(false, UserLoginConfig.likeTip).subscribe(RepostLoginCallback(model))
        }

        inner class RepostLoginCallback(private val model: M) : Consumer<Any> {
            override fun accept(t: Any) {
                onLoginResult(t as Boolean)
            }

            fun onLoginResult(result: Boolean) {
                if (result) {
                    // onItemDetail needs an activity found from the item's context; if none is
                    // found, nothing happens.
                    val activity = ActivityUtils.findActivity(holder.itemView.context)
                    if (activity != null) {
                        callback?.onItemDetail(activity, model)
                    }
                }
            }
        }
    }

    /**
     * Hands the holder's heartViewControl to the listener so it can play the like animation, and
     * only after login succeeds.
     */
    internal inner class LikeLoginCallback(private val model: M, private val holder: VH) : Consumer<Any> {

        override fun accept(t: Any) {
            onLoginResult(t as Boolean)
        }

        fun onLoginResult(result: Boolean) {
            if (result) {
                callback?.onItemAnimate(holder.heartViewControl, model)
            }
        }
    }


    /**
     * Does nothing when the view has no model or the user has no id. For a followed user it opens
     * a one-entry unfollow dialog, shown only while the context is active. Otherwise it marks the
     * user followed before calling onFollow and leaves the button text unchanged.
     */
    inner class FollowClickListener(private val holder: VH) : QuasaToButton.ClickListener {
        override fun onClick(v: View) {
            val model = getModelFromTag(v, R.id.key_model) ?: return
            val context = v.context
            val userId = model.user?.userID
            if (context == null || userId == null) {
                return
            }
            val params = buildParams(holder, model)
            if (model.user?.isFollowed == true) {
                val unfollow = ResourceUtils.getString(R.string.unFollow)
                val dialog = DialogUtils.createListDialog(context, null, arrayOf(unfollow),
                    UnfollowDialogListener(model, userId, params, this, v),
                    null)
                if (ActivityUtils.isContextActive(context)) {
                    dialog?.show()
                }
            } else {
                model.user?.isFollowed = true
                callback?.onFollow(userId, params)
            }
        }

        /**
         * The which index is not checked, so choosing the dialog's only entry unfollows. The map
         * was built when Follow was tapped, so its index is the position at that moment.
         */
        inner class UnfollowDialogListener(private val model: TrendTweetMusicViewModel, private val userId: String, private val map: Map<String, Any?>, private val followClick: FollowClickListener, private val view: View) : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface, which: Int) {
                // Marks the user unfollowed, then sets the button back to FOLLOW and clickable
                // before notifying the listener.
                model.user?.isFollowed = false
                followClick.holder.txtFollow.setText(R.string.FOLLOW)
                followClick.holder.txtFollow.setClickAble(true)
                callback?.onUnfollow(userId, map)
            }
        }
    }

    // Receives the click actions and tracking events of the items
    interface TrendItemListener<M : TrendTweetMusicViewModel> {
        /**
         * The reported top is a window coordinate from getLocationInWindow, not a position within
         * the list.
         */
        fun onItemMoreClick(top: Int, height: Int, model: M, position: Int)

        fun onItemDelete(context: Context, position: Int, model: M)

        /**
         * Both callers in this class, onItemClick and onItemComment, pass the same adapterPosition
         * for position and dataPosition.
         */
        fun onItemClick(context: Context, position: Int, model: M, dataPosition: Int)

        fun onItemRepost(context: Context, model: M)

        fun onItemShare(context: Context, model: M, position: Int)

        fun onUserClick(context: Context, userId: String?)

        fun onItemAnimate(action: LikeShareAction, model: M)

        fun onFollow(userId: String, params: Map<String, Any?>)

        fun onLike(params: Map<String, Any?>)

        fun onUserAction(params: Map<String, Any?>, userId: String?)

        /**
         * liked is the state the item moves to, not its current isLiked value.
         */
        fun onLikeToggle(liked: Boolean, params: Map<String, Any?>)

        fun onItemComment(context: Context, position: Int, model: M, dataPosition: Int)

        fun onItemPlay(context: Context, model: M)

        fun onItemPlayAt(context: Context, model: M, position: Int)

        fun onUserProfile(context: Context, userId: String?)

        fun onUnfollow(userId: String, params: Map<String, Any?>)

        /**
         * Called on a computation thread rather than the main thread.
         */
        fun onExposure(params: Map<String, Any?>)

        fun onUserExposure(params: Map<String, Any?>, userId: String?)

        fun onItemDetail(context: Context, model: M)

        fun onItemMore(context: Context, model: M, position: Int)

        fun onCommentTrack(params: Map<String, Any?>)

        fun onAvatarTrack(params: Map<String, Any?>)

        fun onCommentClick(params: Map<String, Any?>)

        fun onRepostTrack(params: Map<String, Any?>)

        fun onForwardTrack(params: Map<String, Any?>)
    }
}
