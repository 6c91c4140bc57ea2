/*
 * Gets its GuideVideoBean from the arguments that newInstance puts under "guide_video", shows the
 * cover image and sets the video path. Once the player is prepared, the video loops, the cover is
 * hidden and playback starts. Playback follows the fragment: it resumes in onResume, pauses in
 * onPause, and is stopped and dropped in onDestroyView.
 */
package com.lorrenia.quasato.guide.newuser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.guide.newuser.bean.GuideVideoBean

/**
 * The new-user guide page: plays the guide video in a loop over its cover. "Watch" opens the
 * content the video belongs to; either button closes the guide.
 */
class VideoGuideFragment : BaseFragment2() {

    private var guideVideo: GuideVideoBean? = null
    private var videoView: VideoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        guideVideo = arguments?.getParcelable("guide_video")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cover: ImageView = view.findViewById(R.id.iv_guide_cover)
        guideVideo?.coverUrl?.let { ImageLoader2.with(this).load(it).into(cover) }
        videoView = view.findViewById<VideoView>(R.id.video_guide).apply {
            // Without a video url no path is set, so this listener never runs and only the cover
            // shows.
            setOnPreparedListener { player ->
                player.isLooping = true
                cover.visibility = View.GONE
                start()
            }
            // A video that can't play leaves the cover in place.
            setOnErrorListener { _, _, _ -> true }
            guideVideo?.videoUrl?.let { setVideoPath(it) }
        }
        view.findViewById<View>(R.id.iv_guide_close).setOnClickListener { activity?.finish() }
        view.findViewById<TextView>(R.id.tv_guide_watch).setOnClickListener {
            val smId = guideVideo?.smId
            val ctx = context
            if (ctx != null && !smId.isNullOrEmpty()) {
                // The null is cast so that its type decides which start method is called; no tweet
                // is passed.
                ContentActivity.start(ctx, smId, null as com.lorrenia.quasato.tweet.model.TweetContainerBean?)
            }
            // The guide closes whether or not the content could be opened.
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        videoView?.start()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    override fun onDestroyView() {
        videoView?.stopPlayback()
        // Dropping the view lets onResume and onPause skip playback until a new view is made.
        videoView = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(guideVideo: GuideVideoBean): VideoGuideFragment = VideoGuideFragment().apply {
            arguments = Bundle().apply { putParcelable("guide_video", guideVideo) }
        }
    }
}
