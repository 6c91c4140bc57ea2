/*
 * Wraps one StarVideoView that plays the KTV stream at pushUrl. createView builds the view and
 * must come before the other calls, which do nothing while no view exists. setPushUrl must come
 * before startPlayback or resumePlayback. leaveRoom stops and releases the view and sets released.
 * After that, createView and resumePlayback return at once, so this instance can never make
 * another view.
 */
package com.lorrenia.quasato.ktv.stream;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import sdk.stari.net.Stream;
import sdk.stari.player.StarVideoView;

public class KtvKaxPlayer {

    private final String TAG = "KtvKaxPlayer";
    private StarVideoView videoView;
    private String pushUrl = null;
    /**
     * Set once by leaveRoom and never reset.
     */
    private boolean released = false;

    public void createView(Context context, String pullUrl) {
        if (released) {
            return;
        }
        StarVideoView videoView = new StarVideoView(context);
        videoView.addIjkVideoViewListener(null);
        videoView.setVisibility(View.VISIBLE);
        videoView.setParams(1, "fcc-_es2", false, false, false, true);
        videoView.setStreamType(Stream.Type.KTV);
        this.videoView = videoView;
    }

    public void setPushUrl(String url) {
        pushUrl = url;
    }

    public void setMuted(boolean muted) {
        if (this.videoView == null) {
            return;
        }
        this.videoView.setMuted(muted);
    }

    public void startPlayback() {
        if (videoView == null) {
            return;
        }

        Log.d(TAG, "setPushURI," + pushUrl);
        videoView.setWaitSurfaceCreated(false);
        videoView.setVideoURI(Uri.parse(pushUrl));
        videoView.start();
    }

    public void leaveRoom() {
        Log.i(TAG,"leaveRoom in");
        if (this.videoView != null) {
            StarVideoView view = this.videoView;
            view.stopPlayback();
            view.release(true);
            this.videoView = null;
        }
        Log.i(TAG,"leaveRoom out");

        released = true;
    }

    public void resumePlayback() {
        if (released) {
            return;
        }
        if (this.videoView == null) {
            return;
        }
        // Unlike startPlayback, this also checks released; it sets the same pushUrl again and
        // restarts playback.
        this.videoView.setVideoURI(Uri.parse(this.pushUrl));
        this.videoView.start();
    }

    public void setCustomListener(StarVideoView.CustomListener l) {
        if (videoView != null) {
            // The wrapper passes the key on only when l is non-null, so a null listener is
            // tolerated. If this is called before createView, the listener is dropped.
            videoView.setCustomListener(key -> notifyPlayerContextReady(l, key));
        }
    }

    private static void notifyPlayerContextReady(StarVideoView.CustomListener l, long key) {
        if (l != null) {
            l.onPlayerContextReady(key);
        }
    }

    public void addIjkVideoViewListener(StarVideoView.IjkVideoViewListener l) {
        if (videoView != null) {
            videoView.addIjkVideoViewListener(l);
        }
    }

    public long getExtraTime() {
        // Returns 0 when no view exists, either before createView or after leaveRoom.
        if (videoView == null) {
            return 0;
        } else {
            return videoView.getExtraTime();
        }
    }
}
