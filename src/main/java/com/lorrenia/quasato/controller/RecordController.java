/*
 * Coordinates an audio server and a video renderer for one recording session, forwarding start,
 * pause, resume, stop, seek, effect and release calls to whichever side exists. The constructor
 * builds the StVideoRenderer and starts loading the face model in the background. initAudio picks
 * and configures the audio server, and configureVideo sizes the renderer and ties its frame
 * timestamps to the audio playback position. Recording-state commands are submitted as tasks to
 * the audio server; each task changes the audio engine state, retrying on failure, and drives the
 * renderer and, when mode is 1, the companion video player. Most methods do nothing when the
 * component they need has not been created or has been released.
 */
package com.lorrenia.quasato.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import androidx.core.util.Pair;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.SizeParser;
import com.lorrenia.quasato.audio.NoteEvent;
import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SMMidiNote;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMIllegalArgumentException;
import com.lorrenia.quasato.audio.exception.SMStatusException;
import com.lorrenia.quasato.audio.parms.AsyncResult;
import com.lorrenia.quasato.audio.parms.AudioStartParam;
import com.lorrenia.quasato.audio.parms.FinishParam;
import com.lorrenia.quasato.audio.parms.GlobParam;
import com.lorrenia.quasato.audio.parms.IErrorCallback;
import com.lorrenia.quasato.audio.parms.INoteCallback;
import com.lorrenia.quasato.audio.parms.IPlayEndCallback;
import com.lorrenia.quasato.audio.parms.IScoreCallback;
import com.lorrenia.quasato.audio.parms.IoResetCallback;
import com.lorrenia.quasato.audio.parms.PlaybackListener;
import com.lorrenia.quasato.audio.parms.RecorderConfig;
import com.lorrenia.quasato.audio.parms.SMAudioInfo;
import com.lorrenia.quasato.audio.parms.SMAudioServerParam;
import com.lorrenia.quasato.audio.parms.SMFinishResult;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.effect.AESpeedShiftParam;
import com.lorrenia.quasato.audio.parms.task.BoolTask;
import com.lorrenia.quasato.audio.parms.task.EffectTask;
import com.lorrenia.quasato.audio.parms.task.IntCommandTask;
import com.lorrenia.quasato.audio.parms.task.LongRangeTask;
import com.lorrenia.quasato.audio.parms.task.MuteTask;
import com.lorrenia.quasato.audio.parms.task.NoArgTask;
import com.lorrenia.quasato.audio.parms.task.StateTask;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand;
import com.lorrenia.quasato.audio.server.AudioServer2;
import com.lorrenia.quasato.audio.server.BgmRecordServer;
import com.lorrenia.quasato.audio.server.MultiRecordServer;
import com.lorrenia.quasato.audio.server.RecorderServer;
import com.lorrenia.quasato.audio.server.SMAudioServer;
import com.lorrenia.quasato.mediacore.R;
import com.lorrenia.quasato.video.player.ExoVideoPlayer;
import com.lorrenia.quasato.video.player.VideoPlayer;
import com.lorrenia.stvideosdk.core.FaceEngineManager;
import com.lorrenia.stvideosdk.core.StVideoRenderer;
import com.lorrenia.stvideosdk.core.encoder.EncoderListener;
import com.lorrenia.stvideosdk.core.model.ErrorCallback;
import com.lorrenia.stvideosdk.core.model.ProgressSource;
import com.lorrenia.stvideosdk.core.model.RenderCallback;
import com.lorrenia.stvideosdk.core.model.ResultCallback;
import com.lorrenia.stvideosdk.core.model.TemplateConfig;
import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.encoder.TimestampSource;
import com.lorrenia.stvideosdk.core.face.FDEngineParam;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.effect.ToggleListener;
import com.lorrenia.stvideosdk.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecordController {

    /**
     * 场景类型
     */
    private int mode;


    /**
     * Created by initAudio and set to null by releaseAudio; every audio-facing method checks it
     * for null first, so calls made before initAudio or after release have no effect.
     */
    private AudioServer2 audioServer;

    /**
     * Stored even when no audio server exists yet, so handleSyncResult and applyAudioState can
     * still report error codes to it.
     */
    private PlaybackListener playbackListener;

    /**
     * Passed to the state and range tasks and notified by handleSyncResult after an IO reset,
     * whether the reset succeeded or not.
     */
    private IoResetCallback resetCallback;

    /**
     * Created in the constructor and only set to null by releaseVideo, after which every video
     * method becomes a no-op.
     */
    private StVideoRenderer videoEngine;

    private boolean videoEnabled = true;

    /**
     * Created lazily by setVideoSource and bound to the renderer's surface there; it stays null
     * until a video source is set.
     */
    private VideoPlayer videoHelper;

    private int retryCount = 2;//当控制播放的时候，控制失败后重试2边

    /**
     * 编码参数
     */
    private RecorderConfig recorderConfig;
    /**
     * Set by initAudio and cleared by releaseAudio; it tracks initialisation only, not whether
     * recording is running.
     */
    private boolean audioStarted = false;
    /**
     * Set by configureVideo and cleared by releaseVideo.
     */
    private boolean videoStarted = false;

    public RecordController(Context mContext, int mode) throws SMAudioException {
        this.mode = mode;
        //-----------------加载人脸相关文件-------------------
        prepareFaceModel(mContext);
        Logger.setEnabled(false);
        videoEngine = new StVideoRenderer(mContext, mode);
    }

    /**
     * 加载人脸识别模型
     */
    private void prepareFaceModel(Context ctx) {
        // Skipping the load when the manager reports it is initialised avoids reloading the model
        // for each new controller.
        if (!FaceEngineManager.getInstance().isInitialized()) {
            //如果没有初始化，就初始化
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> loadFaceModel(ctx));
        }
    }


    private static void loadFaceModel(Context ctx) {
        try {

            // Path type 1 goes with the relative binary path; any STVideoException is only
            // printed, so a failed load leaves the manager uninitialised and a later controller
            // tries again.
            FaceEngineManager.getInstance().prepareResource(ctx, FDEngineParam.create().setBinaryPath("face/faceModel.bin")
                    .setPathType(1));

        } catch (STVideoException e) {
            e.printStackTrace();
        }
    }

    public void initAudio(AudioStartParam audioStartParam) throws SMAudioException {
        // Only the three listed server types are accepted; any other type throws
        // SMIllegalArgumentException with code -1, leaving audioServer and audioStarted unchanged.
        if (audioStartParam.getServerType() == SMAudioServerParam.AudioServerType.BGM_RECORD) {
            audioServer = new BgmRecordServer();
        } else if (audioStartParam.getServerType() == SMAudioServerParam.AudioServerType.RECORDER) {
            audioServer = new RecorderServer();
        } else if (audioStartParam.getServerType() == SMAudioServerParam.AudioServerType.MULTI_RECORD) {
            audioServer = new MultiRecordServer();
        } else {
            throw new SMIllegalArgumentException(-1, "The audio server type : " + audioStartParam.getServerType() + " is not support!");
        }
        if (audioServer != null) {
            // The global parameters are filled and handed to SMAudioServer before init, so the
            // server is initialised with these stream, channel and adaptation settings.
            GlobParam.getInstance().setOSSdkVersion(Build.VERSION.SDK_INT);
            GlobParam.getInstance().setAudioStreamType(audioStartParam.getAudioStreamType());
            GlobParam.getInstance().setRecorderChannel(audioStartParam.getRecorderChannel());
            GlobParam.getInstance().setAudioAdaptationType(audioStartParam.getAudioAdaptationType());
            SMAudioServer.setGlobalParam(GlobParam.getInstance());

            audioServer.init(audioStartParam.getSampleRate(),audioStartParam.getBufferSize(),audioStartParam.getLatency(), audioStartParam.getOutputMode());
            // The drop-frame value is applied through a task on the server rather than directly,
            // so it goes to the engine through the same task path as the other engine calls.
            audioServer.submitTask(new IntCommandTask(audioStartParam.getDropFrame(), null) {
                @Override
                protected void execute(int dropFrame) throws SMAudioException {
                    audioServer.getEngine().setDropFrame(dropFrame);
                }
            });
            audioStarted = true;
        }
    }

    //-------------视频初始化----------------------
    public void configureVideo(RecorderConfig config) {
        // The config is kept for setWatermarkEnabled, which reads its width; calling that method
        // before this one would dereference a null config.
        this.recorderConfig = config;
        videoEnabled = config.isVideoEnabled();
        if (videoEngine != null) {
            // The flip mode is set before initDrawer, and the timestamp source is bound last so
            // the renderer stamps frames with the audio position.
            videoEngine.setFlipMode(videoEnabled, config.getFlipMode());
            videoEngine.initDrawer(config.getWidth(), config.getHeight(),config.getRotation());
            bindFrameTimeSource();
            videoStarted = true;
        }
    }


    /**
     * Both values are passed straight to the renderer's setFlipMode, the same call configureVideo
     * makes with the video-enabled flag and the config's flip mode.
     */
    public void setEncoderFlags(boolean critical, int safety) {
        if (videoEngine != null)
            videoEngine.setFlipMode(critical, safety);
    }


    public void setResetCallback(IoResetCallback callback) {
        this.resetCallback = callback;
    }


    public void setPlaybackListener(PlaybackListener listener) throws SMAudioException {
        // If called before initAudio, the listener is only stored, not registered with the engine,
        // so this must be called again after initAudio for engine callbacks to arrive.
        this.playbackListener = listener;
        if (audioServer != null) {
            AsyncResult result = audioServer.executeSyncTask(() -> registerPlaybackCallbacks(listener));
            // checkAndGetResult receives the AsyncResult built by registerPlaybackCallbacks, which
            // may carry a captured SMAudioException.
            audioServer.checkAndGetResult(result);
        }
    }


    private AsyncResult registerPlaybackCallbacks(PlaybackListener listener)throws Exception {
        final AsyncResult ar = new AsyncResult();
        try {
            // The single listener is cast to all four callback interfaces, so it must implement
            // every one of them; a missing interface raises ClassCastException, which this catch
            // does not handle and which propagates to the caller.
            audioServer.getEngine().setPlayEndCallback((IPlayEndCallback) listener);
            audioServer.getEngine().setErrorCallback((IErrorCallback) listener);
            audioServer.getEngine().setScoreCallback((IScoreCallback) listener);
            audioServer.getEngine().setNoteCallback((INoteCallback) listener);
            // Success is marked only after all four registrations complete; an SMAudioException
            // from any of them is captured into the result instead of being thrown.
            ar.setSuccess(true);
        } catch (SMAudioException e) {
            ar.setException(e);
        }
        return ar;
    }


    public void setErrorCallback(ErrorCallback callback) {
        if (videoEngine != null) {
            videoEngine.setBaseFilter(callback);
        }
    }


    public void setFrameTimeSource(TimestampSource source) {
        if (videoEngine != null) {
            videoEngine.setTimestampSource(source);
        }
    }


    public void bindFrameTimeSource() {
        if (videoEngine != null) {
            // Each rendered frame's timestamp is taken from the audio engine position, so video
            // frames stay aligned with audio; with no audio server the timestamp is 0.
            videoEngine.setTimestampSource(this::getFrameTimestamp);
        }
    }

    private long getFrameTimestamp() {
        return getPlaybackPosition();
    }


    public void setPreviewListener(CameraCallback callback) {
        if (videoEngine != null) {
            videoEngine.setCameraCallback(callback);
        }
    }


    public void setSceneMode(int sceneMode, ProgressSource source) {
        if (videoEngine != null) {
            // mode changes only when the renderer exists, so without one the mode-1 player
            // behaviour stays as set in the constructor.
            this.mode = sceneMode;
            videoEngine.setRatioSource(sceneMode, source);
        }
    }


    public void setVideoParams(int videoWidth, int videoHeight, int angle) {
        if (videoEngine != null) {
            videoEngine.setLayout(videoWidth, videoHeight, angle);
        }
    }


    public long getPlaybackPosition() {
        // Copying the field to a local means the null check and the engine call use the same
        // server, even if releaseAudio clears the field in between.
        AudioServer2 server = audioServer;
        if (server == null) {
            return 0;
        }
        return server.getEngine().getCurrentPosition();
    }


    public SMAudioInfo loadAudioInfo(SMSourceParam source) throws SMAudioException {
        if (audioServer != null) {
            return audioServer.loadAudioInfo(source);
        }
        return null;
    }


    public SMAudioInfo probeAudioInfo(SMSourceParam source) throws SMAudioException {
        if (audioServer != null) {
            return audioServer.probeAudioInfo(source);
        }
        return null;
    }


    public SMAudioInfo analyzeAudioInfo(SMSourceParam source) throws SMAudioException {
        if (audioServer != null) {
            return audioServer.analyzeAudioInfo(source);
        }
        return null;
    }

    /**
     * Turning both the recorder and the player off is rejected with code -1, and this check runs
     * before the server check, so it throws even when no audio server exists.
     */
    public void setRecorderPlayerEnabled(boolean isEnableRecorder, boolean isEnablePlayer) throws SMAudioException {
        if (!isEnableRecorder && !isEnablePlayer) {
            throw new SMIllegalArgumentException(-1,
                    "enableRecorderPlayer could not be all false!");
        }
        if (audioServer != null) {
            audioServer.setRecorderPlayerEnabled(isEnableRecorder, isEnablePlayer);
        }
    }

    /**
     * 录音状态
     */
    public void startRecording() throws SMAudioException {
        if (audioServer != null) {
            audioServer.executeCommand(AudioServer.AudioCommand.START);
        }
    }

    public void resumeRecording() throws SMAudioException {
        if (audioServer != null) {
            audioServer.executeCommand(AudioServer.AudioCommand.RESUME);
        }

    }

    public void pauseRecording() throws SMAudioException {
        if (audioServer != null) {
            audioServer.executeCommand(AudioServer.AudioCommand.PAUSE);
        }
    }


    /**
     * The server receives the seek range first, then the force flag.
     */
    public void seekTo(long seekPos, long duration, boolean force) throws SMAudioException {
        if (audioServer != null) {
            audioServer.seekTo(seekPos, duration);
            audioServer.setForceSeek(force);
        }
    }

    /**
     * This one goes to the engine through a submitted task, while applyAudioEffect below calls the
     * server directly and can throw to the caller.
     */
    public void setAudioEffect(AudioEffectType audioEffectType, AEParam aeParams) {
        if (audioServer != null) {
            audioServer.submitTask(new EffectTask(audioEffectType, aeParams, null) {
                @Override
                protected void execute(AudioEffectType effectType, AEParam param) throws SMAudioException {
                    audioServer.getEngine().setAudioEffect(effectType, param);
                }
            });
        }
    }


    public void applyAudioEffect(AudioEffectType effect, AEParam param) throws SMAudioException {
        if (audioServer != null) {
            audioServer.applyAudioEffect(effect, param);
        }
    }


    public void setAudioVolume(int vol) throws SMAudioException {
        if (audioServer != null) {
            audioServer.setAudioVolume(vol);
        }
    }


    public void setPlayerVolume(int vol) throws SMAudioException {
        if (audioServer != null) {
            audioServer.setPlayerVolume(vol);
        }
    }


    public void setRecorderVolume(int vol) throws SMAudioException {
        if (audioServer != null) {
            audioServer.setRecorderVolume(vol);
        }
    }


    public void setKeyChanges(ArrayList<SMKeyChange> smKeyChanges) throws SMAudioException {
        if (audioServer != null) {
            audioServer.setKeyChanges(smKeyChanges);
        }
    }

    public SMNoteInfo analyzeNotes(ArrayList<NoteEvent> midiNotes, ArrayList<SMMidiNote> originalNotes) throws SMAudioException {
        if (audioServer != null) {
            return audioServer.analyzeNotes(midiNotes, originalNotes);
        }
        return null;
    }

    public void setRecordingEnabled(boolean enabled) throws SMAudioException {
        if (audioServer != null) {
            audioServer.setRecordingEnabled(enabled);
        }
    }


    public void setAudioMuted(boolean muted) {
        if (audioServer != null) {
            // The value is passed into the task and read back as muted2, so the engine receives
            // the value captured when the task was created.
            audioServer.submitTask(new BoolTask(muted, null) {
                @Override
                protected void execute(boolean muted2) throws SMAudioException {
                    audioServer.getEngine().setMuted(muted2);
                }
            });
        }
    }

    public void setInputMuted(boolean muted) {
        if (audioServer != null) {
            audioServer.submitTask(new MuteTask(muted, null) {
                @Override
                protected void execute(boolean muted2) throws SMAudioException {
                    audioServer.getEngine().setInputMuted(muted2);
                }
            });
        }
    }


    public void resetAudio() {
        if (audioServer != null) {
            // The reset runs as a task whose completion result is passed to handleSyncResult,
            // which reports errors and notifies resetCallback.
            audioServer.submitTask(new NoArgTask(this::handleSyncResult) {
                @Override
                protected void execute() throws SMAudioException {
                    audioServer.getEngine().resetIO();
                }
            });
        }
    }

    private void handleSyncResult(AsyncResult async) {
        // An error code goes to the playback listener only when the result exists, failed, and
        // carries an exception; a failure without an exception is not reported there.
        if (async != null && !async.isSuccess() && async.getException() != null) {
            if (playbackListener != null) {
                playbackListener.onError(async.getException().getErrorCode());
            }
        }
        // resetCallback is notified for every outcome, including success and a null result.
        if (resetCallback != null) {
            resetCallback.onResetIOComplete(async);
        }
    }


    public SMFinishResult finishRecording(int finishFlag, double tonalPos) {
        if(audioServer !=null){
            // An SMAudioException during finish is printed and null is returned, the same as when
            // no audio server exists, so callers cannot tell these two cases apart by the return
            // value.
            try {
                FinishParam param = new FinishParam(finishFlag, tonalPos);
                return audioServer.finish(param);
            } catch (SMAudioException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public void toggleVideoEnabled() {
        if (videoEngine != null) {
            // The flag is flipped locally and passed to the renderer's setFlipped, so
            // isVideoEnabled reports the new value at once.
            videoEnabled = !videoEnabled;
            videoEngine.setFlipped(videoEnabled);
        }
    }

    public void setVideoMute(boolean mute) {
        if (videoEngine != null) {
            videoEngine.setBypassEnabled(mute);
        }
    }

    public boolean isEncoderReady() {
        if (videoEngine != null) {
            // This reports the renderer's bypass state, the same state that setVideoMute sets.
            return videoEngine.isBypassEnabled();
        }
        return false;
    }

    public void setSurface(Surface surface, int width, int height) {
        // Frames are forwarded only to a non-null, valid surface; anything else is ignored without
        // an error.
        if (videoEngine != null && surface != null && surface.isValid()) {
            videoEngine.forwardFrame(surface, width, height);
        }
    }


    public void setRenderCallback(RenderCallback renderCallback) {
        if (videoEngine != null) {
            videoEngine.setRenderCallback(renderCallback);
        }
    }

    public void startVideo() {
        if (videoEngine != null) {
            videoEngine.flush();
        }
    }

    public void resumeVideo() {
        if (videoEngine != null) {
            videoEngine.applyFlipMode();
        }
    }

    public void pauseVideo() {
        if (videoEngine != null) {
            videoEngine.stop();
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean applyFilter(int filterIndex, ToggleListener listener) {
        if (videoEngine != null) {
            return videoEngine.applyFilter(filterIndex, listener);
        }
        return false;
    }

    public boolean applyFilterWithIntensity(int filterIndex, float intensity, ToggleListener listener) {
        if (videoEngine != null) {
            return videoEngine.applyFilterWithStrength(filterIndex, intensity, listener);
        }
        return false;
    }

    public boolean applyFilterFile(int istaoge, String filterPath) {
        if (videoEngine != null) {
            return videoEngine.applyLut(istaoge, filterPath);
        }
        return false;
    }


    public void setVideoSize(int width, int height, int rotation) {
        if (videoEngine != null) {
            videoEngine.initDrawer(width, height, rotation);
        }
    }

    public void releaseVideoDrawer() {
        if (videoEngine != null) {
            videoEngine.releaseDrawer();
        }
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        if (videoEngine == null) {
            return;
        }
        // Passing false takes no action here. With true, the bitmap is placed in the top-right
        // corner: for a config width of 720 and a 120x40 watermark the region is Rect(600, 0, 720,
        // 40).
        if (watermarkEnabled) {
            Bitmap watermark = ResourceUtils.getBitmap(R.raw.video_watermark);
            if (watermark != null) {
                int x = recorderConfig.getWidth() - watermark.getWidth();
                Rect region = new Rect(x, 0, recorderConfig.getWidth(), watermark.getHeight());
                videoEngine.setOverlay(watermark, region);
            }
        }
    }

    public void setPlaybackSpeed(int speed) throws SMAudioException {
        if (audioServer != null) {
            // The speed code is converted to a rate for the audio speed-shift effect, but the raw
            // code is passed to the renderer; for example, code 11 gives the audio a rate of 2.0f
            // while setBlendMode receives 11.
            float playSpeed = speedForCode(speed);
            AESpeedShiftParam aeSpeedShift = new AESpeedShiftParam(playSpeed);
            audioServer.setAudioEffect(AudioEffectType.SPEEDSHIFT, aeSpeedShift);
        }
        if (videoEngine != null) {
            videoEngine.setBlendMode(speed);
        }
    }


    public void loadOverlay(String maskUrl, ResultCallback callback) {
        if (videoEngine != null) {
            videoEngine.registerHandler(maskUrl, callback);
        }
    }

    /**
     * Maps a speed code to its playback rate; unknown codes play at normal speed.
     */
    private float speedForCode(int code) {
        // Codes 21 and 22 give rates below 1 (0.5 and 0.33), codes 11 and 12 give rates above 1
        // (2.0 and 3.0), and every other code, including 0, gives 1.0.
        switch (code) {
            case 22:
                return 0.33f;
            case 21:
                return 0.5f;
            case 11:
                return 2.0f;
            case 12:
                return 3.0f;
            default:
                return 1.0f;
        }
    }


    public void setVideoSource(String faceUrl) {
        if (videoEngine == null) {
            return;
        }
        // The player is created once and bound to the renderer's surface, so later calls reuse it
        // and only prepare a new URL.
        if (videoHelper == null) {
            videoHelper = new ExoVideoPlayer();
            videoHelper.setSurface(videoEngine.getSurface());
        }
        Pair<Integer, Integer> sizeArr = SizeParser.parse(faceUrl);
        // The renderer's video size changes only when SizeParser returns both dimensions;
        // otherwise the previous size stays and the player is still prepared.
        if (sizeArr.first != null && sizeArr.second != null) {
            videoEngine.setVideoSize(sizeArr.first, sizeArr.second);
        }
        videoHelper.preparePlayer(faceUrl);
    }


    public TemplateConfig getVideoInfo(String faceUrl) {
        if (videoEngine == null) {
            return null;
        }
        return videoEngine.buildMixOutput(faceUrl);
    }

    public void setEncodeListener(EncoderListener mediaInfo) {
        if (videoEngine == null) {
            return;
        }
        videoEngine.setEncoderListener(mediaInfo);
    }

    public void seekVideo(long seekPos) {
        if (videoEngine == null) {
            return;
        }
        // The long position is narrowed to int, so positions above Integer.MAX_VALUE wrap; for
        // example, 3000000000 becomes a negative value.
        videoEngine.setPendingOpacity((int) seekPos);
    }

    /**
     * Start recording playback.
     */
    public void startRecordingFrom(String filePath) {
        // Like the other entry points below, this builds a StateTask on the audio server; with no
        // audio server the command is dropped and the video side is not touched either.
        dispatchCommand(AudioCommand.START, filePath);
    }

    public void pauseRecordingDefault() {
        pauseRecordingWith(false);
    }

    /**
     * A true delay makes onPause finish the renderer's recording instead of calling stopRecording
     * on it.
     */
    public void pauseRecordingWith(boolean delay) {
        dispatchAudioCommand(AudioCommand.PAUSE, null, delay);
    }

    public void resumeRecordingFrom(String fileUrl) {
        dispatchCommand(AudioCommand.RESUME, fileUrl);
    }

    public void stopRecording() {
        dispatchCommand(AudioCommand.STOP, null);
    }

    /**
     * 通用命令分发
     */
    private void dispatchCommand(AudioCommand command, String file) {
        dispatchAudioCommand(command, file, false);
    }

    private void dispatchAudioCommand(AudioCommand command, String path, boolean commitFlag) {
        if (audioServer != null) {
            // The path and flag are captured by the anonymous task, so each submitted command
            // carries its own arguments; commands outside the four handled cases are ignored.
            audioServer.submitTask(new StateTask(command, resetCallback) {

                @Override
                protected void execute(AudioCommand command) throws SMStatusException {
                    switch (command) {
                        case START:
                            onStart(path);
                            break;
                        case PAUSE:
                            onPause(commitFlag);
                            break;
                        case RESUME:
                            onResume(path);
                            break;
                        case STOP:
                            onStop();
                            break;

                        default:
                            break;

                    }
                }
            });

        }
    }

    protected void onStart(String filePath) throws SMStatusException {

        // The audio state changes before the renderer starts recording into filePath, and mix mode
        // 1 is set last.
        applyAudioState(AudioCommand.START);
        if (videoEngine != null) {
            videoEngine.startRecording(filePath);
            if (mode == 1) {
                if (videoHelper != null) {
                    videoHelper.start();
                }
            }
            videoEngine.setMixMode(1);
        }
    }

    /**
     * Unlike start, resume and stop, pause handles the video side first and changes the audio
     * state at the end.
     */
    protected void onPause(boolean pauseMode) throws SMStatusException {
        if (videoEngine != null) {
            if (pauseMode) {
                videoEngine.finish();
            } else {
                videoEngine.stopRecording();
            }
            if (mode == 1) {
                if (videoHelper != null) {
                    videoHelper.pause();
                }
            }
            videoEngine.setMixMode(2);
        }
        applyAudioState(AudioCommand.PAUSE);
    }


    protected void onResume(String fileUrl) throws SMStatusException {
        applyAudioState(AudioCommand.RESUME);
        if (videoEngine != null) {
            // An empty or null URL resumes the current renderer recording, while a non-empty URL
            // starts recording into that file instead.
            if (TextUtils.isEmpty(fileUrl)) {
                videoEngine.resume();
            } else {
                videoEngine.startRecording(fileUrl);
            }
            if (mode == 1) {
                if (videoHelper != null) {
                    videoHelper.resume();
                }
            }
            videoEngine.setMixMode(3);
        }
    }

    protected void onStop() throws SMStatusException {
        // The audio stops first, then the renderer finishes; mix mode 4 is set after the player
        // stops.
        applyAudioState(AudioCommand.STOP);
        if (videoEngine != null) {
            videoEngine.finish();
            if (mode == 1) {
                if (videoHelper != null) {
                    videoHelper.stop();
                }
            }
            videoEngine.setMixMode(4);
        }
    }

    private void applyAudioState(AudioCommand command) throws SMStatusException {
        if (audioServer != null) {
            try {
                audioServer.getEngine().changeState(command);
            } catch (SMStatusException e) {
                // Error code 20018 goes to the playback listener and is neither retried nor
                // rethrown; every other status error starts a retry run with the counter reset to
                // 2.
                if (e.getErrorCode() == 20018) {
                    if (playbackListener != null) {
                        playbackListener.onError(e.getErrorCode());
                    }
                } else {
                    retryCount = 2;
                    retryAudioState(command);
                }

            }

        }
    }

    /**
     * Each failed attempt lowers retryCount. Starting at 2, the first retry failing leaves 1 and
     * tries again, and the second failing leaves 0 and rethrows, so a command gets three attempts
     * in all, counting the first one in applyAudioState.
     */
    private void retryAudioState(AudioCommand command) throws SMStatusException {
        if (audioServer == null) {
            return;
        }
        try {
            audioServer.getEngine().changeState(command);
            // Resetting the counter after success keeps a later retry run from starting with a
            // reduced budget.
            retryCount = 2;
        } catch (SMStatusException e) {
            retryCount--;
            if (retryCount > 0) {
                retryAudioState(command);
            } else {
                throw e;
            }
        }
    }


    public void setPlaybackRange(long seekPos, long duration2) {
        if (audioServer != null) {
            // The seek runs as a task on the audio server with resetCallback attached, and in mode
            // 1 the companion player seeks to the same position inside that task.
            LongRangeTask task = new LongRangeTask(seekPos, duration2, resetCallback) {
                @Override
                protected void execute(long seekPos, long duration2) throws SMAudioException {
                    audioServer.getEngine().seek(seekPos, duration2);
                    if (mode == 1) {
                        if (videoHelper != null) {
                            videoHelper.seekTo(seekPos);
                        }

                    }
                }

            };
            audioServer.submitTask(task);

        }
    }


    /**
     * Unlike setPlaybackRange, this seeks the engine directly on the caller's thread with a
     * duration of 0 and lets SMAudioException reach the caller.
     */
    public void seekAudio(long seekPos) throws SMAudioException {
        if (audioServer != null && audioServer.getEngine() != null) {
            audioServer.getEngine().seek(seekPos, 0);
            if (mode == 1) {
                if (videoHelper != null) {
                    videoHelper.seekTo(seekPos);
                }
            }
        }
    }


    public void release() {
        // Audio is released before video; each half is also public, so they can be released
        // separately.
        releaseAudio();
        releaseVideo();
    }

    public void releaseAudio() {
        if (audioServer != null) {
            audioServer.release();
            audioServer = null;
        }
        // The flag is cleared even when no server existed, so isAudioStarted is false after any
        // release.
        audioStarted = false;
    }

    public void releaseVideo() {
        if (videoEngine != null) {
            // pauseVideo runs before the field is nulled because it checks videoEngine itself;
            // after that the renderer is destroyed, and the player is released even if the
            // renderer was already gone.
            videoEngine.releaseDrawer();
            pauseVideo();
            videoEngine.destroy();
            videoEngine = null;
        }
        if (videoHelper != null) {
            videoHelper.release();
            videoHelper = null;
        }
        videoStarted = false;
    }


    public int getSceneMode() {
        return mode;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }


    /**
     * Returns null rather than an empty list when no audio server exists.
     */
    public List<SMAudioInfo> loadAudioInfoList(List<SMSourceParam> smSourceParams) throws SMAudioException {

        if (audioServer != null) {
            return audioServer.loadAudioInfoList(smSourceParams);
        }
        return null;
    }


}
