/*
 * Builds and binds list rows for image tweets inside a TraceComponent. createHolder inflates each
 * row once and attaches a handler to every click target. bindData then stores the current model as
 * a tag under R.id.key_model on those views, and the handlers read it back through getModelOf when
 * the click happens. Because of this, a recycled holder always acts on its latest bound item, and
 * a click on a not-yet-bound view is ignored. Most handlers send a tracking callback built by
 * getTrackParams before the action callback, while like and share clicks first wait for
 * LoginStatusHelper.requireLogin to emit true.
 */
package com.lorrenia.quasato.trend.adapter3
import com.jakewharton.rxbinding2.view.RxView

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.element.ElementView
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetViewHolder2
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.view.animView.LikeShareAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Every parameter is optional. With a null listener, clicks still resolve their model but do
 * nothing. A null extraParams adds nothing to tracking maps. allowRepost and trackSource are only
 * handed on to TrendTweetViewHolder2.
 */
class TrendTweetImageAdapter(
    val listener: TrendTweetImageListener? = null,
    private val allowRepost: Boolean = false, private val trackSource: String? = null,
    private val extraParams: MutableMap<String, Any>? = null
) : TraceComponent<TrendTweetViewHolder2, TrendTweetImageViewModel>() {

    /**
     * Each callback receives the model read from a view's tag. Position arguments come from
     * holder.adapterPosition at click time, except in onDeleteClicked, which gets the index of the
     * tapped element inside coverParent.
     */
    interface TrendTweetImageListener {
        fun onShowPopup(top: Int, height: Int, bean: TrendTweetImageViewModel, position: Int)
        fun onItemOpened(context: Context, bean: TrendTweetImageViewModel)
        fun onItemClicked(context: Context, bean: TrendTweetImageViewModel, position: Int)
        fun onUserOpened(context: Context, userId: String?)
        fun onCommentClicked(bean: TrendTweetImageViewModel, position: Int)
        fun onAnimationStarted(action: LikeShareAction, bean: TrendTweetImageViewModel)
        fun onFollowSucceeded(userId: String)
        fun onFollowRequested(userId: String?, params: Map<String, Any?>)
        fun onLikeRequested(params: Map<String, Any?>)
        fun onLikeToggled(liked: Boolean, params: Map<String, Any?>)
        fun onAvatarClicked(context: Context, userId: String?)
        fun onShareClicked(context: Context, bean: TrendTweetImageViewModel)
        fun onRepostClicked(context: Context, bean: TrendTweetImageViewModel, position: Int)
        fun onRepostTracked(params: Map<String, Any?>?)
        fun onMoreClicked(context: Context, bean: TrendTweetImageViewModel, position: Int)
        fun onCommentTracked(params: Map<String, Any?>?)
        fun onDeleteClicked(context: Context, bean: TrendTweetImageViewModel, position: Int)
        fun onShowTracked(params: Map<String, Any?>?)
        fun onReportClicked(context: Context, bean: TrendTweetImageViewModel, position: Int)
        fun onDetailTracked(params: Map<String, Any?>?)
        fun onExposeTracked(params: Map<String, Any?>?)
    }

    /**
     * Delegates to createHolder, so listeners are attached once per holder rather than on every
     * bind.
     */
    override fun a(parent: ViewGroup): TrendTweetViewHolder2 {
        return createHolder(parent)
    }

    /**
     * The casts repeat the declared parameter types, so this goes straight to bindData.
     */
    override fun a(holder: TrendTweetViewHolder2, item: TrendTweetImageViewModel) {
        bindData(holder as TrendTweetViewHolder2, item as TrendTweetImageViewModel)
    }

    /**
     * Routes to reportExposure, whose isShow check limits each model to one exposure report.
     */
    override fun bindView(holder: TrendTweetViewHolder2, item: TrendTweetImageViewModel) {
        reportExposure(holder as TrendTweetViewHolder2, item as TrendTweetImageViewModel)
    }

    /**
     * Inflating with attachToRoot false leaves attaching the view to the RecyclerView.
     */
    fun createHolder(parent: ViewGroup): TrendTweetViewHolder2 {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tweet_image, parent, false)
        val holder = TrendTweetViewHolder2(view, allowRepost, trackSource)

        holder.itemView.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let { bean ->
                listener?.onRepostTracked(getTrackParams(holder, bean))
                // adapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no longer
                // bound to a position.
                listener?.onItemClicked(v.context, bean, holder.adapterPosition)
            }
        }

        // The model is read from itemView's tag, because eleComment itself is not tagged in
        // bindData; v only supplies the context.
        holder.eleComment.setCommentClickListener(View.OnClickListener { v ->
            getModelOf(holder.itemView, R.id.key_model)?.let {
                listener?.onMoreClicked(v.context, it, holder.adapterPosition)
            }
        })

        // This handler and the one on ivNotInterested make the same two calls: onExposeTracked,
        // then onItemOpened.
        holder.ivCloseForYou.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onExposeTracked(getTrackParams(holder, it))
                listener?.onItemOpened(v.context, it)
            }
        }

        // Share taps here send no tracking call.
        holder.ivCloseTweet.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onShareClicked(v.context, it)
            }
        }

        holder.ivNotInterested.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onExposeTracked(getTrackParams(holder, it))
                listener?.onItemOpened(v.context, it)
            }
        }

        // bindData later sets isClickable to tweetType == "repost", overriding the clickable state
        // that setOnClickListener turns on here.
        holder.originParent.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onRepostTracked(getTrackParams(holder, it))
                listener?.onRepostClicked(v.context, it, holder.adapterPosition)
            }
        }

        holder.coverParent.setAspect(0)
        // The element index, not the adapter position, is passed on; returning true marks the tap
        // as handled.
        holder.coverParent.setOnItemClickListener(object : ElementView.ElementItemClickListener {
            override fun onItemClick(view: View, position: Int): Boolean {
                getModelOf(holder.coverParent, R.id.key_model)?.let {
                    listener?.onRepostTracked(getTrackParams(holder, it))
                    listener?.onDeleteClicked(view.context, it, position)
                }
                return true
            }
        })

        // The icon calls onUserOpened and the name calls onAvatarClicked. Both pass user?.userID,
        // which is null when the model has no user.
        holder.imgUserIcon.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onUserOpened(v.context, it.user?.userID)
            }
        }

        holder.txtUserName.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onAvatarClicked(v.context, it.user?.userID)
            }
        }

        holder.txtFollow.listener = FollowClickListener(this, holder)

        // imgTrendMore sends onCommentTracked, then onCommentClicked.
        holder.imgTrendMore.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onCommentTracked(getTrackParams(holder, it))
                listener?.onCommentClicked(it, holder.adapterPosition)
            }
        }

        holder.lyShare.setOnClickListener(LoginGuardClickListener(this, holder))

        // Clicks on the like area are throttled to one per 500 ms
        RxView.clicks(holder.lyLike)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> {
                // Only the first click in each 500 ms window reaches here; toggleLike reads
                // heartView's tag, not lyLike's.
                toggleLike(holder)
            })

        // lyComment sends onDetailTracked, then onReportClicked.
        holder.lyComment.setOnClickListener { v ->
            getModelOf(v, R.id.key_model)?.let {
                listener?.onDetailTracked(getTrackParams(holder, it))
                listener?.onReportClicked(v.context, it, holder.adapterPosition)
            }
        }

        return holder
    }

    /**
     * Reports the intended new state before login is checked: isLiked null or false gives true,
     * true gives false. isLiked itself is not changed here. FollowResultConsumer starts the
     * animation only if requireLogin emits true.
     */
    private fun toggleLike(holder: TrendTweetViewHolder2) {
        getModelOf(holder.heartView, R.id.key_model)?.let {
            listener?.onLikeToggled(!(it.isLiked ?: false), getTrackParams(holder, it))
            LoginStatusHelper(holder.heartView.context)
                .requireLogin(false, UserLoginConfig.likeTip)
                .subscribe(FollowResultConsumer(it, this, holder))
        }
    }

    /**
     * Builds a fresh map per call, with index and data_source_index both set to adapterPosition.
     * sm_id and container_type are put only when non-null, and reason only when non-empty, while
     * r_info is always put, possibly as null. extraParams go in last, so they override any key
     * computed here. Example: at position 3 with tweetId "t1", tweetType null and recommendSource
     * "", the map holds index=3, data_source_index=3, sm_id=t1 and r_info, with no container_type
     * and no reason.
     */
    private fun getTrackParams(holder: TrendTweetViewHolder2, bean: TrendTweetImageViewModel?): Map<String, Any?> {
        return androidx.collection.ArrayMap<String, Any?>().apply {
            put("index", holder.adapterPosition)
            put("data_source_index", holder.adapterPosition)
            bean?.tweetId?.let { put("sm_id", it) }
            bean?.tweetType?.let { put("container_type", it) }
            bean?.recommendSource?.takeIf { it.isNotEmpty() }?.let {
                put("reason", it)
            }
            put("r_info", bean?.tweetBean?.rInfo)
            extraParams?.let { putAll(it) }
        }
    }

    /**
     * Every view whose handler calls getModelOf on itself must be tagged here, or its clicks
     * become no-ops. heartView's tag is the one toggleLike reads.
     */
    fun bindData(holder: TrendTweetViewHolder2, item: TrendTweetImageViewModel) {
        holder.itemView.setTag(R.id.key_model, item)
        holder.imgUserIcon.setTag(R.id.key_model, item)
        holder.txtUserName.setTag(R.id.key_model, item)
        holder.txtFollow.setTag(R.id.key_model, item)
        holder.imgTrendMore.setTag(R.id.key_model, item)
        holder.tvOriginImageDesc.setTag(R.id.key_model, item)
        holder.lyShare.setTag(R.id.key_model, item)
        holder.heartView.setTag(R.id.key_model, item)
        holder.lyComment.setTag(R.id.key_model, item)
        holder.originParent.setTag(R.id.key_model, item)
        holder.coverParent.setTag(R.id.key_model, item)
        holder.lyLike.setTag(R.id.key_model, item)

        holder.ivCloseForYou.setTag(R.id.key_model, item)
        holder.ivCloseTweet.setTag(R.id.key_model, item)
        holder.ivNotInterested.setTag(R.id.key_model, item)
        holder.bind(holder, item)

        // Only repost tweets keep the origin block clickable; for any other tweetType, including
        // null, taps on it are not delivered.
        holder.originParent.isClickable = item.tweetType == "repost"
    }

    /**
     * Returns null for an untagged view; a tag of another type would throw ClassCastException.
     */
    private fun getModelOf(itemView: View, key: Int): TrendTweetImageViewModel? {
        val tag = itemView.getTag(key)
        return if (tag == null) null else tag as TrendTweetImageViewModel
    }

    fun reportExposure(holder: TrendTweetViewHolder2, bean: TrendTweetImageViewModel) {
        // 已经上报过曝光
        if (bean.isShow) return
        // getLocationInWindow fills x and y, so index 1 is the row's top.
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        // 控件顶部在窗口的位置
        val top = location[1]
        val height = holder.itemView.height
        // Skips only when the top is at or below the screen height and the bottom reaches the
        // content height. With screen 2000, content 1800 and height 300, a top of 2100 is skipped,
        // while a top of 500 is reported.
        if (top >= ScreenUtils2.getScreenHeight() && top + height >= ScreenUtils2.getContentHeight()) {
            return
        }
        // The flag is set before the report is sent, so a later rebind cannot send a second
        // report.
        bean.isShow = true
        // The exposure report goes out through onLikeRequested, carrying the same tracking map
        // that clicks use.
        listener?.onLikeRequested(getTrackParams(holder, bean))
    }

    /**
     * Unfollowing needs a confirmation from a one-item list dialog, while following is applied to
     * the model at once.
     */
    class FollowClickListener(private val adapter: TrendTweetImageAdapter, private val holder: TrendTweetViewHolder2) : QuasaToButton.ClickListener {

        override fun onClick(v: View) {
            adapter.getModelOf(v, R.id.key_model)?.let {
                val context = v.context
                val userId = it.user?.userID
                // Without a context or a user id, nothing happens, not even tracking.
                if (context == null || userId == null) {
                    return
                }
                val trackParams = adapter.getTrackParams(holder, it)

                // A null isFollowed counts as not followed.
                if (it.user?.isFollowed == true) {
                    val strings = arrayOf(ResourceUtils.getString(R.string.unFollow))
                    val dialog = DialogUtils.createListDialog(context, null, strings, UnfollowConfirmListener(it, userId, this, v), null)

                    // The dialog is shown only while the context is active and DialogUtils
                    // returned one.
                    if (ActivityUtils.isContextActive(context) && dialog != null) {
                        dialog.show()
                    }
                } else {
                    if (it.user != null) {
                        // isFollowed is set before onFollowRequested, so a second tap takes the
                        // unfollow path.
                        it.user!!.isFollowed = true
                    }
                    adapter.listener?.onFollowRequested(userId, trackParams)
                }
            }
        }

        /**
         * Runs for whichever dialog item is picked; which is ignored. It resets the model flag and
         * the button's text and clickability, then reports onFollowSucceeded with the user id.
         */
        class UnfollowConfirmListener(private val model: TrendTweetImageViewModel, private val userId: String, private val followClick: FollowClickListener, private val view: View) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                model.user?.isFollowed = false
                followClick.holder.txtFollow.setText(R.string.FOLLOW)
                followClick.holder.txtFollow.setClickAble(true)
                followClick.adapter.listener?.onFollowSucceeded(userId)
            }
        }
    }

    class LoginGuardClickListener(private val adapter: TrendTweetImageAdapter, private val holder: TrendTweetViewHolder2) : View.OnClickListener {

        override fun onClick(v: View) {
            // The model is captured at click time, so LoginResultConsumer uses it even if the
            // holder is rebound before login resolves. The position is read only later, in accept.
            adapter.getModelOf(v, R.id.key_model)?.let {
                LoginStatusHelper(holder.lyShare.context)
                    .requireLogin(false, UserLoginConfig.repostTip)
                    .subscribe(LoginResultConsumer(it, this))
            }
        }

        class LoginResultConsumer(val model: TrendTweetImageViewModel, val guard: LoginGuardClickListener) : Consumer<Boolean> {

            override fun accept(it: Boolean) {
                // A false emission ends the flow. On true, tracking is sent before the popup
                // callback, which gets lyShare's window top and height for placement.
                if (it) {
                    guard.adapter.listener?.onShowTracked(guard.adapter.getTrackParams(guard.holder, model))
                    guard.holder.lyShare.let {
                        val location = IntArray(2)
                        it.getLocationInWindow(location)
                        // 控件顶部在窗口的位置
                        val top = location[1]
                        guard.adapter.listener?.onShowPopup(top, it.height, model, guard.holder.adapterPosition)
                    }
                }
            }
        }
    }

    /**
     * Used by toggleLike: on true, it starts the heart animation through heartViewControl with the
     * model captured at click time; false does nothing.
     */
    class FollowResultConsumer(val model: TrendTweetImageViewModel, private val adapter: TrendTweetImageAdapter, private val holder: TrendTweetViewHolder2) : Consumer<Boolean> {

        override fun accept(it: Boolean) {
            if (it) {
                adapter.listener?.onAnimationStarted(holder.heartViewControl, model)
            }
        }
    }
}
