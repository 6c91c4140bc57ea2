/*
 * Shows the recording inside a reposted tweet and sends the user's taps on it to RepostPresenter.
 * Arguments are read lazily from the fragment's bundle. onViewCreated looks up the views, then
 * bindRecording fills them from the tweet's recording, song and collab data. Click handlers ask
 * the presenter to open the detail page, start a recording or join a collab, and log through the
 * presenter or EventLogger using the host activity cast to BaseActivity. Subclasses supply only
 * the layout; an id missing from it leaves that view null, and the safe calls then skip it.
 */
package com.lorrenia.quasato.detail.ui.repost

import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.mvp.repost.RepostPresenter
import com.lorrenia.quasato.detail.presenter.base.ListView
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.NumberFormatter
import java.util.HashMap

open class BaseRepostFragment : MvpPageFragment<RepostPresenter, ListView>(), ListView {

    private var layoutMusicParent: View? = null
    private var recordingCover: ImageView? = null
    private var playButton: ImageView? = null
    private var songNameText: TextView? = null
    private var playNumText: TextView? = null
    private var trendRightBottom: ViewGroup? = null
    private var singButton: TextView? = null
    private var inviteAvatar: ImageView? = null
    private var collabAvatar: ImageView? = null

    /**
     * Must be present in the arguments: if the key is missing, the null result fails the non-null
     * cast on first access, which bindRecording triggers from onViewCreated.
     */
    private val repostTweetBean: TweetBean by lazy {
        arguments?.getParcelable<Parcelable>("extra_tweet_bean") as TweetBean
    }

    /**
     * Falls back to "sm" both when the key is absent and when newInstance stored a null container
     * type.
     */
    private val containerType: String by lazy {
        arguments?.getString("container_type") ?: "sm"
    }

    /**
     * Safe cast, so a missing or differently typed parcelable gives null instead of throwing.
     */
    private val dataSource: TweetTrendLogBean? by lazy {
        arguments?.getParcelable<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean
    }

    /**
     * The page and source names are read from the activity on each call, not when the presenter is
     * created. A host that is not an BaseActivity throws at that point.
     */
    override fun createPresenter(): RepostPresenter {
        return RepostPresenter(object : LogSource {
            override fun getCurrentPageName(): String {
                return (activity as BaseActivity).currentPageName
            }

            override fun getSourceName(): String {
                return (activity as BaseActivity).sourceName
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        layoutMusicParent = view.findViewById(R.id.layout_music_parent)
        recordingCover = view.findViewById(R.id.img_recording_cover)
        playButton = view.findViewById(R.id.img_recording_play)
        songNameText = view.findViewById(R.id.txt_song_name)
        playNumText = view.findViewById(R.id.txt_play_num)
        trendRightBottom = view.findViewById(R.id.layout_trend_right_bottom)
        singButton = view.findViewById(R.id.btn_sing)
        inviteAvatar = view.findViewById(R.id.img_collab_1)
        collabAvatar = view.findViewById(R.id.img_collab_2)
        // Runs after every lookup above because it writes into these fields; called earlier, it
        // would find them null and change nothing.
        bindRecording()
    }

    /**
     * With no recording it returns at once, leaving the music layout as the layout file set it and
     * attaching no click handlers.
     */
    private fun bindRecording() {
        val recording = repostTweetBean.recoding?.recording ?: return
        layoutMusicParent?.visibility = View.VISIBLE
        layoutMusicParent?.setOnClickListener {
            // The detail page gets the tweet wrapped in a TweetContainerBean with two empty
            // strings; it is skipped while no activity is attached.
            activity?.let { context ->
                presenter.startRecordingDetail(context, TweetContainerBean("", "", repostTweetBean))
            }

            val map = HashMap<String, Any?>().apply {
                this["container_type"] = containerType
                // A tweet without an ID is logged with an empty sm_id, not null.
                this["sm_id"] = repostTweetBean.tweetId ?: ""
            }
            EventLogger.getInstance().click((activity as BaseActivity).currentPageName, "content", (activity as BaseActivity).sourceName, map)
        }
        // Without a cover URL nothing is loaded, so the view keeps what its layout shows.
        if (!recording.cover_image.isNullOrEmpty()) {
            recordingCover?.let {
                ImageLoader2.with(it)
                    .load(recording.cover_image)
                    .placeholder(R.drawable.song_place_holder)
                    .into(it)
            }
        }
        // Example: song name "Hello" with grade "S" gives "HelloS", with "S" in the grade color at
        // size 17; with no grade it stays "Hello".
        repostTweetBean.recoding?.songName.orEmpty().let {
            if (it.isNotEmpty()) {
                songNameText?.visibility = View.VISIBLE
                val span = SpannableStringBuilder(it)
                if (!repostTweetBean.recoding?.recording?.grade.isNullOrEmpty()) {
                    span.append(NumberFormatter.colorSpan(repostTweetBean.recoding?.recording?.grade.orEmpty(), ResourceUtils.getColor(R.color.main_feed_title_grade_color), 17))
                }
                songNameText?.text = ResourceUtils.formatText(span)
            } else {
                // INVISIBLE rather than GONE, so the empty title still takes its space.
                songNameText?.visibility = View.INVISIBLE
            }
        }
        playNumText?.visibility = View.VISIBLE
        // The play count is shown for every recording, filled into the string resource from
        // recording.views.
        playNumText?.text = ResourceUtils.getString(R.string.user_profile_recording_play, recording.views)
        if (recording.isCollabJoin()) {
            trendRightBottom?.visibility = View.VISIBLE
            collabAvatar?.let {
                ImageLoader2.with(it)
                    .load(repostTweetBean.recoding?.user?.avatar)
                    .placeholder(R.drawable.singer_place_holder)
                    .transform(RoundedCorners(DensityUtils.dp2px(30f)))
                    .dontAnimate()
                    .into(it)
            }
            inviteAvatar?.let {
                ImageLoader2.with(it)
                    .load(repostTweetBean.recoding?.let { recording -> recording.user_invite?.avatar })
                    .placeholder(R.drawable.singer_place_holder)
                    .transform(RoundedCorners(DensityUtils.dp2px(30f)))
                    .dontAnimate()
                    .into(it)
            }
            // The tap handlers hold the activity, so they are attached only while one is present;
            // the avatars load either way.
            activity?.let {
                collabAvatar?.setOnClickListener(CollabJoinListener(it, recording))
                inviteAvatar?.setOnClickListener(CollabInviteListener(it, recording))
            }
        } else {
            trendRightBottom?.visibility = View.GONE
        }

        // The label depends on isCollabInvite, while the avatar row above depends on isCollabJoin;
        // the two checks are separate.
        if (recording.isCollabInvite()) {
            singButton?.setText(R.string.join_collab)
        } else {
            singButton?.setText(R.string.SING)
        }

        singButton?.setOnClickListener {
            // The play is logged before the recording screen is started, even when no activity is
            // attached to start it.
            presenter.logPlay(buildLogParams(repostTweetBean))
            activity?.let { context ->
                presenter.startRecording(context, repostTweetBean)
            }
        }
    }

    /**
     * Reads the recording owner's user ID from repostTweetBean at tap time, not from the recording
     * passed in; a missing owner sends null to the presenter.
     */
    private inner class CollabJoinListener(private val activity: FragmentActivity, private val recording: RecordingBean) : View.OnClickListener {
        override fun onClick(v: View) {
            val userId = repostTweetBean.recoding?.user?.userID
            presenter.joinCollabPlay(activity, userId)
        }
    }

    /**
     * Unlike the join listener, this passes user_invite's user ID, not the recording's.
     */
    private inner class CollabInviteListener(private val activity: FragmentActivity, private val recording: RecordingBean) : View.OnClickListener {
        override fun onClick(v: View) {
            val userId = repostTweetBean.recoding?.user_invite?.userID
            presenter.inviteCollabPlay(activity, userId)
        }
    }


    /**
     * Only existing parts add keys. A null tweet gives an empty map; recording 5 with song 7 of
     * duration 30 gives recording_id 5, song_id 7 and duration 30.
     */
    private fun buildLogParams(tweetBean: TweetBean?): Map<String, Any?> {
        val map = ArrayMap<String, Any?>()

        tweetBean?.recoding?.recording?.let {
            map["recording_id"] = it.id
        }
        tweetBean?.recoding?.song?.let {
            map["song_id"] = it.id
            map["duration"] = it.duration
        }

        return map
    }
}
