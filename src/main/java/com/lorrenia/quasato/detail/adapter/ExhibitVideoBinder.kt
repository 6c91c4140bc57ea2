/*
 * Binds a full-screen video tweet item. Each holder pairs a cover image with a TextureView, and
 * that view's surface is handed to the SurfaceListener passed in as binder. A Surface is created
 * when the texture becomes available and passed on with the holder's current tweet. It is released
 * only after the listener has been told it is destroyed. The cover is shown on every bind and
 * whenever the list settles on a different position, and it is hidden as soon as the texture draws
 * a frame, so video replaces the cover only once it actually renders.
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
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.playdetail.event.ExhibitScrollEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean

/**
 * 纯视频展示
 */
class ExhibitVideoBinder(
    context: Context,
    fixedParams: Map<String, Any?>,
    interaction: PreludeInteraction,
    val binder: TweetExhibitDelegate.SurfaceListener
) : PreludeAdapter<ExhibitVideoBinder.VideoHolder, ExhibitVideoBinder.VideoModel>(context, fixedParams, interaction) {

    /**
     * Item model whose equality covers only the tweet id, the follow flags, the like state and the
     * comment, repost and share counts. Two models for the same tweet therefore differ exactly
     * when one of those shown values changes.
     */
    class VideoModel(
        origin: TweetContainerBean,
        bindArtist: Boolean,
        logRecordBean: LogRecordBean
    ) : PreludeModel(origin, bindArtist, logRecordBean) {
        /**
         * A missing tweet gives an empty id, so all such models compare equal on id.
         */
        @JvmField
        val tweetId = origin.tweetBean?.tweetId ?: ""

        // bit flags of followed users: 1 tweet author, 2 recording user, 4 invited user
        @JvmField
        var followFlags: Int = (if (origin.tweetBean?.user?.isFollowed == true) 1 else 0) +
                (if (origin.tweetBean?.recoding?.user?.isFollowed == true) 2 else 0) +
                (if (origin.tweetBean?.recoding?.user_invite?.isFollowed == true) 4 else 0)

        @JvmField
        var liked: Boolean = origin.tweetBean?.isLiked() ?: false
        @JvmField
        var commentNum: Int = origin.tweetBean?.commentNum ?: 0
        @JvmField
        var repostNum: Int = origin.tweetBean?.repostNum ?: 0
        @JvmField
        var shareNum: Int = origin.tweetBean?.shareNum ?: 0

        /**
         * Starts with an identity check, then compares field by field and stops at the first
         * mismatch.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoModel) return false

            if (tweetId != other.tweetId) return false
            if (followFlags != other.followFlags) return false
            if (liked != other.liked) return false
            if (commentNum != other.commentNum) return false
            if (repostNum != other.repostNum) return false
            if (shareNum != other.shareNum) return false
            return true
        }

        override fun hashCode(): Int {
            // Combines the same six fields as equals with the usual 31 multiplier, so equal models
            // always hash alike.
            return ((((tweetId.hashCode() * 31 + followFlags.hashCode()) * 31 + liked.hashCode()) * 31 + commentNum.hashCode()) * 31 + repostNum.hashCode()) * 31 + shareNum.hashCode()
        }

    }

    class VideoHolder(itemView: View) : PreludeViewHolder<VideoModel>(itemView) {
        /**
         * Set only by the texture listener: non-null from onSurfaceTextureAvailable until
         * onSurfaceTextureDestroyed.
         */
        var surface: Surface? = null
        /**
         * Both views are looked up with findViewById on every access rather than cached.
         */
        val imgCover: ImageView
            get() = itemView.findViewById(R.id.img_cover)
        val ttrVideo: TextureView
            get() = itemView.findViewById(R.id.ttr_video)
    }

    override fun createHolder(parent: ViewGroup): VideoHolder {
        return createVideoHolder(parent)
    }

    fun createVideoHolder(parent: ViewGroup): VideoHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_detail_exhibit_video, parent, false)
        val holder = VideoHolder(view)
        // The listener captures holder, so each callback reads holder.model when it fires and
        // reports whatever tweet is bound at that moment.
        val textureViewListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
                // The first rendered frame hides the cover. INVISIBLE keeps the cover's layout
                // space.
                if (holder.imgCover.visibility == View.VISIBLE) {
                    holder.imgCover.visibility = View.INVISIBLE
                }
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                // The listener is told before the Surface is released, so it can detach from a
                // still-valid surface. Returning true lets the TextureView release the
                // SurfaceTexture itself.
                holder.surface?.let {
                    binder.onSurfaceDestroyed(holder.model.getTweet(), it)
                    it.release()
                }
                holder.surface = null
                return true
            }

            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                holder.surface = Surface(texture)
                val s = holder.surface ?: return
                binder.onSurfaceAvailable(holder.model.getTweet(), s)
            }
        }
        holder.ttrVideo.surfaceTextureListener = textureViewListener
        return holder
    }

    /**
     * Rebinding always restores the cover, because a recycled holder may still have it hidden from
     * a previous video. A null cover URL leaves the black placeholder showing.
     */
    override fun a(holder: VideoHolder, item: VideoModel) {
        super.a(holder, item)
        holder.imgCover.visibility = View.VISIBLE
        ImageLoader2.with(holder.imgCover)
            .load(item.getPlayerData()?.getCoverUrl())
            .placeholder(R.color.black)
            .into(holder.imgCover)
    }

    override fun onScrollChanged(holder: VideoHolder, event: ExhibitScrollEvent) {
        super.onScrollChanged(holder, event)
        // When this holder sits at the expected position, its existing surface is handed to the
        // listener again, so a page scrolled back into place can render without waiting for a new
        // texture. Holders at other positions only show their cover once scrolling is idle. For
        // example, with expected 3, the holder at position 2 gets its cover back after the fling
        // stops.
        if (holder.adapterPosition == event.expected) {
            val s = holder.surface
            if (s != null) {
                binder.onSurfaceAvailable(holder.model.getTweet(), s)
            }
        } else if (holder.adapterPosition != event.expected && event.state == RecyclerView.SCROLL_STATE_IDLE) {
            holder.imgCover.visibility = View.VISIBLE
        }
    }

}
