/*
 * Binds one video post from a trend feed to a RecyclerView row and fills in the header, text,
 * cover, counts and pins. bind is the single entry point, and it calls private helpers in a fixed
 * order. Those helpers read the same view model and two settings fixed per holder: family mode and
 * the page source string. The page source decides when the follow button, the more menu and the
 * family pin appear. The only state kept between binds is lastCoverUrl, which lets a recycled row
 * skip reloading an unchanged cover image.
 */
package com.lorrenia.quasato.trend.holder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setMarginsRelative
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.model.url.GlideUrlBuilder
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.bean.tweet.FromBean
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.bean.TweetSymbol
import com.lorrenia.quasato.trend.dialog.layoutCoverImages
import com.lorrenia.quasato.trend.view.TrendTweetListCommentElement
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.view.animView.HeartView
import com.lorrenia.quasato.view.animView.LikeShareAction

/**
 * Holds the views for one video row, resolved from itemView by id through the bindView delegate.
 * Built with the one-argument constructor, family mode stays false and pageSource stays null, so
 * every page-specific check takes its default branch.
 */
class TrendTweetVideoViewHolder2 : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView)

    constructor(itemView: View, isFamilyMode: Boolean, pageSource: String?) : this(itemView) {
        this.isFamilyMode = isFamilyMode
        this.pageSource = pageSource
    }

    /**
     * Cover URL last sent to Glide from this holder. bindCover compares against it so the same URL
     * is not fetched again on rebind; a null cover URL is stored as empty.
     */
    private var lastCoverUrl = ""
    private var isFamilyMode = false
    private var pageSource: String? = null

    /**
     * Built on first access around heartView. bind never reads this property; it sets the heart
     * state directly on heartView.
     */
    val heartViewControl: LikeShareAction by lazy {
        LikeShareAction(heartView, object : LikeShareAction.LikeCallback {
            override fun onLikeChanged(liked: Boolean) {

            }

            override fun onLikeRevert(liked: Boolean) {
            }

            override fun onLikeSynced(liked: Boolean) {
            }

        })
    }

    val imgUserIcon: BadgeAvatarView by bindView(R.id.img_user_icon)
    val txtUserName: UserNameView by bindView(R.id.txt_user_name)
    val txtTime: TextView by bindView(R.id.tv_time)
    val txtLocation: TextView by bindView(R.id.tv_location)
    val txtFollow: QuasaToButton by bindView(R.id.v_follow)
    val imgTrendMore: ImageView by bindView(R.id.img_trend_more)
    val txtFrom: TextView by bindView(R.id.tv_from)
    val txtFromName: TextView by bindView(R.id.tv_from_name)
    val ivPlay: View by bindView(R.id.img_play)
    val tvImageDesc: TrendTextView by bindView(R.id.tv_desc)
    val tvOriginImageDesc: TrendTextView by bindView(R.id.tv_desc_origin)
    val lytProfilePin: View by bindView(R.id.lyt_profile_pin)
    val txStatus: TextView by bindView(R.id.tx_status)
    val ivProfilePin: ImageView by bindView(R.id.iv_profile_pin)
    val lytSymbol: View by bindView(R.id.lyt_symbol)
    val txSymbol: TextView by bindView(R.id.tv_symbol)
    val ivSymbol: ImageView by bindView(R.id.iv_symbol)
    val lyForYou: View by bindView(R.id.layout_for_you)
    val txForYou: TextView by bindView(R.id.tx_for_you)
    val txNvPop: TextView by bindView(R.id.tx_nv_pop)
    val ivCloseForYou: View by bindView(R.id.close_for_you)
    val ivCloseTweet: View by bindView(R.id.close_tweet)
    val ivNotInterested: View by bindView(R.id.tx_not_interested)
    val originParent: View by bindView(R.id.layout_tweet_origin)
    val originParentInner: View by bindView(R.id.layout_tweet_origin_inner)
    val musicParent: View by bindView(R.id.ll_video_parent)
    val cardView: CardView by bindView(R.id.cardView)
    val layoutTopContent: FrameLayout by bindView(R.id.layout_top_content)
    val ivCover: ImageView by bindView(R.id.iv_image)
    val ivCoverReal: ImageView by bindView(R.id.iv_image_real)
    val tvDuration: TextView by bindView(R.id.tv_duration)
    /**
     * Uses the same id as tvShareNum, so both properties point to one view; lyComment and
     * tvCommentNum share an id the same way.
     */
    val lyShare: View by bindView(R.id.tv_share_num)
    val lyLike: View by bindView(R.id.layout_like)
    val lyComment: View by bindView(R.id.tv_comment_num)
    val tvShareNum: TextView by bindView(R.id.tv_share_num)
    val vGift: View by bindView(R.id.v_gift)
    val heartView: HeartView by bindView(R.id.trend_heart_view)
    val txtLikeNum: TextView by bindView(R.id.tv_like_num)
    val tvCommentNum: TextView by bindView(R.id.tv_comment_num)
    val llTrendFunction: View by bindView(R.id.ll_trend_function)
    val layoutTweetSongName: TextView by bindView(R.id.layout_tweet_song_name)
    val layoutTweetVideoPlayCount: TextView by bindView(R.id.layout_tweet_video_play_count)
    val layoutVideoDesc: View by bindView(R.id.layout_video_desc)
    val tvChallenge: TextView by bindView(R.id.tv_challenge)

    /**
     * Only bindFamilyPin reads this view, and only on the two family main page sources.
     */
    private val lytFamilyMomentPin: View by bindView(R.id.lyt_family_pin)

    val eleComment: TrendTweetListCommentElement by bindView(R.id.ele_comment)


    /**
     * Some views are set through holder and others directly through this object, so the result is
     * consistent only when holder is this same instance.
     */
    fun bind(holder: TrendTweetVideoViewHolder2, model: TrendTweetVideoViewModel) {
        // image desc
        if (model.tweetBean?.text.isNullOrEmpty()) {
            tvImageDesc.visibility = View.GONE
        } else {
            tvImageDesc.visibility = View.VISIBLE
            tvImageDesc.textLayout = model.textLayout
        }
        eleComment.setComments(model.commentList)
        // Three outcomes: a public post that is top while in family mode shows the pink top label.
        // Any other public post hides the pin row. A non-public post always shows the grey private
        // label, whatever the mode.
        if (model.isPublic == true) {
            if (isFamilyMode && model.isTop == true) {
                holder.lytProfilePin.visibility = View.VISIBLE
                holder.txStatus.text = ResourceUtils.getString(R.string.tweet_top)
                holder.ivProfilePin.setImageResource(R.drawable.icon_family_moment_topping)
                txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
            } else {
                holder.lytProfilePin.visibility = View.GONE
            }
        } else {
            holder.lytProfilePin.visibility = View.VISIBLE
            holder.txStatus.text = ResourceUtils.getString(R.string.tweet_private)
            holder.ivProfilePin.setImageResource(R.drawable.icon_trend_private_small)
            holder.txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_9197A3))
        }
        // Most helpers set visibility on both branches of their checks, so a recycled row does not
        // keep the previous post's labels, counts or backgrounds.
        bindOriginContent(holder, model)
        bindUser(holder, model)
        bindTimeAndLocation(holder, model)
        bindCover(holder, model)
        bindActions(holder, model)
        bindSymbol(holder, model)
        bindVideoInfo(holder, model)
        updateCardVisibility(holder, model)

        bindFamilyPin(holder, model)
    }

    /**
     * The card is shown only when the tweet is valid and, if it has a repost, the repost is valid
     * too. For example, a valid tweet whose repost has valid = false is hidden, and a missing
     * tweetBean is hidden by the second check.
     */
    private fun updateCardVisibility(holder: TrendTweetVideoViewHolder2, model: TrendTweetVideoViewModel) {
        if (model.tweetBean?.valid == true && model.tweetBean?.repost != null) {
            if (model.tweetBean == null || model.tweetBean?.repost?.valid != true) {
                cardView.visibility = View.GONE
                return
            }
        }
        if (model.tweetBean?.valid != true) {
            cardView.visibility = View.GONE
        } else {
            cardView.visibility = View.VISIBLE
        }
    }

    private fun bindVideoInfo(holder: TrendTweetVideoViewHolder2, model: TrendTweetVideoViewModel) {
        // A repost takes priority over the post itself. The cast has no safe form here, so a
        // repost model of another type throws ClassCastException.
        var videoViewModel = (model.repost ?: model) as TrendTweetVideoViewModel
        if (videoViewModel.video != null) {
            if (videoViewModel.video?.videoBgmBean != null) {
                layoutVideoDesc.visibility = View.VISIBLE
                if (videoViewModel.video?.videoBgmBean?.songName.isNullOrEmpty()) {
                    layoutTweetSongName.text = ResourceUtils.getString(R.string.detail_bgm_desc_without_name)
                } else {
                    layoutTweetSongName.text = videoViewModel.video?.videoBgmBean?.songName
                }
                // A missing displayNum counts as 0. Counts of 0 and 1 use the singular string and
                // 2 or more use the plural one. If toDisplayString yields null, the text shows
                // "0".
                val playCount = videoViewModel.displayNum ?: 0
                var text = if (playCount > 1) {
                    ResourceUtils.getString(R.string.trending_tweet_plays, (videoViewModel.displayNum).toDisplayString()
                            ?: "0")
                } else {
                    ResourceUtils.getString(R.string.trending_tweet_play, (videoViewModel.displayNum).toDisplayString()
                            ?: "0")
                }
                layoutTweetVideoPlayCount.text = ResourceUtils.formatText(text)
            } else {
                layoutVideoDesc.visibility = View.GONE
            }
        } else {
            layoutVideoDesc.visibility = View.GONE
        }
        // Runs even when there is no video, so the tag always holds the model that supplied the
        // video info: the repost model for reposts and the post itself otherwise.
        holder.tvChallenge.setTag(R.id.key_model, videoViewModel)
    }

    private fun bindCover(holder: TrendTweetVideoViewHolder2, model: TrendTweetVideoViewModel) {
        val context = holder.ivCover.context
        // Unlike bindVideoInfo, this uses a safe cast, so a repost of another model type just
        // counts as having no video.
        var video = model.video ?: (model.repost as? TrendTweetVideoViewModel)?.video
        if (video == null) {
            setCoverVisibility(holder, View.GONE)
            // Without a cover, the original-text block gets 12dp at top and bottom. With a cover,
            // the bottom padding is dropped because the cover follows directly below.
            holder.tvOriginImageDesc.setPadding(0, DensityUtils.dpToPx(12f), 0, DensityUtils.dpToPx(12f))
            return
        }
        setCoverVisibility(holder, View.VISIBLE)
        holder.tvOriginImageDesc.setPadding(0, DensityUtils.dpToPx(12f), 0, 0)

        val coverUrl = video.coverUrl
        // The early return comes after visibility and padding are set but before sizing and the
        // duration text. A matching URL therefore also keeps the previous layout sizes and
        // duration.
        if (lastCoverUrl == coverUrl) {
            return
        }
        this.lastCoverUrl = coverUrl ?: ""

        val tweetBean = model.tweetBean
        // Dimensions come from the repost's first video when there is a repost, else from the
        // tweet's own first video. Missing values fall back to 1 by 1.
        val videosList = tweetBean?.repost?.videos ?: tweetBean?.videos
        val videoBean = videosList?.getOrNull(0)
        val measureWidth = videoBean?.width ?: 1
        val measureHeight = videoBean?.height ?: 1



        // ivCover, the bordered copy, is reloaded only when layoutCoverImages reports a size
        // change. ivCoverReal is reloaded on every new URL.
        val changeSize = layoutCoverImages(measureWidth, measureHeight, holder.ivCover, holder.ivCoverReal)
        // The duration is multiplied by 1000 into a Long before formatting. A value of 75 becomes
        // 75000, and null becomes 0.
        holder.tvDuration.text = CommonUtils.formatDuration((video.duration
                ?: 0) * 1000L)

        // Glide is started only for a live context. Any exception thrown while building or
        // starting the requests is caught and printed, so binding carries on with the rest of the
        // row.
        if (ActivityUtils.isContextActive(context)) {
            try {
                // Locally added items load coverUrl as is and take frame 0 through Glide's video
                // frame option. Remote items add a width option and a thumbnail request built from
                // GlideUrlBuilder on the application context.
                if (model.isLocalAddedItem) {
                    if (changeSize) {
                        ImageLoader2.with(context).load(coverUrl)
                                .apply(RequestOptions().frame(0L))
                                .placeholder(R.drawable.drawable_video_hold)
                                .error(R.drawable.drawable_video_hold)
                                .transform(AvatarBorderTransform(context, 20, 3))
                                .into(holder.ivCover)
                    }
                    // The real image fades in with the feed animation. The ivCover request above
                    // uses the border transform instead.
                    ImageLoader2.with(context).load(coverUrl)
                            .apply(RequestOptions().frame(0L))
                            .placeholder(R.drawable.drawable_video_hold)
                            .error(R.drawable.drawable_video_hold)
                            .transition(GenericTransitionOptions.with(R.anim.feed_fade_in))
                            .into(holder.ivCoverReal)



                } else {
                    if (changeSize) {
                        ImageLoader2.with(context).load(lastCoverUrl)
                                .set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(holder.ivCover.context, 2))
                                .thumbnail(ImageLoader2.with(App.INSTANCE).load(GlideUrlBuilder.build(lastCoverUrl)))
                                .placeholder(R.drawable.drawable_video_hold)
                                .error(R.drawable.drawable_video_hold)
                                .transform(AvatarBorderTransform(context, 20, 3))
                                .into(holder.ivCover)
                    }

                    ImageLoader2.with(context).load(lastCoverUrl)
                            .set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(holder.ivCover.context, 2))
                            .thumbnail(ImageLoader2.with(App.INSTANCE).load(GlideUrlBuilder.build(lastCoverUrl)))
                            .placeholder(R.drawable.drawable_video_hold)
                            .error(R.drawable.drawable_video_hold)
                            .transition(GenericTransitionOptions.with(R.anim.feed_fade_in))
                            .into(holder.ivCoverReal)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * A null model or null user clears the name and hides the follow button but leaves avatar,
     * colours and badges from the previous bind.
     */
    private fun bindUser(holder: TrendTweetVideoViewHolder2?, model: TrendTweetVideoViewModel?) {
        if (holder == null) return
        val user = model?.user
        if (model != null && user != null) {
            holder.imgUserIcon.loadAvatar(user.avatar, user.verifiedInfo?.verifiedType, user.portraitPendantInfo?.url, user.portraitPendantInfo?.type)

            val stageName = ResourceUtils.formatText(user.stageName)
            // Only a non-empty formatted name is trimmed; an empty or null result is passed
            // through unchanged.
            val nameString = if (TextUtils.isEmpty(stageName)) {
                stageName
            } else {
                stageName?.trim()
            }
            holder.txtUserName.setUserName(nameString, 0, user.vipLevelValue)
            holder.txtUserName.setFamilySlogan(user.family)

            holder.txtUserName.setName(nameString)
            // The noble image shows only when the user is noble and the flag for showing it is
            // set. The name colour animation also needs both base and light colours to be
            // non-empty, and it is stopped in every other case.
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

            // 显示Follow
            if (pageSource == "topic" || (pageSource == "follow" && !model.recommendSource.isNullOrEmpty())) {
                // A row for the signed-in user's own post never shows follow. An already followed
                // user sees a disabled following label. The return skips the line below that would
                // hide the button.
                if (!UserManager.isCurrentUser(model.userId)) {
                    holder.txtFollow.visibility = View.VISIBLE
                    holder.txtFollow.style = QuasaToButton.Style.gray
                    if (user.isFollowed) {
                        holder.txtFollow.setText(R.string.FOLLOWING)
                        holder.txtFollow.setClickAble(false)
                    } else {
                        holder.txtFollow.setText(R.string.FOLLOW)
                        holder.txtFollow.setClickAble(true)
                    }
                    return
                }
            }
            holder.txtFollow.visibility = View.GONE
            return
        }
        holder.txtUserName.setName("")
        holder.txtFollow.visibility = View.GONE
    }

    /**
     * Each of the three rows is shown only when its value is non-null. An empty city or time
     * string still shows the view with no text.
     */
    private fun bindTimeAndLocation(holder: TrendTweetVideoViewHolder2?, model: TrendTweetVideoViewModel?) {
        if (holder == null || model == null) return

        model.createTimeString?.let {
            holder.txtTime.text = it
            holder.txtTime.visibility = View.VISIBLE
        } ?: run {
            holder.txtTime.visibility = View.GONE
        }

        model.location?.city?.let {
            holder.txtLocation.text = it
            holder.txtLocation.visibility = View.VISIBLE
        } ?: run {
            holder.txtLocation.visibility = View.GONE
        }

        model.fromFamily?.let {
            holder.txtFrom.visibility = View.VISIBLE
            holder.txtFromName.visibility = View.VISIBLE
            holder.txtFrom.text = it.title
            holder.txtFromName.text = it.text
            // A new listener is attached on each bind and replaces the previous one, so the click
            // always opens the deep link of the current post's source.
            holder.txtFromName.setOnClickListener(FromDeepLinkClickListener(it))
        } ?: run {
            holder.txtFrom.visibility = View.GONE
            holder.txtFromName.visibility = View.GONE
        }
    }

    private fun bindActions(holder: TrendTweetVideoViewHolder2?, model: TrendTweetVideoViewModel?) {
        if (holder == null || model == null) return

        // In family mode, the more menu shows for the user's own posts. On the two family main
        // pages, it shows only for the listed family role ids, and it is hidden everywhere else.
        if (isFamilyMode && UserManager.isCurrentUser(model.userId)) {
            holder.imgTrendMore.visibility = View.VISIBLE
        } else {
            holder.imgTrendMore.visibility = if (pageSource == "family_main_moment" || pageSource == "family_main_cover") {
                if (UserManager.getUser()?.familyRoleId == 30 || UserManager.getUser()?.familyRoleId == 20 || UserManager.getUser()?.familyRoleId == 10) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
        }

        // An invalid tweet or invalid repost hides the whole bottom action bar
        if (model.tweetBean?.valid == true && model.tweetBean?.repost != null) {
            if (model.tweetBean == null || model.tweetBean?.repost?.valid != true) {
                llTrendFunction.visibility = View.GONE
                return
            }
        }
        if (model.tweetBean?.valid != true) {
            llTrendFunction.visibility = View.GONE
        } else {
            llTrendFunction.visibility = View.VISIBLE
            // The heart state is set with false as the second argument on every bind, so a
            // recycled row shows the current like state directly.
            if (model.isLiked == true) {
                holder.heartView.setState(HeartView.HeartViewState.LIKE, false)
            } else {
                holder.heartView.setState(HeartView.HeartViewState.UNLIKE, false)
            }
            // Comments count as closed only when isCommentOpen is exactly false; null is treated
            // as open. A closed comment view stays visible but disabled and shows no count.
            if (model.isCommentOpen == false) {
                holder.lyComment.visibility = View.VISIBLE
                holder.lyComment.isEnabled = false
                holder.tvCommentNum.text = ""
            } else {
                holder.lyComment.visibility = View.VISIBLE
                holder.lyComment.isEnabled = true
                holder.tvCommentNum.text = model.commentNum?.let { (it).toDisplayString() } ?: ""
            }


            holder.txtLikeNum.text = model.likeNum?.let { (it).toDisplayString() } ?: ""
            // Shares and reposts from realTweet are added, each null counting as 0. For example, 3
            // shares and 2 reposts give "5", and a null display string gives empty text.
            holder.tvShareNum.text = ((model.realTweet?.shareNum
                    ?: 0) + (model.realTweet?.repostNum ?: 0)).toDisplayString() ?: ""

            // vGift follows the share text: it is hidden exactly when that text ended up empty.
            if (holder.tvShareNum.length() == 0) {
                holder.vGift.visibility = View.GONE
            } else {
                holder.vGift.visibility = View.VISIBLE
            }

        }

    }

    /**
     * Switches the original-content block between framed repost styling and flat styling. Every
     * background, margin and padding is set in both branches so recycled rows do not mix the two.
     */
    private fun bindOriginContent(holder: TrendTweetVideoViewHolder2?, model: TrendTweetVideoViewModel?) {
        if (model == null || holder == null) return
        val repostViewModel = model.repost
        repostViewModel?.let { vm ->
            val length = vm.textLayout?.text?.length ?: 0
            if (length > 0) {
                holder.tvOriginImageDesc.textLayout = vm.textLayout
                holder.tvOriginImageDesc.visibility = View.VISIBLE
            } else {
                holder.tvOriginImageDesc.visibility = View.GONE
            }
            holder.originParent.setBackgroundResource(R.drawable.shape_trend_original_content)
            holder.layoutVideoDesc.setBackgroundColor(ResourceUtils.getColor(R.color.white_fa))
            holder.tvChallenge.setBackgroundResource(R.drawable.bg_gray_sing_button_selecor)
            holder.musicParent.setBackgroundResource(0)
            // With a repost, the text starts at the start-padding dimension plus 6dp outer padding
            // plus 6dp inner padding, 12dp further in than the dimension.
            holder.originParent.setMarginsRelative(ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt(), DensityUtils.dpToPx(10f), DensityUtils.dpToPx(12f), DensityUtils.dpToPx(20f))
            holder.originParent.setPadding(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(10f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
            holder.originParentInner.setPadding(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
        } ?: run {
            // The start margin is reduced by 6dp to cancel the 6dp inner padding. For example,
            // with a 60dp dimension the margin is 54dp and the content still starts at 60dp.
            holder.originParent.setMarginsRelative(ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt() - DensityUtils.dpToPx(6f), DensityUtils.dpToPx(10f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
            holder.originParent.setPadding(DensityUtils.dpToPx(0f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(0f))
            holder.originParentInner.setPadding(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
            holder.originParent.setBackgroundColor(0)
            holder.musicParent.setBackgroundResource(0)
            holder.layoutVideoDesc.setBackgroundColor(ResourceUtils.getColor(R.color.item_bg_color_clicked_grey))
            holder.tvChallenge.setBackgroundResource(R.drawable.bg_white_video_button_selector)
            holder.tvOriginImageDesc.visibility = View.GONE

        }
    }

    /**
     * The play icon always follows the bordered cover. ivCoverReal's visibility is not changed
     * here.
     */
    private fun setCoverVisibility(holder: TrendTweetVideoViewHolder2?, visibility: Int) {
        if (holder == null) return
        holder.ivCover.visibility = visibility
        holder.ivPlay.visibility = visibility
    }


    private fun bindSymbol(holder: TrendTweetVideoViewHolder2?, model: TrendTweetVideoViewModel?) {
        // The symbol row is hidden before any checks, so it reappears only when the current post
        // has a non-empty symbol description.
        lytSymbol.visibility = View.GONE
        if (model == null || holder == null) return

        model.tweetSymbol?.let {
            if (!it.symBolDesc.isNullOrEmpty()) {
                lytSymbol.visibility = View.VISIBLE
                txSymbol.text = it.symBolDesc
                bindSymbolIcon(it)
            }
        }
    }

    private fun bindFamilyPin(holder: TrendTweetVideoViewHolder2?, model: TrendTweetVideoViewModel?) {
        // Outside the two family main page sources, the family pin view is never touched.
        if (pageSource != "family_main_moment" && pageSource != "family_main_cover") {
            return
        }
        lytFamilyMomentPin.visibility = View.GONE
        if (model == null || holder == null) return
        lytFamilyMomentPin.visibility = if (model.isTop == true) View.VISIBLE else View.GONE
    }

    /**
     * An empty icon URL clears any pending Glide request and the drawable, so a recycled row
     * cannot show the previous icon or a late result. Failed loads show the topping icon.
     */
    private fun bindSymbolIcon(symbol: TweetSymbol) {
        if (!ActivityHelper.isContextAlive(itemView.context)) return

        if (!symbol.symBolIcon.isNullOrEmpty()) {
            ImageLoader2.with(itemView.context).load(symbol.symBolIcon).error(R.drawable.icon_feed_topping).into(ivSymbol)
        } else {
            Glide.with(itemView.context).clear(ivSymbol)
            ivSymbol.setImageDrawable(null)
        }
    }

    /**
     * Keeps the source bean given at bind time and opens its deep link with the application
     * instance, not the view's own context.
     */
    private class FromDeepLinkClickListener(private val bean: FromBean) : View.OnClickListener {
        override fun onClick(v: View?) {
            UrlRouter.openUrlForResult(App.INSTANCE, bean.deepLink)
        }

    }
}
