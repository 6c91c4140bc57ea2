/*
 * Adds lyric display and a prelude-skip control to a tweet exhibit list delegate, with sing and
 * gift buttons routed to a PreludeInteraction. Events from the base delegate drive each holder.
 * When scrolling settles on a holder, its lyric is downloaded and stored on the holder. Progress
 * events move the lyric view. Control-display events flip the holder's ViewAnimator to the skip
 * button when the lyric starts late. Binding clears the stored lyric so a recycled holder waits
 * for a fresh download.
 */
package com.lorrenia.quasato.detail.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ViewAnimator
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.recorder.LyricDownloader
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView
import com.lorrenia.quasato.player.playlist.toMediaSource
import com.lorrenia.quasato.playdetail.event.ExhibitControlDisplayEvent
import com.lorrenia.quasato.playdetail.event.ExhibitProgressEvent
import com.lorrenia.quasato.playdetail.event.ExhibitScrollEvent
import com.lorrenia.quasato.playdetail.view.UserInfoItemView
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class PreludeAdapter<V : PreludeAdapter.PreludeViewHolder<M>, M : PreludeAdapter.PreludeModel>(
    context: Context,
    fixedParams: Map<String, Any?>,
    interaction: PreludeInteraction
) : TweetExhibitDelegate<V, M>(context, fixedParams, interaction) {
    /**
     * Callbacks fired by the holder's buttons; seekTo receives the lyric start value that is also
     * used as seeker progress.
     */
    interface PreludeInteraction : TweetInteractionListener {
        fun onPreludeClick(tweet: TweetContainerBean)
        fun onSingClick(tweet: TweetContainerBean)
        fun seekTo(tweet: TweetContainerBean, position: Int)
    }

    abstract class PreludeViewHolder<T : PreludeModel>(view: View) : ExhibitViewHolder<T>(view) {
        /**
         * Child 0 is the default panel and child 1 holds the prelude-skip button; every handler
         * below switches between only these two.
         */
        val lytMajor: ViewAnimator by bindView(R.id.lyt_major)
        val lrcLyric: PlayLyricView by bindView(R.id.lrc_lyric)

        val btnPrelude: Button by bindView(R.id.btn_prelude)
        val csmUserinfo: UserInfoItemView by bindView(R.id.csm_userinfo)

        val imbSing: ImageButton by bindView(R.id.imb_sing)
        val lytGift: LinearLayout by bindView(R.id.lyt_gift)
        val lytDownload: LinearLayout by bindView(R.id.lyt_download)

        /**
         * Set only by a successful download whose song id matches the bound model, and reset to
         * null on each bind.
         */
        var lyricInfo: LyricInfo? = null
    }

    abstract class PreludeModel(origin: TweetContainerBean, flag: Boolean, logRecordBean: LogRecordBean) :
        TweetItemModel(origin, flag) {
        /**
         * Built once when the model is created; when the tweet has text, that text replaces the
         * recording description on the resulting media source.
         */
        private val playerData = origin.tweetBean?.recoding.toMediaSource(logRecordBean)
            ?.apply {
                val text = origin.tweetBean?.text
                if (text != null)
                    recordings?.recording?.recording_desc = text
            }

        fun getPlayerData() = playerData
    }

    /**
     * Kept with its concrete type so the interaction override can return PreludeInteraction
     * without a cast.
     */
    private val preludeInteraction = interaction

    /**
     * One downloader is shared by every holder this delegate serves.
     */
    private val lyricDownloader = LyricDownloader()

    override val interaction: PreludeInteraction get() = preludeInteraction

    override fun onPlayProgressChanged(holder: V, event: ExhibitProgressEvent) {
        super.onPlayProgressChanged(holder, event)
        // Only the holder at the event's position is updated, and not while holder.bound is true;
        // progress 12000 with a lyric start offset of 3000 gives updateTime(15000), and a missing
        // offset adds 0.
        if (holder.adapterPosition == event.position && !holder.bound) {
            holder.lrcLyric
                .updateTime(event.progress + (holder.model.getPlayerData()?.recordings?.lyricStartOffsetTime ?: 0L))
        }
    }

    override fun onScrollChanged(holder: V, event: ExhibitScrollEvent) {
        super.onScrollChanged(holder, event)
        if (holder.adapterPosition == event.expected) {
            // Lyrics are fetched only when event.state is 0, and not at all when the model has no
            // player data.
            if (event.state == 0) {
                val player = holder.model.getPlayerData() ?: return
                lyricDownloader.download(player.recordings?.song?.lyric_url, player.getSongId(), object : LyricDownloader.LyricCallback {
                    override fun onSuccess(lyric: LyricInfo) {
                        // The holder may have been rebound to another song before the download
                        // returns, so a result whose song id no longer matches is dropped.
                        if (holder.model.getPlayerData()?.getSongId() == lyric.songId) {
                            holder.lyricInfo = lyric
                            holder.lrcLyric.setLyric(lyric)
                            // A non-hook lyric starting at 8000 puts both indicators at 8000; a
                            // start of 3000, or any hook media, resets them to 0.
                            if (holder.model.getPlayerData()?.mediaType != "hook" && lyric.start >= 5000) {
                                holder.skbSeeker.setIndicatorProgress(lyric.start)
                                holder.pgbProgress.setIndicatorProgress(lyric.start)
                            } else {
                                holder.skbSeeker.setIndicatorProgress(0)
                                holder.pgbProgress.setIndicatorProgress(0)
                            }
                        }
                    }

                    // Nothing happens on failure, so lyricInfo stays null and the skip control is
                    // never offered for this holder.
                    override fun onFailure(code: Int, message: String?) {

                    }

                })
            }
        } else if (holder.lytMajor.displayedChild != 0)
            // Holders other than the expected one fall back to the default panel.
            holder.lytMajor.displayedChild = 0
    }

    override fun onControlDisplayed(holder: V, event: ExhibitControlDisplayEvent) {
        super.onControlDisplayed(holder, event)
        if (holder.adapterPosition == event.position) {
            if (event.display) {
                // A missing lyric gives 0, which fails the start > 5000 test below.
                val start = holder.lyricInfo?.start ?: 0
                // offer the prelude skip only while playback is still before a late lyric start
                if (holder.model.getPlayerData()?.mediaType != "hook" && start > 5000 && holder.skbSeeker.progress < start) {
                    // Logging happens only on the switch to child 1, so repeated display events
                    // while the skip button is shown log nothing more.
                    if (holder.lytMajor.displayedChild != 1) {
                        holder.lytMajor.displayedChild = 1
                        // log
                        val logParams = fixedParams.toMutableMap()
                        logParams["index"] = holder.adapterPosition
                        logParams["sm_id"] = holder.model.getTweet().tweetBean?.tweetId
                        logParams["recording_id"] = holder.model.getTweet().tweetBean?.recoding?.recording?.id
                        logParams["media_type"] =
                            holder.model.getTweet().tweetBean?.recoding?.recording?.media_type
                        // Throws ClassCastException if the context does not implement
                        // LogParamsInterface.
                        val source = context as LogParamsInterface
                        EventLogger.get().show(
                            source.getPageName(),
                            "skip_prelude",
                            source.getSourceName(),
                            logParams
                        )
                    }
                } else if (holder.lytMajor.displayedChild != 0)
                    holder.lytMajor.displayedChild = 0
            } else if (holder.lytMajor.displayedChild != 0)
                holder.lytMajor.displayedChild = 0

        }
    }

    /**
     * Listeners are attached once per created holder and read holder.model when clicked, so they
     * follow whatever model is bound later.
     */
    final override fun a(parent: ViewGroup): V = super.a(parent).apply {
        btnPrelude.setOnClickListener {
            val lyricInfo = lyricInfo
            // Without a downloaded lyric there is no seek and the panel stays as it is, but the
            // click below is still logged.
            if (lyricInfo != null) {
                interaction.seekTo(
                    model.getTweet(),
                    lyricInfo.start
                )
                lytMajor.displayedChild = 0
            }
            // log
            val logParams = fixedParams.toMutableMap()
            logParams["index"] = this.adapterPosition
            logParams["sm_id"] = model.getTweet().tweetBean?.tweetId
            logParams["recording_id"] = model.getTweet().tweetBean?.recoding?.recording?.id
            logParams["media_type"] = model.getTweet().tweetBean?.recoding?.recording?.media_type
            val source = context as LogParamsInterface
            EventLogger.get().click(
                source.getPageName(),
                "skip_prelude",
                source.getSourceName(),
                logParams
            )
        }
        // Every holder hides the download entry and shows the gift and sing entries, whatever its
        // model.
        lytDownload.visibility = View.GONE
        lytGift.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                interaction.onPreludeClick(model.getTweet())
            }
        }

        imbSing.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                interaction.onSingClick(model.getTweet())
            }
        }
    }

    /**
     * Runs on each bind, after the base binding.
     */
    override fun a(holder: V, model: M) {
        super.a(holder, model)
        // Clears any lyric left from this holder's previous model until the scroll handler
        // downloads the new one.
        holder.lyricInfo = null
        holder.csmUserinfo.apply {
            setType(2)
            setLikeVisibility(View.GONE)
            // data_source and data_source_index become null when they are not Strings, while
            // r_info uses a hard cast that throws for a non-null non-String value.
            bindData(
                model.getPlayerData(),
                TweetTrendLogBean(
                    fixedParams["data_source"] as? String,
                    fixedParams["data_source_index"] as? String,
                    fixedParams["data_grade"]?.toString(),
                    fixedParams["r_info"] as String?,
                    null
                )
            )
        }
        // The == true comparison treats a missing tweet, recording or result as not a collab
        // invite, which picks the sing icon.
        val isCollabInvite = holder.model.getTweet().tweetBean?.recoding?.recording?.isCollabInvite() == true
        holder.imbSing.setImageResource(if (isCollabInvite) R.drawable.icon_post_collab else R.drawable.icon_post_sing)

    }
}
