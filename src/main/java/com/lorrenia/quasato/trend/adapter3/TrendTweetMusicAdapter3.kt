/*
 * An abstract list-item component for music tweet cards that builds a holder, wires its click
 * listeners once, binds a model to it, and reports taps, follows and exposure through an
 * ItemActionListener. Every listener reads the current model from the R.id.key_model tag that
 * bindModel puts on its view, so one listener serves each item the holder is rebound to, and taps
 * before binding do nothing. Clicks set holder.hideFollow, which trackExposure later reads and
 * clears to show the say-hi guide. model.isShow keeps exposure to one report per model.
 * buildTrackParams builds the map behind every report.
 */
package com.lorrenia.quasato.trend.adapter3

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.growth.purse.guide.RewardGuide
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicTweetViewHolder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

/**
 * VH and M are fixed by subclasses; extraParams is merged last into every tracking map, so its
 * keys override the computed ones.
 */
abstract class TrendTweetMusicAdapter3<VH : TrendMusicTweetViewHolder, M : TrendTweetMusicViewModel>(val callback: ItemActionListener<M>?, private val extraParams: Map<String, Any?>?) : TraceComponent<VH, M>() {

    override fun a(parent: ViewGroup): VH {
        return createHolder(parent)
    }

    /**
     * The cast to VH is checked only against its erased bound, TrendMusicTweetViewHolder.
     */
    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        onHolderAttached(holder as VH)
    }

    override fun a(holder: VH, item: M) {
        bindModel(holder as VH, item as M)
    }

    fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        onHolderDetached(holder as VH)
    }

    /**
     * Exposure tracking runs from here, after bindModel has tagged the views.
     */
    override fun bindView(holder: VH, item: M) {
        trackExposure(holder as VH, item as M)
    }

    /**
     * Subclasses create the concrete holder here; createHolder then adds all listeners, so
     * overrides of createHolder should call through to keep them.
     */
    abstract fun newHolder(parent: ViewGroup): VH

    open fun createHolder(parent: ViewGroup): VH {
        val holder = newHolder(parent)

        // 整体点击
        holder.itemView.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            // A null tag means the holder has not been bound yet, so the tap is dropped.
            if (model != null) {
                callback?.onItemTapped(buildTrackParams(holder, model))
                // adapterPosition is passed as both dataIndex and coverIndex.
                callback?.onItemClicked(view.context, holder.adapterPosition, model, holder.adapterPosition)
                // Setting hideFollow makes the next trackExposure call try to show the say-hi
                // guide.
                holder.hideFollow = true
            }
        }

        // 个人头像
        holder.imgUserIcon.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            if (model != null) {
                val userId = model.user?.userID
                callback?.onSayHiClicked(userId, buildTrackParams(holder, model))
                callback?.onUserAvatarClicked(view.context, userId)
            }
        }

        // 设置封面
        val coverWidth = ScreenUtils.getScreenWidth() * 13.0f / 24.0f
        // This changes the layout params already on waveLayout rather than setting new ones.
        holder.waveLayout.layoutParams.width = coverWidth.toInt()

        // 封面点击
        holder.waveLayout.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            if (model != null) {
                // A cover tap reports onItemDetached with the tracking map, then opens the cover
                // through onCoverClicked.
                callback?.onItemDetached(buildTrackParams(holder, model))
                callback?.onCoverClicked(view.context, model, holder.adapterPosition)
            }
        }

        // 用户名
        holder.txtUserName.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            if (model != null) {
                val userId = model.user?.userID
                callback?.onChatClicked(userId, buildTrackParams(holder, model))
                callback?.onUserNameClicked(view.context, userId)
            }
        }

        // 关注
        holder.txtFollow.listener = object : QuasaToButton.ClickListener {
            override fun onClick(v: View) {
                val model = getTaggedModel(v, R.id.key_model) ?: return
                val context = v.context
                val userId = model.user?.userID
                // A follow change needs both a context for the dialog and a user id for the
                // callbacks.
                if (context != null && userId != null) {
                    // The map is built before isFollowed changes, so "following" records the state
                    // at tap time, e.g. 1 when unfollowing.
                    val params = buildTrackParams(holder, model)
                    // Unfollowing goes through a one-item dialog, and the model, button and
                    // callback change only when that item is picked.
                    if (model.user?.isFollowed == true) {
                        val dialog = DialogUtils.showItemsDialog(context, null, arrayOf(ResourceUtils.getString(R.string.unFollow)), DialogInterface.OnClickListener { _, _ ->
                            model.user?.isFollowed = false
                            holder.txtFollow.setText(R.string.FOLLOW)
                            holder.txtFollow.setClickAble(true)
                            callback?.onUnfollowed(userId, params)
                        }, null)
                        // The dialog is shown only while the context is active.
                        if (ActivityUtils.isContextActive(context) && dialog != null) {
                            dialog.show()
                        }
                    } else {
                        // Following flips the model at once and leaves the button text to the
                        // callback side.
                        model.user?.isFollowed = true
                        callback?.onFollowClicked(userId, params)
                    }
                }
            }
        }

        holder.rlCommentList.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            if (model != null) {
                holder.hideFollow = true
                callback?.onItemTapped(buildTrackParams(holder, model))
                callback?.onItemClicked(view.context, holder.adapterPosition, model, holder.adapterPosition)
            }
        }

        holder.rlCommentBottom.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            if (model != null) {
                holder.hideFollow = true
                callback?.onItemHeld(buildTrackParams(holder, model))
                callback?.onItemLongClicked(view.context, model, holder.adapterPosition)
            }
        }

        // 跳去SayHi
        holder.lavSayHi.setOnClickListener { view ->
            val model = getTaggedModel(view, R.id.key_model)
            if (model != null) {
                val context = StateManager.getInstance().currentActivity
                // The observable's Boolean decides everything below, and nothing happens when the
                // login check yields false.
                LoginStatusHelper(context as Context).requireLogin(false)
                        .subscribe { isLogin: Boolean ->
                            if (isLogin) {
                                val user = model.user
                                if (user != null) {
                                    // On the viewer's own card, the tap counts as a like and shows
                                    // a tip, with no animation.
                                    if (user.userID == UserManager.getCurrentUserId()) {
                                        callback?.onItemLiked(model, buildTrackParams(holder, model))
                                        showToast(R.string.music_journey_tips)
                                    } else {
                                        // 如果没有关注过
                                        if (!user.isFollowed) {
                                            callback?.onItemLiked(model, buildTrackParams(holder, model))
                                            // Taps are blocked while the animation plays and are
                                            // allowed again on its end or cancel.
                                            view.isClickable = false
                                            holder.lavSayHi.playAnimation()
                                            // Each tap adds a fresh listener, so both end and
                                            // cancel remove all listeners to keep them from piling
                                            // up.
                                            holder.lavSayHi.addAnimatorListener(object : Animator.AnimatorListener {
                                                override fun onAnimationRepeat(animation: Animator?) {
                                                }

                                                override fun onAnimationEnd(animation: Animator?) {
                                                    // onItemPlayed fires only when the animation ends,
                                                    // never when it is cancelled.
                                                    callback?.onItemPlayed(model)
                                                    holder.lavSayHi.removeAllAnimatorListeners()
                                                    view.isClickable = true
                                                }

                                                override fun onAnimationCancel(animation: Animator?) {
                                                    holder.lavSayHi.removeAllAnimatorListeners()
                                                    view.isClickable = true
                                                }

                                                override fun onAnimationStart(animation: Animator?) {
                                                }
                                            })
                                        }
                                        // 已经关注，调起IM聊天界面
                                        else {
                                            callback?.onItemExposed(model, buildTrackParams(holder, model))
                                            // The chat id comes from userID, or from an empty
                                            // string when userID is null.
                                            user.imUserID = ChatIdUtils.normalizeSmUserId(user.userID
                                                    ?: "")
                                            ChatServiceFacade.launchPrivateChatByUserModel(App.INSTANCE, user, "", true)
                                        }
                                    }
                                }
                            }
                        }
            }
        }

        // A holder-level item click follows the same path as a tap on the whole card.
        holder.setOnItemClickListener {
            val model = getTaggedModel(it, R.id.key_model)
            if (model != null) {
                holder.hideFollow = true
                callback?.onItemTapped(buildTrackParams(holder, model))
                callback?.onItemClicked(it.context, holder.adapterPosition, model, holder.adapterPosition)
            }
        }

        holder.setUserClickListener(object : TrendMusicTweetViewHolder.OnUserClickListener {
            // This uses the userId handed in by the holder, not model.user.
            override fun onUserClick(userId: String) {
                holder.itemView?.let {
                    val model = getTaggedModel(it, R.id.key_model)
                    if (model != null) {
                        callback?.onChatClicked(userId, buildTrackParams(holder, model))
                    }
                }
            }
        })
        // Say-hi setup runs after all listeners are attached.
        holder.setupSayHi()
        return holder
    }

    // region 绑定数据
    open fun bindModel(holder: VH, model: M) {
        // Each view whose listener calls getTaggedModel must be tagged here, or its taps are
        // ignored.
        holder.itemView.setTag(R.id.key_model, model)
        holder.imgUserIcon.setTag(R.id.key_model, model)
        holder.txtUserName.setTag(R.id.key_model, model)
        holder.imgTrendMore.setTag(R.id.key_model, model)
        holder.txtFollow.setTag(R.id.key_model, model)
        holder.rlCommentBottom.setTag(R.id.key_model, model)
        holder.rlCommentList.setTag(R.id.key_model, model)
        holder.lavSayHi.setTag(R.id.key_model, model)
        holder.waveLayout.setTag(R.id.key_model, model)
        // holder.bind runs after the tags are set.
        holder.bind(model)
    }
    // endregion

    // region 上报曝光点击等行为
    open fun trackExposure(holder: VH, model: M) {
        // hideFollow is used once and then cleared; the guide appears only when the card's bottom
        // is above the visible bottom, e.g. top 1200 + height 400 = 1600 < 1700.
        if (holder.hideFollow) {
            holder.hideFollow = false
            val location = IntArray(2)
            holder.itemView.getLocationInWindow(location)
            if (location[1] + holder.itemView.height < ScreenUtils2.visibleBottom()) {
                // The guide is posted with a 100 ms delay, and the shown flag is set only when
                // that runnable runs.
                holder.itemView.postDelayed({
                    RewardGuide.GuideHelper().showGuide(holder.lavSayHi, ResourceUtils.getString(R.string.say_hi_guide_tips))
                    UserPreferences.hasSayHiGuideShowed = true
                }, 100)
            }
        }
        // A model already reported is never reported again, even after rebinding.
        if (model.isShow) return
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        // It reports if the top is above the visible top or the bottom is above the visible
        // bottom, e.g. top 300, height 500, visible range 200–1700: 300 < 200 fails but 800 < 1700
        // passes.
        if (location[1] < ScreenUtils2.visibleTop() || location[1] + height < ScreenUtils2.visibleBottom()) {
            model.isShow = true
            // The map is built on the calling thread, and only the callback runs on the
            // computation scheduler.
            val params = buildTrackParams(holder, model)
            io.reactivex.schedulers.Schedulers.computation().scheduleDirect {
                callback?.onItemShown(params)
            }
        }
    }

    /**
     * Reports that an item left the view; unbound holders report nothing.
     */
    fun reportExit(holder: VH) {
        val model = getTaggedModel(holder.itemView, R.id.key_model) ?: return
        callback?.onItemHidden(buildTrackParams(holder, model))
    }
    // endregion

    // region 绑定参数
    fun buildTrackParams(holder: VH, model: M?): Map<String, Any?> {
        val params = ArrayMap<String, Any?>()
        params["index"] = holder.adapterPosition
        params["data_source_index"] = holder.adapterPosition
        model?.tweetId?.let { params["sm_id"] = it }
        model?.tweetType?.let { params["container_type"] = it }
        model?.theMusic?.song?.let { params["song_id"] = it.id }
        model?.tweetBean?.recoding?.recording?.let {
            params["recording_length"] = it.duration
            // duration is added only when the current media is this recording, as the player
            // position divided by 1000, e.g. 65432 gives 65 with integer division.
            if (PlayDataManager.getCurrentMedia() != null && PlayDataManager.getCurrentMedia()?.recordingId == it.id) {
                val position = PlayerController.get().currentPosition / 1000
                params["duration"] = position
            }
        }
        model?.recommendReason?.let {
            params["description"] = it
        }
        model?.user?.isFollowed?.let {
            // following is 1 or 0, and absent when the user or isFollowed is null.
            if (it) {
                params["following"] = 1
            } else {
                params["following"] = 0
            }
        }
        model?.theMusic?.recording?.let {
            params["recording_id"] = it.id
            params["media_type"] = it.media_type
        }
        // Empty recommendSource values are left out.
        if (model?.recommendSource?.isNotEmpty() == true) {
            params["reason"] = model.recommendSource
        }
        model?.tweetBean?.recoding?.recording?.let { recording ->
            recording.grade?.let { grade ->
                params["data_grade"] = grade
            }
        }
        // r_info is always put, even as null.
        params["r_info"] = model?.tweetBean?.rInfo
        // Caller-supplied keys are applied last and replace same-named keys such as "index".
        extraParams?.let {
            params.putAll(it)
        }
        return params
    }
    // endregion

    // region 其他方法
    @Suppress("UNCHECKED_CAST")
    private fun getTaggedModel(view: View, tag: Int): M? {
        // The cast is checked only against M's bound, so a tag of another type fails with a cast
        // error.
        return view.getTag(tag) as M?
    }

    open fun onHolderAttached(holder: VH) {
        // refresh may get null when the holder was attached before any bind.
        holder.refresh(getTaggedModel(holder.itemView, R.id.key_model))
    }

    open fun onHolderDetached(holder: VH) {
        // The wave stops whenever a holder leaves the window.
        holder.stopWave()
    }
    // endregion

    interface ItemActionListener<M : TrendTweetMusicViewModel> {

        fun onUserAvatarClicked(context: Context, userId: String?)

        fun onUserNameClicked(context: Context, userId: String?)

        fun onCoverClicked(context: Context, item: M, coverIndex: Int)

        /**
         * Both index parameters receive the holder's adapterPosition from the click listeners.
         */
        fun onItemClicked(context: Context, dataIndex: Int, item: M, coverIndex: Int)

        fun onItemLongClicked(context: Context, item: M, coverIndex: Int)

        /**
         * Called on the computation scheduler, not the main thread.
         */
        fun onItemShown(params: Map<String, Any?>)

        fun onItemPlayed(item: M)

        fun onItemLiked(item: M, params: Map<String, Any?>)

        fun onItemDetached(params: Map<String, Any?>)

        fun onItemExposed(item: M, params: Map<String, Any?>)

        fun onFollowClicked(userId: String?, params: Map<String, Any?>)

        fun onUnfollowed(userId: String?, params: Map<String, Any?>)

        fun onItemHeld(params: Map<String, Any?>)

        /**
         * Called only from reportExit.
         */
        fun onItemHidden(params: Map<String, Any?>)

        fun onItemTapped(params: Map<String, Any?>)

        fun onSayHiClicked(userId: String?, params: Map<String, Any?>)

        fun onChatClicked(userId: String?, params: Map<String, Any?>)

    }
}
