package com.quasato.lorrenia.capturelib.previewandedit.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.previewandedit.EditPresenter
import com.quasato.lorrenia.capturelib.previewandedit.EditView
import com.quasato.lorrenia.capturelib.previewandedit.callback.EditPageCallback
import com.quasato.lorrenia.capturelib.previewandedit.presenter.EditPresenterImpl
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.common.SMMediaException

/**
 * Edits a video capture before it is published: plays it, sets the volumes of its recorded sound
 * and of its background music, picks its cover, and hands it on when done.
 */
class VideoEditFragment : MvpPageFragment<EditPresenter, EditView>(), EditView, SurfaceHolder.Callback {

    private var callback: EditPageCallback? = null
    private var progressBar: ProgressBar? = null
    private var placeholder: View? = null

    fun setEditPageCallback(callback: EditPageCallback?) {
        this.callback = callback
    }

    override fun createPresenter(): EditPresenter = EditPresenterImpl()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_video_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.pb_progress_capturelib_fragment_video_edit)
        placeholder = view.findViewById(R.id.v_placeholder_capturelib_fragment_video_edit)
        view.findViewById<SurfaceView>(R.id.sv_preview_capturelib_fragment_video_edit).holder.addCallback(this)
        view.findViewById<ImageView>(R.id.iv_back_capturelib_fragment_video_edit).setOnClickListener { handleBackPressed() }
        view.findViewById<TextView>(R.id.tv_next_capturelib_fragment_video_edit).setOnClickListener {
            presenter.pausePlayback()
            callback?.onCaptureInfoReady(presenter.captureInfo())
        }
        view.findViewById<TextView>(R.id.tv_cover_capturelib_fragment_video_edit).setOnClickListener {
            activity?.let { VideoCoverActivity.launch(it, presenter.captureInfo()) }
        }

        val captureInfo = arguments?.getParcelable<CaptureInfo>(KEY_CAPTURE_INFO)
        if (captureInfo == null) {
            callback?.onActivityReady()
            return
        }
        presenter.applyCaptureInfo(captureInfo)

        val vocal = captureInfo.videoInfo.audioVocal
        val bgm = captureInfo.videoInfo.audioBGM
        bindVolume(view.findViewById(R.id.sb_vocal_volume_capturelib_fragment_video_edit), vocal?.volume) {
            presenter.setVolume(it, false)
        }
        val bgmVolume = view.findViewById<SeekBar>(R.id.sb_bgm_volume_capturelib_fragment_video_edit)
        val bgmName = view.findViewById<TextView>(R.id.tv_bgm_name_capturelib_fragment_video_edit)
        if (bgm != null && bgm.isSelected) {
            bgmName.text = bgm.name
            bindVolume(bgmVolume, bgm.volume) { presenter.setBgmVolume(it, false) }
        } else {
            bgmName.setText(R.string.capturelib_no_music)
            bgmVolume.isEnabled = false
        }
    }

    private fun bindVolume(seekBar: SeekBar, volume: Int?, onChange: (Int) -> Unit) {
        seekBar.max = 100
        seekBar.progress = volume?.takeIf { it > 0 } ?: 50
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) onChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun onResume() {
        super.onResume()
        presenter.startPlayback()
    }

    override fun onPause() {
        presenter.pausePlayback()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.resetPlayer()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        presenter.setSurface(holder.surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        presenter.resetPlayer()
    }

    /** Back leaves the edit page. */
    fun handleBackPressed() {
        presenter.stopPlayback()
        callback?.onActivityReady()
    }

    override fun getSubPageName(): String? = "video_edit"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999: the cover page's answer.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<EditVideoCoverModel>("key_cover_info")?.let { presenter.setCoverInfo(it) }
        }
    }

    override fun onFrameReady(position: Long, surfaceWidth: Int, surfaceHeight: Int) {
        placeholder?.visibility = View.GONE
    }

    override fun onPositionChanged(position: Long) {
        val duration = presenter.captureInfo()?.videoInfo?.duration ?: 0L
        progressBar?.progress = if (duration > 0) (position * 1000 / duration).toInt() else 0
    }

    override fun onPlayError(e: SMMediaException) {
        ToastUtils.showToastResId(R.string.capturelib_play_failed)
        callback?.onActivityReady()
    }

    override fun onSaveError(e: SMMediaException) {
        ToastUtils.showToastResId(R.string.capturelib_save_failed)
    }

    override fun onMusicLoaded(loaded: Boolean) {
        if (!loaded) ToastUtils.showToastResId(R.string.capturelib_music_failed)
    }

    companion object {
        private const val KEY_CAPTURE_INFO = "extra_capture_info"

        fun newInstance(captureInfo: CaptureInfo, captureSource: String?, topicName: String?): VideoEditFragment {
            return VideoEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_CAPTURE_INFO, captureInfo)
                    putString("capture_source", captureSource)
                    putString("topic_name", topicName)
                }
            }
        }
    }
}
