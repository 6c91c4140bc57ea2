/*
 * Shows a user's tweets as cards with a video preview, author info, a follow toggle and a
 * description, on top of TweetExhibitDelegate. createHolder wires each holder once. Its
 * TextureView gives a Surface to the SurfaceListener when the texture appears and releases it when
 * the texture is destroyed; the follow toggle logs an event; the download area reports to the
 * interaction listener. The bind `a` sets aspect ratios from the first video, shows the cover and
 * fills in the text, and the first video frame hides the cover. onScrollChanged sends the surface
 * again, or shows the cover again, depending on the scroll event.
 */
package com.lorrenia.quasato.detail.adapter

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.EnhancedRelativeLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.element.FollowClickListener
import com.lorrenia.quasato.detail.element.UserElement
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.playdetail.event.ExhibitScrollEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.user.model.BaseUserModel
import kotlin.math.min

/**
 * Ta的动态Adapter
 */
class TweetExhibitAdapter(context: Context, fixedParams: Map<String, Any?>, interaction: TweetExhibitDelegate.TweetInteractionListener, val binder: TweetExhibitDelegate.SurfaceListener) : TweetExhibitDelegate<TweetExhibitAdapter.TweetViewHolder, TweetExhibitAdapter.TweetModel>(context, fixedParams, interaction) {

    /**
     * The listeners set here read holder.model when each event fires rather than capturing a model
     * now, so a recycled holder always acts on the tweet currently bound to it.
     */
    override fun createHolder(parent: ViewGroup): TweetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_exhibit_tweet, parent, false)
        val holder = TweetViewHolder(view)
        holder.ttrVideo.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The Surface is kept on the holder so that onScrollChanged can hand it out again
                // and the destroy callback can release it.
                val s = Surface(surface)
                holder.surface = s
                binder.onSurfaceAvailable(holder.model.getTweet(), s)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            // The binder is told about the Surface before release() so it still gets a valid
            // object. Returning true lets the TextureView release its SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                holder.surface?.apply {
                    binder.onSurfaceDestroyed(holder.model.getTweet(), this)
                    release()
                }
                holder.surface = null
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                // This runs on every new frame; the first frame hides the cover, and INVISIBLE
                // keeps its layout space so the card does not shift.
                if (holder.imgCover.visibility == View.VISIBLE) {
                    holder.imgCover.visibility = View.INVISIBLE
                }
            }
        }

        holder.eleUserinfo.setOnFollowClickListener(object : FollowClickListener<ToggleButton>() {
            override fun onFollowClick(v: ToggleButton): Boolean {
                // The toggle has not flipped yet, so a tweet whose author is currently followed
                // logs "unfollow".
                val followStatus = if (holder.model.getTweet().tweetBean?.user?.isFollowed == true) "unfollow" else "follow"
                // The map is copied so per-click keys never touch the shared fixedParams.
                val paramMap = fixedParams.toMutableMap()
                paramMap["index"] = holder.adapterPosition
                paramMap["sm_id"] = holder.model.getTweet().tweetBean?.tweetId
                paramMap["adult_content"] = BaseUserModel.CREATOR.getAdultContentLogType(holder.model.getTweet().tweetBean?.grade)
                // The adapter's context must implement LogSource, or this cast throws.
                val logSource = context as LogSource
                EventLogger.getInstance().logEvent(logSource.getPageName(), followStatus, logSource.getSourceName(), paramMap)
                return false
            }
        })

        // These are set only at creation; binding never changes them.
        holder.lytGift.visibility = View.GONE
        holder.lytDownload.visibility = View.VISIBLE
        holder.lytDownload.setOnClickListener { interaction.onProgressSet(holder.model.getTweet(), holder.adapterPosition) }

        return holder
    }

    override fun a(viewHolder: TweetViewHolder, model: TweetModel) {
        super.a(viewHolder, model)
        val tweetBean = model.getTweet().tweetBean
        val media = tweetBean?.videos?.getOrNull(0)
        // For a 720x1280 video, h is about 1.78, so the exhibit ratio is capped at 1 and the inner
        // ratio is 0.5625. For 1920x1080, the exhibit ratio is 0.5625 and the inner ratio is about
        // 1.78.
        if (media != null && media.height != 0) {
            val h = media.height * 1f / media.width
            viewHolder.lytExhibit.setRatio(min(1f, h))
            val r = media.width * 1f / media.height
            viewHolder.lytInner.setRatio(r)
        } else {
            // With no video or a zero height, the card uses the same ratios a 1920x1080 video
            // would produce above.
            viewHolder.lytExhibit.setRatio(0.5625f)
            viewHolder.lytInner.setRatio(1.7777778f)
        }
        // The cover is shown again on every bind so a recycled card does not show the last frame
        // of a previous video until new frames arrive.
        viewHolder.imgCover.visibility = View.VISIBLE
        ImageLoader2.with(viewHolder.imgCover).load(media?.coverUrl).placeholder(R.drawable.video_defaut_icon).error(R.drawable.video_defaut_icon).into(viewHolder.imgCover)

        val user = tweetBean?.user
        if (tweetBean != null && user != null) {
            viewHolder.eleUserinfo.setUserInfo(user, tweetBean.createTime, null)
        }
        HashTagUtils.setHashTagText(tweetBean?.text, viewHolder.txtDesc)
    }

    override fun onScrollChanged(viewHolder: TweetViewHolder, event: ExhibitScrollEvent) {
        super.onScrollChanged(viewHolder, event)
        // If this holder has no Surface yet, nothing is sent here; onSurfaceTextureAvailable sends
        // it once the texture appears.
        if (viewHolder.adapterPosition == event.expected) {
            viewHolder.surface?.apply {
                binder.onSurfaceAvailable(viewHolder.model.getTweet(), this)
            }
        } else if (viewHolder.adapterPosition != event.expected && event.state == 0) {
            // A card that is not the expected one shows its cover again when the event state is 0.
            viewHolder.imgCover.visibility = View.VISIBLE
        }
    }

    class TweetViewHolder(view: View) : TweetExhibitDelegate.ExhibitViewHolder<TweetModel>(view) {
        val lytInner: EnhancedRelativeLayout by bindView(R.id.lyt_inner)
        val imgCover: ImageView by bindView(R.id.img_cover)
        val ttrVideo: TextureView by bindView(R.id.ttr_video)
        val eleUserinfo: UserElement by bindView(R.id.ele_userinfo)
        val txtDesc: TextView by bindView(R.id.txt_desc)
        val lytGift: LinearLayout by bindView(R.id.lyt_gift)
        val lytDownload: LinearLayout by bindView(R.id.lyt_download)

        /**
         * Non-null only between the texture-available and texture-destroyed callbacks.
         */
        var surface: Surface? = null
    }

    class TweetModel(tweetBean: TweetContainerBean, isAuthor: Boolean) : TweetExhibitDelegate.TweetItemModel(tweetBean, isAuthor) {
        /**
         * Falls back to an empty string when the nested bean or its id is null.
         */
        @JvmField val tweetId: String = tweetBean.tweetBean?.tweetId ?: ""

        /**
         * 计算公式 (isFollow + isFollowRecord + isFollowRecodMaster) = 关注状态码
         *
         *     isFollow = 1 << 0 = 1
         *     isFollowRecord = 1 << 1 = 2
         *     isFollowRecodMaster = 1 << 2 = 4
         *
         *     false and false and false = 0 : 未关注任何
         *     true and false and false = 1 : 只关注了动态作者
         *     false and true and false = 2 : 只关注了作品作者
         *     false and false and true = 4 : 只关注了作品的 user_invite
         *
         *     true and true and false = 3 : 关注了作者和作品作者
         *     true and true and true = 7 : 全部关注
         */
        @JvmField var followState = ((if (tweetBean.tweetBean?.user?.isFollowed == true) 1 else 0) +
                (if (tweetBean.tweetBean?.recoding?.user?.isFollowed == true) 2 else 0) +
                (if (tweetBean.tweetBean?.recoding?.user_invite?.isFollowed == true) 4 else 0))

        /**
         * A missing bean gives false and zero counts, so these fields are never null.
         */
        @JvmField var liked = tweetBean.tweetBean?.isLiked ?: false
        @JvmField var commentCount = tweetBean.tweetBean?.commentNum ?: 0
        @JvmField var repostCount = tweetBean.tweetBean?.repostNum ?: 0
        @JvmField var shareCount = tweetBean.tweetBean?.shareNum ?: 0

        /**
         * Equality covers only the id and the fields that change while the card is shown; isAuthor
         * and other tweet content are left out.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TweetModel) return false

            if (tweetId != other.tweetId) return false
            if (followState != other.followState) return false
            if (liked != other.liked) return false
            if (commentCount != other.commentCount) return false
            if (repostCount != other.repostCount) return false
            if (shareCount != other.shareCount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = tweetId.hashCode()
            result = 31 * result + followState.hashCode()
            result = 31 * result + liked.hashCode()
            result = 31 * result + commentCount.hashCode()
            result = 31 * result + repostCount.hashCode()
            result = 31 * result + shareCount.hashCode()
            return result
        }
    }
}
