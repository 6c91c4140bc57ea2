/*
 * Defines a playback contract that does not depend on the engine: a caller prepares a path, sends
 * output to a Surface, SurfaceHolder, TextureView or GL texture, then controls playback and reads
 * position and duration. Three nested callbacks report a new frame for a GL texture, the displayed
 * video size, and the first rendered frame; ExoVideoPlayer fires the size callback at most once.
 */
package com.lorrenia.quasato.video.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

public interface VideoPlayer {
    void preparePlayer(String path);

    void setSurface(Surface surface);

    void setSurfaceHolder(SurfaceHolder holder);

    void setTextureView(TextureView surface);

    void attachSurfaceTexture(int texture, FrameAvailableListener listener);

    void setRepeatMode(int mode);

    void setVideoScaleMode(int mode);

    void setPlaybackSpeed(float speed);

    void start();

    void seekTo(long positionMs);

    void pause();

    void resume();

    void pauseSilently();

    void release();

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void setVideoSizeListener(VideoSizeListener listener);

    void setFirstFrameListener(FirstFrameListener listener);

    void updateFrame();

    void stop();

    interface FrameAvailableListener {
        void onFrameAvailable();
    }

    interface VideoSizeListener {
        /**
         * Called when the size of the video is known.
         *
         * @param width             the width of the video
         * @param height            the height of the video
         */
        void onVideoSizeChanged(int width, int height);
    }

    interface FirstFrameListener {
        void onFirstFrameRendered(VideoPlayer player);
    }
}
