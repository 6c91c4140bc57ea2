/*
 * Builds the video edit page over two presenters: an EditPresenter that plays and changes the
 * capture, and a MusicPresenter that loads the music's lyric and answers this fragment as a
 * LyricView. The capture comes from the arguments, and without it the page leaves at once. Volumes
 * go to the presenter as the bars move, new music comes back from the picker in onActivityResult,
 * and each position moves both the progress bar and the lyric. Next pauses and hands on the
 * capture, while back stops playback and leaves, both through the EditPageCallback.
 */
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
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.previewandedit.EditPresenter
import com.quasato.lorrenia.capturelib.previewandedit.EditView
import com.quasato.lorrenia.capturelib.previewandedit.LyricView
import com.quasato.lorrenia.capturelib.previewandedit.MusicPresenter
import com.quasato.lorrenia.capturelib.previewandedit.callback.EditPageCallback
import com.quasato.lorrenia.capturelib.previewandedit.presenter.EditPresenterImpl
import com.quasato.lorrenia.capturelib.previewandedit.presenter.MusicPresenterImpl
import com.quasato.lorrenia.capturelib.pickbgm.PickBgmActivity
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.common.SMMediaException
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView

/**
 * Edits a video capture before it is published: plays it with the lyric of its background music,
 * sets the volumes of its recorded sound and of its music, changes the music (the music picker,
 * through its trimmer), picks its cover, and hands it on when done.
 */
class VideoEditFragment : MvpPageFragment<EditPresenter, EditView>(), EditView, LyricView, SurfaceHolder.Callback {

    private var callback: EditPageCallback? = null
    private var progressBar: ProgressBar? = null
    private var placeholder: View? = null
    private var lyricView: PlayLyricView? = null
    /** The music's time (ms) at the video's start, where the lyric is read from. */
    private var lyricStartTime = 0L
    /**
     * Made with the fragment rather than by createPresenter, so it is attached in onViewCreated
     * and detached in onDestroy by hand.
     */
    private val musicPresenter: MusicPresenter = MusicPresenterImpl()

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
        lyricView = view.findViewById(R.id.plv_lyric_capturelib_fragment_video_edit)
        view.findViewById<SurfaceView>(R.id.sv_preview_capturelib_fragment_video_edit).holder.addCallback(this)
        view.findViewById<ImageView>(R.id.iv_back_capturelib_fragment_video_edit).setOnClickListener { handleBackPressed() }
        view.findViewById<TextView>(R.id.tv_next_capturelib_fragment_video_edit).setOnClickListener {
            // Paused first, so the video is not still playing when the next page takes over.
            presenter.pausePlayback()
            callback?.onCaptureInfoReady(presenter.captureInfo())
        }
        view.findViewById<TextView>(R.id.tv_cover_capturelib_fragment_video_edit).setOnClickListener {
            // The cover page gets the capture as it stands now, with any volume and music changes
            // made here.
            activity?.let { VideoCoverActivity.launch(it, presenter.captureInfo()) }
        }

        val captureInfo = arguments?.getParcelable<CaptureInfo>(KEY_CAPTURE_INFO)
        if (captureInfo == null) {
            // With no capture the page leaves and skips all set-up, so the volume bars and the
            // music name keep their layout defaults.
            callback?.onActivityReady()
            return
        }
        // The source is written into the capture before the presenter gets it.
        arguments?.getString("capture_source")?.let { captureInfo.captureSource = it }
        presenter.applyCaptureInfo(captureInfo)
        // Attached before showMusic below can call loadLyrics, so the lyric answers have a view to
        // reach.
        musicPresenter.attachView(this)
        musicPresenter.captureInfo = captureInfo

        // The bar changes the volume only when the user moves it, and remuxing is always false
        // here.
        bindVolume(view.findViewById(R.id.sb_vocal_volume_capturelib_fragment_video_edit), captureInfo.videoInfo.audioVocal?.volume) {
            presenter.setVolume(it, false)
        }
        view.findViewById<TextView>(R.id.tv_bgm_name_capturelib_fragment_video_edit).setOnClickListener {
            val intent = Intent(context, PickBgmActivity::class.java)
            // The picker gets the current music's id as text (null with no music), and it answers
            // under REQUEST_MUSIC.
            intent.putExtra("current_bgm_id", presenter.captureInfo()?.videoInfo?.audioBGM?.id?.toString())
            intent.putExtra("pick_from", "edit")
            startActivityForResult(intent, REQUEST_MUSIC)
        }
        // Runs last, after musicPresenter has the capture.
        showMusic(captureInfo.videoInfo.audioBGM)
    }

    /** The music's name, volume and lyric (when the capture shows it), or that there is none. */
    private fun showMusic(bgm: CaptureAudioModel?) {
        val view = view ?: return
        val bgmVolume = view.findViewById<SeekBar>(R.id.sb_bgm_volume_capturelib_fragment_video_edit)
        val bgmName = view.findViewById<TextView>(R.id.tv_bgm_name_capturelib_fragment_video_edit)
        // The lyric is hidden first and shows again only when onLyricLoaded arrives.
        lyricView?.visibility = View.GONE
        if (bgm != null && bgm.isSelected) {
            bgmName.text = bgm.name
            bgmVolume.isEnabled = true
            // Bound again for each music, so the bar shows and changes the volume of the current
            // one.
            bindVolume(bgmVolume, bgm.volume) { presenter.setBgmVolume(it, false) }
            // The lyric is loaded only when the capture's needShowLyric is true; new music sets
            // that flag in onActivityResult.
            if (presenter.captureInfo()?.videoInfo?.needShowLyric == true) musicPresenter.loadLyrics(bgm)
        } else {
            bgmName.setText(R.string.capturelib_no_music)
            bgmVolume.isEnabled = false
        }
    }

    override fun onLyricLoaded(lyric: LyricInfo?, lyricStartTime: Long) {
        // Kept so that onPositionChanged can add the video's position to it. For example, a start
        // of 30000 ms with the video at 2000 ms shows the lyric at 32000 ms.
        this.lyricStartTime = lyricStartTime
        lyricView?.run {
            // Reset before the new lyric so nothing of an earlier one remains; the playing state
            // makes it follow updateTime.
            reset()
            setLyric(lyric)
            setState(PlayLyricView.STATE_PLAYING)
            visibility = View.VISIBLE
        }
    }

    override fun onLyricError() {
        lyricView?.visibility = View.GONE
    }

    private fun bindVolume(seekBar: SeekBar, volume: Int?, onChange: (Int) -> Unit) {
        seekBar.max = 100
        // On a 0..100 bar, a null or 0 volume shows as 50 and a volume of 80 shows as 80.
        seekBar.progress = volume?.takeIf { it > 0 } ?: 50
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's moves are passed on, so setting the progress in code does not
                // write the volume back.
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
        // Detached by hand, since it was attached by hand in onViewCreated.
        musicPresenter.detachView(false)
        presenter.resetPlayer()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        presenter.setSurface(holder.surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The player is reset when the surface goes; the next surfaceChanged hands it a new one.
        presenter.resetPlayer()
    }

    /** Back leaves the edit page. */
    fun handleBackPressed() {
        // Playback is stopped, not only paused, before the callback is told to leave.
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
        // the music picker's answer: the new music, with the part of it that its trimmer chose
        if (requestCode == REQUEST_MUSIC && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<CaptureAudioModel>("extra_bgm_result")?.let {
                // The lyric is shown for the new music only if it has a lyric path; the flag is
                // set first so it is in place when the music is shown again.
                presenter.captureInfo()?.videoInfo?.needShowLyric = !it.lyricPath.isNullOrEmpty()
                presenter.setBackgroundMusic(it)
            }
        }
    }

    override fun onFrameReady(position: Long, surfaceWidth: Int, surfaceHeight: Int) {
        // The placeholder covers the surface until the first frame is drawn.
        placeholder?.visibility = View.GONE
    }

    override fun onPositionChanged(position: Long) {
        val duration = presenter.captureInfo()?.videoInfo?.duration ?: 0L
        // Progress is in thousandths of the duration: 2500 ms of 10000 ms gives 250, and a
        // duration of 0 gives 0.
        progressBar?.progress = if (duration > 0) (position * 1000 / duration).toInt() else 0
        // The lyric is moved to the music's time, that is the lyric's start plus the video's
        // position.
        lyricView?.updateTime(lyricStartTime + position)
    }

    override fun onPlayError(e: SMMediaException) {
        ToastUtils.showToastResId(R.string.capturelib_play_failed)
        // A playback failure shows a message and leaves the page.
        callback?.onActivityReady()
    }

    override fun onSaveError(e: SMMediaException) {
        // A save failure only shows a message, and the page stays open.
        ToastUtils.showToastResId(R.string.capturelib_save_failed)
    }

    override fun onMusicLoaded(loaded: Boolean) {
        if (!loaded) ToastUtils.showToastResId(R.string.capturelib_music_failed)
        // The music is shown again from the capture as it stands, whether or not loading worked.
        showMusic(presenter.captureInfo()?.videoInfo?.audioBGM)
    }

    companion object {
        private const val KEY_CAPTURE_INFO = "extra_capture_info"
        /**
         * The request code for the music picker's answer, which onActivityResult tells apart from
         * 999.
         */
        private const val REQUEST_MUSIC = 102

        fun newInstance(captureInfo: CaptureInfo, captureSource: String?, topicName: String?): VideoEditFragment {
            return VideoEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_CAPTURE_INFO, captureInfo)
                    // The source travels beside the capture and is copied into it in
                    // onViewCreated.
                    putString("capture_source", captureSource)
                    putString("topic_name", topicName)
                }
            }
        }
    }
}
