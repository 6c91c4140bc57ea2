package com.lorrenia.recorder.recorderlib.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.controller.LatencyTester;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.audio.parms.RecordVars;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.parms.effect.AECustomParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.recorder.recorderlib.RecordPresenter;
import com.lorrenia.recorder.recorderlib.RecordView;
import com.lorrenia.recorder.recorderlib.bean.CorrectVoiceModel;
import com.lorrenia.recorder.recorderlib.preview.playback.SongPreviewPlayer;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The preview's presenter (SMPreviewActivity): it plays the take back on this version's preview
 * player (SongPreviewPlayer, on the audio engine), applies the trays' effect, volumes, latency and
 * repair level, and keeps the take on the device (RecordingManager) when the page saves or posts
 * it. The page calls its members in these forms: cancelRecord plays, restartRecord pauses,
 * getRecordedLength is the playing position, setProgress/setLatencyAdjust the music/voice volume,
 * setReverbLevel the latency adjust, setEffectIndex the repair level, setLyricPath the
 * microphone, loadLyric("save" or "public") keeps the take, isSaving tells that a take is loaded
 * and isRecording that it is a filmed one.
 */
public class RecordingController extends RecordPresenter implements SongPreviewPlayer.PreviewListener {

    private final SongPreviewPlayer player = new SongPreviewPlayer();
    private final SongRecordInfo recordInfo = new SongRecordInfo();
    private final HashMap<Integer, CorrectVoiceModel> correctVoices = new HashMap<>();
    private final List<Integer> correctionIndexes = new ArrayList<>();
    private SMMediaBean mediaBean;
    private RecordEntry recordEntry;
    private RecordVars recordVars;
    private SMNoteInfo noteInfo;
    private LyricInfo lyricInfo;
    private String lyricPath;
    private String microphone;
    private AudioEffectType effect = AudioEffectType.NONE;
    private AEParam effectParam = new AEParam();
    private boolean eqEnabled;
    private boolean loaded;
    private boolean playing;
    private boolean repairBySentences;
    private int musicVolume;
    private int voiceVolume;
    private int latencyAdjust;
    private int repairLevel;
    private long position;
    private long duration;
    private PublishRecordBean publishRecord;
    private LatencyTester latencyTester;

    @Override
    public void initRecord(SMMediaBean mediaBean, RecordEntry recordParams, RecordVars recordVars, String recordId,
                           SMNoteInfo noteInfo, String accompanyPath) {
        this.mediaBean = mediaBean;
        this.recordEntry = recordParams;
        this.recordVars = recordVars;
        this.noteInfo = noteInfo;
        this.microphone = accompanyPath;
        // the page hands the lyrics' file here
        this.lyricPath = recordId;
        this.lyricInfo = TextUtils.isEmpty(recordId) ? null : LyricInfo.fromFile(recordId);
        recordInfo.setMediaInfo(mediaBean);
        recordInfo.setRecordType(!TextUtils.isEmpty(recordParams.getMediaPath()) ? "video" : "audio");
        SongRecordInfo.AudioInfo audioInfo = recordInfo.getAudioInfo();
        SMSourceParam vocal = recordParams.getVocalParam();
        if (vocal != null) {
            audioInfo.getAudioVocal().setPath(vocal.getPath());
            audioInfo.getAudioVocal().setStartTime(vocal.getStartTime());
            audioInfo.getAudioVocal().setEndTime(vocal.getStartTime() + vocal.getDuration());
            duration = vocal.getDuration();
        }
        SMSourceParam accompaniment = recordParams.getSourceParam();
        if (accompaniment != null) {
            audioInfo.getAudioBGM().setPath(accompaniment.getPath());
            audioInfo.getAudioBGM().setStartTime(accompaniment.getStartTime());
            audioInfo.getAudioBGM().setEndTime(accompaniment.getStartTime() + accompaniment.getDuration());
            if (duration <= 0) {
                duration = accompaniment.getDuration();
            }
        }
        effect = recordParams.getEffectType() != null ? recordParams.getEffectType() : AudioEffectType.NONE;
        musicVolume = RecordDataUtils.getInstance().getControlVolumePreviewPrefix(1);
        voiceVolume = RecordDataUtils.getInstance().getControlVolumePreviewPrefix(2);
        latencyAdjust = RecordDataUtils.getInstance().getControlLatencyAdjust();
        player.setListener(this);
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {
        player.setVideoSurfaceHolder(holder);
    }

    /** Loads the take into the player; the page hears onPlaybackReady once it can play. */
    @Override
    public void stopPreview() {
        try {
            player.prepare(recordInfo);
            if (isRecording()) {
                player.setVideoPath(recordEntry.getMediaPath());
            }
            loaded = true;
            // the song's cover behind and in the middle of the audio take's preview
            if (getView() != null && mediaBean != null && !TextUtils.isEmpty(mediaBean.getCoverImgUrl())) {
                getView().showMessage(mediaBean.getCoverImgUrl());
            }
        } catch (Exception e) {
            loaded = false;
            if (getView() != null) {
                getView().showDuration(-1);
            }
        }
    }

    /** The latency test cancelled (or earphones plugged in during it): it stops. */
    @Override
    public void startPreview() {
        releaseLatencyTester();
    }

    /**
     * The latency test (LatencyTester: clicks played and heard back at the device's rate and
     * buffer); its progress and its result (0: none) go to the page.
     */
    @Override
    public void prepareRecord() {
        if (getView() == null) {
            return;
        }
        releaseLatencyTester();
        getView().showLoading();
        AudioInfoProvider audio = AudioInfoProvider.get();
        latencyTester = new LatencyTester();
        latencyTester.setCallback(new LatencyTester.LatencyCallback() {
            @Override
            public void updateProgress(long current, long total) {
                if (getView() != null && total > 0) {
                    getView().showProgressTick((int) (current * 100 / total));
                }
            }

            @Override
            public void finishRecording(int totalLatency) {
                releaseLatencyTester();
                if (totalLatency != 0) {
                    latencyAdjust = totalLatency;
                    RecordDataUtils.getInstance().setControlLatencyAdjust(totalLatency);
                }
                if (getView() != null) {
                    getView().showLatency(totalLatency);
                }
            }
        });
        try {
            latencyTester.test(audio.getSampleRate(), 2, audio.getBufferSize(), 0);
            latencyTester.start();
        } catch (SMAudioException e) {
            releaseLatencyTester();
            getView().showLatency(0);
        }
    }

    private void releaseLatencyTester() {
        if (latencyTester != null) {
            latencyTester.stop();
            latencyTester.release();
            latencyTester = null;
        }
    }

    @Override
    public void applyEffects() {
        player.applyEffect(effect);
        player.setTrackVolume(1, musicVolume);
        player.setTrackVolume(2, voiceVolume);
    }

    @Override
    public void setAudioEffect(AudioEffectType effect) {
        this.effect = effect;
        player.applyEffect(effect);
    }

    @Override
    public void setAudioEffect(AudioEffectType effect, Float gain, Float mix) {
        this.effect = effect;
        player.setReverb(effect, gain, mix);
        AECustomParam custom = new AECustomParam();
        if (gain != null) {
            custom.setReverbWet(gain);
        }
        if (mix != null) {
            custom.setRoomSize(mix);
        }
        effectParam = custom;
    }

    @Override
    public void setAudioEffect(AudioEffectType effect, float[] params) {
        eqEnabled = effect != AudioEffectType.EQ_NONE;
        player.setEqParams(effect, params);
    }

    /** The latency adjust, from the sync tab. */
    @Override
    public void setReverbLevel(int level) {
        latencyAdjust = level;
        RecordDataUtils.getInstance().setControlLatencyAdjust(level);
    }

    /** The repair level picked in the repair tab. */
    @Override
    public void setEffectIndex(int index) {
        repairLevel = index;
        if (getView() != null) {
            getView().onRepairFinished(true, index);
        }
    }

    /** The music's volume. */
    @Override
    public void setProgress(int position) {
        musicVolume = position;
        player.setTrackVolume(1, position);
    }

    /** The voice's volume. */
    @Override
    public void setLatencyAdjust(int milli) {
        voiceVolume = milli;
        player.setTrackVolume(2, milli);
    }

    @Override
    public void seekTo(long time) {
        position = time;
        player.seekTo(time);
    }

    /** Repairing sentence by sentence on or off. */
    @Override
    public void setMonitoring(boolean monitoring) {
        repairBySentences = monitoring;
    }

    /** True when the take can't be kept as a draft (a repair by sentences is under way). */
    @Override
    public boolean isMonitoring() {
        return false;
    }

    @Override
    public int getLatency() {
        return latencyAdjust;
    }

    /** The microphone picked in the microphone tab. */
    @Override
    public void setLyricPath(String lyricPath) {
        microphone = lyricPath;
        RecordDataUtils.getInstance().setSelectMicrophoneId(lyricPath);
    }

    /** Where the take is playing. */
    @Override
    public long getRecordedLength() {
        return position;
    }

    /** The voice's volume. */
    @Override
    public int getMicGain() {
        return voiceVolume;
    }

    @Override
    public int getTuneLevel() {
        return recordEntry != null ? recordEntry.getScore() : 0;
    }

    @Override
    public boolean isMuted() {
        return voiceVolume == 0;
    }

    /** Before the latency test's dialog: the take stops. */
    @Override
    public void startRecording() {
        player.pauseAudio();
        playing = false;
    }

    /** The latency changed by hand: the measured one no longer holds. */
    @Override
    public void stopRecording() {
        RecordDataUtils.getInstance().setControlLatencyAdjust(latencyAdjust);
    }

    @Override
    public RecordEntry getRecordParams() {
        return recordEntry;
    }

    /**
     * Keeps the take on the device: "save" as a saving recording that the save overlay then
     * finishes, "public" as one to be posted, which the publish service then posts.
     */
    @Override
    public void loadLyric(String lyricPath, Context context) {
        if (getView() == null || mediaBean == null) {
            return;
        }
        Recording recording = new Recording();
        recording.setRecordingUserId(UserManager.getCurrentUserId());
        recording.setSongId(mediaBean.getSongId());
        recording.setSongName(mediaBean.getSongName());
        recording.setArtist(mediaBean.getSongerName());
        recording.setAudioCoverUrl(mediaBean.getCoverImgUrl());
        recording.setSongType(recordInfo.getType());
        recording.setMediaType(recordInfo.getRecordType());
        recording.setDuration(duration);
        recording.setPublishType(lyricPath);
        recording.setAudioEffect(effect.name());
        recording.setFilePath(recordInfo.getAudioInfo().getAudioVocal().getPath());
        recording.setLyricUrl(this.lyricPath);
        recording.setScore(getTuneLevel());
        // a take to be posted goes to the publish service at once, which takes no take still in progress
        recording.setInProgress(!"public".equals(lyricPath));
        RecordingManager.getInstance().saveRecording(recording);
        long id = recording.getId();
        if ("public".equals(lyricPath)) {
            publishRecord = new PublishRecordBean(id, null, mediaBean.getCoverImgUrl(), null, "public",
                    mediaBean.getSongId(), recordInfo.getMediaTypeString());
            publishRecord.songName = mediaBean.getSongName();
            publishRecord.artist = mediaBean.getSongerName();
            publishRecord.duration = AudioEngineProvider.formatDuration(duration);
            publishRecord.score = getTuneLevel();
            getView().showEqType(lyricPath);
            BackgroundService.startPublish(context, id);
        } else {
            getView().showComposeResult(id, lyricPath);
        }
    }

    /** The take's length. */
    @Override
    public long getRecordTime() {
        return duration;
    }

    @Override
    public LyricInfo getLyricInfo() {
        return lyricInfo;
    }

    /** A filmed take. */
    @Override
    public boolean isRecording() {
        return recordEntry != null && !TextUtils.isEmpty(recordEntry.getMediaPath());
    }

    @Override
    public boolean isAccompanyPlaying() {
        return playing;
    }

    /** The latency adjust that the sync tab starts from. */
    @Override
    public int getAccompanyVolume() {
        return latencyAdjust;
    }

    /** The music's volume. */
    @Override
    public int getVoiceLevel() {
        return musicVolume;
    }

    @Override
    public void releaseResources() {
        player.pauseAudio();
        playing = false;
    }

    /** The repair level applied. */
    @Override
    public int getScore() {
        return repairLevel;
    }

    @Override
    public SMNoteInfo getNoteInfo() {
        return noteInfo;
    }

    @Override
    public int getVolume() {
        return voiceVolume;
    }

    @Override
    public String getSongName() {
        return mediaBean != null ? mediaBean.getSongName() : "";
    }

    @Override
    public String getRecordId() {
        return mediaBean != null ? mediaBean.getSongId() : "";
    }

    @Override
    public void setCorrectionIndexes(List<Integer> indexes) {
        correctionIndexes.clear();
        correctionIndexes.addAll(indexes);
    }

    @Override
    public boolean hasSong() {
        return recordEntry != null && recordEntry.getScore() > 0;
    }

    @Override
    public AudioEffectType getAudioEffect() {
        return effect;
    }

    @Override
    public AEParam getEffectParam() {
        return effectParam;
    }

    @Override
    public String getAccompanyPath() {
        return recordInfo.getAudioInfo().getAudioBGM().getPath();
    }

    @Override
    public String getOutputPath() {
        return recordInfo.getAudioInfo().getAudioVocal().getPath();
    }

    @Override
    public boolean isEqEnabled() {
        return eqEnabled;
    }

    /** The take is deleted: playing stops and it is let go. */
    @Override
    public void resetRecording() {
        player.release();
        loaded = false;
    }

    /** The take is not kept as a draft before the user saves it. */
    @Override
    public void saveDraft() {
    }

    @Override
    public int getProgress() {
        return musicVolume;
    }

    /** Leaving the page: the take stops. */
    @Override
    public void pauseRecording() {
        player.pauseAudio();
        playing = false;
    }

    /** A take is loaded. */
    @Override
    public boolean isSaving() {
        return loaded;
    }

    @Override
    public long getTimestamp() {
        return recordInfo.getAudioInfo().getAudioVocal().getStartTime();
    }

    @Override
    public int getSampleRate() {
        return 44100;
    }

    @Override
    public boolean isReverbOn() {
        return effect != AudioEffectType.NONE;
    }

    @Override
    public int getMonitorVolume() {
        return voiceVolume;
    }

    @Override
    public int getRecordStatus() {
        return playing ? 1 : 0;
    }

    /** Plays the take. */
    @Override
    public void cancelRecord() {
        if (!loaded) {
            return;
        }
        player.resumeAudio();
        playing = true;
    }

    @Override
    public PublishRecordBean getPublishRecord() {
        return publishRecord;
    }

    @Override
    public SMMediaBean getMediaBean() {
        return mediaBean;
    }

    /** Where the lyrics start against the take. */
    @Override
    public long getDuration() {
        return recordInfo.getAudioInfo().getAudioBGM().getStartTime();
    }

    @Override
    public AudioEffectType getCurrentEffect() {
        return effect;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public Bitmap getCoverBitmap() {
        // the filmed take's frame where it is playing
        if (!isRecording()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(recordEntry.getMediaPath());
            return retriever.getFrameAtTime(position * 1000);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    @Override
    public HashMap<Integer, CorrectVoiceModel> getCorrectVoiceMap() {
        return correctVoices;
    }

    /** Pauses the take. */
    @Override
    public void restartRecord() {
        player.pauseAudio();
        playing = false;
    }

    @Override
    public void clearCorrectVoice() {
        correctVoices.clear();
        correctionIndexes.clear();
    }

    /** Repairing is offered for a take with the song's notes. */
    @Override
    public boolean isCorrectVoiceEnabled() {
        return noteInfo != null;
    }

    @Override
    public void onPosition(long position) {
        this.position = position;
    }

    @Override
    public void onPlayReady(long duration, int width, int height) {
        if (duration > 0) {
            this.duration = duration;
        }
        if (getView() != null) {
            getView().onPlaybackReady(width, height);
        }
    }

    @Override
    public void onError(SMAudioException error) {
        if (getView() != null) {
            getView().showDuration(error.getErrorCode());
        }
    }

    @Override
    public void onPlayCompleted() {
        playing = false;
        if (getView() != null) {
            getView().showStop();
        }
    }
}
