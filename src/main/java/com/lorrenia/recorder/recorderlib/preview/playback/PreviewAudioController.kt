/*
 * Previews a recorded song through the base class's audio server: prepare loads the accompaniment
 * and vocal tracks in one synchronous task, then applies vocal, accompaniment and equalizer
 * effects, latency, volumes and key changes, and forwards the engine's play end to the listener.
 * Stored preview volumes, EQ group and custom reverb settings come from RecordDataUtils, and the
 * values used are written back into songInfo so the model matches what the engine plays. The
 * start, pause, resume, stop and seek hooks keep one flag, true after start or resume, and pass
 * each event to the PreviewListener.
 */
package com.lorrenia.recorder.recorderlib.preview.playback

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.recorderinterfacelib.model.AudioEffectModel
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.SMKeyChange
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.exception.SMStatusException
import com.lorrenia.quasato.audio.parms.AsyncResult
import com.lorrenia.quasato.audio.parms.GlobParam
import com.lorrenia.quasato.audio.parms.IPlayEndCallback
import com.lorrenia.quasato.audio.parms.SMSourceParam
import com.lorrenia.quasato.audio.parms.effect.AECustomParam
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam
import com.lorrenia.quasato.audio.parms.effect.EqCustomParam
import com.lorrenia.quasato.audio.server.AudioServer
import com.lorrenia.quasato.audio.server.AudioServer2
import com.lorrenia.quasato.audio.server.DefaultAudioServer
import com.lorrenia.quasato.audio.server.SMAudioServer
import com.lorrenia.quasato.general.recorder.effect.EqualizerManager
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.utils.AudioEngineProvider

import java.util.ArrayList
import java.util.concurrent.Callable

class PreviewAudioController(songRecordInfo: SongRecordInfo?) : AudioPreviewBase() {

    private var statusListener: AudioServer.AudioCommand? = null
    /**
     * Same instance as audioServer, read once in init after songInfo is set.
     */
    val audioEngine: AudioServer2

    init {
        songInfo = songRecordInfo
        audioEngine = audioServer
    }
    var listener: PreviewListener? = null
    /**
     * True after onStart or onResume, false after onPause or onStop; onProgress reports it as
     * playing.
     */
    private var suspended = false
    val isSuspended: Boolean
        get() = suspended

    override fun createAudioServer(): AudioServer2 {
        return DefaultAudioServer()
    }

    fun prepare() {
        // checkAndGetResult receives either success or the SMAudioException caught below.
        val result = audioServer.executeSyncTask(Callable {
            val asyncResult = AsyncResult<Void>()
            try {
                val globParam = GlobParam.getInstance()
                globParam.audioAdaptationType = 0
                SMAudioServer.setGlobalParam(GlobParam.getInstance())
                audioServer.init(44100, 512, songInfo.audioInfo.hardwareLatency, 2)
                // Duration is endTime minus startTime, e.g. start 2000 and end 62000 give 60000;
                // with no endTime it is -1 minus startTime. Only the accompaniment also gets
                // startTime as its prelude time.
                val bgmInfo = audioServer.loadAudioInfo(SMSourceParam.build()
                        .setPath(songInfo?.audioInfo?.audioBGM?.path)
                        .setNeedDecrypt(AudioEngineProvider.isEncrypted(songInfo?.audioInfo?.audioBGM?.path))
                        .setStartTime((songInfo?.audioInfo?.audioBGM?.startTime) ?: 0L)
                        .setDuration(((songInfo?.audioInfo?.audioBGM?.endTime) ?: -1L) - ((songInfo?.audioInfo?.audioBGM?.startTime) ?: 0L))
                        .setPreludeTime((songInfo?.audioInfo?.audioBGM?.startTime) ?: 0L))
                Logger2.debug("SongRecordPreviewAudioController", "aacAudioInfo = " + bgmInfo)
                val vocalInfo = audioServer.loadAudioInfo(SMSourceParam.build()
                        .setPath(songInfo?.audioInfo?.audioVocal?.path)
                        .setNeedDecrypt(AudioEngineProvider.isEncrypted(songInfo?.audioInfo?.audioVocal?.path))
                        .setStartTime((songInfo?.audioInfo?.audioVocal?.startTime) ?: 0L)
                        .setDuration(((songInfo?.audioInfo?.audioVocal?.endTime) ?: -1L) - ((songInfo?.audioInfo?.audioVocal?.startTime) ?: 0L)))
                Logger2.debug("SongRecordPreviewAudioController", "vocalInfo = " + vocalInfo)
                // Failures while applying effects, latency, volumes or key changes are only
                // printed, so the task still reports success once both tracks have loaded.
                try {
                    applyVocalEffect()
                    applyBgmEffect()
                    applyEqualizer()
                    applyLatency()
                    applyVolumes()
                    // Key changes are copied into a new list, or an empty one when none are
                    // stored.
                    audioServer.setKeyChanges(ArrayList<SMKeyChange>(songInfo.audioInfo.keyChanges?.toList()
                            ?: ArrayList()))
                } catch (e: SMAudioException) {
                    e.printStackTrace()
                }

                asyncResult.setSuccess(true)
            } catch (e: SMAudioException) {
                // An init or load failure is put on the result instead of being thrown out of the
                // task.
                asyncResult.setException(e)
            }
            asyncResult
        })
        audioServer.checkAndGetResult(result)
        // The callback reads listener when playback ends, so a listener set after prepare still
        // gets onFinish.
        audioServer.engine.setPlayEndCallback(object : IPlayEndCallback {
            override fun onPlayEnd() {
                listener?.onFinish()
            }
        })
    }

    private fun applyLatency() {
        applyLatency(songInfo?.audioInfo?.adjustLatency ?: 0)
    }

    private fun applyVolumes() {
        // Default loudness when none is known
        audioServer.setLoudness(songInfo.audioInfo.audioVocal?.loudness ?: (-14.57f).toDouble(),
                songInfo.audioInfo.audioLoudnessParams?.loudness ?: (-14.57f).toDouble())

        // 1: accompaniment volume, negative when not stored yet
        var bgmVolume = RecordDataUtils.getInstance().getControlVolumePreviewPrefix(1)
        // A negative stored value means none yet: the song's accompaniment volume, or 50, is used
        // and stored, e.g. stored -1 and song volume 70 store and play 70. Otherwise the stored
        // value overrides the model.
        if (bgmVolume < 0) {
            bgmVolume = songInfo.audioInfo.audioBGM?.volume ?: 50
            RecordDataUtils.getInstance().setControlVolumePreviewPrefix(1, bgmVolume)
        } else {
            songInfo.audioInfo.audioBGM?.volume = bgmVolume
        }
        audioServer.setPlayerVolume(bgmVolume)

        // 2: vocal volume, negative when not stored yet
        var vocalVolume = RecordDataUtils.getInstance().getControlVolumePreviewPrefix(2)
        // With no stored vocal volume the model's vocal volume is reset to 50 first, so the first
        // preview plays vocals at 50 and stores 50, whatever the song held.
        if (vocalVolume < 0) {
            songInfo.audioInfo.audioVocal?.volume = (50)
            vocalVolume = songInfo.audioInfo.audioVocal?.volume ?: 50
            RecordDataUtils.getInstance().setControlVolumePreviewPrefix(2, vocalVolume)
        } else {
            songInfo.audioInfo.audioVocal?.volume = vocalVolume
        }
        audioServer.setRecorderVolume(vocalVolume)
    }

    private fun applyBgmEffect() {

        val bgm = songInfo.audioInfo.audioBGM?.effect?.effectType
        val effect = songInfo.audioInfo.audioBGM?.effect?.effectParam
        // Only a tone shift parameter is applied, always as TONESHIFT, whatever effect type is
        // stored.
        if (effect is AEToneShiftParam) {
            audioServer.setAudioEffect(AudioEffectType.TONESHIFT, effect)
        }
    }

    private fun applyVocalEffect() {
        var type = songInfo.audioInfo.audioVocal?.effect?.effectType
        var effect = songInfo.audioInfo.audioVocal?.effect?.effectParam
        // A custom vocal effect is rebuilt from the stored reverb and room size scaled by 1/100
        // (e.g. 40 becomes 0.4) and written back to the model.
        if (type === AudioEffectType.CUSTOM) {
            effect = AECustomParam()
            effect.setReverbWet(RecordDataUtils.getInstance().getCustomEffectParamOfReverb() / 100f)
            effect.setRoomSize(RecordDataUtils.getInstance().getCustomEffectParamOfRoomsize() / 100f)
            songInfo.audioInfo.audioVocal?.effect?.effectParam = effect
        }
        // Nothing is applied when the vocal has no effect type or parameter.
        if (type != null && effect != null) {
            audioServer.setAudioEffect(type, effect)
        }
    }

    private fun applyEqualizer() {
        val groupName = RecordDataUtils.getInstance().getSelectEqType()

        // Any group other than "EQ_NONE" counts as custom and gets the gains looked up for that
        // name; EQ_NONE gets a plain AEParam, so its gains go unused.
        val eqType = if ("EQ_NONE" == groupName) AudioEffectType.EQ_NONE else AudioEffectType.EQ_CUSTOM
        val eq = EqualizerManager.getInstance().getEffectGains(groupName)
        val effectParam = if (eqType === AudioEffectType.EQ_CUSTOM) {
            EqCustomParam()
        } else {
            AEParam()
        }
        if (effectParam is EqCustomParam) {
            effectParam.setParams(eq)
        }
        // The EQ is stored on songInfo before the engine call, so the model holds it even if
        // setAudioEffect throws.
        songInfo.audioInfo.setEffect(AudioEffectModel(eqType, effectParam))
        audioServer.setAudioEffect(eqType, effectParam)
    }

    /**
     * Shifts the accompaniment's key by pitch semitones, the tone shift that prepare applies to
     * it, and keeps it on the accompaniment's effect.
     */
    fun setAudioPitch(pitch: Int) {
        val param = AEToneShiftParam()
        param.toneShift = pitch
        try {
            audioServer.setAudioEffect(AudioEffectType.TONESHIFT, param)
            // The model is updated only after the engine accepts the shift; an SMAudioException
            // leaves the stored effect as it was.
            songInfo.audioInfo.audioBGM?.effect = AudioEffectModel(AudioEffectType.TONESHIFT, param)
        } catch (e: SMAudioException) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        listener?.onStart()
        suspended = true
    }

    override fun onPause() {
        // Pause is forwarded only while the flag is set, so repeated pauses notify once.
        if (!suspended) return
        listener?.onPause()
        suspended = false
    }

    override fun onResume() {
        // Resume is forwarded only while the flag is clear, so repeated resumes notify once.
        if (suspended) return
        listener?.onResume()
        suspended = true
    }

    override fun onStop() {
        // Stop is forwarded unconditionally and clears the flag.
        listener?.onStop()
        suspended = false
    }

    override fun onSeek(time: Long, to: Long) {
        listener?.onProgress(time, to, suspended)
    }

    fun dispatchAction(status: AudioServer.AudioCommand) {
        try {
            // The command is kept before it runs, so it is stored even when executeCommand throws;
            // an SMStatusException is only printed.
            this.statusListener = status
            audioServer.executeCommand(status)
        } catch (e: SMStatusException) {
            e.printStackTrace()
        }

    }

    /**
     * Receives the hook events above; onFinish comes from the play-end callback set in prepare.
     */
    interface PreviewListener {
        fun onStart()
        fun onProgress(startPos: Long, endPos: Long, playing: Boolean)
        fun onPause()
        fun onResume()
        fun onStop()
        fun onFinish()
    }
}
