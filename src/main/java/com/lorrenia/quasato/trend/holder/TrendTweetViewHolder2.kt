/*
 * Fills one feed row from a TrendTweetImageViewModel: the description text, the pin or private
 * badge, the repost frame, the author header, time, location and source, images, the action bar, a
 * symbol tag and a family pin. bind is the single entry point and calls the private helpers in a
 * fixed order. Most helpers set visibility in both branches, so a recycled row does not keep the
 * previous item's state. canPinTop and pageType are fixed when the holder is built and decide
 * which controls appear. bindRepost runs before bindImages, and applyImageLayout reads
 * originParent's margins.
 */
package com.lorrenia.quasato.trend.holder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setMarginsRelative
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.element.ImagesElement
import com.lorrenia.quasato.general.bean.tweet.ImageRespBean
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.trend.isTrendEnabled
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.bean.TweetSymbol
import com.lorrenia.quasato.trend.view.TrendTweetListCommentElement
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.view.animView.HeartView
import com.lorrenia.quasato.view.animView.LikeShareAction

/**
 * RecyclerView holder for one tweet row. Child views are found lazily through bindView delegates
 * on itemView.
 */
class TrendTweetViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Stays false when the holder is built with only the primary constructor, so the pin badge and
     * the owner's "more" button never show.
     */
    private var canPinTop = false
    /**
     * Compared by exact string ("topic", "follow", "family_main_moment", "family_main_cover");
     * null matches none of them.
     */
    private var pageType: String? = null

    /**
     * Sets the page-dependent flags after the primary constructor has run. Both are read on every
     * bind, so they cannot change per item.
     */
    constructor(itemView: View, canPinTop: Boolean, pageType: String?) : this(itemView) {
        this.canPinTop = canPinTop
        this.pageType = pageType
    }

    /**
     * Built on first access and wrapped around heartView; reading it earlier forces heartView to
     * resolve.
     */
    val heartViewControl: LikeShareAction by lazy {
        LikeShareAction(this.heartView, object : LikeShareAction.LikeCallback {
            override fun onLikeRevert(isLike: Boolean) {
            }

            override fun onLikeChanged(isLike: Boolean) {
            }

            override fun onLikeSynced(isLike: Boolean) {
            }
        })
    }

    val imgUserIcon: BadgeAvatarView by bindView(R.id.img_user_icon)
    val txtUserName: UserNameView by bindView(R.id.txt_user_name)
    val txtFollow: QuasaToButton by bindView(R.id.v_follow)
    val imgTrendMore: ImageView by bindView(R.id.img_trend_more)
    val txtTime: TextView by bindView(R.id.tv_time)
    val txtLocation: TextView by bindView(R.id.tv_location)
    val txtFrom: TextView by bindView(R.id.tv_from)
    val txtFromName: TextView by bindView(R.id.tv_from_name)
    val tvImageDesc: TrendTextView by bindView(R.id.tv_desc)
    val tvOriginImageDesc: TrendTextView by bindView(R.id.tv_desc_origin)

    val lytProfilePin: View by bindView(R.id.lyt_profile_pin)
    val txStatus: TextView by bindView(R.id.tx_status)
    val ivProfilePin: ImageView by bindView(R.id.iv_profile_pin)

    val lytSymbol: View by bindView(R.id.lyt_symbol)
    val txSymbol: TextView by bindView(R.id.tv_symbol)
    val ivSymbol: ImageView by bindView(R.id.iv_symbol)

    private val lyForYou: View by bindView(R.id.layout_for_you)
    private val txForYou: TextView by bindView(R.id.tx_for_you)
    private val txNvPop: TextView by bindView(R.id.tx_nv_pop)
    val ivCloseForYou: View by bindView(R.id.close_for_you)
    val ivCloseTweet: View by bindView(R.id.close_tweet)
    val ivNotInterested: View by bindView(R.id.tx_not_interested)
    val originParent: View by bindView(R.id.layout_tweet_origin)
    val originParentInner: View by bindView(R.id.layout_tweet_origin_inner)
    val coverParent: ImagesElement by bindView(R.id.ele_images)

    /**
     * Uses the same id as tvShareNum, so the alpha set on lyShare in bindActions applies to the
     * share-count text view.
     */
    val lyShare: View by bindView(R.id.tv_share_num)
    val lyLike: View by bindView(R.id.layout_like)
    /**
     * Uses the same id as tvCommentNum, so enabling or disabling lyComment acts on the
     * comment-count view.
     */
    val lyComment: View by bindView(R.id.tv_comment_num)

    val tvShareNum: TextView by bindView(R.id.tv_share_num)
    val vGift: View by bindView(R.id.v_gift)
    val heartView: HeartView by bindView(R.id.trend_heart_view)

    val txtLikeNum: TextView by bindView(R.id.tv_like_num)
    val tvCommentNum: TextView by bindView(R.id.tv_comment_num)

    val llTrendFunction: View by bindView(R.id.ll_trend_function)

    private val lytFamilyMomentPin: View by bindView(R.id.lyt_family_pin)

    val eleComment: TrendTweetListCommentElement by bindView(R.id.ele_comment)

    /**
     * Some steps write through tvh and others through this holder's own views (tvImageDesc,
     * lytProfilePin, lytSymbol, llTrendFunction), so tvh is expected to be this same holder.
     */
    fun bind(tvh: TrendTweetViewHolder2, model: TrendTweetImageViewModel) {
        // A null tweetBean and empty text both hide the description. Otherwise the model's
        // prebuilt textLayout is drawn.
        if (model.tweetBean?.getText().isNullOrEmpty()) {
            tvImageDesc.visibility = View.GONE
        } else {
            tvImageDesc.visibility = View.VISIBLE
            tvImageDesc.setTextLayout(model.textLayout)
        }
        tvh.eleComment.setComments(model.commentList)
        // Only an explicit true counts as public. A null isPublic takes the private branch and
        // shows the grey private badge.
        if (model.isPublic == true) {
            // The top badge needs both a pinning-capable page and isTop == true. A public,
            // unpinned tweet shows no badge.
            if (canPinTop && model.isTop == true) {
                lytProfilePin.visibility = View.VISIBLE
                txStatus.text = ResourceUtils.getString(R.string.tweet_top)
                ivProfilePin.setImageResource(R.drawable.icon_family_moment_topping)
                txStatus.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
            } else {
                lytProfilePin.visibility = View.GONE
            }
        } else {
            lytProfilePin.visibility = View.VISIBLE
            txStatus.text = ResourceUtils.getString(R.string.tweet_private)
            ivProfilePin.setImageResource(R.drawable.icon_trend_private_small)
            txStatus.setTextColor(
                ResourceUtils.getColor(
                    R.color.common_text_color_9197A3
                )
            )
        }
        //关联推文
        bindRepost(tvh, model)

        // Shows the author, or clears the name when the model has no user.
        bindUser(tvh, model)
        bindTimeLocation(tvh, model)
        bindImages(tvh, model)
        bindActions(tvh, model)
        bindSymbol(tvh, model)
        bindFamilyPin(tvh, model)
    }

    /**
     * Each of the three rows is hidden when its source value is null, so stale text from a
     * recycled item never shows.
     */
    private fun bindTimeLocation(tvh: TrendTweetViewHolder2, model: TrendTweetImageViewModel) {
        model.getCreateTimeString()?.let {
            tvh.txtTime.text = it
            tvh.txtTime.isVisible = true
        } ?: run {
            tvh.txtTime.isVisible = false
        }
        // Shows only the city; a location whose city is null hides the row.
        model.location?.getCity()?.let {
            tvh.txtLocation.text = it
            tvh.txtLocation.isVisible = true
        } ?: run {
            tvh.txtLocation.isVisible = false
        }

        // The source row shows the family's title and text. Tapping the name uses a
        // DeepLinkClickListener built from the same object.
        model.fromFamily?.let {
            tvh.txtFrom.isVisible = true
            tvh.txtFromName.isVisible = true
            tvh.txtFrom.text = it.getTitle()
            tvh.txtFromName.text = it.getText()
            tvh.txtFromName.setOnClickListener(DeepLinkClickListener(it))
        } ?: run {
            tvh.txtFrom.isVisible = false
            tvh.txtFromName.isVisible = false
        }
    }

    /**
     * Shows the image grid only when there are images, and applies the size rule before handing
     * the list to the grid.
     */
    private fun bindImages(tvh: TrendTweetViewHolder2, model: TrendTweetImageViewModel) {
        // Falls back to the repost's images only when model.images is null. An empty non-null list
        // hides the grid and does not fall back.
        val imgList = model.images ?: (model.repost as? TrendTweetImageViewModel)?.images
        if (imgList.isNullOrEmpty()) {
            coverParent.visibility = View.GONE
        } else {
            coverParent.visibility = View.VISIBLE
            // The first image alone decides the orientation, even when the list has several
            // images.
            applyImageLayout(
                imgList.size == 1,
                model.repost != null,
                isTrendEnabled(),
                imgList[0]
            )
            coverParent.setData(imgList)
        }
    }

    /**
     * Sets the grid width from the screen width, and from the image count and shape.
     */
    private fun applyImageLayout(
        single: Boolean,
        hasRepost: Boolean,
        trendEnable: Boolean,
        imageRespBean: ImageRespBean
    ) {
        // When trends are disabled the grid keeps its current width.
        if (!trendEnable) return
        // Portrait only when width < height; a square image is treated as landscape.
        val imgH = imageRespBean.width < imageRespBean.height
        // Example: screen 1080px, originParent start margin 48, end margin 36, a repost at density
        // 3 (24dp = 72px): 1080 − 36 − 48 − 72 = 924.
        val parentWidth = ScreenUtils.getScreenWidth() - originParent.layoutParams.let { (it as ViewGroup.MarginLayoutParams).marginEnd }- originParent.layoutParams.let { (it as ViewGroup.MarginLayoutParams).marginStart } - if (hasRepost) {
            DensityUtils.dp2px(24f)
        } else {
            DensityUtils.dp2px(12f)
        }
        val lp = coverParent.layoutParams as LinearLayout.LayoutParams

        coverParent.layoutParams = lp
        // Continuing the example: one portrait image gets 924/2 = 462, one landscape image gets
        // 924·2/3 = 616, and several images get the full 924.
        if (single) {
            if (imgH) {
                coverParent.setWidth(parentWidth.times( 1) / 2)
            } else {
                coverParent.setWidth(parentWidth.times(2) / 3)
            }
        } else {
            coverParent.setWidth(parentWidth)
        }
    }

    /**
     * A null model takes the fallback branch, which only clears the name and hides the follow
     * button.
     */
    private fun bindUser(tvh: TrendTweetViewHolder2?, model: TrendTweetImageViewModel?) {
        if (tvh == null ) return
        model?.user?.let { user ->
            tvh.imgUserIcon.setAvatar(
                user.avatar,
                user.verifiedInfo?.verifiedType,
                user.portraitPendantInfo?.url,
                user.portraitPendantInfo?.type
            )
            // Trims leading and trailing characters at or below a space (spaces and control
            // characters); an empty name passes through unchanged.
            val name = ResourceUtils.safeText(user.stageName).let {
                if (!TextUtils.isEmpty(it)) {
                    it?.trim { ch -> ch <= ' ' }
                } else {
                    it
                }
            }
            tvh.txtUserName.setUserName(
                name,
                0,
                user.vipLevelValue
            )
            tvh.txtUserName.setFamilySlogan(user.family)
            // A noble badge needs both isNoble and isNobleVisiable. The colour animation also
            // needs non-empty base and light colours, and otherwise it is stopped.
            if (user.isNoble && user.isNobleVisiable) {
                tvh.txtUserName.setNobleUserImg(user.nobleUserModel.nobleImage)
                if (!StringUtils.isEmpty(user.userNameColorModel.baseColor) && !StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                    tvh.txtUserName.setNameColors(
                        user.userNameColorModel.baseColor,
                        user.userNameColorModel.lightColor
                    )
                    tvh.txtUserName.setColorAnimationStart(true)
                } else {
                    tvh.txtUserName.setColorAnimationStart(false)
                }
            } else {
                // Clears the badge and stops the animation so a recycled row from a noble user
                // does not keep them.
                tvh.txtUserName.setNobleUserImg("")
                tvh.txtUserName.setColorAnimationStart(false)
            }
            tvh.txtUserName.setTextColor(
                if (user.isVip) ResourceUtils.getColor(R.color.common_base_color) else ResourceUtils.getColor(
                    R.color.text_title_color_primary
                )
            )

            // && binds tighter than ||, so "topic" pages always qualify, while "follow" pages
            // qualify only when recommendSource is non-empty.
            if (
                pageType == "topic"
                || pageType == "follow" && model?.recommendSource.isNullOrEmpty() == false) {
                // 这几种内容显示关注按钮
                if (!UserManager.isMe(model?.userId)) {
                    tvh.txtFollow.visibility = View.VISIBLE
                    tvh.txtFollow.style = QuasaToButton.Style.gray
                    // An already-followed author gets a "following" label that is not clickable.
                    if (user.isFollowed) {
                        tvh.txtFollow.setText(R.string.FOLLOWING)
                        tvh.txtFollow.setClickAble(false)
                    } else {
                        tvh.txtFollow.setText(R.string.FOLLOW)
                        tvh.txtFollow.setClickAble(true)
                    }
                } else {
                    tvh.txtFollow.visibility = View.GONE
                }
            } else {
                tvh.txtFollow.visibility = View.GONE
            }
        } ?: kotlin.run {
            tvh.txtUserName.setName("")
            tvh.txtFollow.visibility = View.GONE
        }
    }

    /**
     * Returns early when either argument is null and leaves the row's action views as they were.
     */
    private fun bindActions(tvh: TrendTweetViewHolder2?, model: TrendTweetImageViewModel?) {

        if (tvh == null || model == null) return
        //功能与显示
        if (canPinTop && UserManager.isMe(model.userId)) {
            tvh.imgTrendMore.visibility = View.VISIBLE
        } else {
            tvh.imgTrendMore.visibility = if (pageType == "family_main_moment" || pageType == "family_main_cover") {
                if (UserManager.getCurrentUser()?.familyRoleId == 30) {
                    View.VISIBLE
                } else if (UserManager.getCurrentUser()?.familyRoleId == 20) {
                    View.VISIBLE
                } else if (UserManager.getCurrentUser()?.familyRoleId == 10) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
        }
        // The action bar is hidden when the tweet is missing or not explicitly valid (a null
        // getValid counts as invalid), or when it reposts something that is not valid.
        if (model.tweetBean != null && model.tweetBean?.getValid() == true) {
            if (model.tweetBean?.getRepost() != null) {
                val original = model.tweetBean?.getRepost()
                if (original == null || original.getValid() != true) {
                    llTrendFunction.visibility = View.GONE
                    return
                }
            }
        } else {
            llTrendFunction.visibility = View.GONE
            return
        }
        llTrendFunction.visibility = View.VISIBLE

        // Only an explicit true shows the liked heart; null and false both show unliked.
        if(model.isLiked == true) {
            tvh.heartView.setState(HeartView.HeartViewState.LIKE, false)
        } else {
            tvh.heartView.setState(HeartView.HeartViewState.UNLIKE, false)
        }

        //评论布局
        if (model.isCommentOpen != null && !model.isCommentOpen!!) {
            tvh.lyComment.visibility = View.VISIBLE
            tvh.lyComment.isEnabled = false
            tvh.tvCommentNum.text = ""
        } else {
            tvh.lyComment.visibility = View.VISIBLE
            tvh.lyComment.isEnabled = true
            tvh.tvCommentNum.text = model.commentNum?.toDisplayString() ?: ""
        }
        // Counts shares and reposts of the real tweet together, with missing values counted as 0.
        // For example, 3 shares and 2 reposts give 5.
        tvh.tvShareNum.text = ((model.getRealTweet()?.getShareNum() ?: 0) + (model.getRealTweet()?.getRepostNum() ?: 0)).toDisplayString() ?: ""
        // The gift view follows the share text: no text, no gift.
        if (tvh.tvShareNum.length() == 0) {
            tvh.vGift.visibility = View.GONE
        } else {
            tvh.vGift.visibility = View.VISIBLE
        }
        //点赞布局
        tvh.txtLikeNum.text = model.likeNum?.toDisplayString() ?: ""
        // Here a null getValid counts as valid, unlike the check above, so only an explicit false
        // dims the share entry to half opacity.
        if (model.tweetBean?.getValid() != false && model.tweetBean?.getRepost()?.getValid() != false) {
            tvh.lyShare.alpha = 1.0f
        } else {
            tvh.lyShare.alpha = 0.5f
        }
    }

    /**
     * Restyles originParent as a framed inset when there is a repost, or as a flush transparent
     * container when there is none.
     */
    private fun bindRepost(tvh: TrendTweetViewHolder2?, model: TrendTweetImageViewModel?) {
        if (model == null || tvh == null) return
        // The repost text is shown only when its layout holds at least one character. A null
        // layout or null text leaves size at 0.
        var size = 0
        val repost = model.repost
        if (repost != null) {
            repost.textLayout?.let {
                size = it.text?.length ?: 0
            }
            if (size > 0) {
                tvh.tvOriginImageDesc.setTextLayout(repost.textLayout)
                tvh.tvOriginImageDesc.visibility = View.VISIBLE
            } else {
                tvh.tvOriginImageDesc.visibility = View.GONE
            }
            tvh.originParent.setBackgroundResource(R.drawable.shape_trend_original_content)
            // The arguments are start, top, end and bottom. The 12dp end margin is part of what
            // applyImageLayout subtracts from the screen width.
            tvh.originParent.setMarginsRelative(
                ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt(),
                DensityUtils.dp2px(10f),
                DensityUtils.dp2px(12f),
                DensityUtils.dp2px(20f),
            )
            tvh.originParent.setPadding(
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(10f),
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(0f)
            )
            tvh.originParentInner.setPadding(
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(0f),
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(0f)
            )
        } else {
            // Without a repost the start margin is 6dp smaller and the end margin is 6dp, which
            // offsets the 6dp inner padding that originParentInner keeps in both branches.
            tvh.originParent.setMarginsRelative(
                (ResourceUtils.getDimension(R.dimen.trend_content_start_padding)
                    .toInt() - DensityUtils.dp2px(6f)),
                DensityUtils.dp2px(10f),
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(0f)
            )
            tvh.originParent.setPadding(
                DensityUtils.dp2px(0f),
                DensityUtils.dp2px(0f),
                DensityUtils.dp2px(0f),
                DensityUtils.dp2px(0f),
            )
            tvh.originParentInner.setPadding(
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(0f),
                DensityUtils.dp2px(6f),
                DensityUtils.dp2px(0f)
            )
            tvh.originParent.setBackgroundColor(Color.TRANSPARENT)
            tvh.tvOriginImageDesc.visibility = View.GONE
        }
    }

    /**
     * Hides the symbol row first, so every early return leaves it hidden.
     */
    private fun bindSymbol(tvh: TrendTweetViewHolder2?, model: TrendTweetImageViewModel?) {
        lytSymbol.visibility = View.GONE
        // The row needs a non-empty description; an icon alone does not show it.
        if (model == null || tvh == null || model.tweetSymbol == null || model.tweetSymbol?.getSymBolDesc().isNullOrEmpty()) {
            return
        }

        lytSymbol.visibility = View.VISIBLE
        txSymbol.text = model.tweetSymbol?.getSymBolDesc()
        // Passes the symbol itself so the icon is loaded for the same symbol whose text was just
        // set.
        model.tweetSymbol?.run { bindSymbolIcon(this) }
    }

    /**
     * Only the two family page types touch the family pin. On other pages it keeps its layout
     * state.
     */
    private fun bindFamilyPin(tvh: TrendTweetViewHolder2?, model: TrendTweetImageViewModel?) {
        if (pageType != "family_main_moment" && pageType != "family_main_cover") {
            return
        }
        lytFamilyMomentPin.visibility = View.GONE
        if (model == null || tvh == null) {
            return
        }
        // The family pin follows isTop exactly; null hides it.
        lytFamilyMomentPin.visibility = if (model.isTop == true) View.VISIBLE else View.GONE
    }

    private fun bindSymbolIcon(symbol: TweetSymbol) {
        // the icon is only loaded while the context is alive
        if (ActivityHelper.checker.isContextDestroyed(itemView.context)) {
            return
        }
        // A null or empty icon url loads nothing and clears ivSymbol.
        if (symbol.getSymBolIcon()?.isEmpty() != false) {
            ivSymbol.setImageDrawable(null)
            return
        }
        // The placeholder shows while the icon loads, and loading goes into ivSymbol with this
        // row's context.
        ImageLoader2.with(itemView.context).load(symbol.getSymBolIcon()).placeholder(R.drawable.icon_feed_topping)
            .into(ivSymbol)
    }
}
