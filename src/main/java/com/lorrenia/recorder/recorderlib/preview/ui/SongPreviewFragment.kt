/*
 * Shows a playback preview of a recorded song and hands all playback work to a presenter. On view
 * creation it reads the SongRecordInfo argument into the presenter, picks a chorus or solo cover
 * view, and either shows artwork (audio records) or the video surface sized from the record's
 * ratio. Surface callbacks attach the surface and start playback, and lifecycle pause and resume
 * stop or restart audio. The presenter reports progress, time and errors back through
 * PlaybackView, and these are passed on to the host's PreviewListener. The host drives volume,
 * effects, seeking and cover export through the public methods.
 */
package com.lorrenia.recorder.recorderlib.preview.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setWidthHeight
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.preview.contract.PlaybackPresenter
import com.lorrenia.recorder.recorderlib.preview.contract.PlaybackView
import com.lorrenia.recorder.recorderlib.preview.presenter.PreviewPlayerPresenter
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs
import com.lorrenia.recorder.recorderlib.ui.view.cover.CollabCoverView
import com.lorrenia.recorder.recorderlib.ui.view.cover.CoverProvider
import com.lorrenia.recorder.recorderlib.ui.view.cover.SoloCoverView
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.common.SMMediaException
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView
import io.reactivex.Observable

class SongPreviewFragment : MvpPageFragment<PlaybackPresenter, PlaybackView>(), PlaybackView, SMRecordingPreviewView.PreviewCallback {

    companion object {
        /**
         * Stores the record under "extra_capture_info", the same key onViewCreated reads, so the
         * two must change together.
         */
        fun newInstance(info: SongRecordInfo): SongPreviewFragment {
            val fragment = SongPreviewFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_capture_info", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val flContainer: FrameLayout by bindView(R.id.fl_container_capturelib_fragment_basepreview)
    private val rpvSurfaceView: SMRecordingPreviewView by bindView(R.id.rpv_surface_recorderlib_fragment_song_preview)

    private val background: ImageView by bindView(R.id.iv_background_recorderlib_fragment_song_preview)
    private val backgroundCover: ImageView by bindView(R.id.iv_background_recorderlib_fragment_song_cover)
    private val cvCover: CardView by bindView(R.id.cv_cover_recorderlib_fragment_song_preview)

    /**
     * Assigned only in onViewCreated, so until then setCoverTitle does nothing and exportCover
     * returns null.
     */
    private var coverView: CoverProvider? = null

    /**
     * Every call goes through a safe call, so with no listener set, progress, seek, retry and
     * pause or resume events are dropped.
     */
    var callback: PreviewListener? = null

    interface PreviewListener {
        fun onProgress(progress: Long)
        fun onSeek(position: Long)
        fun onRetry()
        fun onPaused()
        fun onResumed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recorderlib_fragment_song_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The song info must be loaded before presenter.getSongInfo() is read below; with no argument
        // it stays unset and a solo cover is used.
        arguments?.getParcelable<SongRecordInfo>("extra_capture_info")?.let { songRecordInfo ->
            presenter.loadSongInfo(songRecordInfo)
        }
        // A null song info is not a chorus join, so it gets the solo cover.
        coverView = if (presenter.getSongInfo()?.isAudioChorusJoin() == true) {
            CollabCoverView(view.context)
        } else {
            SoloCoverView(view.context)
        }
        coverView?.setData(presenter.getSongInfo())
        // Each CoverProvider implementation is added as a View; the two -1 values are MATCH_PARENT
        // for width and height.
        cvCover.addView(coverView as View, RelativeLayout.LayoutParams(-1, -1))
        // Audio records show a square cover card at 70% of screen width, for example 756 by 756 on
        // a 1080-wide screen, and hide the video surface.
        if (presenter.getSongInfo()?.isAudioRecordType() == true) {
            val layoutParams = cvCover.layoutParams
            layoutParams.width = (ScreenUtils2.getScreenWidth() * 0.7f).toInt()
            layoutParams.height = layoutParams.width
            cvCover.layoutParams = layoutParams
            val cover = presenter.getSongInfo()?.getAudioInfo()?.getAudioBGM()?.coverUrl
            // The cover URL may be null at any step of the chain; the loaded image is bordered,
            // then center-cropped into the background.
            ImageLoader2.with(this)
                    .load(cover)
                    .transform(
                            AvatarBorderTransform(context, 30, 2),
                            CenterCrop()
                    )
                    .into(background)
            background.visibility = View.VISIBLE
            cvCover.visibility = View.VISIBLE
            backgroundCover.visibility = View.VISIBLE
            rpvSurfaceView.visibility = View.INVISIBLE
        } else {
            background.visibility = View.GONE
            cvCover.visibility = View.GONE
            backgroundCover.visibility = View.GONE
            rpvSurfaceView.visibility = View.VISIBLE
        }
        // Ratio 1 makes the surface square; ratio 3 gives a height of 0.8888889 of the width, for
        // example 1080 by 960. Ratio 2 calls prepare without resizing. Any other value, or null,
        // leaves the layout size unchanged.
        when (presenter.getSongInfo()?.videoInfo?.ratio) {
            1 -> {
                val width = ScreenUtils2.getScreenWidth()
                rpvSurfaceView.setWidthHeight(width, width)
            }
            3 -> {
                val width = ScreenUtils2.getScreenWidth()
                rpvSurfaceView.setWidthHeight(width, (width * 0.8888889f).toInt())
            }
            2 -> presenter.prepare()
        }
        // The callback is registered only after sizing and visibility are set.
        rpvSurfaceView.setCallback(this)
    }

    override fun onSurfaceAvailable(surface: Surface?, width: Int, height: Int) {
        // A null surface is ignored; otherwise playback starts as soon as the surface is attached.
        surface?.run {
            presenter.attachSurface(surface, width, height)
            surfacePlay()
        }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        presenter.setSize(width, height)
    }

    fun surfacePlay() {
        presenter.play()
    }

    override fun onSurfaceDestroyed() {
    }

    override fun onPause() {
        super.onPause()
        // The presenter's stop3 pauses the audio, its pause3 resumes it.
        presenter.stop3()
        callback?.onPaused()
    }

    override fun onResume() {
        super.onResume()
        // The surface holder is attached again on every resume, before audio resumes.
        presenter.attachSurfaceHolder(rpvSurfaceView.holder)
        presenter.pause3()
        callback?.onResumed()
    }

    override fun createPresenter(): PlaybackPresenter {
        return PreviewPlayerPresenter()
    }

    /**
     * The presenter is released only when the fragment itself is destroyed, not when its view is.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun onPlaybackProgress(progress: Long, width: Int, height: Int) {
        // This guard also keeps the division below from dividing by zero.
        if (!isAdded || width <= 0 || height <= 0) return
        // aspect ratio scaled by 10000; 5625 corresponds to 9:16
        val ratio = width * 10000 / height
        // Integer ratio example: 1920x1080 gives 17777, which is above 5625, so the surface is
        // refitted; 720x1280 gives exactly 5625, which is not above it, so prepare is called
        // instead.
        if (ratio > 5625f) {
            updatePreviewLayout(width, height)
        } else {
            presenter.prepare()
        }
        // Progress is forwarded whichever branch ran.
        callback?.onProgress(progress)
    }

    override fun onPlaybackTime(time: Long) {
        if (!isAdded) return
        callback?.onSeek(time)
    }

    override fun showPlayerError(mediaExp: SMMediaException) {
        // The dialog is posted to the UI thread, so the presenter can report errors from any
        // thread.
        ThreadUtils.runOnUiThread {
            showRetryDialog()
        }
    }

    override fun showInitAVServerError(exception: SMMediaException?) {
        ThreadUtils.runOnUiThread {
            showRetryDialog()
        }
    }

    private fun showRetryDialog() {
        // The posted runnable may run after the activity or fragment has gone, so both are checked
        // before showing the dialog.
        if (ActivityHelper.checker.isActivityAlive(activity) && isAdded) {
            // The dialog's two listener arguments are ignored; retrying is left to the host
            // through onRetry.
            RecordDialogs.createRetryDialog(context, { _, _ ->
                callback?.onRetry()
            })?.show()
        }
    }

    /**
     * Does the same as onResume without reattaching the surface holder, so the host can toggle
     * playback and its listener stays in step.
     */
    fun resumePlayback() {
        presenter.pause3()
        callback?.onResumed()
    }

    fun pausePlayback() {
        presenter.stop3()
        callback?.onPaused()
    }

    fun setCoverTitle(title: String?) {
        if (!isAdded) return
        coverView?.setCoverPath(title)
    }

    /**
     * Unlike most forwarding methods here, this one has no isAdded guard, and neither does
     * isPlaying.
     */
    fun seekTo(time: Long) {
        presenter.seekToTime(time)
    }

    fun isPlaying(): Boolean {
        return presenter.isPlaying()
    }

    /**
     * Calls made while the fragment is detached are dropped, not queued.
     */
    fun setMusicVolume(volume: Int) {
        if (!isAdded) return
        presenter.setVolume(volume)
    }

    fun setVoiceVolume(volume: Int) {
        if (!isAdded) return
        presenter.seekTo(volume)
    }

    fun applyAudioEffects(audioEffects: AudioEffectType, params: FloatArray) {
        if (!isAdded) return
        presenter.applyEffectParams(audioEffects, params)
    }

    fun setAudioEffectParams(effect: AudioEffectType?, reverbValue: Float?, delayValue: Float?) {
        if (!isAdded) return
        presenter.setReverbLevel(effect, reverbValue, delayValue)
    }

    fun enableAudioEffect(effectType: AudioEffectType?) {
        if (!isAdded) return
        presenter.setAudioEffects(effectType)
    }

    fun setPreviewSize(width: Int, height: Int) {
        if (!isAdded) return
        presenter.setPlayRange(width, height)
    }

    /**
     * Returns null until the cover view exists; otherwise it returns the cover view's Observable
     * of the cover path.
     */
    fun exportCover(isOpaque: Boolean): Observable<String>? {
        return coverView?.getCoverPath(isOpaque)
    }

    /**
     * Fits the video inside the container while keeping its aspect ratio. For example, 1920x1080
     * (about 1.78) in a 1080x1920 container (0.5625) is wider, so the size becomes 1080 by 607.
     */
    private fun updatePreviewLayout(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        val params = rpvSurfaceView.layoutParams
        val ratio = width / height.toFloat()
        // If the container has not been measured (height 0), the container ratio is infinite or
        // NaN, so this comparison is false and the else branch runs.
        if (ratio > (flContainer.width / flContainer.height.toFloat())) {
            params.width = flContainer.width
            params.height = (flContainer.width / ratio).toInt()
        } else {
            params.width = (ratio * flContainer.height).toInt()
            params.height = flContainer.height
        }
        rpvSurfaceView.layoutParams = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
