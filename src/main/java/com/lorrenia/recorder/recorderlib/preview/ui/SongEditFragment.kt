package com.lorrenia.recorder.recorderlib.preview.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.isActivityActive
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.preview.contract.PreviewCallback
import com.lorrenia.recorder.recorderlib.preview.contract.PreviewPresenter
import com.lorrenia.recorder.recorderlib.preview.contract.PreviewView
import com.lorrenia.recorder.recorderlib.preview.presenter.SongEditPresenter
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter
import com.lorrenia.quasato.general.utils.DialogUtils
import io.reactivex.Observable

/**
 * The edit page of a finished take (in SongEditActivity): plays it back (SongPreviewFragment), sets
 * the volumes of the music and of the voice, the microphone, and the voice's delay (an automatic
 * test), shows the lyric line being sung, and hands the take on to be saved or published; the
 * activity picks a new cover or video for it.
 */
class SongEditFragment : MvpPageFragment<PreviewPresenter, PreviewView>(), PreviewView,
        SongPreviewFragment.PreviewListener, FilterAdapter.OnFilterSelectListener {

    private var callback: PreviewCallback? = null
    private var recordInfo: SongRecordInfo? = null
    private var previewFragment: SongPreviewFragment? = null
    private var lyric: LyricInfo? = null
    private var latencyTesting = false

    private var tvLyric: TextView? = null
    private var pbPlayback: ProgressBar? = null
    private var pbLatency: ProgressBar? = null
    private var tvLatency: TextView? = null
    private var tvLatencyResult: TextView? = null
    private var sbMusicVolume: SeekBar? = null
    private var sbVoiceVolume: SeekBar? = null
    private var rvMicrophone: RecyclerView? = null

    private val microphoneAdapter: LegoAdapter by lazy {
        LegoAdapter().apply {
            register(FilterAdapter().also { it.filterListener = this@SongEditFragment })
        }
    }

    /** Whether the take was filmed. */
    val isVideoRecord: Boolean
        get() = recordInfo?.isVideoRecordType() == true

    /** Whether the take was filmed with a beauty filter (20001 is the filter's "none"). */
    val isBeautyOn: Boolean
        get() = (recordInfo?.videoInfo?.beauty?.filterType ?: NO_BEAUTY) > NO_BEAUTY

    /** Whether the singer hears the voice in the headphones (the ear-back setting). */
    val isEarBackOn: Boolean
        get() = RecordDataUtils.getInstance().isNeedEarback

    fun setPreviewCallback(callback: PreviewCallback?) {
        this.callback = callback
    }

    override fun createPresenter(): PreviewPresenter = SongEditPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recorderlib_fragment_song_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = arguments?.getParcelable<SongRecordInfo>(KEY_RECORD_INFO)
        recordInfo = info
        tvLyric = view.findViewById(R.id.tv_lyric_recorderlib_fragment_song_edit)
        pbPlayback = view.findViewById(R.id.pb_playback_recorderlib_fragment_song_edit)
        pbLatency = view.findViewById(R.id.pb_latency_recorderlib_fragment_song_edit)
        tvLatency = view.findViewById(R.id.tv_latency_recorderlib_fragment_song_edit)
        tvLatencyResult = view.findViewById(R.id.tv_latency_result_recorderlib_fragment_song_edit)
        sbMusicVolume = view.findViewById(R.id.sb_music_volume_recorderlib_fragment_song_edit)
        sbVoiceVolume = view.findViewById(R.id.sb_voice_volume_recorderlib_fragment_song_edit)
        rvMicrophone = view.findViewById(R.id.rv_microphone_recorderlib_fragment_song_edit)
        view.findViewById<ImageView>(R.id.iv_back_recorderlib_fragment_song_edit).setOnClickListener { handleBackPress() }
        view.findViewById<TextView>(R.id.tv_cover_recorderlib_fragment_song_edit).setOnClickListener { callback?.onSelectCover() }
        view.findViewById<TextView>(R.id.tv_video_recorderlib_fragment_song_edit).apply {
            // Only a filmed take has a video to change.
            visibility = if (isVideoRecord) View.VISIBLE else View.GONE
            setOnClickListener { callback?.onSelectVideo() }
        }
        view.findViewById<TextView>(R.id.tv_save_recorderlib_fragment_song_edit).setOnClickListener {
            recordInfo?.let { callback?.onSongChanged(it) }
        }
        view.findViewById<TextView>(R.id.tv_publish_recorderlib_fragment_song_edit).setOnClickListener {
            recordInfo?.let { callback?.onSongPrepared(it) }
        }
        tvLatency?.setOnClickListener { toggleLatencyTest() }
        rvMicrophone?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvMicrophone?.adapter = microphoneAdapter

        if (info == null) {
            return
        }
        presenter.loadSongInfo(info)
        // The system volume is noted before the page changes it (the delay test turns it up).
        presenter.startPreview()
        bindVolume(sbMusicVolume, info.audioInfo?.audioBGM?.volume ?: DEFAULT_VOLUME) { volume ->
            info.audioInfo?.audioBGM?.volume = volume
            previewFragment?.setMusicVolume(volume)
        }
        bindVolume(sbVoiceVolume, info.audioInfo?.audioVocal?.volume ?: DEFAULT_VOLUME) { volume ->
            info.audioInfo?.audioVocal?.volume = volume
            previewFragment?.setVoiceVolume(volume)
        }
        val preview = childFragmentManager.findFragmentById(R.id.fl_preview_recorderlib_fragment_song_edit) as? SongPreviewFragment
                ?: SongPreviewFragment.newInstance(info).also {
                    childFragmentManager.beginTransaction()
                            .replace(R.id.fl_preview_recorderlib_fragment_song_edit, it)
                            .commitNowAllowingStateLoss()
                }
        preview.callback = this
        previewFragment = preview
        presenter.loadLyricInfo(info.lyricInfo)
        // The cover is looked up once the preview exists to show it (see showToast).
        presenter.resumePreview()
    }

    private fun bindVolume(seekBar: SeekBar?, volume: Int, onChange: (Int) -> Unit) {
        seekBar ?: return
        seekBar.max = 100
        seekBar.progress = volume
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) onChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Starts the automatic delay test, or stops a running one. */
    private fun toggleLatencyTest() {
        if (latencyTesting) {
            latencyTesting = false
            presenter.pausePreview()
            pbLatency?.visibility = View.GONE
            tvLatency?.setText(R.string.recorderlib_edit_latency_test)
        } else {
            latencyTesting = true
            previewFragment?.pausePlayback()
            pbLatency?.progress = 0
            pbLatency?.visibility = View.VISIBLE
            tvLatency?.setText(R.string.recorderlib_edit_latency_stop)
            presenter.stopPreview()
        }
    }

    /**
     * Back asks whether to drop the take; dropping deletes its files (and its draft) and closes the
     * page. A take opened from a draft stays a draft: back just closes the page.
     */
    fun handleBackPress() {
        val host = activity ?: return
        if (!host.isActivityActive()) return
        if (arguments?.getBoolean(KEY_FROM_DRAFT) == true) {
            previewFragment?.pausePlayback()
            (host as? SongEditActivity)?.closeEditor()
            return
        }
        DialogUtils.showConfirmDialog(host, null,
                ResourceUtils.getString(R.string.recorderlib_edit_discard_text),
                ResourceUtils.getString(R.string.recorderlib_edit_discard),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    discardTake()
                },
                ResourceUtils.getString(R.string.recorderlib_cancel),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null)?.show()
    }

    /** Drops this take and goes back to sing it again. */
    fun reset() {
        discardTake()
    }

    private fun discardTake() {
        previewFragment?.pausePlayback()
        recordInfo?.let { presenter.saveSongInfo(it) }
        (activity as? SongEditActivity)?.closeEditor()
    }

    /**
     * The cover that goes with the take: for a save (iFSong) the path of the cover as it is, for a
     * publish the cover drawn into a file. Null while the preview is not shown.
     */
    fun generateCover(iFSong: Boolean): Observable<String>? {
        return previewFragment?.exportCover(iFSong)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // The cover picker answers with the picture's path.
        data?.getStringExtra(KEY_COVER_PATH)?.let { path ->
            recordInfo?.audioInfo?.audioVocal?.coverUrl = path
            previewFragment?.setCoverTitle(path)
        }
    }

    override fun onPause() {
        // A running delay test stops with the page (and gives the system volume back).
        if (latencyTesting) {
            toggleLatencyTest()
        }
        super.onPause()
    }

    override fun onDestroy() {
        presenter.releasePreview()
        super.onDestroy()
    }

    // region PreviewView

    override fun showPreparing() {
        tvLyric?.setText(R.string.recorderlib_edit_no_lyric)
    }

    /** The delay test's result (ms; 0: no result). */
    override fun updateProgress(progress: Int) {
        latencyTesting = false
        pbLatency?.visibility = View.GONE
        tvLatency?.setText(R.string.recorderlib_edit_latency_test)
        tvLatencyResult?.text = if (progress != 0) {
            ResourceUtils.getString(R.string.recorderlib_edit_latency_result, progress)
        } else {
            ResourceUtils.getString(R.string.recording_auto_latency_failed)
        }
    }

    /** How far the delay test has come, in percent. */
    override fun showProgress(progress: Int) {
        pbLatency?.progress = progress
    }

    /** The chosen microphone's volume of the music (step 1) or of the voice (step 2). */
    override fun showCountdown(step: Int, total: Int?) {
        val volume = total ?: return
        when (step) {
            1 -> {
                sbMusicVolume?.progress = volume
                recordInfo?.audioInfo?.audioBGM?.volume = volume
                previewFragment?.setMusicVolume(volume)
            }
            2 -> {
                sbVoiceVolume?.progress = volume
                recordInfo?.audioInfo?.audioVocal?.volume = volume
                previewFragment?.setVoiceVolume(volume)
            }
        }
    }

    override fun showLyric(lyric: LyricInfo, time: Long) {
        this.lyric = lyric
        showLyricAt(time)
    }

    /** The cover of the take (a path or an address), shown on the preview. */
    override fun showToast(message: String) {
        previewFragment?.setCoverTitle(message)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showToastResId(R.string.recorderlib_edit_cover_failed)
    }

    override fun showEffects(effects: MutableList<FilterAdapter.FilterItem>) {
        rvMicrophone?.visibility = View.VISIBLE
        microphoneAdapter.b(effects)
    }

    override fun hideLoading() {
        tvLatencyResult?.text = ""
    }

    // endregion

    /** A microphone picked in the list: its settings are applied. */
    override fun onFilterSelected(id: String) {
        presenter.loadMediaPath(id)
    }

    // region SongPreviewFragment.PreviewListener

    override fun onProgress(progress: Long) {
        val duration = recordInfo?.audioInfo?.audioVocal?.let { it.endTime - it.startTime } ?: 0L
        pbPlayback?.max = 1000
        pbPlayback?.progress = if (duration > 0) (progress * 1000 / duration).toInt() else 0
    }

    override fun onSeek(position: Long) {
        onProgress(position)
        showLyricAt(position + (recordInfo?.audioInfo?.audioVocal?.startTime ?: 0L))
    }

    /** The preview failed to play and the singer asked to try again: a new preview plays it. */
    override fun onRetry() {
        val info = recordInfo ?: return
        val preview = SongPreviewFragment.newInstance(info)
        preview.callback = this
        previewFragment = preview
        childFragmentManager.beginTransaction()
                .replace(R.id.fl_preview_recorderlib_fragment_song_edit, preview)
                .commitAllowingStateLoss()
    }

    override fun onPaused() {
    }

    override fun onResumed() {
    }

    // endregion

    private fun showLyricAt(time: Long) {
        val sentences = lyric?.sentences ?: return
        val index = lyric?.sentenceAt(time) ?: -1
        tvLyric?.text = sentences.getOrNull(index)?.text ?: ""
    }

    companion object {
        private const val KEY_RECORD_INFO = "extra_capture_info"
        private const val KEY_FROM_DRAFT = "is_from_draft"
        private const val KEY_COVER_PATH = "cover_path"
        private const val DEFAULT_VOLUME = 50
        private const val NO_BEAUTY = 20001

        fun newInstance(info: SongRecordInfo, isFromDraft: Boolean): SongEditFragment {
            return SongEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_RECORD_INFO, info)
                    putBoolean(KEY_FROM_DRAFT, isFromDraft)
                }
            }
        }
    }
}
