/*
 * Declares the contract that the player package codes against. A nested listener receives state,
 * error and video-size callbacks. The methods bind a Surface or TextureView, load a playlist or a
 * single MediaItem, drive transport, and query state, position and duration.
 */
package com.lorrenia.quasato.player;

import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.lorrenia.quasato.player.playlist.MediaItem;

import java.util.List;

public interface Player2 {

    public interface PlayerEventListener {
        /**
         * PlayerEventHandler compares playbackState with Player.STATE_READY, STATE_ENDED and
         * STATE_IDLE.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayerError(Exception error);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    void addEventListener(PlayerEventListener listener);

    void setSurface(Surface surface);

    void clearSurface(Surface surface);

    void setTextureView(TextureView textureView);

    void clearTextureView(TextureView textureView);

    void setPlaylist(List<Uri> sources, long position);

    void prepare();

    boolean isPrepared();

    void play();

    void pause();

    void resume();

    void seekTo(long positionMs);

    void stop();

    void next();

    void previous();

    boolean isPlaying();

    boolean isLoading();

    int getPlaybackState();

    long getPosition();

    long getDuration();

    /**
     * QuasaToPlayerService.PlayerBinder.playCurrent passes PlayDataManager's current media here,
     * and it calls no play() afterwards.
     */
    void setSource(MediaItem mediaItem);

}
