/*
 * Builds a VideoView centred in a FrameLayout, for the item that newInstance put into the
 * arguments. Playback starts in onResume, pauses in onPause and stops in onDestroyView. The
 * videoView field links these callbacks and is cleared when the view goes, so a later call does
 * nothing.
 */
package com.lorrenia.photoalbum.internal.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.lorrenia.photoalbum.internal.entity.MediaItem

/**
 * An album video played in full (the post's video preview): it starts when shown, loops, and
 * stops with the page.
 */
class VideoPreviewFragment : Fragment() {

    private var videoView: VideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val video = VideoView(inflater.context)
        videoView = video
        // With no arguments or no item, the path passed on is null.
        video.setVideoPath(arguments?.getParcelable<MediaItem>(KEY_ITEM)?.path)
        // Looping is set on the MediaPlayer that the prepared callback hands over, once the video
        // is ready.
        video.setOnPreparedListener { it.isLooping = true }
        return FrameLayout(inflater.context).apply {
            addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onResume() {
        super.onResume()
        videoView?.start()
    }

    override fun onPause() {
        videoView?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        videoView?.stopPlayback()
        // Dropping the reference keeps the destroyed view from being held until the fragment
        // itself goes.
        videoView = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_ITEM = "key_media_item"

        @JvmStatic
        fun newInstance(item: MediaItem): VideoPreviewFragment = VideoPreviewFragment().apply {
            // Because the item travels in the arguments bundle, it is there again when the system
            // recreates the fragment.
            arguments = Bundle().apply { putParcelable(KEY_ITEM, item) }
        }
    }
}
