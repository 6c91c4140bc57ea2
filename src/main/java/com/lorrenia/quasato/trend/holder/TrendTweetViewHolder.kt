/*
 * Binds one text tweet from a TrendTweetTextViewModel onto the views of a RecyclerView row. bind
 * is the entry point: it sets the description, comment preview and pin or private badge, then
 * hands the repost frame, author, time/location/source, action bar, symbol and family pin to
 * private helpers. The isMyPage and sourcePage fields are set only by the secondary constructor,
 * and they decide whether the follow button, the more icon and the family pin appear. Most
 * branches set a view both shown and hidden, so a recycled row does not keep the previous tweet's
 * state.
 */
package com.lorrenia.quasato.trend.holder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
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
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.FromBean
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.trend.bean.TrendTweetTextViewModel
import com.lorrenia.quasato.trend.bean.TweetSymbol
import com.lorrenia.quasato.trend.view.TrendTweetListCommentElement
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.view.animView.HeartView
import com.lorrenia.quasato.view.animView.LikeShareAction

class TrendTweetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * With the primary constructor, isMyPage stays false and sourcePage stays null. The follow
     * button, the more icon and the public pin badge then stay hidden.
     */
    constructor(itemView: View, isMyPage: Boolean, sourcePage: String?) : this(itemView) {
        this.isMyPage = isMyPage
        this.sourcePage = sourcePage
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
    val originParent: ViewGroup by bindView(R.id.layout_tweet_origin)
    val originParentInner: View by bindView(R.id.layout_tweet_origin_inner)

    val musicParent: ViewGroup by bindView(R.id.ll_text_parent)

    private val ivCover: ImageView by bindView(R.id.iv_image)

    /**
     * lyShare and tvShareNum bind the same view id, and so do lyComment and tvCommentNum. The
     * alpha and enabled changes in bindActions therefore act on the same views that show the
     * counts.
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
    private val lytFamilyMomentPin: View by bindView(R.id.lyt_family_pin)
    val eleComment by bindView<TrendTweetListCommentElement>(R.id.ele_comment)

    /**
     * Built on first access, wrapping heartView. All three callbacks have empty bodies, so like
     * events trigger nothing further here.
     */
    val heartViewControl by lazy {
        LikeShareAction(heartView, object : LikeShareAction.LikeCallback {
            override fun onLikeChanged(isUserClick: Boolean) {
            }

            override fun onLikeSynced(isUserClick: Boolean) {
            }

            override fun onLikeRevert(isUserClick: Boolean) {
            }
        })
    }

    private var contentText = ""
    private var isMyPage = false
    private var sourcePage: String? = null

    /**
     * Some views are written through holder and others (tvImageDesc, eleComment, the txStatus
     * colour, lytSymbol, llTrendFunction, the family pin) through this instance. The two stay in
     * step only when holder is this instance.
     */
    fun bind(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        // A null tweetBean counts the same as empty text and hides the description. The prebuilt
        // textLayout is used instead of the raw text.
        if (model.tweetBean?.text.isNullOrEmpty()) {
            tvImageDesc.isVisible = false
        } else {
            tvImageDesc.isVisible = true
            tvImageDesc.textLayout = model.textLayout
        }

        eleComment.setComments(model.commentList)

        // A null isPublic is treated as private and shows the private badge. The top badge needs
        // isPublic true, isMyPage and isTop true all at once.
        if (model.isPublic == true) {
            if (isMyPage && model.isTop == true) {
                holder.lytProfilePin.isVisible = true
                holder.txStatus.text = ResourceUtils.getString(R.string.tweet_top)
                holder.ivProfilePin.setImageResource(R.drawable.icon_family_moment_topping)
                txStatus.setTextColor(
                    ResourceUtils.getColor(R.color.common_text_color_pink)
                )
            } else {
                holder.lytProfilePin.isVisible = false
            }
        } else {
            holder.lytProfilePin.isVisible = true
            holder.txStatus.text = ResourceUtils.getString(R.string.tweet_private)
            holder.ivProfilePin.setImageResource(R.drawable.icon_trend_private_small)
            holder.txStatus.setTextColor(
                ResourceUtils.getColor(R.color.common_text_color_9197A3)
            )
        }

        bindRepost(holder, model)
        bindUserInfo(holder, model)
        bindTimeLocationFrom(holder, model)
        bindActions(holder, model)
        bindSymbol(holder, model)
        bindFamilyTopping(holder, model)
    }

    private fun bindUserInfo(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        model.user?.also {
            holder.imgUserIcon.load(it.avatar, it.verifiedInfo?.verifiedType, it.portraitPendantInfo?.url, it.portraitPendantInfo?.type)
            val name = ResourceUtils.nullToEmpty(it.stageName)
            // The predicate removes every character at or below a space from both ends, so "
            // Ana\n" becomes "Ana". An empty name is passed through unchanged.
            val text = if (TextUtils.isEmpty(name)) name else name.trim({ it <= ' ' })
            holder.txtUserName.setUserName(text, 0, it.vipLevelValue)
            holder.txtUserName.setFamilySlogan(it.family)
            holder.txtUserName.setName(text)
            // Name colours and their animation are applied only when both baseColor and lightColor
            // are non-empty. Otherwise the animation is stopped, and non-noble users also get
            // their noble image reset.
            if (it.isNoble && it.isNobleVisiable) {
                holder.txtUserName.setNobleUserImg(it.nobleUserModel.nobleImage)

                if (!StringUtils.isEmpty(it.userNameColorModel.baseColor) && !StringUtils.isEmpty(
                        it.userNameColorModel.lightColor
                    )
                ) {
                    holder.txtUserName.setNameColors(
                        it.userNameColorModel.baseColor,
                        it.userNameColorModel.lightColor
                    )
                    holder.txtUserName.setColorAnimationStart(true)
                } else {
                    holder.txtUserName.setColorAnimationStart(false)
                }
            } else {
                holder.txtUserName.setNobleUserImg("")
                holder.txtUserName.setColorAnimationStart(false)
            }
            // Runs after the noble branch, so the VIP or default text colour is always applied
            // last.
            holder.txtUserName.setTextColor(if (it.isVip) ResourceUtils.getColor(R.color.common_base_color) else ResourceUtils.getColor(R.color.text_title_color_primary))

            // The button shows for sourcePage "topic", or for "follow" when recommendSource is
            // non-empty, and never on the viewer's own tweet. For example, "follow" with a null
            // recommendSource hides it. An already-followed author gets a non-clickable FOLLOWING
            // label.
            if ((sourcePage == "topic" || (sourcePage == "follow" && model.recommendSource.isNullOrEmpty().not())) && !UserManager.isMe(model.userId)) {
                holder.txtFollow.visibility = View.VISIBLE
                holder.txtFollow.style = QuasaToButton.Style.gray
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
        } ?: let {
            holder.txtUserName.setName("")
            holder.txtFollow.visibility = View.GONE
        }
    }

    private fun bindTimeLocationFrom(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        // Time, city and family source are each shown only when their value is non-null, and
        // hidden otherwise.
        model.createTimeString?.let {
            holder.txtTime.setText(it)
            holder.txtTime.visibility = View.VISIBLE
        } ?: let {
            holder.txtTime.visibility = View.GONE
        }

        model.location?.city?.let {
            holder.txtLocation.setText(it)
            holder.txtLocation.visibility = View.VISIBLE
        } ?: let {
            holder.txtLocation.visibility = View.GONE
        }

        model.fromFamily?.let {
            holder.txtFrom.visibility = View.VISIBLE
            holder.txtFromName.visibility = View.VISIBLE
            holder.txtFrom.setText(it.title)
            holder.txtFromName.setText(it.text)
            // A new listener is attached on each bind. It opens the source's deepLink through
            // UrlRouter using the application instance as context.
            holder.txtFromName.setOnClickListener(DeepLinkClickListener(it))
        } ?: let {
            holder.txtFrom.visibility = View.GONE
            holder.txtFromName.visibility = View.GONE
        }
    }

    private fun bindActions(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        // The more icon shows for the viewer's own tweet on their own page. Otherwise it shows
        // only on the two family pages, and only when the current user's familyRoleId is 10, 20 or
        // 30.
        if (isMyPage && UserManager.isMe(model.userId)
        ) {
            holder.imgTrendMore.visibility = View.VISIBLE
        } else {
            holder.imgTrendMore.visibility = when(sourcePage) {
                "family_main_moment", "family_main_cover" -> {
                    when(UserManager.getCurrentUser()?.familyRoleId) {
                        10, 20, 30 -> View.VISIBLE
                        else -> View.GONE
                    }
                }
                else -> { View.GONE }
            }
        }

        // The action bar is hidden when there is no tweetBean, when the tweet is marked invalid,
        // or when a repost exists and is marked invalid. A null valid flag counts as valid.
        if (model.tweetBean == null || model.tweetBean?.valid == false || ( model.tweetBean?.repost != null && model.tweetBean?.repost?.valid == false)) {
            llTrendFunction.visibility = View.GONE
        } else {
            llTrendFunction.visibility = View.VISIBLE
            // A null isLiked shows the unliked state.
            if (model.isLiked == true) {
                holder.heartView.setState(HeartView.HeartViewState.LIKE, false)
            } else {
                holder.heartView.setState(HeartView.HeartViewState.UNLIKE, false)
            }

            // Comments count as closed only when isCommentOpen is exactly false. The comment view
            // stays visible but is disabled and shows no count, while null counts as open.
            if (model.isCommentOpen == false) {
                holder.lyComment.visibility = View.VISIBLE
                holder.lyComment.isEnabled = false
                holder.tvCommentNum.setText("")
            } else {
                holder.lyComment.visibility = View.VISIBLE
                holder.lyComment.isEnabled = true
                holder.tvCommentNum.setText(model.commentNum?.toDisplayString() ?: "")
            }
            holder.txtLikeNum.setText(model.likeNum?.toDisplayString() ?: "")

            // The shown share count includes reposts
            val realTweet = model.realTweet
            // Null counts are read as 0, so shareNum 3 with repostNum 2 displays
            // toDisplayString(5). A null display string becomes empty text.
            holder.tvShareNum.setText(((realTweet?.shareNum ?: 0) + (realTweet?.repostNum ?: 0)).toDisplayString() ?: "")
            // The gift view follows the share text: an empty share label hides it.
            holder.vGift.visibility = if (holder.tvShareNum.length() == 0) View.GONE else View.VISIBLE
            if (model.tweetBean?.valid != false && model.tweetBean?.repost?.valid != false) {
                holder.lyShare.alpha = 1f
            } else {
                holder.lyShare.alpha = 0.5f
            }
        }

    }

    /**
     * With a repost, the original sits in a framed box with 6dp side padding on both the outer and
     * inner containers. The quoted text shows only when its layout text has at least one
     * character.
     */
    private fun bindRepost(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        model.repost?.let {
            holder.originParent.setBackgroundResource(R.drawable.shape_trend_original_content)
            holder.musicParent.setBackgroundResource(R.color.transparent)
            if (it.textLayout?.text?.length ?: 0 > 0) {
                holder.tvOriginImageDesc.textLayout = it.textLayout
                holder.tvOriginImageDesc.visibility = View.VISIBLE
            } else {
                holder.tvOriginImageDesc.visibility = View.GONE
            }
            holder.musicParent.visibility = View.VISIBLE
            holder.originParent.setMarginsRelative(
                start = ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt(),
                top = DensityUtils.dpToPx(10f),
                end = DensityUtils.dpToPx( 12f),
                bottom = DensityUtils.dpToPx(20f)
            )

            holder.originParent.setPadding(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
            holder.originParentInner.setPadding(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
        } ?: let {
            // Without a repost, the start margin is the content dimension minus 6dp and the outer
            // padding is 0. The inner 6dp padding then places the content at exactly the
            // dimension, whereas the repost branch places it 12dp further in.
            holder.originParent.setMarginsRelative(
                start = ResourceUtils.getDimension(R.dimen.trend_content_start_padding).toInt() - DensityUtils.dpToPx(6f),
                top = DensityUtils.dpToPx(0f),
                end = DensityUtils.dpToPx(6f),
                bottom = DensityUtils.dpToPx(0f)
            )
            holder.originParent.setPadding(DensityUtils.dpToPx(0f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(0f))
            holder.originParentInner.setPadding(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(0f))
            holder.originParent.setBackgroundColor(Color.TRANSPARENT)
            holder.musicParent.visibility = View.GONE
            holder.tvOriginImageDesc.visibility = View.GONE
        }
    }

    private fun bindSymbol(holder: TrendTweetViewHolder, model: TrendTweetTextViewModel) {
        // Hidden first, so that both early returns leave the symbol row hidden.
        lytSymbol.isVisible = false
        val symbol = model.tweetSymbol ?: return
        if (symbol.symBolDesc.isNullOrEmpty()) return
        lytSymbol.isVisible = true
        txSymbol.text = symbol.symBolDesc
        loadSymbolIcon(symbol)
    }

    private fun bindFamilyTopping(
        holder: TrendTweetViewHolder,
        model: TrendTweetTextViewModel
    ) {
        // Only the two family pages touch this pin, and there it is visible only when isTop is
        // true. Other pages leave it as it was.
        if (sourcePage == "family_main_moment" || sourcePage == "family_main_cover"
        ) {
            lytFamilyMomentPin.isGone = true
            lytFamilyMomentPin.isVisible = model.isTop == true
        }
    }

    private fun loadSymbolIcon(symbol: TweetSymbol) {
        // Returns before clearing, so a dead context leaves the previous icon in place.
        if (!ActivityHelper.isContextAlive(itemView.context)) {
            return
        }
        // Cleared before loading so a recycled row never shows the last tweet's icon. The
        // placeholder covers the image while the new icon loads.
        ivSymbol.setImageDrawable(null)
        symbol.symBolIcon?.apply {
            // A null or empty icon starts no load and leaves ivSymbol empty.
            if (isNullOrEmpty()) return
            ImageLoader2.with(itemView.context)
                .load(symbol.symBolIcon)
                .placeholder(R.drawable.icon_feed_topping)
                .into(ivSymbol)
        }

    }

    /**
     * Holds the FromBean bound in bindTimeLocationFrom, so each click opens that item's own
     * deepLink.
     */
    private class DeepLinkClickListener(val bean: FromBean) : View.OnClickListener {
        override fun onClick(view: View?) {
            UrlRouter.open(App.INSTANCE, bean.deepLink)
        }
    }
}
