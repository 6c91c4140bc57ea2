/*
 * Wraps an ExoPlayer instance behind the VideoPlayer interface and plays one progressive media
 * path or URI at a time. The constructor builds the player with the workaround renderer factory
 * and leaves it paused. preparePlayer then loads media, one of the surface methods picks the
 * output, and start, pause, resume and seekTo drive playback. When output goes to a
 * SurfaceTexture, each new frame raises the caller's listener, and updateFrame latches that frame
 * into the GL texture. After release the player field is null, so the null-guarded methods do
 * nothing and the getters return 0 or false.
 */
package com.lorrenia.quasato.video.player;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.video.player.exo.RendererFactory;

public class ExoVideoPlayer implements VideoPlayer {
    private static final String TAG = ExoVideoPlayer.class.getSimpleName();
    private ExoPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface textureSurface;
    private String dataPath;
    private VideoSizeListener videoSizeListener;
    private FirstFrameListener firstFrameListener;
    /**
     * 视频宽高是否已经通知过，只通知第一次有效的宽高
     */
    private boolean videoSizeReported = false;


    /**
     * Starts true so that, before Android M, the first SurfaceHolder given to setSurfaceHolder is
     * only attached; later holders cause the source to be prepared again.
     */
    private boolean skipNextSurfaceReset = true;

    /**
     * Reports the video size once, swapping width and height when the stream has an unapplied 90
     * or 270 degree rotation, and passes on the first rendered frame.
     */
    private Player.Listener videoListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            int width = videoSize.width;
            int height = videoSize.height;
            int unappliedRotationDegrees = videoSize.unappliedRotationDegrees;
            Logger2.i(TAG, "onVideoSizeChanged w " + width + " h " + height);

            // Zero sizes are ignored, and the flag is only set once a listener has received a
            // size, so a size that arrives before setVideoSizeListener is not kept and a later
            // valid one is reported instead.
            if (width > 0 && height > 0 && !videoSizeReported && videoSizeListener != null) {
                // For example, 1920x1080 with 90 degrees unapplied is reported as 1080 wide and
                // 1920 high.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    videoSizeListener.onVideoSizeChanged(height, width);
                } else {
                    videoSizeListener.onVideoSizeChanged(width, height);
                }
                videoSizeReported = true;
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            Logger2.i(TAG, "onRenderedFirstFrame()");
            if (firstFrameListener != null) {
                firstFrameListener.onFirstFrameRendered(ExoVideoPlayer.this);
            }
        }
    };

    /**
     * Only logs player events and changes no state.
     */
    private Player.Listener eventListener = new Player.Listener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Logger2.i(TAG, "onTimelineChanged()");
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            Logger2.i(TAG, "onTracksChanged()");
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Logger2.i(TAG, "onLoadingChanged = " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger2.i(TAG, "onPlayerStateChanged playWhenReady " + playWhenReady + " playbackState " + playbackState + " current pos " + getCurrentPosition());
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Logger2.d(TAG, "onRepeatModeChanged() called with: repeatMode = [" + repeatMode + "]");
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Logger2.i(TAG, "onPlayerError: " + error.toString() + "\n" + error.getMessage());
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Logger2.d(TAG, "onPositionDiscontinuity() called with: reason = [" + reason + "]");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Logger2.i(TAG, "onPlaybackParametersChanged()");
        }
    };

    /**
     * Passing false disables the renderer at index 1 through the track selector; the no-argument
     * constructor does this.
     */
    public ExoVideoPlayer(boolean enableDecode) {
        initPlayer(enableDecode);
    }

    public ExoVideoPlayer() {
        this(false);
    }

    private void initPlayer(boolean enableDecode) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(App.INSTANCE, trackSelectionFactory);
        if (!enableDecode) {
            // disable the renderer at index 1
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(1, true));
        }
        // 1. Create the player
        RendererFactory rendererFactory = new RendererFactory(App.INSTANCE);
        // Renderers come from RendererFactory, so video is decoded by CodecWorkaroundRenderer.
        player = new ExoPlayer.Builder(App.INSTANCE, rendererFactory).setTrackSelector(trackSelector).build();

        // Register the listeners.
        player.addListener(videoListener);
        player.addListener(eventListener);
        // Stay paused until start() is called.
        player.setPlayWhenReady(false);
    }


    @Override
    public void preparePlayer(String path) {
        // A null or empty path is logged and ignored, and any earlier source and dataPath stay in
        // place.
        if (TextUtils.isEmpty(path)) {
            Logger2.e(TAG, "preparePlayer path null ");
            return;
        }
        // Kept so setSurfaceHolder can prepare the same source again.
        dataPath = path;
        // Prepare the MediaSource.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(App.INSTANCE,
                new DefaultHttpDataSource.Factory().setUserAgent(UserAgentHelper.buildUserAgent(App.INSTANCE, "com.lorrenia.quasato.mediacore")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // DefaultDataSource reads local and content URIs itself and sends http(s) requests through
        // the HTTP factory with the user agent from UserAgentHelper; ProgressiveMediaSource then
        // extracts a single container file.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(path)));
        player.setMediaSource(videoSource);
        player.prepare();
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void attachSurfaceTexture(int texture, FrameAvailableListener listener) {
        if (player != null) {
            // The caller's GL texture name backs a SurfaceTexture, and the decoder renders into
            // the Surface built on it.
            surfaceTexture = new SurfaceTexture(texture);
            textureSurface = new Surface(surfaceTexture);
            player.setVideoSurface(textureSurface);
            // The listener is only told that a frame is ready; the caller must then call
            // updateFrame on the thread that owns the GL context to latch the frame into the
            // texture.
            surfaceTexture.setOnFrameAvailableListener(surfaceTexture -> notifyFrameAvailable(listener, surfaceTexture));
        }
    }

    /**
     * Static, so the callback holds no reference to this player; the SurfaceTexture argument is
     * not used.
     */
    private static void notifyFrameAvailable(FrameAvailableListener listener, SurfaceTexture surfaceTexture) {
        if (listener != null) {
            listener.onFrameAvailable();
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurfaceHolder(holder);

            // Before Android M the source is prepared again on each new surface, keeping the position
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // For example, holder A is only attached; a later holder B saves the position,
                // prepares dataPath again and seeks back to it.
                if (skipNextSurfaceReset) {
                    skipNextSurfaceReset = false;
                    return;
                }
                long pos = player.getCurrentPosition();
                // If dataPath is still null, preparePlayer returns early and only the seek runs.
                preparePlayer(dataPath);
                player.seekTo(pos);
            }
        }
    }

    @Override
    public void setTextureView(TextureView surface) {
        if (player != null) {
            player.setVideoTextureView(surface);
        }
    }

    @Override
    public void updateFrame() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public void setRepeatMode(int mode) {
        // Only modes 0 and 1 are passed on, as the same player values; any other value keeps the
        // current repeat mode.
        switch (mode) {
            case 0:
                player.setRepeatMode(0);
                break;
            case 1:
                player.setRepeatMode(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void setVideoScaleMode(int mode) {
        // Mode 0 becomes player scaling value 1 and mode 1 becomes 2; other values leave scaling
        // unchanged.
        switch (mode) {
            case 0:
                player.setVideoScalingMode(1);
                break;
            case 1:
                player.setVideoScalingMode(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            // Clamped to the range 0.1 to 10 with pitch fixed at 1.0: 0.05 becomes 0.1 and 15
            // becomes 10.
            if (speed < 0.1f) {
                speed = 0.1f;
            }

            if (speed > 10.0f) {
                speed = 10.0f;
            }

            player.setPlaybackParameters(new PlaybackParameters(speed, 1.0f));
        }
    }

    @Override
    public void start() {
        if (player != null) {
            Logger2.i(TAG, "startPlay " + getCurrentPosition());
            // Playback begins once the prepared source is ready; before preparePlayer this only
            // records the wish to play.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (player != null) {
            Logger2.i(TAG, "seekTo " + positionMs);
            player.seekTo(positionMs);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            Logger2.i(TAG, "pausePlay " + getCurrentPosition());
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            Logger2.i(TAG, "resumePlay " + getCurrentPosition());
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pauseSilently() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void release() {
        // The player is stopped and released first so it no longer renders into the Surface; the
        // Surface is then released before the SurfaceTexture it wraps.
        if (player != null) {
            player.stop();
            player.removeListener(videoListener);
            player.release();
            player = null;
            if (textureSurface != null) {
                textureSurface.release();
                textureSurface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // Until the duration is known, ExoPlayer returns its unset time value rather than 0.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Reports playWhenReady, so it stays true while buffering or after the end is reached, as
        // long as start or resume was the last call.
        return player != null ? player.getPlayWhenReady() : false;
    }

    @Override
    public void setFirstFrameListener(FirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener listener) {
        this.videoSizeListener = listener;
    }

    @Override
    public void stop() {
        // Stops playback but keeps the player, so preparePlayer can load media again, which is not
        // possible after release.
        if (player != null) {
            player.stop();
        }
    }
}
