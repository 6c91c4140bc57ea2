package com.lorrenia.stvideosdk.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;

import com.lorrenia.stvideosdk.core.effect.EffectListener;
import com.lorrenia.stvideosdk.core.effect.EffectManager;
import com.lorrenia.stvideosdk.core.encoder.MuxerEncoder;
import com.lorrenia.stvideosdk.core.exception.STVideoException;
import com.lorrenia.stvideosdk.core.decode.DecodeBufferListener;
import com.lorrenia.stvideosdk.core.decode.DecoderManager;
import com.lorrenia.stvideosdk.core.decode.TranscodeCallback;
import com.lorrenia.stvideosdk.core.decode.VideoDecoder;
import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.gl.EglWindowHelper;
import com.lorrenia.stvideosdk.core.gl.FrameDrawer;
import com.lorrenia.stvideosdk.core.gl.GlRenderer;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.util.LyricRenderer;
import com.lorrenia.stvideosdk.core.jni.BitmapTextureCache;
import com.lorrenia.stvideosdk.core.model.CameraEvent;
import com.lorrenia.stvideosdk.core.model.SentenceProvider;
import com.lorrenia.stvideosdk.core.model.Track;
import com.lorrenia.stvideosdk.core.processor.FilterProcessorMode5;
import com.lorrenia.stvideosdk.core.processor.ProcessorApi;
import com.lorrenia.stvideosdk.core.render.SimpleRenderCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * 视频二次编码引擎
 */

public class VideoTranscoder {

    private static final int MSG_RENDER_INIT = 1001;
    private static final int MSG_RENDER_FINISH = 1004;
    private static final int MSG_RENDER_FRAME = 1005;

    private static final int RENDER_STATE_FAILED = 0;
    private static final int RENDER_STATE_SUCCESS = 1;
    private static final int RENDER_STATE_EXCEPTION = 2;

    private Track videoSource;
    private VideoDecoder encoderSurface;

    private EffectManager surfaceHolder;
    private BitmapTextureCache jniBridge;
    private long renderStartTime;

    private VideoPipeline renderer;
    private boolean firstFrame = true;
    private EglWindowHelper renderTarget;
    private GlRenderer decoder;
    private ProcessorApi processor;
    private FrameDrawer textureRenderer;
    private MuxerEncoder encoder;
    private Semaphore frameSemaphore;
    private long lastFrameTime = 0;
    private volatile boolean decodeFinished = false;
    private volatile boolean surfaceReady = false;
    private long lastPresentationTime;
    private LyricRenderer lyricRenderer;
    private SentenceProvider lyricCallback;
    private DecoderManager decoderManager;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private long currentFrameTime = 0;
    private TranscodeCallback errorListener;
    private LinkedBlockingQueue<Long> frameTimeQueue = new LinkedBlockingQueue<>(5);

    private GlRenderer.FrameAvailableListener renderWhenFrameAvailable = new GlRenderer.FrameAvailableListener() {
        @Override
        public void onFrameAvailable(GlRenderer renderer) {
            if (!surfaceReady || renderTarget == null || videoWidth == 0 || videoHeight == 0) {
                Logger.debug("whenFrameAvailable()--->Illegal Arguments : w = " + videoWidth + "" + videoHeight);
                renderer.skipFrame();
                return;
            }

            long time;
            try {
                time = frameTimeQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                time = lastFrameTime;
            }
            time *= 1000;
            renderer.renderTo(renderTarget, videoWidth, videoHeight, false, false);
            VideoTranscoder.this.renderer.submitFrame(new CameraEvent(MSG_RENDER_FRAME,
                    (int) (time >> 32), (int) time, null));
        }
    };
    private VideoPipeline.FrameListener renderMessageHandler = new VideoPipeline.FrameListener() {
        @Override
        public void onFrame(CameraEvent event) {
            if (event.what == MSG_RENDER_FRAME) {
                encoder.setEnabled(false);
                frameSemaphore.release();
            }
        }
    };
    private SimpleRenderCallback surfaceCallback = new SimpleRenderCallback() {
        @Override
        public void onSurfaceChanged(Object surface, int width, int height) {
            Logger.debug("onSurfaceUpdate()--->w = " + width + "" + height);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            textureRenderer.setSize(width, height);
            surfaceReady = true;
            try {
                encoder.createMuxer(videoSource.getLabel());
            } catch (IOException e) {
                e.printStackTrace();
                progressCallback.onError(new STVideoException("Video muxer create error!", e));
                return;
            }

            encoderSurface.start();
            renderStartTime = System.currentTimeMillis();
        }

        @Override
        public void onStart() {
            Logger.debug("onSurfaceDestroyed()---->>>>");
            surfaceReady = false;
        }

        @Override
        public boolean onFrame(CameraEvent event) {
            if (event.what == MSG_RENDER_INIT) {
                Logger.debug("handleRenderMsg()--->MSG_RENDER_INIT");
                try {
                    setupRender();
                } catch (STVideoException e) {
                    if (errorListener != null) {
                        errorListener.onError(e);
                    }
                }
            } else if (event.what == MSG_RENDER_FRAME) {
                currentFrameTime = ((long) event.arg1) << 32 | (event.arg2) & 0xFFFFFFFFL;
                int result = processor.passFilterChain(0, renderTarget.textureId,
                        videoWidth, videoHeight);
                textureRenderer.draw(result);
            } else if (event.what == MSG_RENDER_FINISH) {

                Logger.debug("handleRenderMsg()--->MSG_RENDER_FINISH---->>"
                        + (System.currentTimeMillis() - renderStartTime));
                releaseRender();
                handleRenderMessage(event);
            }

            return false;
        }
    };

    private TranscodeCallback progressCallback = new TranscodeCallback() {
        @Override
        public void onProgress(int precent) {
            Logger.info("onProgress()--->percent = " + precent);

            if (errorListener != null) {
                errorListener.onProgress(precent);
            }
        }

        @Override
        public void onFinish(boolean completed) {
            Logger.debug("onFinish()--->" + completed);
            if (completed) {
                renderer.submitFrame(new CameraEvent(MSG_RENDER_FINISH, RENDER_STATE_SUCCESS));
            } else {
                int index;
                do {
                    index = decoderManager.dequeueInputBuffer();
                    if (index >= 0) {
                        decoderManager.queueInputBuffer(index, 0, lastPresentationTime, true);
                        break;
                    }
                } while (index < 0);

                while (!decodeFinished) {
                    decoderManager.drainOutput();
                }

                renderer.submitFrame(new CameraEvent(MSG_RENDER_FINISH, RENDER_STATE_FAILED));
            }
        }

        @Override
        public void onError(STVideoException error) {
            Logger.debug("onError()--->" + error);
            renderer.submitFrame(new CameraEvent(MSG_RENDER_FINISH,
                    RENDER_STATE_EXCEPTION, error));
        }
    };

    private DecoderManager.FrameTimeListener decodeCallback = new DecoderManager.FrameTimeListener() {
        @Override
        public void onFrameTime(long pts) {
            lastFrameTime = pts;
            try {
                frameTimeQueue.put(pts);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (pts >= lastPresentationTime) {
                decodeFinished = true;
            }

            if (!firstFrame) {
                try {
                    frameSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            firstFrame = false;
        }
    };

    private DecodeBufferListener decodeBufferCallback = new DecodeBufferListener() {
        @Override
        public void onDecodedBuffer(ByteBuffer bytes, MediaCodec.BufferInfo info) {
            int index = decoderManager.dequeueInputBuffer();
            if (index >= 0) {
                decoderManager.getInputBuffer(index).put(bytes);
                lastPresentationTime = info.presentationTimeUs;
                decoderManager.queueInputBuffer(index,
                        info.size,
                        info.presentationTimeUs,
                        info.presentationTimeUs == -1L);
            } else {
                try {
                    decoderManager.drainOutput();
                } catch (Exception e) {
                    if (errorListener != null) {
                        errorListener.onError(new STVideoException("Video decoder decode error!", e));
                    }
                    return;
                }
                onDecodedBuffer(bytes, info);
            }
        }
    };
    private EffectListener faceCallback = new EffectListener() {


        @Override
        public void onEnabledChanged(int filter, boolean enabled) {
            processor.setFilterEnable(filter, enabled);
        }

        @Override
        public void onEvent(int filter, int key, String value) {
            processor.setFilterArgs(filter, key, value);
        }
    };

    public VideoTranscoder(Context context) {
        renderer = new VideoPipeline(context);
        renderer.setSink(surfaceCallback);
        renderer.setFrameListener(renderMessageHandler);
        jniBridge = new BitmapTextureCache();
        surfaceHolder = new EffectManager(new int[]{3, 4});
        encoderSurface = new VideoDecoder();
        decoderManager = new DecoderManager();
        decoderManager.setFrameTimeListener(decodeCallback);
        frameSemaphore = new Semaphore(0);

    }

    public void setErrorListener(TranscodeCallback p) {
        errorListener = p;
    }

    public void setLyricCallback(SentenceProvider callback) {
        lyricCallback = callback;
    }


    public void startTranscode(Track source) throws IOException {
        videoSource = source;
        encoderSurface.setSourcePath(source.getPath());
        encoderSurface.setBufferListener(decodeBufferCallback);
        encoderSurface.setTranscodeCallback(progressCallback);
        if (source.hasRegion()) {
            if (lyricCallback == null) {
                throw new IllegalArgumentException("GetLyricInfoCallback could not" +
                        " be null when need draw Lyric!");
            }

            lyricRenderer = new LyricRenderer(source.getRegion());
            jniBridge.setJniFacade(new BitmapTextureCache.TextureLookup() {
                @Override
                public int lookupTexture(String path) {
                    return lyricRenderer.drawLyric(lyricCallback
                            .getSentenceList(currentFrameTime));
                }
            });

        }

        renderer.submitFrame(new CameraEvent(MSG_RENDER_INIT));
    }

    private void setupRender() throws STVideoException {

        renderTarget = new EglWindowHelper();
        decoder = new GlRenderer(renderWhenFrameAvailable);
        processor = new FilterProcessorMode5();
        processor.setImageTextureCallback(jniBridge);
        if (videoSource.hasRegion()) {
            processor.setFilterEnable(5200, true);
            processor.setFilterArgs(5200, 101, videoSource.getRegion().describe());
        } else {
            processor.setFilterEnable(5200, false);
        }
        textureRenderer = new FrameDrawer();
        textureRenderer.setMatrix(CoordinateMath.DEFAULT_MATRIX);
        surfaceHolder.setListener(faceCallback);
        surfaceHolder.applyEffect(videoSource.getCount());

        MediaFormat format = encoderSurface.getFormat();

        Logger.debug("handleRenderMsg()--->MSG_RENDER_INIT-->>" + format.toString());

        try {
            decoderManager.configure(format, decoder.getSurface());
        } catch (IOException e) {
            e.printStackTrace();
            throw new STVideoException("Video decoder init error!", e);
        }
        videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        int bitrate = videoSource.getIndex();

        Logger.debug("handleRenderMsg()--->MSG_RENDER_INIT--->>>w = " + videoWidth + "" + videoHeight +
                ", bitrate = " + bitrate);

        encoder = new MuxerEncoder(videoWidth, videoHeight, bitrate);

        try {
            encoder.prepare();
            renderer.pushFrame(encoder.getInputSurface(), videoWidth, videoHeight);
        } catch (IOException e) {
            e.printStackTrace();
            throw new STVideoException("Video encoder setup error!", e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new STVideoException("Video encoder setup error!", e);
        }
    }

    private void releaseRender() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }

        jniBridge.releaseAll();
        if (renderTarget != null) {
            renderTarget.release(true);
            renderTarget = null;
        }

        if (processor != null) {
            processor.destroy();
        }

        if (textureRenderer != null) {
            textureRenderer.release();
        }

        renderer.stop();
        renderer.release();
        renderer.setSink(null);

        if (decoderManager != null) {
            decoderManager.release();
        }

        if (encoder != null) {
            encoder.finish();
            encoder.release();
        }

        if (lyricRenderer != null) {
            lyricRenderer.release();
        }

    }

    private void handleRenderMessage(CameraEvent msg) {
        if (errorListener != null) {
            int state = msg.arg1;
            if (state == RENDER_STATE_FAILED) {
                errorListener.onFinish(false);
            } else if (state == RENDER_STATE_SUCCESS) {
                errorListener.onFinish(true);
            } else if (state == RENDER_STATE_EXCEPTION) {
                STVideoException exception = (STVideoException) msg.obj;
                errorListener.onError(exception);
            }
        }
    }
}
