/*
 * Shows audio album exhibits in a detail list and drives their playback from scroll events. Each
 * row binds a cover from the model's player data, and every ExhibitScrollEvent makes each holder
 * stop, load and play, or resume its own AlbumMvPresenter. AudioExhibitModel flattens a tweet's
 * follow state and counters into fields that alone define its equality.
 */
package com.lorrenia.quasato.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.album.AlbumLoader
import com.lorrenia.quasato.general.album.mv.AlbumMvPresenter
import com.lorrenia.quasato.general.album.mv.AlbumView
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.playdetail.event.ExhibitScrollEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean

class AudioExhibitAdapter(
    context: Context,
    fixedParams: Map<String, Any?>,
    interaction: PreludeAdapter.PreludeInteraction
) : PreludeAdapter<AudioExhibitAdapter.AlbumViewHolder, AudioExhibitAdapter.AudioExhibitModel>(context, fixedParams, interaction) {

    override fun createHolder(parent: ViewGroup): AlbumViewHolder {
        return AlbumViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_detail_exhibit_audio, parent, false)
        )
    }

    override fun a(holder: AlbumViewHolder, model: AudioExhibitModel) {
        super.a(holder, model)
        // Runs after the base binding; when the player data is null, a null URL is passed along
        // with the black color resource.
        holder.albumPresenter.setCover(model.getPlayerData()?.getCoverUrl(), R.color.black, true)
    }

    override fun onScrollChanged(holder: AlbumViewHolder, event: ExhibitScrollEvent) {
        super.onScrollChanged(holder, event)
        // A holder not at the event's expected position stops its album if it is playing.
        if (holder.adapterPosition != event.expected) {
            if (holder.albumPresenter.isPlaying) {
                holder.albumPresenter.stop()
            }
        } else if (holder.adapterPosition == event.expected && event.state == RecyclerView.SCROLL_STATE_IDLE && !holder.albumPresenter.isReady) {
            holder.model.getPlayerData()?.let {
                // The media id is passed for both arguments, and the callback's key is compared
                // with it below.
                AlbumLoader.loadAlbumCached(it.getMediaId(), it.getMediaId(), object : AlbumLoader.AlbumLoadCallback<String> {
                    override fun onAlbumLoadCallBack(
                        success: Boolean,
                        cached: Boolean,
                        mUserAlbum: UserAlbum?,
                        index: Int,
                        key: String?
                    ) {
                        // The load completes later and the holder may have been rebound meanwhile,
                        // so the album is applied only if the holder's current media id still
                        // equals the key, the load succeeded and the album has photos.
                        if (holder.model.getPlayerData()?.getMediaId() == key && success && mUserAlbum?.hasPhotos() == true) {
                            holder.albumPresenter.setAlbum(mUserAlbum)
                                .play()
                        }
                    }
                })
            }
        } else if (holder.adapterPosition == event.expected && holder.albumPresenter.isPlaying) {

        } else if (holder.adapterPosition == event.expected && holder.albumPresenter.isReady && !holder.albumPresenter.isPlaying) {
            // A ready but paused album resumes here even mid-scroll, because this branch ignores
            // the scroll state; a playing album falls into the empty branch above and is left
            // alone.
            holder.albumPresenter.play()
        }
    }

    class AlbumViewHolder(view: View) : PreludeAdapter.PreludeViewHolder<AudioExhibitModel>(view) {
        val album: AlbumView by bindView(R.id.abm_album)
        val albumPresenter: AlbumMvPresenter

        init {
            // The item view's context must be a BaseActivity or this cast throws; with autoplay
            // off, playback starts only from the play() calls in onScrollChanged.
            albumPresenter = AlbumMvPresenter(itemView.context as BaseActivity, album).apply {
                this.setAutoPlay(false)
            }
        }
    }

    class AudioExhibitModel(origin: TweetContainerBean, isHot: Boolean, logRecord: LogRecordBean) :
        PreludeAdapter.PreludeModel(origin, isHot, logRecord) {
        @JvmField val tweetId = origin.tweetBean?.tweetId ?: ""
        // bit flags of followed users: 1 tweet user, 2 recording user, 4 invited user
        @JvmField var followFlags = (origin.tweetBean?.user?.isFollowed?.let {
            if (it) 1 else 0
        } ?: 0) + (origin.tweetBean?.recoding?.user?.isFollowed?.let {
            if (it) 2 else 0
        } ?: 0) + (origin.tweetBean?.recoding?.user_invite?.isFollowed?.let {
            if (it) 4 else 0
        } ?: 0)
        @JvmField var liked = origin.tweetBean?.isLiked() ?: false
        @JvmField var commentNum = origin.tweetBean?.commentNum ?: 0
        @JvmField var repostNum = origin.tweetBean?.repostNum ?: 0
        @JvmField var shareNum = origin.tweetBean?.shareNum ?: 0

        /**
         * Only the six fields declared here are compared, not the values passed to PreludeModel,
         * so two models of the same tweet with equal flags and counters are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AudioExhibitModel) return false
            if (tweetId != other.tweetId) return false
            if (followFlags != other.followFlags) return false
            if (liked != other.liked) return false
            if (commentNum != other.commentNum) return false
            if (repostNum != other.repostNum) return false
            return shareNum == other.shareNum
        }

        override fun hashCode(): Int {
            // Chains the same six fields by multiplying by 31, which keeps hashCode consistent
            // with equals.
            return ((((tweetId.hashCode() * 31 + followFlags.hashCode()) * 31 + liked.hashCode()) * 31
                    + commentNum.hashCode()) * 31 + repostNum.hashCode()) * 31 + shareNum.hashCode()
        }

    }
}
