/*
 * Binds a music tweet's view model into a RecyclerView row: the author's avatar, name styling and
 * follow button, the recommendation reason, duration, location, pin or private badge, the origin
 * link, the description and the comment previews. bind runs these steps in order and ends by
 * syncing the wave animation with the global player, so the row shows whether this tweet's media
 * is the one now playing. Taps are handed to listeners set from outside: onItemClickListener for
 * comment text and userClickListener for commenter names, the latter through CommentUserClickSpan.
 * setupSayHi loads the say-hi Lottie assets that playSayHi and startPlayback later play.
 */
package com.lorrenia.quasato.trend.holder

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.view.UserNameView

/**
 * Open so subclasses can override bind. The three-argument constructor also sets isOwnProfile and
 * sourceTag, which control the top pin and the follow button.
 */
open class TrendMusicTweetViewHolder : RecyclerView.ViewHolder {

    constructor(itemView: View) : super(itemView)

    val imgUserIcon: BadgeAvatarView by bindView(R.id.img_user_icon)
    val txtUserName: UserNameView by bindView(R.id.txt_user_name)
    val tvLocation: TextView by bindView(R.id.tv_location)
    val txtFollow: QuasaToButton by bindView(R.id.v_follow)
    val imgTrendMore: ImageView by bindView(R.id.img_trend_more)
    /**
     * Despite the tv_time id, bindTweetInfo fills this with recommendReason and hides it when that
     * is null.
     */
    val recommendReson: TextView by bindView(R.id.tv_time)
    val txtDurtaion: TextView by bindView(R.id.txt_duration)
    val waveLayout: View by bindView(R.id.recording_wave)
    val waveLine: LottieAnimationView by bindView(R.id.wave_line)
    val txtFrom: TextView by bindView(R.id.tv_from)
    val txtFromName: TextView by bindView(R.id.tv_from_name)
    /**
     * These three views may be missing from the inflated layout, so they are nullable and every
     * use goes through a safe call.
     */
    val lytProfilePin: View? by bindOptionalView(R.id.lyt_profile_pin)
    val txStatus: TextView? by bindOptionalView(R.id.tx_status)
    val ivProfilePin: ImageView? by bindOptionalView(R.id.iv_profile_pin)
    val txtRecordingDesc: TrendTextView by bindView(R.id.tv_desc)
    val rlCommentList: LinearLayout by bindView(R.id.rl_reply)
    val tvSeeMore: TextView by bindView(R.id.tv_see_more)
    val ivAvatarComment: ImageView by bindView(R.id.iv_avatar_comment)
    val rlCommentBottom: RelativeLayout by bindView(R.id.rl_comment)
    val lavSayHi: LottieAnimationView by bindView(R.id.lav_say_hi)
    /**
     * Once the say-hi guide has been shown, the setter stores false whatever value is passed.
     * Before that, it keeps the given value.
     */
    var hideFollow: Boolean = false
        set(value) {
            field = if (UserPreferences.hasSayHiGuideShowed) {
                false
            } else {
                value
            }
        }
    /**
     * Read-only from outside and set through setOnItemClickListener. Comment rows read it when
     * tapped, not when bound, so a listener set after bind still takes effect.
     */
    var onItemClickListener: View.OnClickListener? = null
        private set
    /**
     * CommentUserClickSpan calls this before opening the profile. It may stay null.
     */
    var userClickListener: OnUserClickListener? = null
        private set

    /**
     * Only the three-argument constructor sets these. With the one-argument constructor the top
     * pin never shows, and the follow button is always hidden because sourceTag stays null.
     */
    private var isOwnProfile = false
    private var sourceTag: String? = null

    constructor(itemView: View, isOwnProfile: Boolean, sourceTag: String?) : this(itemView) {
        this.isOwnProfile = isOwnProfile
        this.sourceTag = sourceTag
    }

    /**
     * Every step sets visibility in both branches, so a recycled row never keeps the state of the
     * tweet it showed before.
     */
    open fun bind(model: TrendTweetMusicViewModel) {
        bindUser(this, model)
        bindTweetInfo(this, model)
        // The description falls back to the recording's song name when the tweet text is null or
        // empty. desc only decides visibility; the shown content comes from the precomputed
        // model.textLayout.
        var desc: String? = null
        desc = if (model.tweetBean?.text.isNullOrEmpty()) {
            model.tweetBean?.recoding?.songName
        } else {
            model.tweetBean?.text
        }
        if (desc.isNullOrEmpty()) {
            txtRecordingDesc.visibility = View.GONE
        } else {
            txtRecordingDesc.visibility = View.VISIBLE
            txtRecordingDesc.setTextLayout(model.textLayout)
        }
        bindComments(this, model)
        updatePlayState(model)
    }

    /**
     * The nullable parameters with early returns let callers pass possibly missing values without
     * checking them first.
     */
    private fun bindUser(holder: TrendMusicTweetViewHolder?, model: TrendTweetMusicViewModel?) {
        holder ?: return
        model ?: return
        val user = model.user
        if (user != null) {
            holder.imgUserIcon.setAvatar(user.avatar, user.verifiedInfo?.verifiedType,
                    user.portraitPendantInfo?.url, user.portraitPendantInfo?.type)
            holder.txtUserName.setUserName(ResourceUtils.toDisplayText(user.stageName), 0, user.vipLevelValue)
            // The color animation is switched on here, then off again below unless the user is a
            // visible noble with both base and light name colors set.
            holder.txtUserName.setColorAnimationStart(true)
            if (user.isNoble && user.isNobleVisiable) {
                holder.txtUserName.setNobleUserImg(user.nobleUserModel.nobleImage)
                if (!StringUtils.isEmpty(user.userNameColorModel.baseColor) && !StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                    holder.txtUserName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor)
                    holder.txtUserName.setColorAnimationStart(true)
                } else {
                    holder.txtUserName.setColorAnimationStart(false)
                }
            } else {
                holder.txtUserName.setNobleUserImg("")
                holder.txtUserName.setColorAnimationStart(false)
            }
            holder.txtUserName.setTextColor(if (user.isVip) ResourceUtils.getColor(R.color.common_base_color) else ResourceUtils.getColor(R.color.text_title_color_primary))
            // The follow button shows only for the topic source, or for the follow source when the
            // tweet carries a recommendSource, and never on the viewer's own tweets. For example,
            // sourceTag "follow" with an empty recommendSource hides it.
            if ((sourceTag == "topic" || (sourceTag == "follow" && !model.recommendSource.isNullOrEmpty())) && !UserManager.isSelfId(model.userId)) {
                holder.txtFollow.visibility = View.VISIBLE
                holder.txtFollow.style = QuasaToButton.Style.solid
                // A followed user gets a non-clickable FOLLOWING label, so the button cannot
                // follow twice.
                if (user.isFollowed) {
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
            holder.txtUserName.setName("")
            holder.txtFollow.visibility = View.GONE
        }
    }

    /**
     * Points the say-hi animation at its images folder and JSON under assets. playSayHi only plays
     * what was loaded here.
     */
    fun setupSayHi() {
        lavSayHi.setImageAssetsFolder("lottie/trend/sayhi/images")
        lavSayHi.setAnimation("lottie/trend/sayhi/anim.json")
    }

    fun playSayHi() {
        lavSayHi.playAnimation()
    }

    /**
     * Fills the metadata around the recording, resetting each optional view so recycled rows stay
     * consistent.
     */
    private fun bindTweetInfo(holder: TrendMusicTweetViewHolder?, model: TrendTweetMusicViewModel?) {
        holder ?: return
        model ?: return
        model.recommendReason?.let {
            holder.recommendReson.text = it
            holder.recommendReson.visibility = View.VISIBLE
        } ?: run {
            holder.recommendReson.visibility = View.GONE
        }
        // The duration falls back to 0 when the music or its recording is missing, and is
        // formatted through the time_duration string resource.
        holder.txtDurtaion.text = ResourceUtils.formatString(R.string.time_duration, model.theMusic?.recording?.duration
                ?: 0)
        // Missing distance or city values become empty strings, which bindLocation treats as
        // absent.
        bindLocation(holder, model.location?.distance ?: "", model.location?.city ?: "")
        // An isPublic of null or false counts as private, so the private badge shows in every
        // context. The top pin shows only for public tweets that are top, on the viewer's own
        // profile.
        if (model.isPublic == true) {
            if (isOwnProfile && model.isTop == true) {
                holder.lytProfilePin?.visibility = View.VISIBLE
                holder.txStatus?.text = ResourceUtils.getString(R.string.tweet_top)
                holder.ivProfilePin?.setImageResource(R.drawable.icon_family_moment_topping)
                txStatus?.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
            } else {
                holder.lytProfilePin?.visibility = View.GONE
            }
        } else {
            holder.lytProfilePin?.visibility = View.VISIBLE
            holder.txStatus?.text = ResourceUtils.getString(R.string.tweet_private)
            holder.ivProfilePin?.setImageResource(R.drawable.icon_trend_private_small)
            txStatus?.setTextColor(ResourceUtils.getColor(R.color.common_text_color_9197A3))
        }
        // The origin row and its deep link appear only when the tweet came from a family. The
        // click listener is replaced on every bind, so it always points at the current item.
        val fromFamily = model.fromFamily
        if (fromFamily != null) {
            holder.txtFrom.visibility = View.VISIBLE
            holder.txtFromName.visibility = View.VISIBLE
            holder.txtFrom.text = fromFamily.title
            holder.txtFromName.text = fromFamily.text
            holder.txtFromName.setOnClickListener(DeepLinkClickListener(fromFamily))
        } else {
            holder.txtFrom.visibility = View.GONE
            holder.txtFromName.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the comment previews from scratch. Earlier rows are removed first, so re-binding a
     * recycled holder never stacks comments.
     */
    private fun bindComments(holder: TrendMusicTweetViewHolder, model: TrendTweetMusicViewModel) {
        holder.rlCommentList.removeAllViews()
        tvSeeMore.visibility = View.GONE
        model.comments?.let {
            it.items?.let { comments ->
                if (!comments.isEmpty()) {
                    for (cm in comments) {
                        // Inflated with a null parent, so the XML root layout params are not
                        // applied, and addView below uses the LinearLayout's defaults.
                        val commentItem = LayoutInflater.from(holder.itemView.context).inflate(R.layout.item_comment_explore, null)
                        val tv = commentItem.findViewById<View>(R.id.tv_comment) as TextView
                        val span = CommentUserClickSpan(cm, Typeface.DEFAULT_BOLD, this, holder, model)
                        var commentText = cm.commentText ?: ""
                        // Comments longer than 100 characters are cut to the first 100 plus "...".
                        // For example, 150 characters become 103.
                        if (commentText?.isNotEmpty() == true && commentText.length > 100) {
                            commentText = "${commentText.subSequence(0, 100)}..."
                        }
                        // The name and the text are joined by one space, and the span covers the
                        // name plus that space. For example, the name "Ann" spans indices 0 to 4,
                        // exclusive. With no user, the span covers only the leading space.
                        val spanText = "${cm.user?.stageName ?: ""} $commentText"
                        val ssb = SpannableString(spanText)
                        ssb.setSpan(span, 0, (cm.user?.stageName?.length ?: 0) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tv.text = ResourceUtils.toDisplayText(ssb)
                        tv.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        // LinkMovementMethod is what sends taps on the name span to
                        // CommentUserClickSpan.onClick.
                        tv.movementMethod = LinkMovementMethod.getInstance()
                        // Tags the view with the tweet model, so onItemClickListener can read it
                        // from the view it receives.
                        tv.setTag(R.id.key_model, model)
                        tv.setOnClickListener { v ->
                            onItemClickListener?.onClick(v)
                        }
                        holder.rlCommentList.addView(commentItem)
                    }
                }
            }
            // "See more" depends on the total count, not on the items list. It shows when number
            // is above 2, even if fewer items were inflated.
            if (it.number > 2) {
                tvSeeMore.visibility = View.VISIBLE
            }
        }
        // The comment input avatar always shows the signed-in user, cropped to a circle, with the
        // placeholder used both while loading and on error.
        ImageLoader2.with(ivAvatarComment).load(UserManager.getCurrentUser()?.avatar)
                .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .placeholder(R.drawable.singer_place_holder).error(R.drawable.singer_place_holder).into(ivAvatarComment)

        // The say-hi animation is parked at its last frame for followed authors other than the
        // viewer, and at its first frame otherwise. A null author ID compares as an empty string.
        if (model.user?.isFollowed == true && (model.user?.userID
                        ?: "") != UserManager.getCurrentUserId()) {
            lavSayHi.progress = 1f
        } else {
            lavSayHi.progress = 0f
        }
    }

    /**
     * 绑定定位地址信息
     */
    private fun bindLocation(model: TrendMusicTweetViewHolder?, distance: String, location: String) {
        // Distance wins over city. For example, distance "" and city "Paris" shows Paris, and both
        // empty hides the view. The first parameter is the holder whose tvLocation is set.
        var text = distance
        if (model == null) {
            return
        }

        if (TextUtils.isEmpty(text)) {
            text = if (TextUtils.isEmpty(location)) "" else location
        }

        if (text.isEmpty()) {
            model.tvLocation.visibility = View.GONE
        } else {
            model.tvLocation.visibility = View.VISIBLE
            model.tvLocation.text = text
        }
    }

    /**
     * Receives the user ID of a tapped commenter name. CommentUserClickSpan calls it just before
     * opening that profile.
     */
    interface OnUserClickListener {
        fun onUserClick(userId: String)
    }

    /**
     * Lighter than bind: it only resyncs the wave with the player state. A null item is ignored.
     */
    fun refresh(item: TrendTweetMusicViewModel?) {
        if (item != null) {
            updatePlayState(item)
        }
    }

    /**
     * Say-hi plays whatever item is passed. The wave restarts from its beginning only when an item
     * is given.
     */
    fun startPlayback(item: TrendTweetMusicViewModel?) {
        playSayHi()
        if (item != null) {
            startWave()
        }
    }

    /**
     * The wave animates only if the player is playing and the current media's smId equals this
     * tweet's ID. Otherwise it is cancelled.
     */
    private fun updatePlayState(item: TrendTweetMusicViewModel) {
        val isPlaying = PlayerController.get().isPlaying
        if (isPlaying && PlayDataManager.getCurrentMedia()?.smId == item.tweetId) {
            resumeWave()
        } else {
            stopWave()
            // A wave near frame zero gets a static offset based on its position, so neighboring
            // rows look different. For example, adapter position 23 gives progress 0.3.
            if (waveLine.progress < 0.001f) {
                waveLine.progress = adapterPosition % 10 / 10f
            }
        }
    }

    /**
     * Resumes rather than restarts, so a row re-bound during playback continues from its current
     * frame. This is skipped when the wave is already animating.
     */
    private fun resumeWave() {
        if (!waveLine.isAnimating()) {
            waveLine.resumeAnimation()
        }
    }

    private fun startWave() {
        waveLine.playAnimation()
    }

    fun stopWave() {
        waveLine.cancelAnimation()
    }

    fun setOnItemClickListener(onClickListener: View.OnClickListener) {
        this.onItemClickListener = onClickListener
    }

    fun setUserClickListener(onClickListener: OnUserClickListener) {
        this.userClickListener = onClickListener
    }
}
