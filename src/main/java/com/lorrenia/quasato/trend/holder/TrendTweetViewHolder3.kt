/*
 * Binds one feed item model (TrendTweetMusicViewModel) into a recycler row. The row shows the
 * author, time and location, privacy and pin badges, an optional repost frame, a recording card
 * with grade and play count, a like/comment/share bar, a symbol tag and a family pin. bind() calls
 * a fixed sequence of private binders, and most of them set both the shown and the hidden state of
 * their views, so a recycled row does not keep the previous item's look. The secondary constructor
 * stores isOwnProfile and source, which decide whether the follow button, the more menu, the
 * pinned badge and the family pin appear. With the primary constructor, isOwnProfile stays false
 * and source stays null. Subclasses can override loadCoverImage and onBindRecording, which
 * bindRecording calls with this holder.
 */
package com.lorrenia.quasato.trend.holder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setMarginsRelative
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.helper.UrlHelper
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.tweet.FromBean
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.bean.TweetSymbol
import com.lorrenia.quasato.trend.view.TrendTweetListCommentElement
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.utils.MediaTypeUtils
import com.lorrenia.quasato.view.animView.HeartView
import com.lorrenia.quasato.view.animView.LikeShareAction

import org.jetbrains.anko.backgroundResource

open class TrendTweetViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imgUserIcon: BadgeAvatarView by bindView<BadgeAvatarView>(R.id.img_user_icon)
    val txtUserName: UserNameView by bindView<UserNameView>(R.id.txt_user_name)
    val tvLocation: TextView by bindView<TextView>(R.id.tv_location)
    val txtFollow: QuasaToButton by bindView<QuasaToButton>(R.id.v_follow)
    val imgTrendMore: ImageView by bindView<ImageView>(R.id.img_trend_more)
    val txtTime: TextView by bindView<TextView>(R.id.tv_time)
    val txtFrom: TextView by bindView<TextView>(R.id.tv_from)
    val txtFromName: TextView by bindView<TextView>(R.id.tv_from_name)
    val lytProfilePin: View by bindView<View>(R.id.lyt_profile_pin)
    val txStatus: TextView by bindView<TextView>(R.id.tx_status)
    val ivProfilePin: ImageView by bindView<ImageView>(R.id.iv_profile_pin)
    val lytSymbol: View by bindView<View>(R.id.lyt_symbol)
    val txSymbol: TextView by bindView<TextView>(R.id.tv_symbol)
    val ivSymbol: ImageView by bindView<ImageView>(R.id.iv_symbol)
    private val lyForYou: View by bindView<View>(R.id.layout_for_you)
    private val txForYou: TextView by bindView<TextView>(R.id.tx_for_you)
    private val txNvPop: TextView by bindView<TextView>(R.id.tx_nv_pop)
    val ivCloseForYou: View by bindView<View>(R.id.close_for_you)
    val ivCloseTweet: View by bindView<View>(R.id.close_tweet)
    val txtRecordingDesc: TrendTextView by bindView<TrendTextView>(R.id.tv_desc)
    val tvOriginImageDesc: TrendTextView by bindView<TrendTextView>(R.id.tv_desc_origin)
    val originParent: View by bindView<View>(R.id.layout_tweet_origin)
    val originParentInner: View by bindView<View>(R.id.layout_tweet_origin_inner)
    val musicCard: View by bindView<View>(R.id.card_music_parent)
    val musicParent: View by bindView<View>(R.id.layout_music_parent)
    val txtSongName: TextView by bindView<TextView>(R.id.txt_song_name)
    val txtPlayNum: TextView by bindView<TextView>(R.id.txt_play_num)
    val ivRecordingCover: ImageView by bindView<ImageView>(R.id.img_recording_cover)
    val ivRecordingPlay: ImageView by bindView<ImageView>(R.id.img_recording_play)
    val lyLike: View by bindView<View>(R.id.layout_like)
    val lyComment: View by bindView<View>(R.id.tv_comment_num)
    val tvGift: View by bindView<View>(R.id.tv_gift)
    val vGift: View by bindView<View>(R.id.v_gift)
    /**
     * lyShare and tvShareNum are bound to the same id, R.id.tv_share_num, so the alpha set on
     * lyShare and the text set on tvShareNum act on one view.
     */
    val lyShare: View by bindView<View>(R.id.tv_share_num)
    val tvShareNum: TextView by bindView<TextView>(R.id.tv_share_num)
    val heartView: HeartView by bindView<HeartView>(R.id.trend_heart_view)
    val txtLikeNum: TextView by bindView<TextView>(R.id.tv_like_num)
    /**
     * tvCommentNum uses the same id as lyComment, so enabling or disabling lyComment also applies
     * to the view that shows the comment count.
     */
    val tvCommentNum: TextView by bindView<TextView>(R.id.tv_comment_num)
    val lytJoin: View by bindView<View>(R.id.lyt_join)
    val tvJoin: View by bindView<View>(R.id.tv_join)
    val tvJoinMusic: View by bindView<View>(R.id.tv_join_music)
    val tvGrade: TextView by bindView<TextView>(R.id.txt_song_grade)
    val llTrendFunction: View by bindView<View>(R.id.ll_trend_function)
    private val lytFamilyMomentPin: View by bindView<View>(R.id.lyt_family_pin)
    val eleComment: TrendTweetListCommentElement by bindView<TrendTweetListCommentElement>(R.id.ele_comment)
    /**
     * Built only on first access, wrapping heartView with a null second argument.
     */
    val heartViewControl: LikeShareAction by lazy {
        LikeShareAction(heartView, null)
    }

    /**
     * The last cover URL handed to the image loader. loadCoverImage compares against it and skips
     * the request when a rebind carries the same cover.
     */
    var coverImageUrl: String = ""
    private var isOwnProfile: Boolean = false
    private var source: String? = null

    /**
     * Besides storing the flags, this constructor shows the gift entry and gives vGift weight 1
     * with width 0, so vGift takes its share of the parent row's width by weight. The cast assumes
     * vGift's layout params are LinearLayout.LayoutParams; any other parent type throws
     * ClassCastException here.
     */
    constructor(itemView: View, isOwnProfile: Boolean, source: String?) : this(itemView) {
        this.isOwnProfile = isOwnProfile
        this.source = source
        tvGift.setVisibility(View.VISIBLE)
        (vGift.layoutParams as LinearLayout.LayoutParams).weight = 1F
        vGift.layoutParams.width = 0
    }

    /**
     * The order of these calls matters. bindOriginalContent sets tvJoinMusic's background before
     * bindRecording decides whether it is visible. bindRecording sets ivRecordingPlay's image, and
     * bindLikeAndComment later decides its visibility.
     */
    fun bind(model: TrendTweetMusicViewModel) {
        bindOriginalContent(model) // 原创内容
        updateLocalAddedVisibility(model) // 是否显示合唱按钮
        bindUser(model) // 绑定用户信息
        bindTimeAndLocation(model) // 绑定时间地点
        bindSongName(model) // 绑定歌名
        bindRecording(model) // 绑定录音部分
        bindLikeAndComment(model)
        bindSymbol(model)
        bindFamilyPin(model) // 绑定家族圈子Pin

    }

    /**
     * The join row is shown only when every check passes: the item is locally added, its recording
     * id parses as a Long, RecordingManager returns that recording, the media is not video,
     * joining is enabled, and this is the first locally added item. Any failed check hides the
     * row. UrlHelper.onJoinShown runs on every bind that shows the row, not once per recording.
     */
    private fun updateLocalAddedVisibility(data: TrendTweetMusicViewModel) {
        if (data.isLocalAddedItem) {
            // An id that fails toLongOrNull, or an id with no local recording, leaves the inner
            // chain null, and the elvis below hides the row. A null id is handled by the outer
            // elvis.
            data.music?.recording?.id?.also { recordingId ->
                recordingId.toLongOrNull()?.let { RecordingManager.getInstance().getRecording(it) }?.also { record ->
                    //如果有本地录音重复显示，屏蔽重复录音
                    if (MediaTypeUtils.isVideoType(record.getMediaType()) || !UrlHelper.isJoinEnabled() || data.isNotFirstLocalAddedItem) {
                        lytJoin.setVisibility(View.GONE)
                    } else {
                        lytJoin.setVisibility(View.VISIBLE)
                        UrlHelper.onJoinShown(record.getRecordingId())
                    }
                } ?: lytJoin.setVisibility(View.GONE)
            } ?: lytJoin.setVisibility(View.GONE)
        } else {
            lytJoin.setVisibility(View.GONE)
        }
    }

    /**
     * The noble image is set only when the user is noble and that status is visible. The animated
     * name colors start only when both baseColor and lightColor are non-empty; otherwise the
     * animation is turned off. Text color then follows VIP status alone.
     */
    private fun bindUser(data: TrendTweetMusicViewModel) {
        data.user?.run {
            imgUserIcon.loadAvatar(avatar, verifiedInfo?.verifiedType, portraitPendantInfo?.url, portraitPendantInfo?.type)
            txtUserName.setUserName(ResourceUtils.formatText(stageName), 0, vipLevelValue)
            txtUserName.setFamilySlogan(family)
            txtUserName.setColorAnimationStart(true)
            if (isNoble && isNobleVisiable) {
                txtUserName.setNobleUserImg(nobleUserModel.nobleImage)
                if (!StringUtils.isEmpty(userNameColorModel.baseColor) && !StringUtils.isEmpty(userNameColorModel.lightColor)) {
                    txtUserName.setNameColors(userNameColorModel.baseColor, userNameColorModel.lightColor)
                    txtUserName.setColorAnimationStart(true)
                } else {
                    txtUserName.setColorAnimationStart(false)
                }
            } else {
                txtUserName.setNobleUserImg("")
                txtUserName.setColorAnimationStart(false)
            }
            if (isVip) {
                txtUserName.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            } else {
                txtUserName.setTextColor(ResourceUtils.getColor(R.color.text_title_color_primary))
            }
            // The follow button appears only for source "topic", or for "follow" when
            // recommendSource is non-empty, and never on the current user's own tweet. An already
            // followed author gets a non-clickable FOLLOWING label.
            if (source == "topic" || (source == "follow" && data.recommendSource.isNullOrEmpty().not())) {
                if (!UserManager.isMe(data.userId)) {
                    txtFollow.setVisibility(View.VISIBLE)
                    txtFollow.style = QuasaToButton.Style.gray
                    if (isFollowed) {
                        txtFollow.setText(R.string.FOLLOWING)
                        txtFollow.setClickAble(false)
                    } else {
                        txtFollow.setText(R.string.FOLLOW)
                        txtFollow.setClickAble(true)
                    }
                } else {
                    txtFollow.setVisibility(View.GONE)
                }
            } else {
                txtFollow.setVisibility(View.GONE)
            }
        } ?: run {
            txtUserName.setName("")
            txtFollow.setVisibility(View.GONE)
        }
    }

    /**
     * Besides time and location, this also hands the comment list to eleComment. A null
     * create-time string hides the time view.
     */
    private fun bindTimeAndLocation(data: TrendTweetMusicViewModel) {
        data.getCreateTimeString()?.also {
            txtTime.setText(it)
            txtTime.setVisibility(View.VISIBLE)
        } ?: txtTime.setVisibility(View.GONE)
        val commentList = data.commentList
        eleComment.setComments(commentList)
        val distance = data.location?.distance ?: ""
        val locationText = data.location?.getCity() ?: ""
        bindLocationText(distance, locationText)
        // isPublic must be exactly true to count as public, so a null value shows the private
        // badge. A public tweet gets the pink pinned badge only on the owner's own profile when
        // isTop is true. A private tweet always gets the grey private badge.
        if (data.isPublic == true) {
            if (isOwnProfile && data.isTop == true) {
                lytProfilePin.setVisibility(View.VISIBLE)
                txStatus.setText(ResourceUtils.getString(R.string.tweet_top))
                ivProfilePin.setImageResource(R.drawable.icon_family_moment_topping)
                txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
            } else {
                lytProfilePin.setVisibility(View.GONE)
            }
        } else {
            lytProfilePin.setVisibility(View.VISIBLE)
            txStatus.setText(ResourceUtils.getString(R.string.tweet_private))
            ivProfilePin.setImageResource(R.drawable.icon_trend_private_small)
            txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_9197A3))
        }
        // When the tweet comes from a family, the title and name are shown, and tapping the name
        // opens that FromBean's deep link. A new listener is attached on each bind.
        data.fromFamily?.also { fromBean: FromBean ->
            txtFrom.setVisibility(View.VISIBLE)
            txtFromName.setVisibility(View.VISIBLE)
            txtFrom.setText(fromBean.getTitle())
            txtFromName.setText(fromBean.getText())
            txtFromName.setOnClickListener(DeepLinkClickListener(fromBean))
        } ?: run {
            txtFrom.setVisibility(View.GONE)
            txtFromName.setVisibility(View.GONE)
        }
    }

    /**
     * Everything inside the recording card is set only when a recording exists. Without one, the
     * whole card is hidden and its inner views are left as they were.
     */
    private fun bindRecording(data: TrendTweetMusicViewModel) {
        if (data.getTheMusic()?.recording != null) {
            setMusicCardVisibility(View.VISIBLE)
            val recordingBean = data.getTheMusic()?.recording
            loadCoverImage(this, recordingBean)
            onBindRecording(this, recordingBean)
            val ssb = SpannableStringBuilder()
            // The grade line is shown only when the grade string is non-empty and
            // NumberFormatter.formatGrade also returns non-empty text. The formatted text is built
            // a second time for the appended span.
            data.getTheMusic()?.recording?.grade?.takeIf { it.isNotEmpty() }?.also { grade ->
                val gradeNumColor = ResourceUtils.getColor(R.color.main_feed_title_grade_color)
                NumberFormatter.formatGrade(grade, gradeNumColor, 12).also { gradeText ->
                    if (gradeText.toString().isNotEmpty()) {
                        ssb.append(NumberFormatter.formatGrade(grade, gradeNumColor, 12))
                        tvGrade.setVisibility(View.VISIBLE)
                        tvGrade.setText(ssb)
                    } else {
                        tvGrade.setVisibility(View.GONE)
                    }
                }
            } ?: tvGrade.setVisibility(View.GONE)
            (recordingBean?.views ?: 0).apply {
                val numToString = (recordingBean?.views).toDisplayString() ?: "0"
                val length = if (this > 1) R.string.trending_tweet_plays else R.string.trending_tweet_play
                val str = ResourceUtils.getFormattedString(length, numToString)
                txtPlayNum.visibility = View.VISIBLE
                txtPlayNum.text = ResourceUtils.formatText(str)
            }
            showPlayIcon(recordingBean?.id, recordingBean?.is_public)
            // For a repost, the collab check uses the reposted tweet's recording; otherwise it
            // uses the tweet's own recording. The join-music button appears only when that
            // recording reports isCollabInvite.
            val collabRecording = if (data.tweetBean?.getRepost() != null) {
                data.tweetBean?.getRepost()?.getRecoding()?.recording
            } else {
                data.tweetBean?.getRecoding()?.recording
            }
            if (collabRecording != null && collabRecording.isCollabInvite()) {
                tvJoinMusic.setVisibility(View.VISIBLE)
            } else {
                tvJoinMusic.setVisibility(View.GONE)
            }
        } else {
            setMusicCardVisibility(View.GONE)
        }
    }

    private fun setMusicCardVisibility(visibility: Int) {
        musicCard.setVisibility(visibility)
    }

    /**
     * The more menu appears for the owner on their own profile. On the family moment or family
     * cover sources, it also appears when the current user's familyRoleId is 10, 20 or 30.
     * Everyone else gets it hidden.
     */
    private fun bindLikeAndComment(data: TrendTweetMusicViewModel) {
        if (isOwnProfile && UserManager.isMe(data.userId)) {
            imgTrendMore.setVisibility(View.VISIBLE)
        } else {
            if (source == "family_main_moment" || source == "family_main_cover") {
                if (UserManager.getCurrentUser()?.familyRoleId == 30
                        || UserManager.getCurrentUser()?.familyRoleId == 20
                        || UserManager.getCurrentUser()?.familyRoleId == 10) {
                    imgTrendMore.setVisibility(View.VISIBLE)
                } else {
                    imgTrendMore.setVisibility(View.GONE)
                }
            } else {
                imgTrendMore.setVisibility(View.GONE)
            }
        }
        // The action bar is shown only when the tweet's valid flag is exactly true and it either
        // has no repost or the repost is valid too. A null valid flag hides the bar.
        if (data.tweetBean?.getValid() == true && ((data.tweetBean?.getRepost() == null
                        || data.tweetBean?.getRepost()?.getValid() == true))) {
            llTrendFunction.setVisibility(View.VISIBLE)
            if (data.tweetBean?.getText().isNullOrEmpty()) {
                txtRecordingDesc.setVisibility(View.GONE)
            } else {
                txtRecordingDesc.setVisibility(View.VISIBLE)
                txtRecordingDesc.setTextLayout(data.textLayout)
            }
            if (data.isLiked == true) {
                heartView.setState(HeartView.HeartViewState.LIKE, false)
            } else {
                heartView.setState(HeartView.HeartViewState.UNLIKE, false)
            }
            txtLikeNum.setText(data.likeNum?.let { (it).toDisplayString() } ?: "")
            // Comments count as open only when the model's flag allows them (null means open) and
            // the recording's comment_status also allows them (no recording means open). A closed
            // state keeps the view visible but disabled, with an empty count.
            var isCommentOpen = data.isCommentOpen ?: true
            isCommentOpen = isCommentOpen && (data.music?.recording?.let { Recordings.isCommentOpen(it.comment_status) } ?: true)
            if (isCommentOpen) {
                lyComment.setVisibility(View.VISIBLE)
                lyComment.setEnabled(true)
                tvCommentNum.setText(data.commentNum?.let { (it).toDisplayString() } ?: "")
            } else {
                lyComment.setVisibility(View.VISIBLE)
                lyComment.setEnabled(false)
                tvCommentNum.setText("")
            }
            // The share count adds share and repost numbers from the real tweet, each defaulting
            // to 0. For example, 3 shares and 2 reposts display 5, formatted by toDisplayString.
            tvShareNum.setText(((data.getRealTweet()?.getShareNum() ?: 0) + (data.getRealTweet()?.getRepostNum()
                    ?: 0)).toDisplayString() ?: "")
            if (data.tweetBean?.getValid() ?: true && (data.tweetBean?.getRepost()?.getValid() ?: true)) {
                lyShare.setAlpha(1f)
                ivRecordingPlay.setVisibility(View.VISIBLE)
            } else {
                lyShare.setAlpha(0.5f)
                ivRecordingPlay.setVisibility(View.GONE)
            }
        } else {
            llTrendFunction.setVisibility(View.GONE)
        }
    }

    /**
     * The image is requested only when cover_image differs from coverImageUrl; a null cover is
     * stored as an empty string. The request uses CommonUtils' context, a width from
     * UrlWidthOptions.calculateWidth, a cross-fade and the song placeholder.
     */
    open fun loadCoverImage(holder: TrendTweetViewHolder3, recordingBean: RecordingBean?) {
        if (recordingBean != null) {
            if (coverImageUrl != recordingBean.cover_image) {
                coverImageUrl = recordingBean.cover_image ?: ""
                ImageLoader2.with(CommonUtils.getContext()).load(coverImageUrl).set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(holder.ivRecordingCover.context, 2)).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.trend_song_cover_place_holder).into(holder.ivRecordingCover)
            }
        }
    }

    /**
     * Hook for subclasses, called from bindRecording right after loadCoverImage. It does nothing
     * by default.
     */
    open fun onBindRecording(holder: TrendTweetViewHolder3, recordingBean: RecordingBean?) {}


    /**
     * Always sets the large play image; whether the icon is visible is decided later in
     * bindLikeAndComment.
     */
    private fun showPlayIcon(directId: String?, is_public: Boolean?) {
        ivRecordingPlay.setImageResource(R.drawable.icon_play_big)
    }

    /**
     * Distance wins over city. A distance of "2 km" shows that text even when a city is known, the
     * city is shown only when distance is empty, and the view is hidden when both are empty.
     */
    private fun bindLocationText(distance: String, cityName: String) {
        val locTxt = if (distance.isNullOrEmpty()) {
            if (cityName.isNullOrEmpty()) ""
            else cityName
        } else distance

        if (locTxt.isEmpty()) {
            tvLocation.setVisibility(View.GONE)
        } else {
            tvLocation.setVisibility(View.VISIBLE)
            tvLocation.setText(locTxt)
        }
    }

    /**
     * A missing title makes the view INVISIBLE rather than GONE, so it keeps its space in the card
     * layout.
     */
    private fun bindSongName(data: TrendTweetMusicViewModel) {
        val songName = data.getTheMusic()?.song?.title
        if (!songName.isNullOrEmpty()) {
            txtSongName.setVisibility(View.VISIBLE)
            txtSongName.setText(songName)
        } else {
            txtSongName.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * A repost draws its frame around originParent, puts the music card on a different background
     * and gives tvJoinMusic the gray selector. A plain tweet leaves originParent transparent,
     * frames only the music card and uses the white hollow selector. The reposted text is shown
     * only when its textLayout holds at least one character.
     */
    private fun bindOriginalContent(data: TrendTweetMusicViewModel) {
        val originalViewModel = data.repost
        if (originalViewModel != null) {
            originParent.setBackgroundResource(R.drawable.shape_trend_original_content)
            tvJoinMusic.backgroundResource = R.drawable.bg_gray_sing_button_selecor  //合唱背景
            musicParent.backgroundResource = R.drawable.trend_original_obj_bj
            if ((originalViewModel.textLayout?.text?.length ?: 0) > 0) {
                tvOriginImageDesc.setTextLayout(originalViewModel.textLayout)
                tvOriginImageDesc.setVisibility(View.VISIBLE)
            } else {
                tvOriginImageDesc.setVisibility(View.GONE)
            }
            //设置含转发时的margin和padding
            (originParent as View).setMarginsRelative(
                    ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt()
                    , DensityUtils.dp2px(10f)
                    , DensityUtils.dp2px(12f)
                    , DensityUtils.dp2px(20f)
            )
            originParent.setPadding(
                    DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(10f)
                    , DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(0f)
            )
            originParentInner.setPadding(
                    DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(0f)
                    , DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(0f)
            )
        } else {
            (originParent as View).setMarginsRelative(
                    ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt() - DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(10f)
                    , DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(0f)
            )
            originParent.setPadding(
                    DensityUtils.dp2px(0f)
                    , DensityUtils.dp2px(0f)
                    , DensityUtils.dp2px(0f)
                    , DensityUtils.dp2px(0f)
            )
            originParentInner.setPadding(
                    DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(0f)
                    , DensityUtils.dp2px(6f)
                    , DensityUtils.dp2px(0f)
            )
            originParent.setBackgroundColor(Color.TRANSPARENT)
            musicParent.setBackgroundResource(R.drawable.shape_trend_original_content)
            tvJoinMusic.backgroundResource = R.drawable.bg_sing_btn_hollow_selector_white
            tvOriginImageDesc.setVisibility(View.GONE)
        }
    }

    /**
     * The symbol row is hidden first and shown again only when the symbol has a non-empty
     * description, so a recycled row never keeps an old symbol.
     */
    private fun bindSymbol(data: TrendTweetMusicViewModel) {
        lytSymbol.setVisibility(View.GONE)
        data.tweetSymbol?.takeIf { !it.getSymBolDesc().isNullOrEmpty() }?.also { symbol: TweetSymbol ->
            lytSymbol.setVisibility(View.VISIBLE)
            txSymbol.setText(symbol.getSymBolDesc())
            bindSymbolIcon(symbol)
        }
    }

    /**
     * Outside the two family sources, the pin view is not touched at all. source is fixed per
     * holder, so a holder built for another source never changes the pin's visibility.
     */
    private fun bindFamilyPin(data: TrendTweetMusicViewModel) {
        if (source != "family_main_moment" && source != "family_main_cover") {
            return
        }
        lytFamilyMomentPin.setVisibility(View.GONE)
        lytFamilyMomentPin.setVisibility(if (data.isTop == true) View.VISIBLE else View.GONE)
    }

    /**
     * The icon is loaded only while the item's context is valid, because Glide cannot load into a
     * destroyed activity. An empty icon URL clears ivSymbol.
     */
    private fun bindSymbolIcon(symbol: TweetSymbol) {
        // When the context is no longer valid but an icon URL exists, neither branch runs, and
        // ivSymbol keeps the image it last showed.
        if (ActivityHelper.isContextValid(itemView.context) && symbol.getSymBolIcon().isNullOrEmpty().not()) {
            ImageLoader2.with(itemView.context).load(symbol.getSymBolIcon())
                    .placeholder(R.drawable.icon_feed_topping).into(ivSymbol)

        } else if (symbol.getSymBolIcon().isNullOrEmpty()) {
            ivSymbol.setImageDrawable(null)
        }
    }

    /**
     * Holds the FromBean captured at bind time and opens its deep link through the application
     * object App.INSTANCE rather than the view's context.
     */
    private class DeepLinkClickListener(private val fromFamily: FromBean) : View.OnClickListener {

        override fun onClick(v: View?) {
            UrlRouter.openUrlWithParams(App.INSTANCE, fromFamily.getDeepLink())
        }
    }
}
