/*
 * Runs the whole post-capture pipeline on the calling thread. BgmSynthesizer mixes the BGM tracks
 * into a WAV, which is encoded to vocal.m4a; lyrics are then optionally rendered into the video,
 * and finally audio and video are muxed into the config's output path. Each phase resets the
 * shared SynthesisResult, and the next phase runs only if the previous one reports success, with
 * data holding that phase's output path. Progress is mapped onto one 0–100 scale through
 * progressBase: 0–40 for mixing, 40–90 for encoding and 90–100 for muxing. Temporary files are
 * removed at the end whatever the outcome.
 */
package com.quasato.lorrenia.capturelib.synthesis;

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturelib.storage.CaptureUtils;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.HashUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.audio.AudioCodec;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.AudioProgressCallback;
import com.lorrenia.quasato.common.ProgressListener;
import com.lorrenia.quasato.controller.PlayerWrapper;
import com.lorrenia.quasato.mux.AudioVideoMuxer;
import com.lorrenia.stvideosdk.core.VideoTranscoder;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.decode.TranscodeCallback;
import com.lorrenia.stvideosdk.core.model.Region;
import com.lorrenia.stvideosdk.core.model.Track;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CaptureSynthesizer {

    private SynthesisConfig config;
    private ProgressListener progressListener;
    private int progressBase = 0;
    /**
     * This is the upper bound for each latch wait in mixing and muxing. The lyric render waits
     * without a limit.
     */
    private long timeoutSeconds = 600;

    public CaptureSynthesizer(SynthesisConfig config) {
        this.config = config;
    }

    public SynthesisResult synthesize(ProgressListener progressListener) {
        this.progressListener = progressListener;
        SynthesisResult result = synthesize();
        return result;
    }

    private SynthesisResult synthesize() {
        //Phase1 完成BGM合成工作(多轨转成一轨)
        SynthesisResult result = new SynthesisResult();
        if (config.hasValidAudio()) {//Sction2:原本就有BGM、录制音
            synthesizeBgm(result);

            if (result.isSuccess()) {
                // The mixed WAV path from BgmSynthesizer becomes the encoder's input.
                File audioFile = new File(result.getData());
                encodeVocal(audioFile, result);

                if (result.isSuccess()) {
                    // The encoded audio path is kept now because renderVideo resets the result and
                    // overwrites its data.
                    String audioPath = result.getData();
                    //Section3: 如果需要裁剪视频，就裁剪视频
                    if (config.shouldCropVideo()) {
                        renderVideo(result);
                    }
                    //Phase3: 完成视频&音频的合成。
                    if (result.isSuccess()) {
                        // config.getVideoPath() is read after rendering, so on success it points
                        // to the lyric video that renderVideo stored.
                        mixAudioVideo(audioPath, config.getVideoPath(), result);
                    }
                }
            }
        } else if (config.hasVocalRecording()) {//Section2:本来没有BGM，有录制音
            // Without a mix, the encoder is given vocal.m4a from the work directory directly.
            File audioFile = new File(config.getWorkDir(), "vocal.m4a");
            encodeVocal(audioFile, result);
            if (result.isSuccess()) {
                mixAudioVideo(result.getData(), config.getVideoPath(), result);
            }

        } else {//所有音都没有
            if (config.getVocalModel() == null || config.getVocalModel().getPath() == null) {
                result.setError(new CaptureSynthesisException(102, "Vocal and vocal.path must not be null"));
            } else {
                String path = config.getVocalModel().getPath();
                File file = new File(path);
                if (file.exists()) {
                    mixAudioVideo(path, config.getVideoPath(), result);
                } else {
                    Logger.warn("Audio File not exist, copy origin video file to output file.");
                    // With no audio at all, the source video is copied unchanged so that there is
                    // still an output file.
                    boolean success = FileUtils.copyFile(config.getVideoPath(), config.getOutputPath());
                    result.setSuccess(success);
                    if (!success) {
                        result.setError(new CaptureSynthesisException(102, "Copy video file without audio failed"));
                    } else {
                        result.setData(config.getOutputPath());
                    }
                }
            }
        }

        // Runs on every branch, success or not, and removes vocal.m4a and bgm_mixer.wav.
        cleanupTempFiles();

        return result;
    }

    private void renderVideo(SynthesisResult result) {
        result.reset();

        int width = config.getVideoWidth();
        int height = config.getVideoHeight();
        // Lyric text size is scaled against a 576px-wide reference frame
        float lyricBaseTextSize = ResourceUtils.dpToPx(14) * ((float) width / 576.0F);
        // The line height is three text sizes, expressed as a fraction of the frame height.
        float lyricBaseLineHeight = lyricBaseTextSize * 3 / height;

        Track track = new Track();
        track.setPath(config.getVideoPath());
        // The rendered video goes to a work-directory file named from a hash of the source path,
        // so the same source always maps to the same output.
        track.setLabel(lyricPath(config.getVideoPath()));
        track.setIndex(5242880);
        // The left margin is 16 dp, expressed as a fraction of the width.
        float left = ResourceUtils.dpToPx(16) / (float) width;
        float lyricScale = getLyricScale((float) width, (float) height);
        float top = computeBottomOffset((float) width, (float) height, lyricBaseLineHeight);

        Region region = new Region();
        region.setBounds(left, top, lyricScale, lyricBaseLineHeight);
        region.setPixelSize(width, height);
        track.setRegion(region);

        ArrayList taggedList = new ArrayList<>();
        CaptureAudioModel accompanyModel = config.getAccompanyModel();
        // Lyrics come from the accompaniment model. Without one, the render fails and the pipeline
        // stops before muxing.
        if (accompanyModel == null) {
            result.setSuccess(false);
            return;
        }
        long playerStartTime = accompanyModel.getStartTime();
        long visualStartTime = accompanyModel.getTrimStartTime();
        CaptureUtils.INSTANCE.loadLyric(accompanyModel, taggedList);

        // The transcoder reports through callbacks, and the latch holds this thread until onFinish
        // or onError fires.
        CountDownLatch latch = new CountDownLatch(1);
        final VideoTranscoder transcoder = new VideoTranscoder(App.INSTANCE);
        try {
            // For each frame, the transcoder asks for the lyric lines to draw at that frame's
            // presentation time.
            transcoder.setLyricCallback(presentationTimeNs -> getSentenceForFrame(0L, taggedList,
                    visualStartTime, playerStartTime, lyricBaseTextSize, presentationTimeNs));

            transcoder.setErrorListener(new TranscodeCallback() {
                @Override
                public void onProgress(int progress) {
                    Logger.debug("onProgress------->>>" + progress);
                }

                @Override
                public void onFinish(boolean isSuccess) {
                    Logger.debug("onFinish------->>> " + isSuccess + "----->>path: " + track.getLabel());
                    result.setSuccess(isSuccess);
                    if (isSuccess) {
                        // Replacing the config's video path is how the muxing phase picks up the
                        // lyric video.
                        config.setVideoPath(track.getLabel());
                    }
                    latch.countDown();
                }

                @Override
                public void onError(STVideoException pE) {
                    Logger.debug("onError------->>>" + pE);
                    result.setSuccess(false);
                    latch.countDown();
                }
            });

            transcoder.startTranscode(track);

        } catch (IOException ignored) {
            ignored.printStackTrace();
        }

        try {
            latch.await();
        } catch (InterruptedException pE) {
            pE.printStackTrace();
        }
    }

    private static ArrayList getSentenceForFrame(long frameIndex, ArrayList taggedList, long trimStartTime, long videoStartTime, float lyricBaseTextSize, long presentationTimeNs) {
        // Converts nanoseconds to milliseconds, so 2,500,000,000 ns becomes 2500 ms. Both start
        // offsets are then added before the sentences are looked up.
        long timeStamp = presentationTimeNs / 1000000;
        Logger.verbose("getSentenceList------->>>frameIndex = " + frameIndex + ", timestamp = " + timeStamp);
        return CaptureUtils.INSTANCE.getSentences(taggedList, timeStamp + trimStartTime + videoStartTime, (int) lyricBaseTextSize);
    }

    private void synthesizeBgm(SynthesisResult result) {
        // Mixing owns progress 0–40, computed as 0 plus 0.4 times the engine progress.
        progressBase = 0;
        result.reset();

        boolean isTimeout = false;
        CountDownLatch latch = new CountDownLatch(1);
        try {
            BgmSynthesizer synthesizer = new BgmSynthesizer();
            synthesizer.prepare(config);
            synthesizer.start(new AudioProgressCallback() {
                @Override
                public void onComplete(String path) {
                    result.setSuccess(true);
                    result.setData(path);
                    latch.countDown();
                }

                @Override
                public void onProgress(int progress) {
                    if (progressListener != null) {
                        int progressValue = (int) (progressBase + 0.4f * progress);
                        progressListener.onProgress(progressValue);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    result.setError(new CaptureSynthesisException(100,
                            "synthesisBGM : error code = " + errorCode));
                    latch.countDown();
                }
            });
        } catch (SMAudioException pE) {
            // If prepare or start throws, the latch is released at once and the result stays as
            // reset: not successful and with no error set.
            pE.printStackTrace();
            latch.countDown();
        }

        try {
            // Waits at most timeoutSeconds. A timeout records an error, while nothing here cancels
            // the synthesizer.
            boolean isFinished = latch.await(timeoutSeconds, TimeUnit.SECONDS);
            isTimeout = !isFinished;
        } catch (InterruptedException pE) {
            pE.printStackTrace();
            result.setError(new CaptureSynthesisException(100,
                    "synthesisBGM await InterruptedException!"));
        }

        if (isTimeout) {
            result.setError(new CaptureSynthesisException(100,
                    "synthesisBGM time out!"));
        }
    }

    private void encodeVocal(File audioFile, SynthesisResult result) {
        // Encoding owns progress 40–90, computed as 40 plus 0.5 times the encoder progress, so 50
        // gives 65.
        progressBase = 40;
        result.reset();

        if (!audioFile.exists()) {
            result.setError(new CaptureSynthesisException(101,
                    "encodeVocalFile::audio file not exists!"));
            return;
        }

        File outputFile = new File(config.getWorkDir(), "vocal.m4a");

        PlayerWrapper wrapper = new PlayerWrapper(audioFile.getAbsolutePath(), outputFile.getAbsolutePath());
        wrapper.setListener(new AudioCodec.Callback() {
            @Override
            public void onProgress(int progress) {
                if (progressListener != null) {
                    int progressValue = (int) (progressBase + progress * 0.5f);
                    progressListener.onProgress(progressValue);
                }
            }

            @Override
            public void onComplete() {
                result.setSuccess(true);
                result.setData(outputFile.getAbsolutePath());
            }

            @Override
            public void onError(String message) {
                result.setError(new CaptureSynthesisException(101, message));
            }
        });
        wrapper.start();
    }

    private void mixAudioVideo(String audioPath, String videoPath, SynthesisResult result) {
        // Muxing owns progress 90–100, computed as 90 plus 0.1 times the muxer progress, so 50
        // gives 95.
        progressBase = 90;
        result.reset();

        // Both inputs must exist. The audio is checked first, and each failure uses code 102.
        if (!new File(audioPath).exists()) {
            result.setError(new CaptureSynthesisException(102,
                    "mixAudioVideo::audio file not exists!"));
            return;
        } else if (!new File(videoPath).exists()) {
            result.setError(new CaptureSynthesisException(102,
                    "mixAudioVideo::video file not exists!"));
            return;
        }

        CountDownLatch latch = new CountDownLatch(1);

        File outputFile = new File(config.getOutputPath());
        AudioVideoMuxer mixer = new AudioVideoMuxer(outputFile.getAbsolutePath());
        mixer.setListener(new AudioVideoMuxer.Listener() {
            @Override
            public void onProgress(int progress) {
                if (progressListener != null) {
                    int progressValue = (int) (progressBase + progress * 0.1f);
                    progressListener.onProgress(progressValue);
                }
            }

            @Override
            public void onSuccess(String path) {
                result.setSuccess(true);
                result.setData(path);
                latch.countDown();
            }

            @Override
            public void onError(int err) {
                result.setError(new CaptureSynthesisException(102,
                        "mixAudioVideo::mix error : " + err));
                latch.countDown();
            }
        });
        mixer.mux(videoPath, audioPath);

        boolean isTimeout = false;
        try {
            boolean isFinished = latch.await(timeoutSeconds, TimeUnit.SECONDS);
            isTimeout = !isFinished;
        } catch (InterruptedException pE) {
            pE.printStackTrace();
            result.setError(new CaptureSynthesisException(102,
                    "mixAudioVideo await InterruptedException!"));
        }

        if (isTimeout) {
            result.setError(new CaptureSynthesisException(102,
                    "mixAudioVideo time out!"));
        }
    }

    private void cleanupTempFiles() {
        File decoded = new File(config.getWorkDir(), "vocal.m4a");
        decoded.delete();

        File mixed = new File(config.getWorkDir(), "bgm_mixer.wav");
        mixed.delete();
    }

    private String lyricPath(String path) {
        File lyricPath = new File(config.getWorkDir(), "video_lyric_" + HashUtils.hash(path));
        return lyricPath.getAbsolutePath();
    }

    private float getLyricScale(float width, float height) {
        // Landscape frames get 0.77 while square and portrait frames get 0.80. The value is passed
        // as the region's third bound.
        if (width / height > 1.0f) {
            return 0.77f;
        } else {
            return 0.80f;
        }
    }

    /**
     * Returns the lyric region's top as 1 minus the sum of the line height and a margin that
     * depends on the aspect ratio. For example, 720×1280 has a ratio of 0.5625, which is 9/16, so
     * the margin is 0.22 and a line height of 0.05 gives 0.73. Landscape adds no margin.
     */
    private float computeBottomOffset(float width, float height, float lineHeight) {
        float scale = width / height;
        if (scale > 1){
            lineHeight += 0;
        } else if(scale == 1){
            lineHeight += 0.32f;
        } else if(scale < 1 && scale >= 3.0f / 4){
            lineHeight += 0.24f;
        } else if(scale < 3.0f / 4 && scale >= 9.0f / 16){
            lineHeight += 0.22f;
        }else {
            lineHeight += 0.22f;
        }
        return 1 - lineHeight;
    }
}
