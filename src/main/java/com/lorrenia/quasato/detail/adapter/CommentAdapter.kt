/*
 * Renders comment rows in a RecyclerView list. Each row shows the commenter's avatar, styled name,
 * content with an optional reply prefix, time, like state and count, plus nested replies that are
 * built as views while the row is bound. Rows marked for resend replace the time, like and reply
 * controls with an error tip, and tapping such a row goes to the resend callback instead of the
 * item callback. User actions are passed to the optional listener. A like tap must first pass a
 * login check, then a click throttle shared by every row, then a network check, before onLikeClick
 * is called.
 */
package com.lorrenia.quasato.detail.adapter

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setMargin
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.comment.ReadMoreTextView
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.Family
import com.lorrenia.quasato.user.model.PortraitPendantInfo
import com.lorrenia.quasato.user.model.VerifiedInfoModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.view.animView.HeartView

/**
 * The activity may be null. It is only handed to LoginStatusHelper when a like is tapped.
 */
class CommentAdapter(val activity: Activity? = null) : d_2<CommentAdapter.CommentViewHolder, CommentAdapter.CommentModel>() {

    var listener: CommentListener? = null
    /**
     * Read during binding, so changing it affects only rows bound after the change.
     */
    var hideActions = false
    /**
     * Time of the last like attempt, shared by every row. It starts at 0, so the first check
     * always passes, because the current time minus 0 is far above any interval.
     */
    private var lastClickTime: Long = 0

    /**
     * Delegates to inflateViewHolder.
     */
    override fun a(parent: ViewGroup): CommentViewHolder = inflateViewHolder(parent)

    /**
     * Delegates to bindComment.
     */
    override fun a(holder: CommentViewHolder, model: CommentModel) = bindComment(holder, model)

    /**
     * Returns true when fewer than clickIntervalTime ms have passed since the previous call. The
     * timestamp is updated on every call, including rejected ones, so rapid taps keep the block
     * going. With an interval of 2000, taps at 10000, 11500 and 13000 give false, true, true,
     * because each gap of 1500 is measured from the previous tap.
     */
    private fun isClickTooFrequent(clickIntervalTime: Long): Boolean {
        var flag = true
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= clickIntervalTime) {
            flag = false
        }
        lastClickTime = currentTime
        return flag
    }

    private fun inflateViewHolder(parent: ViewGroup): CommentViewHolder {
        // attachToRoot is false so the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_fettle_comment, parent, false)
        return CommentViewHolder(view)
    }

    private fun bindComment(holder: CommentViewHolder, model: CommentModel) {
        // hasLikeAnimation is only set to true by the like click handler below.
        val state = if (model.isLike) HeartView.HeartViewState.LIKE else HeartView.HeartViewState.UNLIKE
        holder.like.setState(state, model.hasLikeAnimation)
        holder.avatar.setAvatar(model.avatarUrl, model.verifiedType, model.portraitPendantInfo?.url, model.portraitPendantInfo?.type)
        holder.userName.setName(model.userName)
        holder.userName.setLevel(model.userLevel)
        holder.userName.setVipLevel(model.vipLevel)
        holder.userName.setFamilySlogan(model.family)

        // Noble styling needs both flags. The else branch clears the image, the colors and the
        // animation, because a recycled holder would otherwise keep the previous row's noble
        // styling.
        if (model.isNoble && model.isNobleVisitable) {
            holder.userName.setNobleUserImg(model.nobleImage)
            holder.userName.setNameColors(model.baseColor, model.lightColor)
            holder.userName.setColorAnimationStart(true)
        } else {
            holder.userName.setNobleUserImg(null)
            holder.userName.setNameColors(null, null)
            holder.userName.setColorAnimationStart(false)
        }
        holder.userName.setTextColor(if (model.isVip) ResourceUtils.getColor(R.color.common_base_color) else ResourceUtils.getColor(R.color.text_title_color_primary))
        // The resend state hides the time row, like button, count and reply button, and shows
        // errorMessage in the tip.
        if (model.isNeedResend) {
            holder.timeLl.visibility = View.GONE
            holder.like.visibility = View.GONE
            holder.likeNum.visibility = View.GONE
            holder.resendTip.visibility = View.VISIBLE
            holder.resendTip.text = model.errorMessage
            holder.reply.visibility = View.GONE
        } else {
            holder.timeLl.visibility = View.VISIBLE
            holder.like.visibility = View.VISIBLE
            holder.likeNum.visibility = View.VISIBLE
            holder.resendTip.visibility = View.GONE
            holder.time.text = NumberFormatter.formatTime(model.time)
            // The reply button is hidden on the current user's own comments.
            if (model.userId == UserManager.getUserId()) {
                holder.reply.visibility = View.GONE
            } else {
                holder.reply.visibility = View.VISIBLE
            }
            // This overrides the VISIBLE set just above: a count of zero or less hides the number
            // entirely.
            if (model.likeNum > 0) {
                holder.likeNum.visibility = View.VISIBLE
                holder.likeNum.text = NumberFormatter.format(model.likeNum.toDouble())
            } else {
                holder.likeNum.visibility = View.GONE
            }
        }

        // This runs after the branch above, so hideActions hides reply in every case. Otherwise
        // the visibility set above is kept.
        if (hideActions) {
            holder.reply.visibility = View.GONE
        }
        // The content text is rebuilt only when the stored tag differs from this model.
        // CommentModel is a data class, so != compares all constructor fields. Rebinding the same
        // instance, even after its var fields change, skips the rebuild.
        if (holder.userName.tag != model) {
            holder.userName.tag = model
            // The reply prefix is added only when both the reply user id and name are present.
            if (model.replyUserId != null && model.replyUserName != null) {
                HashTagUtils.setHashTagText(HashTagUtils.buildReplyPrefix(model.replyUserId, model.replyUserName) + model.contentStr, holder.content)
            } else {
                HashTagUtils.setHashTagText(model.contentStr, holder.content)
            }
        }
        holder.avatar.setOnClickListener { listener?.onAvatarClick(model.userId) }
        holder.userName.setOnClickListener { listener?.onUserNameClick(model.userId) }
        // The like tap runs the login check with the like prompt. Only a true result sets the
        // animation flag and calls resend. The flag is set before the throttle and network checks,
        // so it stays true even when those checks stop the call.
        holder.rlLike.setOnClickListener {
            LoginStatusHelper(activity)
                .requireLogin(false, UserLoginConfig.likeTip)
                .subscribe { isLogin ->
                    if (isLogin) {
                        model.hasLikeAnimation = true
                        resend(model, holder)
                    }
                }
        }
        holder.reply.setOnClickListener { listener?.onReplyClick(model) }
        // isNeedResend is read when the click happens, so it reflects the model's current value
        // and not the value seen at bind time.
        holder.itemView.setOnClickListener {
            if (model.isNeedResend) {
                listener?.onResendClick(model)
            } else {
                listener?.onItemClick(model)
            }
        }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(model)
            // Returning true consumes the long press, so the item click does not fire on release.
            return@setOnLongClickListener true
        }

        // Clearing first is needed because a recycled holder would otherwise pile up the previous
        // row's replies under this one.
        holder.replyRl.removeAllViews()
        // The condition is true for null or non-empty lists. The ?.forEach does nothing for null,
        // so views are only added for a non-empty list.
        if (model.replyModel?.isEmpty() != true) {
            model.replyModel?.forEach { reply ->
                val readMoreTextView = ReadMoreTextView(holder.itemView.context)
                val spannableString = SpannableString("${reply.userName}: ${reply.replyContent}")
                val foregroundColorSpan = ForegroundColorSpan(ResourceUtils.getColor(R.color.detail_comment_reply_username))
                // The span runs from 0 to the name length plus 1, which covers the name and the
                // colon. For example, "Ann: hi" colors "Ann:". A reply whose userName is null
                // throws at the !!.
                spannableString.setSpan(foregroundColorSpan, 0, reply.userName!!.length + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                readMoreTextView.text = spannableString
                readMoreTextView.setOnClickListener { listener?.onSubReplyClick(reply) }
                readMoreTextView.setTrimLines(3)
                readMoreTextView.setMargin(
                    ResourceUtils.dpToPx(6),
                    ResourceUtils.dpToPx(5),
                    ResourceUtils.dpToPx(20),
                    ResourceUtils.dpToPx(5)
                )
                readMoreTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                readMoreTextView.gravity = Gravity.START
                readMoreTextView.setTextColor(ResourceUtils.getColor(R.color.detail_comment_content))
                holder.replyRl.addView(readMoreTextView)
            }
        }
    }

    /**
     * The throttle runs before the network check. A tap made while offline still updates the
     * timestamp, so a retry within 2 seconds is ignored. The adapter does not flip isLike itself;
     * the listener receives the state from before the tap.
     */
    private fun resend(model: CommentModel, holder: CommentViewHolder) {
        if (isClickTooFrequent(2000)) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext())) {
            CommonUtils.showToast(R.string.no_network_toast)
            return
        }
        listener?.onLikeClick(model.id, model.isLike)
    }

    /**
     * Each view is resolved by id through the bindView delegate on the row view.
     */
    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: BadgeAvatarView by bindView(R.id.item_avatar)
        val userName: UserNameView by bindView(R.id.item_name)
        val content: ReadMoreTextView by bindView(R.id.item_content)
        val time: TextView by bindView(R.id.tv_time)
        val reply: ImageView by bindView(R.id.iv_reply)
        val like: HeartView by bindView(R.id.iv_like)
        val likeNum: TextView by bindView(R.id.tv_like_num)
        val timeLl: LinearLayout by bindView(R.id.ll_time)
        val resendTip: TextView by bindView(R.id.tv_resend_tip)
        val replyRl: RelativeLayout by bindView(R.id.rl_reply)
        val rlLike: View by bindView(R.id.fl_like)
    }

    /**
     * onLikeClick receives the comment id and the like state as it was before the tap.
     * onResendClick and onItemClick are exclusive for a given tap, chosen by isNeedResend.
     */
    interface CommentListener {
        fun onAvatarClick(userId: String)
        fun onItemClick(model: CommentModel)
        fun onItemLongClick(model: CommentModel)
        fun onUserNameClick(userId: String)
        fun onReplyClick(model: CommentModel)
        fun onSubReplyClick(model: ReplyModel)
        fun onLikeClick(id: String, like: Boolean)
        fun onResendClick(model: CommentModel)
    }

    /**
     * id, isLike, hasLikeAnimation, likeNum and isNeedResend are var and may be changed in place.
     * Because this is a data class, equality covers every constructor field, which the tag check
     * in bindComment relies on.
     */
    data class CommentModel(
        // 评论 ID
        @JvmField var id: String,
        @JvmField val userId: String,
        @JvmField val avatarUrl: String,
        @JvmField val userName: String,
        @JvmField val contentStr: String? = null,
        @JvmField val time: Long,
        //点赞状态
        @JvmField var isLike: Boolean,
        //是否显示点赞动画
        @JvmField var hasLikeAnimation: Boolean,
        //点赞人数
        @JvmField var likeNum: Int = 0,
        @JvmField val userLevel: Int,
        @JvmField val vipLevel: Int,
        //认证信息
        @JvmField val verifiedType: Int? = null,
        @JvmField val isVip: Boolean,
        @JvmField val isNoble: Boolean,
        @JvmField val isNobleVisitable: Boolean,
        // 是否等待重发
        @JvmField var isNeedResend: Boolean,
        // 贵族图片
        @JvmField val nobleImage: String,
        @JvmField val baseColor: String,
        @JvmField val lightColor: String,
        // 回复 ID
        @JvmField val replyId: String? = null,
        // 回复用户 ID
        @JvmField val replyUserId: String? = null,
        // 回复用户名
        @JvmField val replyUserName: String? = null,
        // 楼中楼回复
        @JvmField val replyModel: List<ReplyModel>? = null,
        // 评论类型
        @JvmField val type: Int?,
        //认证详情
        @JvmField val verifiedInfo: VerifiedInfoModel? = null,
        //头像挂件
        @JvmField val portraitPendantInfo: PortraitPendantInfo? = null,
        //家族
        @JvmField val family: Family? = null,
        //错误信息
        @JvmField val errorMessage: String? = null,
    )

    /**
     * Every field is nullable, but bindComment needs userName to be non-null for each nested reply
     * it renders.
     */
    data class ReplyModel(
        @JvmField var id: String? = null,
        @JvmField var userId: String? = null,
        @JvmField var userName: String? = null,
        @JvmField var replyContent: String? = null
    )
}
