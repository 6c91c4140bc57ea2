/*
 * Builds one process-wide Player2 on first request, wrapping the shared DispatchingPlayer from
 * PlayerHolderKt, and hands that same instance out afterwards. The wrapper registers itself once,
 * in its constructor, as the progress and video-size listener of that player. It turns each
 * progress code into a state change or an error for its own listeners. Most Player2 calls pass
 * straight through, but next and previous go to PlayerController's queue. The wrapper also owns a
 * Surface it builds from a TextureView's SurfaceTexture and releases when the texture goes away or
 * the view is replaced.
 */
package com.lorrenia.quasato.player;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.lorrenia.quasato.player.playlist.MediaItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The play service's player: the app's one shared player (PlayerHolderKt's DispatchingPlayer) seen
 * through the Player2 calls that the play service, PlayerController and the play pages make. Its
 * state codes reach the listeners as Player.STATE_* (a failure as an error).
 */
public final class PlayerHolder {

    /**
     * Set only inside the synchronized getPlayer and never replaced afterwards.
     */
    private static Player2 player;

    private PlayerHolder() {
    }

    /**
     * Synchronized so that two threads asking at once cannot build two wrappers that would both
     * register as listeners on the shared player.
     */
    public static synchronized Player2 getPlayer() {
        if (player == null) {
            player = new SharedPlayer(PlayerHolderKt.getPlayerInstance());
        }
        return player;
    }

    private static final class SharedPlayer implements Player2, Playback.ProgressListener, Playback.VideoSizeListener {
        private final DispatchingPlayer player;
        /**
         * Copy-on-write, so the loops in the callbacks walk a snapshot and a listener added during
         * a callback does not disturb the iteration.
         */
        private final List<PlayerEventListener> listeners = new CopyOnWriteArrayList<>();
        private TextureView textureView;
        /**
         * Owned here: created in attach, released in detach, and set on the player only while
         * textureView's texture is alive.
         */
        private Surface textureSurface;

        SharedPlayer(DispatchingPlayer player) {
            this.player = player;
            // Because getPlayer builds the wrapper once, these registrations also happen once per
            // process.
            player.addStateListener(this);
            player.addVideoListener(this);
        }

        /** Playback's state codes as Player.STATE_* (-1, a failure, stays -1). */
        private static int stateOf(int code) {
            // Codes 12, 21 and 23 all map to READY, so playing and paused differ only in the
            // playWhenReady flag that onProgress sends. Codes not listed here, such as 0 or 1,
            // fall to IDLE.
            switch (code) {
                case -1:
                    return -1;
                case 11:
                    return Player.STATE_BUFFERING;
                case 12:
                case 21:
                case 23:
                    return Player.STATE_READY;
                case 31:
                    return Player.STATE_ENDED;
                default:
                    return Player.STATE_IDLE;
            }
        }

        @Override
        public void onProgress(Playback playback, int progress) {
            // A failure reaches listeners as an error carrying the current uri, not as a state
            // change.
            if (progress == -1) {
                for (PlayerEventListener listener : listeners) {
                    listener.onPlayerError(new Exception("playback failed: " + player.getUri()));
                }
                return;
            }
            // Code 1 is dropped here, so listeners see no IDLE for it, although getPlaybackState
            // would report IDLE for the same code.
            if (progress == 1) {
                return;
            }
            for (PlayerEventListener listener : listeners) {
                // playWhenReady is true only for 21: for example, 23 gives (false, READY) and 11
                // gives (false, BUFFERING).
                listener.onPlayerStateChanged(progress == 21, stateOf(progress));
            }
        }

        @Override
        public void onVideoSizeChanged(Playback playback, int width, int height, int rotation, float pixelRatio) {
            for (PlayerEventListener listener : listeners) {
                listener.onVideoSizeChanged(width, height, rotation, pixelRatio);
            }
        }

        @Override
        public void addEventListener(PlayerEventListener listener) {
            // Null and an already registered listener are ignored, so no listener is called twice
            // for one event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void setSurface(Surface surface) {
            player.setSurface(surface);
        }

        @Override
        public void clearSurface(Surface surface) {
            player.clearSurface(surface);
        }

        @Override
        public void setTextureView(TextureView view) {
            // Detaches the previous view first, removing its texture listener and releasing its
            // Surface, so an old view cannot keep rendering.
            clearTextureView(textureView);
            textureView = view;
            if (view == null) {
                return;
            }
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    attach(texture);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    detach();
                    // Returning true lets the TextureView release the SurfaceTexture itself, after
                    // detach has already taken it off the player.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            // A texture that already exists triggers no onSurfaceTextureAvailable, so it is
            // attached here directly.
            if (view.isAvailable()) {
                attach(view.getSurfaceTexture());
            }
        }

        private void attach(SurfaceTexture texture) {
            // Releases any earlier Surface before making a new one, so a second available texture
            // does not leave the first one alive.
            detach();
            textureSurface = new Surface(texture);
            player.setSurface(textureSurface);
        }

        private void detach() {
            if (textureSurface != null) {
                // The Surface is taken off the player before it is released, so the player never
                // draws into a released Surface.
                player.clearSurface(textureSurface);
                textureSurface.release();
                textureSurface = null;
            }
        }

        @Override
        public void clearTextureView(TextureView view) {
            // Only the view currently held is cleared, so a call with a stale view changes
            // nothing.
            if (view != null && view == textureView) {
                view.setSurfaceTextureListener(null);
                textureView = null;
                detach();
            }
        }

        @Override
        public void setPlaylist(List<Uri> sources, long position) {
            // A null list is passed on as an empty list.
            player.setPlaylist(sources != null ? sources : Collections.emptyList(), position);
        }

        @Override
        public void prepare() {
            player.prepare();
        }

        @Override
        public boolean isPrepared() {
            return player.isPrepared();
        }

        @Override
        public void play() {
            player.play();
        }

        @Override
        public void pause() {
            player.pause();
        }

        @Override
        public void resume() {
            // Resume starts playback exactly as play does.
            player.play();
        }

        @Override
        public void seekTo(long positionMs) {
            player.seekTo(positionMs);
        }

        @Override
        public void stop() {
            player.stop();
        }

        /** The next item of the play queue. */
        @Override
        public void next() {
            PlayerController.getInstance().playNext(PlayerController.PlaybackStopReason.SWITCH);
        }

        /** The previous item of the play queue. */
        @Override
        public void previous() {
            PlayerController.getInstance().playPrevious(PlayerController.PlaybackStopReason.SWITCH);
        }

        @Override
        public boolean isPlaying() {
            // Only code 21 counts as playing, so a paused (23) or buffering (11) player reports
            // false.
            return player.getProgress() == 21;
        }

        @Override
        public boolean isLoading() {
            return player.isBuffering();
        }

        @Override
        public int getPlaybackState() {
            return stateOf(player.getProgress());
        }

        @Override
        public long getPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return player.getDuration();
        }

        /** Opens the item's media (prepared, not started: play() starts it). */
        @Override
        public void setSource(MediaItem mediaItem) {
            String url = mediaItem != null ? mediaItem.getCurrentUrl() : null;
            // A null item, or one with no local or remote url, resets the player instead of
            // opening anything.
            if (TextUtils.isEmpty(url)) {
                player.reset();
                return;
            }
            player.open(Uri.parse(url), false, false, Collections.emptyMap());
        }
    }
}
