/*
 * Plays a capture on a SurfaceView through an EditPresenter tied to the fragment's lifecycle:
 * resume starts playback, pause pauses it and destroy resets the player. The surface reaches the
 * presenter in surfaceChanged each time its size changes, and losing the surface also resets the
 * player. Of the presenter's EditView reports, only a ready frame, the position and a play error
 * are used. The length is sent to the listener each time a frame is reported ready.
 */
package com.quasato.lorrenia.capturelib.previewandedit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.previewandedit.EditPresenter
import com.quasato.lorrenia.capturelib.previewandedit.EditView
import com.quasato.lorrenia.capturelib.previewandedit.presenter.EditPresenterImpl
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.common.SMMediaException

/**
 * Plays a capture (its video with its sound and music) over and over, telling the listener its
 * length and how far it has played, in ms.
 */
class PreviewFragment : MvpPageFragment<EditPresenter, EditView>(), EditView, SurfaceHolder.Callback {

    interface PreviewFragmentListener {
        fun onMaxProgressChanged(max: Long)

        fun onProgressUpdated(progress: Long)
    }

    private var listener: PreviewFragmentListener? = null

    fun setPreviewFragmentListener(listener: PreviewFragmentListener?) {
        this.listener = listener
    }

    override fun createPresenter(): EditPresenter = EditPresenterImpl()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SurfaceView>(R.id.sv_preview_capturelib_fragment_preview).holder.addCallback(this)
        arguments?.getParcelable<CaptureInfo>(KEY_CAPTURE_INFO)?.let { presenter.applyCaptureInfo(it) }
    }

    override fun onResume() {
        super.onResume()
        presenter.startPlayback()
    }

    override fun onPause() {
        // Paused before super, so the players stop while the fragment is still resumed.
        presenter.pausePlayback()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.resetPlayer()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Called for the first size and for every later change, so the presenter gets the surface
        // and its size again each time.
        presenter.setSurface(holder.surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The player is let go with the surface so it does not keep drawing on one that is gone;
        // the next surfaceChanged gives it a new surface.
        presenter.resetPlayer()
    }

    override fun onFrameReady(position: Long, surfaceWidth: Int, surfaceHeight: Int) {
        // The listener gets the capture's duration, or 0 when there is none, each time a frame is
        // ready; the frame's position is not used.
        listener?.onMaxProgressChanged(presenter.captureInfo()?.videoInfo?.duration ?: 0L)
    }

    override fun onPositionChanged(position: Long) {
        // Positions are in ms and are passed on unchanged.
        listener?.onProgressUpdated(position)
    }

    override fun onPlayError(e: SMMediaException) {
        ToastUtils.showToastResId(R.string.capturelib_play_failed)
    }

    /**
     * This page neither saves nor loads music, so these reports are dropped.
     */
    override fun onSaveError(e: SMMediaException) {
    }

    override fun onMusicLoaded(loaded: Boolean) {
    }

    companion object {
        private const val KEY_CAPTURE_INFO = "extra_capture_info"

        fun newInstance(captureInfo: CaptureInfo): PreviewFragment {
            return PreviewFragment().apply {
                arguments = Bundle().apply { putParcelable(KEY_CAPTURE_INFO, captureInfo) }
            }
        }
    }
}
