package com.lorrenia.quasato.audio.server;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.lorrenia.quasato.audio.NoteEvent;
import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SMMidiNote;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMStatusException;
import com.lorrenia.quasato.audio.parms.FinishParam;
import com.lorrenia.quasato.audio.parms.GlobParam;
import com.lorrenia.quasato.audio.parms.IErrorCallback;
import com.lorrenia.quasato.audio.parms.INoteCallback;
import com.lorrenia.quasato.audio.parms.IPlayEndCallback;
import com.lorrenia.quasato.audio.parms.IScoreCallback;
import com.lorrenia.quasato.audio.parms.SMAudioInfo;
import com.lorrenia.quasato.audio.parms.SMFinishResult;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;

import com.lorrenia.framework.utils.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native audio engine (its library is not part of this build): it plays nothing.
 * It keeps the engine's state machine (start, pause, resume, stop), a playback clock that runs while
 * started and moves on seek, and the settings it is given, so that the recording code around it
 * runs. A recording session with a voice file (see setRecordOutput) records what the device's
 * microphone gives (Android's AudioRecord) for the time that its clock runs, each part at its place
 * on the clock, and writes it on finish as 16-bit PCM in a WAV file: it encodes nothing.
 */
public class SMAudioServer {

    /** A state change that the current state does not allow. */
    public static final int ERROR_STATUS = 20001;
    /** An offline mix that has no source or can't write its output. */
    public static final int ERROR_OUTPUT = 20002;

    private static GlobParam globalParam;

    private AudioServer.AudioCommand state;
    private long positionMs;
    private long runningSince = -1;
    private boolean released;

    private int sampleRate;
    private int bufferSize;
    private int latency;
    private int outputMode;
    private int dropFrame;
    private boolean forceSeek;
    private boolean muted;
    private boolean inputMuted;
    private boolean recordingEnabled = true;
    private boolean recorderEnabled = true;
    private boolean playerEnabled = true;
    private int audioVolume;
    private int playerVolume;
    private int recorderVolume;
    private int adjustLatency;
    private double vocalLoudness;
    private double bgmLoudness;
    private AudioEffectType effectType = AudioEffectType.NONE;
    private AEParam effectParam;
    private ArrayList<SMKeyChange> keyChanges;
    private SMSourceParam accompanySource;
    private SMSourceParam vocalSource;
    private List<SMSourceParam> materialSources;
    private SMSourceParam output;
    private int accompanyVolume;
    private int vocalVolume;
    private boolean keepOriginalAudio;
    /** The voice file of a recording session; the microphone while it records, and the file it writes. */
    private SMSourceParam recordOutput;
    private AudioRecord microphone;
    private RandomAccessFile voice;

    private IPlayEndCallback playEndCallback;
    private IErrorCallback errorCallback;
    private IScoreCallback scoreCallback;
    private INoteCallback noteCallback;

    public static void setGlobalParam(GlobParam param) {
        globalParam = param;
    }

    public synchronized void init(int sampleRate, int bufferSize, int latency, int outputMode) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        this.latency = latency;
        this.outputMode = outputMode;
        state = null;
        positionMs = 0;
        runningSince = -1;
        released = false;
    }

    public void setDropFrame(int dropFrame) throws SMAudioException {
        this.dropFrame = dropFrame;
    }

    public void setPlayEndCallback(IPlayEndCallback callback) throws SMAudioException {
        playEndCallback = callback;
    }

    public void setErrorCallback(IErrorCallback callback) throws SMAudioException {
        errorCallback = callback;
    }

    public void setScoreCallback(IScoreCallback callback) throws SMAudioException {
        scoreCallback = callback;
    }

    public void setNoteCallback(INoteCallback callback) throws SMAudioException {
        noteCallback = callback;
    }

    /**
     * Playback position (ms): where the last seek or pause left it, plus the time run since.
     */
    public synchronized long getCurrentPosition() {
        if (runningSince < 0) {
            return positionMs;
        }
        return positionMs + SystemClock.elapsedRealtime() - runningSince;
    }

    /** The last state that the session was moved to; null before it starts. */
    public synchronized AudioServer.AudioCommand getState() {
        return state;
    }

    /**
     * START from a new or stopped session, PAUSE from a running one, RESUME from a paused one,
     * STOP from any started one; anything else throws.
     */
    public synchronized void changeState(AudioServer.AudioCommand command) throws SMStatusException {
        boolean allowed;
        switch (command) {
            case START:
                allowed = state == null || state == AudioServer.AudioCommand.STOP;
                break;
            case PAUSE:
                allowed = state == AudioServer.AudioCommand.START || state == AudioServer.AudioCommand.RESUME;
                break;
            case RESUME:
                allowed = state == AudioServer.AudioCommand.PAUSE;
                break;
            default:
                allowed = state != null && state != AudioServer.AudioCommand.STOP;
                break;
        }
        if (released || !allowed) {
            throw new SMStatusException(ERROR_STATUS, "can't " + command + " from " + state);
        }
        if (command == AudioServer.AudioCommand.START) {
            closeVoice(positionMs);
            positionMs = 0;
            openVoice();
        }
        if (command == AudioServer.AudioCommand.START || command == AudioServer.AudioCommand.RESUME) {
            runningSince = SystemClock.elapsedRealtime();
            startMicrophone();
        } else {
            recordSpan();
            stopMicrophone();
            positionMs = getCurrentPosition();
            runningSince = -1;
        }
        state = command;
    }

    public synchronized void seek(long position, long duration) throws SMAudioException {
        recordSpan();
        positionMs = Math.max(0, position);
        if (runningSince >= 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public void setForceSeek(boolean forceSeek) {
        this.forceSeek = forceSeek;
    }

    public void setAudioEffect(AudioEffectType type, AEParam param) throws SMAudioException {
        effectType = type;
        effectParam = param;
    }

    public void setMuted(boolean muted) throws SMAudioException {
        this.muted = muted;
    }

    public void setInputMuted(boolean inputMuted) throws SMAudioException {
        this.inputMuted = inputMuted;
    }

    /**
     * Reopens the audio input and output; the position stays.
     */
    public void resetIO() throws SMAudioException {
        if (released) {
            throw new SMStatusException(ERROR_STATUS, "released");
        }
    }

    public void setAudioVolume(int volume) throws SMAudioException {
        audioVolume = volume;
    }

    public void setPlayerVolume(int volume) throws SMAudioException {
        playerVolume = volume;
    }

    public void setRecorderVolume(int volume) throws SMAudioException {
        recorderVolume = volume;
    }

    /** The correction (ms) of the voice's delay against the accompaniment. */
    public void setAdjustLatency(int millis) throws SMAudioException {
        adjustLatency = millis;
    }

    /** The measured loudness (LUFS) of the voice and of the accompaniment, to balance them. */
    public void setLoudness(double vocal, double bgm) throws SMAudioException {
        vocalLoudness = vocal;
        bgmLoudness = bgm;
    }

    public void setKeyChanges(ArrayList<SMKeyChange> keyChanges) throws SMAudioException {
        this.keyChanges = keyChanges;
    }

    public void setRecordingEnabled(boolean enabled) throws SMAudioException {
        recordingEnabled = enabled;
    }

    public void setRecorderPlayerEnabled(boolean recorder, boolean player) throws SMAudioException {
        recorderEnabled = recorder;
        playerEnabled = player;
    }

    /**
     * Nothing is recorded here, so no sung notes are found.
     */
    public SMNoteInfo analyzeNotes(ArrayList<NoteEvent> sentences, ArrayList<SMMidiNote> originalNotes)
            throws SMAudioException {
        return new SMNoteInfo(0, 0, new ArrayList<>());
    }

    /**
     * The source's file and its length as the platform's media reader gives it (0 where it can't).
     */
    public SMAudioInfo loadAudioInfo(SMSourceParam source) throws SMAudioException {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                duration = Long.parseLong(value);
            }
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        return new SMAudioInfo(source.getPath(), duration);
    }

    /**
     * Stops the session and tells how long it ran. Nothing was recorded, so nothing is measured:
     * the voice keeps its gain (1) and is taken to be at the loudness that the finish asks for, no
     * sentence counts as sung and no voice was heard.
     */
    public synchronized SMFinishResult finish(FinishParam param) throws SMAudioException {
        recordSpan();
        stopMicrophone();
        long duration = getCurrentPosition();
        positionMs = duration;
        runningSince = -1;
        state = AudioServer.AudioCommand.STOP;
        closeVoice(duration);
        return new SMFinishResult(duration, param.getFinishFlag(), 1f, param.getTonalPos(), 0, 0, 0f, 0, 0);
    }

    public void setAccompanySource(SMSourceParam source) throws SMAudioException {
        accompanySource = source;
    }

    public void setAccompanyVolume(int volume) throws SMAudioException {
        accompanyVolume = volume;
    }

    public void setVocalSource(SMSourceParam source) throws SMAudioException {
        vocalSource = source;
    }

    public void setVocalVolume(int volume) throws SMAudioException {
        vocalVolume = volume;
    }

    public void setKeepOriginalAudio(boolean keep) throws SMAudioException {
        keepOriginalAudio = keep;
    }

    /** The extra tracks (a group template's materials) that play with the recording. */
    public void setMaterialSources(List<SMSourceParam> sources) throws SMAudioException {
        materialSources = sources;
    }

    /**
     * The file that a recording session records the voice into; it holds nothing yet (length 0).
     */
    public synchronized SMAudioInfo setRecordOutput(SMSourceParam output) {
        recordOutput = output;
        return new SMAudioInfo(output.getPath(), 0);
    }

    private int voiceRate() {
        return sampleRate > 0 ? sampleRate : 44100;
    }

    /** A new take: the voice file starts empty, after the WAV header that finish writes. */
    private void openVoice() {
        if (recordOutput == null || recordOutput.getPath() == null || !recorderEnabled) {
            return;
        }
        try {
            voice = new RandomAccessFile(recordOutput.getPath(), "rw");
            voice.setLength(WAV_HEADER);
        } catch (IOException e) {
            if (voice != null) {
                try {
                    voice.close();
                } catch (IOException ignored) {
                    // the open error is reported below
                }
            }
            voice = null;
            if (errorCallback != null) {
                errorCallback.onError(ERROR_OUTPUT);
            }
        }
    }

    private void startMicrophone() {
        if (voice == null || microphone != null) {
            return;
        }
        int size = Math.max(AudioRecord.getMinBufferSize(voiceRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, voiceRate(), AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        if (microphone.getState() != AudioRecord.STATE_INITIALIZED) {
            // no microphone to record from: nothing is recorded
            microphone.release();
            microphone = null;
            return;
        }
        microphone.startRecording();
    }

    private void stopMicrophone() {
        if (microphone != null) {
            microphone.stop();
            microphone.release();
            microphone = null;
        }
    }

    /**
     * The microphone's sound for the part of the clock run since the last start, resume or seek,
     * written at that part's place in the voice (a part sung again replaces what was there).
     */
    private void recordSpan() {
        if (voice == null || microphone == null || runningSince < 0) {
            return;
        }
        long from = positionMs;
        long bytes = (getCurrentPosition() - from) * voiceRate() / 1000 * 2;
        byte[] buffer = new byte[8192];
        try {
            voice.seek(WAV_HEADER + from * voiceRate() / 1000 * 2);
            while (bytes > 0) {
                int read = microphone.read(buffer, 0, (int) Math.min(buffer.length, bytes));
                if (read <= 0) {
                    break;
                }
                voice.write(buffer, 0, read);
                bytes -= read;
            }
        } catch (IOException e) {
            if (errorCallback != null) {
                errorCallback.onError(ERROR_OUTPUT);
            }
        }
    }

    /** Ends the voice at the take's end (ms) and writes its WAV header. */
    private void closeVoice(long endMs) {
        if (voice == null) {
            return;
        }
        try {
            long data = Math.min(voice.length() - WAV_HEADER, endMs * voiceRate() / 1000 * 2);
            voice.setLength(WAV_HEADER + data);
            voice.seek(0);
            voice.write(wavHeader((int) data));
            voice.close();
        } catch (IOException e) {
            try {
                voice.close();
            } catch (IOException ignored) {
                // the write error is reported below
            }
            if (errorCallback != null) {
                errorCallback.onError(ERROR_OUTPUT);
            }
        }
        voice = null;
    }

    private static final int WAV_HEADER = 44;

    /** The header of a mono 16-bit PCM WAV file of the given data length. */
    private byte[] wavHeader(int data) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(voiceRate()).putInt(voiceRate() * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return header.array();
    }

    /** The file that an offline session mixes its sources into. */
    public void setOutput(SMSourceParam output) throws SMAudioException {
        this.output = output;
    }

    /**
     * Moves the session to the command's state. A START with an output file mixes offline: the
     * stand-in mixes nothing, so on its own thread the output gets the vocal source's file as it
     * is (the accompaniment's when there is no vocal), then the play-end callback is told, or the
     * error callback when there is no source or the file can't be copied.
     */
    public void sendCommand(AudioServer.AudioCommand command) throws SMStatusException {
        changeState(command);
        if (command == AudioServer.AudioCommand.START && output != null) {
            SMSourceParam source = vocalSource != null ? vocalSource : accompanySource;
            String outputPath = output.getPath();
            IPlayEndCallback end = playEndCallback;
            IErrorCallback error = errorCallback;
            new Thread(() -> {
                if (source != null && FileUtils.copyFile(source.getPath(), outputPath)) {
                    if (end != null) {
                        end.onPlayEnd();
                    }
                } else if (error != null) {
                    error.onError(ERROR_OUTPUT);
                }
            }, "audio-mixer").start();
        }
    }

    public synchronized void release() {
        stopMicrophone();
        closeVoice(positionMs);
        released = true;
        runningSince = -1;
        playEndCallback = null;
        errorCallback = null;
        scoreCallback = null;
        noteCallback = null;
    }
}
