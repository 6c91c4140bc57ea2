/*
 * Wraps an ExoVideoPlayer for previewing a recorded video. The player counts as ready only after
 * its first video size callback; until then playback calls do nothing and position and duration
 * read as 0. setPath starts preparing immediately, the size callback marks readiness and tells the
 * PlaybackListener the duration and size, and releasePlayer frees the player for good.
 */
package com.lorrenia.recorder.recorderlib.preview.playback;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.lorrenia.quasato.video.player.ExoVideoPlayer;
import com.lorrenia.quasato.video.player.VideoPlayer;

public class VideoPreview implements VideoPlayer.VideoSizeListener, VideoPlayer.FirstFrameListener{
    private static final String TAG = VideoPreview.class.getSimpleName();
    /**
     * Created in the constructor and set to null only by releasePlayer.
     */
    private VideoPlayer player;
    private String path;
    /**
     * Set true only by onVideoSizeChanged and false by releasePlayer; setPath does not set it.
     */
    private boolean prepared = false;
    private PlaybackListener listener;
    private int videoWidth;
    private int videoHeight;

    public VideoPreview(){
        super();
        initPlayer();
    }

    private void initPlayer() {
        player = new ExoVideoPlayer();
        player.setVideoSizeListener(this);
        player.setFirstFrameListener(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
        // Preparation starts as soon as the path is given, so the listener should be set before
        // this call to receive the size callback.
        if (player != null)
            player.preparePlayer(this.path);
    }

    public void setSurface(Surface surface, int width, int height) {
        player.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setSurfaceHolder(holder);
    }

    public void release() {
        // Stops playback but keeps the player; releasePlayer is what frees it.
        player.stop();
    }

    public void start() {
        if (isReady()) {
            player.start();
        }
    }

    public void pause() {
        if (isReady()) {
            player.resume();
        }
    }

    public void resume() {
        if (isReady()) {
            player.pause();
        }
    }

    public void stop() {
        if (isReady()) {
            player.pauseSilently();
        }
    }

    public void seekTo(long position) {
        if (isReady()) {
            player.seekTo(position);
        }
    }

    public long getCurrentPosition() {
        if (isReady()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (isReady())
            return player.getDuration();
        return 0;
    }

    private boolean isReady() {
        // Both conditions are needed: the player must exist and must have reported a video size.
        return player != null && prepared;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // prepared is set before getDuration runs, so the listener gets the real duration instead
        // of 0.
        prepared = true;
        videoWidth = width;
        videoHeight = height;
        // The stored width and height remain readable through getVideoWidth and getVideoHeight
        // after this call.
        if (listener != null)
            listener.onVideoSizeChanged(getDuration(), width, height);
    }

    @Override
    public void onFirstFrameRendered(VideoPlayer player) {
        // Reports the position at which the first frame was drawn.
        if (listener != null)
            listener.onPositionChanged(getCurrentPosition());
    }

    public void releasePlayer() {
        // Clearing prepared first turns every isReady-guarded method into a no-op from here on.
        prepared = false;
        player.release();
        player = null;
    }

    public interface PlaybackListener {
        void onVideoSizeChanged(long duration, int width, int height);

        void onPositionChanged(long position);
    }

    public void setScaleMode() {
        player.setVideoScaleMode(1);
    }

    public void onSurfaceSizeChanged(int width, int height) {
    }

    public int getVideoWidth(){
        return videoWidth;
    }

    public int getVideoHeight(){
        return videoHeight;
    }
}
