/*
 * Binds one video post in a feed list to its row views: description, pin or private label, author
 * row, recommendation and location line, a sized cover image and the inline comment list. bind is
 * the entry point and runs bindUser, bindRecommendInfo, bindCover and bindComments in that order.
 * Click listeners set through the two setters are stored on the holder and read only when a tap
 * happens, so the comment rows and CommentUserSpan pick up whatever listener is current. The
 * say-hi Lottie view needs loadSayHiAnimation before restartSayHiAnimation or onAttached can play
 * it, and bindComments sets its frame from the author's follow state.
 */
package com.lorrenia.quasato.trend.holder

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.trend.bean.CommentsModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.view.ClickableTypefaceSpan
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.util.ProfileNavigator

class TrendTweetVideoViewHolder : RecyclerView.ViewHolder {
    val imgUserIcon: BadgeAvatarView by bindView(R.id.img_user_icon)
    val txtUserName: UserNameView by bindView(R.id.txt_user_name)
    val recommendReason: TextView by bindView(R.id.tv_time)
    val txtLocation: TextView by bindView(R.id.tv_location)
    val txtFollow: QuasaToButton by bindView(R.id.v_follow)
    val imgTrendMore: ImageView by bindView(R.id.img_trend_more)
    val txtFrom: TextView by bindView(R.id.tv_from)
    val txtFromName: TextView by bindView(R.id.tv_from_name)

    val tvDesc: TrendTextView by bindView(R.id.tv_desc)

    val lytProfilePin: View by bindView(R.id.lyt_profile_pin)
    val txStatus: TextView by bindView(R.id.tx_status)
    val ivProfilePin: ImageView by bindView(R.id.iv_profile_pin)

    val cvCover: CardView by bindView(R.id.cv_cover)
    val ivCover: ImageView by bindView(R.id.iv_cover_video)

    val rlCommentList: LinearLayout by bindView(R.id.rl_reply)
    val tvSeeMore: TextView by bindView(R.id.tv_see_more)
    val ivAvatarComment: ImageView by bindView(R.id.iv_avatar_comment)
    val rlCommentBottom: RelativeLayout by bindView(R.id.rl_comment)
    val lavSayHi: LottieAnimationView by bindView(R.id.lav_say_hi)
    val vLine: View by bindView(R.id.v_line)

    /**
     * Holds the cover URL from the latest bindCover, or "" when the video or its cover URL is
     * null.
     */
    private var coverUrl: String = ""
    /**
     * Set only by the three-argument constructor; bindUser compares it with "topic" and "follow"
     * to decide whether the follow button appears.
     */
    private var source: String? = null
    /**
     * When true, a public post marked isTop shows the pin label; stays false with the one-argument
     * constructor.
     */
    private var showTop = false
    /**
     * Once the say-hi guide has been shown, every assignment stores false; before that the
     * assigned value is kept as given.
     */
    var followHidden: Boolean = false
        set(value) {
            field = if (UserPreferences.hasSayHiGuideShowed) false else value
        }
    /**
     * Read by CommentUserSpan at tap time; only setOnUserClickListener can assign it, since the
     * setter is private.
     */
    var userClickListener: UserClickListener? = null
        private set
    /**
     * Each comment row's click lambda reads this field when tapped, so a listener set after bind
     * still takes effect.
     */
    var commentClickListener: View.OnClickListener? = null
        private set

    constructor(itemView: View, showTop: Boolean, source: String?) : this(itemView) {
        this.showTop = showTop
        this.source = source
    }

    constructor(itemView: View) : super(itemView)

    /**
     * The steps use both the holder argument and this instance's own views, so callers are
     * expected to pass this same holder.
     */
    fun bind(holder: TrendTweetVideoViewHolder, model: TrendTweetVideoViewModel) {
        // Either tweet text or a background-music song name is enough to show the description; the
        // text is drawn from the model's precomputed textLayout.
        val hasSongInfo = !TextUtils.isEmpty(model.tweetBean?.text) || !TextUtils.isEmpty(model.video?.getVideoBgmBean()?.getSongName())
        if (!hasSongInfo) {
            tvDesc.visibility = View.GONE
        } else {
            tvDesc.visibility = View.VISIBLE
            tvDesc.setTextLayout(model.textLayout)
        }
        when {
            // A null isPublic falls to the else branch, so the post is labelled private.
            model.isPublic == true -> {
                if (showTop && model.isTop == true) {
                    holder.lytProfilePin.visibility = View.VISIBLE
                    holder.txStatus.text = ResourceUtils.getString(R.string.tweet_top)
                    holder.ivProfilePin.setImageResource(R.drawable.icon_family_moment_topping)
                    txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
                } else {
                    holder.lytProfilePin.visibility = View.GONE
                }
            }
            else -> {
                holder.lytProfilePin.visibility = View.VISIBLE
                holder.txStatus.text = ResourceUtils.getString(R.string.tweet_private)
                holder.ivProfilePin.setImageResource(R.drawable.icon_trend_private_small)
                holder.txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_9197A3))
            }
        }
        bindUser(holder, model)
        bindRecommendInfo(holder, model)
        bindCover(holder, model)
        bindComments(holder, model)
    }

    fun loadSayHiAnimation() {
        lavSayHi.setImageAssetsFolder("lottie/trend/sayhi/images")
        lavSayHi.setAnimation("lottie/trend/sayhi/anim.json")
    }

    fun restartSayHiAnimation() {
        lavSayHi.cancelAnimation()
        lavSayHi.playAnimation()
    }

    fun onAttached() {
        restartSayHiAnimation()
    }

    fun onUnbind() {

    }

    /**
     * Holders are recycled, so earlier comment rows are removed first; otherwise each bind would
     * append to the last post's rows.
     */
    private fun bindComments(holder: TrendTweetVideoViewHolder, model: TrendTweetVideoViewModel) {
        holder.rlCommentList.removeAllViews()
        tvSeeMore.visibility = View.GONE
        var hasComments = false
        model.comments?.let {
            // A null item list also passes this test, so hasComments becomes true and the divider
            // shows even though no row is added.
            if (it.getItems()?.isEmpty() != true) {
                hasComments = true
                it.getItems()?.forEach { commentModel ->
                    val view = LayoutInflater.from(holder.itemView.context)
                        .inflate(R.layout.item_comment_explore, null)
                    val tvComment = view.findViewById<View>(R.id.tv_comment) as TextView
                    val clickSpanUser = CommentUserSpan(commentModel, Typeface.DEFAULT_BOLD, this)
                    val comment = commentModel.getCommentText()
                    var displayComment: CharSequence? = comment ?: ""
                    // A 150-character comment becomes its first 100 characters plus "...", 103
                    // characters in all.
                    if (!comment.isNullOrEmpty() && comment.length > 100) {
                        displayComment = comment.subSequence(0, 100).toString() + "..."
                    }
                    // With no user the text starts with a single space, and the bold span below
                    // then covers only that space.
                    val content = "${commentModel.user?.stageName ?: ""} $displayComment"
                    val spannableString = SpannableString(content)
                    // The user name and the following space are bold and open the commenter's profile
                    spannableString.setSpan(
                        clickSpanUser,
                        0,
                        (commentModel.user?.stageName?.length ?: 0) + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvComment.text = ResourceUtils.formatText(spannableString)
                    tvComment.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    // ClickableSpan only receives taps when the TextView uses a link movement
                    // method.
                    tvComment.movementMethod = LinkMovementMethod.getInstance()
                    tvComment.setOnClickListener { commentClickListener?.onClick(it) }
                    // Tags the row with the whole post model, not the comment, so the comment
                    // click listener can tell which post was tapped.
                    tvComment.setTag(R.id.key_model, model)
                    holder.rlCommentList.addView(view)
                }
            }
            // The see-more link follows the total comment count, not how many rows were added:
            // number 3 shows it even with one row.
            if (it.number > 2) {
                tvSeeMore.visibility = View.VISIBLE
            }
        }
        if (!hasComments) {
            holder.vLine.visibility = View.GONE
        } else {
            holder.vLine.visibility = View.VISIBLE
        }
        // The reply bar shows the signed-in user's avatar cropped to a circle, with the
        // placeholder used on load failure or no user.
        ImageLoader2.with(ivAvatarComment)
            .load(UserManager.getCurrentUser()?.avatar)
            .transform(CircleCrop())
            .placeholder(R.drawable.singer_place_holder)
            .error(R.drawable.singer_place_holder).into(ivAvatarComment)
        // Progress 1 holds the animation on its last frame for a followed author who is not the
        // current user; otherwise it rests on the first frame.
        val isFollowed = model.user?.isFollowed == true && model.user?.userID.orEmpty() != UserManager.getCurrentUserId()
        if (!isFollowed) {
            lavSayHi.progress = 0f
        } else {
            lavSayHi.progress = 1f
        }
    }

    /**
     * On a 1080-pixel-wide screen the card is 585 wide; a 1920x1080 cover gives 1080*585/1920,
     * about 329 high, while a 1080x1920 cover or missing sizes give 585/5*7 = 819.
     */
    private fun bindCover(holder: TrendTweetVideoViewHolder, model: TrendTweetVideoViewModel) {
        val context = holder.ivCover.context
        val video = model.video
        val coverUrl = video?.getCoverUrl()
        // The card is 13/24 of the screen wide; covers taller than 5:7 are shown at 5:7
        val userScreenWidth = ScreenUtils.getScreenWidth() * 13f / 24f
        holder.cvCover.layoutParams.width = userScreenWidth.toInt()
        val coverWidth = video?.getCoverWidth()?.toFloat() ?: 0f
        val coverHeight = video?.getCoverHeight()?.toFloat() ?: 0f
        val cardHeight = if (coverWidth > 0 && coverHeight > 0 && coverWidth / coverHeight > 5f / 7f) {
            coverHeight * userScreenWidth / coverWidth
        } else {
            userScreenWidth / 5f * 7f
        }
        holder.cvCover.layoutParams.height = cardHeight.toInt()
        this.coverUrl = coverUrl ?: ""
        // Sizing is applied before this check, so a dead activity still gets the right card size
        // but no image request.
        if (!ActivityUtils.isAlive(context)) {
            return
        }
        // Any exception from the image request is printed and swallowed, leaving the cover view
        // unchanged.
        try {
            ImageLoader2.with(context)
                .load(this.coverUrl)
                .error(R.drawable.drawable_video_hold)
                .placeholder(R.drawable.drawable_video_hold)
                .into(holder.ivCover)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null model, or a model without a user, takes the run branch at the end, which clears the
     * name and hides the follow button.
     */
    private fun bindUser(
        holder: TrendTweetVideoViewHolder?,
        model: TrendTweetVideoViewModel?
    ) {
        if (holder == null) return
        model?.user?.let {
            holder.imgUserIcon.loadAvatar(it.avatar, it.verifiedInfo?.verifiedType, it.portraitPendantInfo?.url, it.portraitPendantInfo?.type)
            var name: CharSequence? = ResourceUtils.formatText(it.stageName)
            if (!TextUtils.isEmpty(name)) {
                // Strips leading and trailing spaces and control characters, i.e. any char whose
                // code is at most that of a space.
                name = name?.trim { ch -> ch <= ' ' }
            }
            holder.txtUserName.setUserName(name, 0, it.vipLevelValue)
            holder.txtUserName.setName(name)
            // Badge and animated colours need both noble flags; colour animation also needs both
            // colours non-empty, and every other case stops it so a recycled row loses the
            // previous user's styling.
            if (it.isNoble && it.isNobleVisiable) {
                holder.txtUserName.setNobleUserImg(it.nobleUserModel.nobleImage)
                if (!StringUtils.isEmpty(it.userNameColorModel.baseColor) && !StringUtils.isEmpty(it.userNameColorModel.lightColor)) {
                    holder.txtUserName.setNameColors(it.userNameColorModel.baseColor, it.userNameColorModel.lightColor)
                    holder.txtUserName.setColorAnimationStart(true)
                } else {
                    holder.txtUserName.setColorAnimationStart(false)
                }
            } else {
                holder.txtUserName.setNobleUserImg("")
                holder.txtUserName.setColorAnimationStart(false)
            }
            holder.txtUserName.setTextColor(
                when {
                    it.isVip -> ResourceUtils.getColor(R.color.common_base_color)
                    else -> ResourceUtils.getColor(R.color.text_title_color_primary)
                }
            )

            // The follow button shows on topic feeds, and on follow feeds for recommended posts
            if ("topic" == source || "follow" == source && !model?.recommendSource.isNullOrEmpty()) {
                // Reached when source is "topic", or "follow" with a non-empty recommendSource,
                // since && binds tighter than ||; the author's own posts never get the button.
                if (!UserManager.isCurrentUser(model?.userId)) {
                    holder.txtFollow.visibility = View.VISIBLE
                    holder.txtFollow.style = QuasaToButton.Style.gray
                    // An already-followed author shows FOLLOWING and the button is made
                    // unclickable; otherwise FOLLOW and clickable.
                    if (it.isFollowed) {
                        holder.txtFollow.setText(R.string.FOLLOWING)
                        holder.txtFollow.setClickAble(false)
                    } else {
                        holder.txtFollow.setText(R.string.FOLLOW)
                        holder.txtFollow.setClickAble(true)
                    }
                } else {
                    holder.txtFollow.visibility = View.GONE
                }
            } else {
                holder.txtFollow.visibility = View.GONE
            }
        } ?: run {
            holder.txtUserName.setName("")
            holder.txtFollow.visibility = View.GONE
        }
    }

    /**
     * The recommendation reason goes into the tv_time view; a null reason hides it, while an empty
     * string still leaves it visible.
     */
    private fun bindRecommendInfo(
        holder: TrendTweetVideoViewHolder?,
        model: TrendTweetVideoViewModel?
    ) {
        if (holder == null || model == null) return
        model.recommendReason?.let {
            holder.recommendReason.text = it
            holder.recommendReason.visibility = View.VISIBLE
        } ?: run {
            holder.recommendReason.visibility = View.GONE
        }
        model.location?.getCity()?.let {
            holder.txtLocation.text = it
            holder.txtLocation.visibility = View.VISIBLE
        } ?: run { holder.txtLocation.visibility = View.GONE }
        // The "from" label and name are hidden on every bind.
        holder.txtFrom.visibility = View.GONE
        holder.txtFromName.visibility = View.GONE
    }

    fun setOnCommentClickListener(onClickListener: View.OnClickListener) {
        commentClickListener = onClickListener
    }

    fun setOnUserClickListener(onClickListener: UserClickListener) {
        userClickListener = onClickListener
    }

    /**
     * Keeps the holder rather than a listener so the current userClickListener is read at tap
     * time.
     */
    private class CommentUserSpan(
        private val comment: CommentsModel.CommentModel,
        typeface: Typeface,
        private val holder: TrendTweetVideoViewHolder
    ) :
        ClickableTypefaceSpan(typeface) {

        /**
         * A comment whose user or userID is null does nothing; otherwise the listener is told
         * first and then the profile opens from the top activity.
         */
        override fun onClick(widget: View) {
            comment.getUser()?.userID?.let {
                holder.userClickListener?.onUserClick(it)
                ProfileNavigator.openProfile(
                    StateManager.getInstance().getTopActivity() as Context,
                    it
                )
            }
        }

    }

    /**
     * Receives the commenter's user ID when the bold name at the start of a comment is tapped.
     */
    interface UserClickListener {
        fun onUserClick(userId: String)
    }
}
