/*
 * Declares the contract a recording presenter must fulfil, bound to RecordView through
 * BasePresenter. getViewClass is the only concrete member and reports RecordView as the view type.
 * Subclasses supply everything else: the surface preview, the record, pause, stop, reset and
 * cancel lifecycle, effect, reverb and EQ settings, latency and monitoring, lyrics, scoring, voice
 * correction, drafts and the published result. The shown code does not define an order of calls,
 * so any ordering rules live in the implementations.
 */
package com.lorrenia.recorder.recorderlib

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceHolder
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.recorder.recorderlib.bean.CorrectVoiceModel
import com.lorrenia.quasato.audio.SMNoteInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.RecordEntry
import com.lorrenia.quasato.audio.parms.RecordVars
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import java.util.HashMap

abstract class RecordPresenter : BasePresenter<RecordView>() {

    /**
     * Must stay in step with the RecordView type argument on the class so BasePresenter gets a
     * matching view type.
     */
    override fun getViewClass(): Class<*> {
        return RecordView::class.java
    }


    abstract fun setPreviewDisplay(holder: SurfaceHolder)

    /**
     * noteInfo and accompanyPath are nullable, so implementations must accept a take with no note
     * info or no accompaniment path.
     */
    abstract fun initRecord(mediaBean: SMMediaBean,
                            recordParams: RecordEntry,
                            recordVars: RecordVars,
                            recordId: String,
                            noteInfo: SMNoteInfo?,
                            accompanyPath: String?)


    abstract fun startPreview()

    abstract fun prepareRecord()

    abstract fun applyEffects()

    abstract fun stopPreview()

    abstract fun setAudioEffect(effect: AudioEffectType)

    abstract fun setReverbLevel(level: Int)

    abstract fun setEffectIndex(index: Int)

    abstract fun setProgress(position: Int)

    abstract fun seekTo(time: Long)

    abstract fun setMonitoring(monitoring: Boolean)

    abstract fun isMonitoring(): Boolean

    abstract fun setLatencyAdjust(milli: Int)

    abstract fun getLatency(): Int

    abstract fun setLyricPath(lyricPath: String)

    abstract fun getRecordedLength(): Long

    abstract fun getMicGain(): Int

    abstract fun getTuneLevel(): Int

    //静音
    abstract fun isMuted(): Boolean

    abstract fun startRecording()

    abstract fun stopRecording()

    abstract fun getRecordParams(): RecordEntry


    abstract fun loadLyric(lyricPath: String, context: Context)

    abstract fun getRecordTime(): Long

    abstract fun getLyricInfo(): LyricInfo

    abstract fun isRecording(): Boolean

    abstract fun isAccompanyPlaying(): Boolean

    abstract fun getAccompanyVolume(): Int

    abstract fun getVoiceLevel(): Int

    abstract fun releaseResources()

    abstract fun getScore(): Int

    abstract fun getNoteInfo(): SMNoteInfo

    abstract fun getVolume(): Int

    abstract fun getSongName(): String

    abstract fun getRecordId(): String

    abstract fun setCorrectionIndexes(indexes: List<Int>)

    abstract fun hasSong(): Boolean

    //音效
    abstract fun getAudioEffect(): AudioEffectType

    //参数
    abstract fun getEffectParam(): AEParam

    abstract fun getAccompanyPath(): String

    abstract fun getOutputPath(): String

    /**
     * One of three setAudioEffect overloads; gain and mix may each be null, and implementations
     * must route this form, the array form below and the single-argument form above.
     */
    abstract fun setAudioEffect(effect: AudioEffectType, gain: Float?, mix: Float?)

    abstract fun setAudioEffect(effect: AudioEffectType, params: FloatArray)

    abstract fun isEqEnabled(): Boolean

    abstract fun resetRecording()

    abstract fun saveDraft()

    abstract fun getProgress(): Int

    abstract fun pauseRecording()

    abstract fun isSaving(): Boolean

    abstract fun getTimestamp(): Long

    abstract fun getSampleRate(): Int

    abstract fun isReverbOn(): Boolean

    abstract fun getMonitorVolume(): Int

    abstract fun getRecordStatus(): Int

    abstract fun cancelRecord()

    /**
     * Nullable, unlike most getters here, so callers must handle a missing publish record;
     * getMediaBean below is nullable too.
     */
    abstract fun getPublishRecord(): PublishRecordBean?

    abstract fun getMediaBean(): SMMediaBean?

    abstract fun getDuration(): Long

    /**
     * Nullable, whereas getAudioEffect above always returns a non-null AudioEffectType.
     */
    abstract fun getCurrentEffect(): AudioEffectType?

    abstract fun getPosition(): Long

    abstract fun getCoverBitmap(): Bitmap

    /**
     * Keyed by Int, alongside setCorrectionIndexes, clearCorrectVoice and isCorrectVoiceEnabled,
     * which together form the voice-correction surface.
     */
    abstract fun getCorrectVoiceMap(): HashMap<Int, CorrectVoiceModel>

    abstract fun restartRecord()

    abstract fun clearCorrectVoice()

    abstract fun isCorrectVoiceEnabled(): Boolean

}
