package com.lorrenia.quasato.general.album.mv;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorrenia.quasato.general.bean.UserAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an album as a slideshow in an {@link AlbumView}: one photo every {@link #PHOTO_MS},
 * round and round, from start until stop; pause and resume hold it with the page. Without an
 * album the view shows the cover.
 */
public class AlbumController {

    static final long PHOTO_MS = 3000;

    protected final Activity activity;
    protected final AlbumView albumView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UserAlbum.UserAlbumPhoto> photos = new ArrayList<>();
    private int placeholder;
    private int index;
    private boolean started;
    private boolean paused;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!started || paused || photos.isEmpty()) {
                return;
            }
            index = (index + 1) % photos.size();
            albumView.showImage(photos.get(index).cloudUrl, placeholder, true);
            handler.postDelayed(this, PHOTO_MS);
        }
    };

    public AlbumController(Activity activity, AlbumView albumView) {
        this(activity, albumView, true);
    }

    /**
     * @param gradientEnabled whether the view starts with its bottom gradient
     */
    public AlbumController(Activity activity, AlbumView albumView, boolean gradientEnabled) {
        this.activity = activity;
        this.albumView = albumView;
        albumView.setGradientVisible(gradientEnabled);
    }

    public AlbumController setGradientEnabled(boolean enabled) {
        albumView.setGradientVisible(enabled);
        return this;
    }

    /** The image shown while a photo loads or when there is none. */
    public AlbumController setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Plays these photos from the first (null: none). */
    public AlbumController setAlbum(UserAlbum album) {
        photos.clear();
        if (album != null && album.photos != null) {
            photos.addAll(album.photos);
        }
        index = 0;
        return this;
    }

    /** Adds a further page of photos to the ones playing. */
    public void appendAlbum(UserAlbum album) {
        if (album != null && album.photos != null) {
            for (UserAlbum.UserAlbumPhoto photo : album.photos) {
                if (!photos.contains(photo)) {
                    photos.add(photo);
                }
            }
        }
    }

    /** Shows the cover (while no album plays). */
    public void setCover(String url, int placeholder, boolean fade) {
        this.placeholder = placeholder;
        if (!started || photos.isEmpty()) {
            albumView.showImage(url, placeholder, fade);
        }
    }

    public void setDefaultCover(String url, int placeholder, boolean fade) {
        setCover(url, placeholder, fade);
    }

    public void start() {
        started = true;
        paused = false;
        handler.removeCallbacks(next);
        if (!photos.isEmpty()) {
            albumView.showImage(photos.get(index).cloudUrl, placeholder, true);
            handler.postDelayed(next, PHOTO_MS);
        }
    }

    /** start, returning nothing (for chaining after setAlbum). */
    public void play() {
        start();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(next);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(next);
    }

    public void resume() {
        if (started && paused) {
            paused = false;
            handler.postDelayed(next, PHOTO_MS);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return started && !paused && !photos.isEmpty();
    }

    /** Whether there are photos to play. */
    public boolean isReady() {
        return !photos.isEmpty();
    }

    public void release() {
        stop();
        photos.clear();
        albumView.clear();
    }
}
