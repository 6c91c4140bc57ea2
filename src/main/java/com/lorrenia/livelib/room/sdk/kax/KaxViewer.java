/*
 * Wraps a StarVideoView live player behind LiveViewController: it builds the view, places it in a
 * container, plays a primary URL and can move to a secondary one. Player events go to an inner
 * listener. It restarts playback on error or completion, tracks buffering and first render, turns
 * SEI packets into LiveRoomListener calls, and reports to QosReporter and Analytics. One Handler
 * carries all delayed work: the buffering timer, the stream-state check, the secondary switch and
 * restart resumes, so clearing it in release, pause and setRoomId drops them all. preload then
 * showVideo, or setup alone, must run before start. A static cache saves stream hosts per user
 * after the first audio render and gives them back to Stream before the next start.
 */
package com.lorrenia.livelib.room.sdk.kax;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.sdk.LiveRoomListener;
import com.lorrenia.livelib.room.sdk.LiveViewController;
import com.lorrenia.livelib.room.sdk.LyricSeiSource;
import com.lorrenia.livelib.room.sdk.SeiFilter;
import com.lorrenia.livelib.room.sdk.StreamLoader;
import com.lorrenia.livelib.room.sdk.qos.QosReporter;
import com.lorrenia.quasato.user.UserPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sdk.stari.net.Stream;
import sdk.stari.player.StarVideoView;
import sdk.stari.player.Utils;

public class KaxViewer implements LiveViewController {
    /**
     * url is the source being played; secondaryUrl is a pending alternative, used only when it
     * differs from url by compareTo and set to null once switched to.
     */
    protected String url, secondaryUrl;
    protected StarVideoView videoView;
    protected ViewGroup container;
    protected Context context;
    /**
     * True until the first render with audio after setup or setRoomId; that render sends
     * onHeartbeat, and later audio renders are treated as the end of buffering.
     */
    protected boolean firstRenderPending = true;
    /**
     * Epoch millis of the last playback start, where zero means no render time to report; for
     * example a start at 1000 and first render at 3500 logs duration=2500 once, then the field is
     * zeroed.
     */
    protected long playStartTime = 0;

    protected BufferDelayWatcher bufferWatcher;

    /**
     * Three-state timer, IDLE to PENDING to NOTIFIED and back to IDLE, that holds back
     * onReconnecting for five minutes of buffering; if buffering ends sooner the listener hears
     * nothing, otherwise onReconnecting is later paired with onKicked.
     */
    class BufferDelayWatcher implements Runnable {
        final int STATE_IDLE = -1;
        final int STATE_PENDING = 0;
        final int STATE_NOTIFIED = 1;
        protected int state = STATE_IDLE;

        /**
         * Accepted only from IDLE, so a repeated start while pending or notified is logged and
         * ignored instead of posting a second timer.
         */
        void notifyBufferingStart() {
            if (state != STATE_IDLE) {
                Log.w(TAG, "buffering delay notify,notifyBufferingStart,state wrong?!,state:" + state);
                return;
            }

            state = STATE_PENDING;
            // 5 * 60 * 1000 = 300000 ms; run() fires on the handler after this delay unless
            // notifyBufferingEnd removes it first.
            handler.postDelayed(this, 5 * 60 * 1000);
        }

        /**
         * PENDING cancels the timer quietly; NOTIFIED answers the earlier onReconnecting with
         * onKicked; IDLE has nothing to close and is only logged.
         */
        void notifyBufferingEnd() {
            if (state == STATE_PENDING) {
                handler.removeCallbacks(this);
                state = STATE_IDLE;
            } else if (state == STATE_NOTIFIED) {
                state = STATE_IDLE;
                if (callback != null) {
                    callback.onKicked();
                }
            } else {
                Log.w(TAG, "notifyBufferingEnd,delya,state wrong?!,state:" + state);
            }
        }

        /**
         * Removes the timer but leaves state as is; release and pause drop the whole watcher after
         * this, and setRoomId resets state to IDLE itself.
         */
        void cancel() {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            if (callback != null) {
                if (state == STATE_PENDING) {
                    Log.d(TAG, "buffering delay notify,delay runable,do notify buffering start");
                    state = STATE_NOTIFIED;
                    // 失去了心跳，进入缓冲中
                    callback.onReconnecting();
                } else {
                    Log.w(TAG, "buffering delay notify,delay runable,state wrong?!,state:" + state);
                }
            }
        }
    }

    /**
     * May be null; the code that reaches the listener checks for null first.
     */
    protected LiveRoomListener callback;

    /**
     * Shows a still of the last frame while the player is moved or stopped, and is hidden again
     * when rendering starts.
     */
    private ImageView frontImage;
    /**
     * Set while a stream-state check is posted and cleared when it runs or is cancelled;
     * scheduleStateCheck reads it so checks do not stack.
     */
    protected Runnable stateCheckTask;

    private final static String TAG = "KaxViewer";

    private TextView debugText;
    /**
     * Bound to the Looper of the thread that builds this object, so every delayed task below runs
     * on that thread.
     */
    protected Handler handler = new Handler();

    /**
     * 配置播放地址
     *
     * @param url 播放地址
     */
    public void preload(String url) {
        // Prepares a detached player: createVideoView reads this.context, which is why the context
        // is assigned before it; showVideo later adds the view to a container.
        StreamLoader.loadKax(UserPreferences.INSTANCE.getCurrentUserId(), UserPreferences.INSTANCE.getOauthToken(), false);
        Analytics.INSTANCE.logEvent("viewer", "kax_preload", "url=" + url);
        this.url = url;
        this.context = App.INSTANCE.getApplicationContext();
        bufferWatcher = new BufferDelayWatcher();

        StarVideoView starVideoView = createVideoView();
        this.videoView = starVideoView;
        setSegmentTimeout(false);
    }

    /**
     * 把预加载的播放器放入容器
     *
     * @param videoContainer 用于放置播放器的Fragment View根结点
     */
    public void showVideo(ViewGroup videoContainer) {
        // Precondition: preload has run, since the videoView added here is created there.
        frontImage = videoContainer.findViewById(R.id.jikview_front);
        this.container = videoContainer.findViewById(R.id.ijkview_frame);
        this.container.addView(this.videoView);
        this.container.setVisibility(View.VISIBLE);
        this.container.invalidate();
        Analytics.INSTANCE.logEvent("viewer", "kax_showVideo");
    }

    /**
     * 配置播放地址
     *
     * @param url            播放地址
     * @param videoContainer 用于放置播放器的Fragment View根结点
     */
    public void setup(String url, ViewGroup videoContainer) {
        // Same preparation as preload, but the view goes straight into the ijkview_frame of the
        // given root.
        StreamLoader.loadKax(UserPreferences.INSTANCE.getCurrentUserId(), UserPreferences.INSTANCE.getOauthToken(), false);
        Analytics.INSTANCE.logEvent("viewer", "kax_config", "url=" + url);
        this.url = url;
        this.context = App.INSTANCE.getApplicationContext();

        frontImage = videoContainer.findViewById(R.id.jikview_front);
        FrameLayout frameLayout = videoContainer.findViewById(R.id.ijkview_frame);
        frameLayout.setVisibility(View.VISIBLE);
        this.container = frameLayout;
        bufferWatcher = new BufferDelayWatcher();

        StarVideoView starVideoView = createVideoView();
        this.container.addView(starVideoView);
        this.container.setVisibility(View.VISIBLE);
        videoContainer.invalidate();
        this.videoView = starVideoView;

        setSegmentTimeout(false);
        // Zeroed so no render time is reported until start records a fresh one.
        this.playStartTime = 0;
        Log.i(TAG, "setupParticipant," + this.url + ",kaxVer:" + Utils.getVersion());
    }


    /**
     * 开始
     */
    @Override
    public void start() {
        Log.i(TAG, "play," + url);
        // Runs before startPlayback so any stored hosts reach Stream.setHosts before the
        // connection opens.
        HostCache.loadHostCache();
        playStartTime = System.currentTimeMillis();
        startPlayback(this.url);
        // If nothing renders within 8000 ms, checkStreamState sends onClosed; the first render
        // cancels this with scheduleStateCheck(-1).
        scheduleStateCheck(8000);
    }

    /**
     * 开始
     */
    @Override
    public void resume() {

    }

    /**
     * Stops playback and drops the watcher and all posted tasks, but unlike pause keeps the view
     * attached and not released.
     */
    @Override
    public void release() {
        Log.i(TAG, "pause");

        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }

        if (this.bufferWatcher != null) {
            this.bufferWatcher.cancel();
            this.bufferWatcher = null;
        }

        this.playStartTime = 0;

        // A null token removes every pending callback and message on this handler: watcher timer,
        // state check, secondary switch and restart resume.
        handler.removeCallbacksAndMessages(null);
        // Cleared by hand because the posted check was removed without checkStreamState running.
        this.stateCheckTask = null;
    }

    /**
     * 停止
     */
    @Override
    public void pause() {
        // Fully tears down the player; afterwards setup is needed before the object plays again.
        Log.i(TAG, "stop in");
        this.playStartTime = 0;

        StarVideoView videoView2Release = this.videoView;
        if (videoView2Release != null) {
            // Nulled first so startPlayback, switchToSecondaryUrl and the listener's checks all
            // see no view from here on.
            this.videoView = null;
            // The screenshot must be taken while the view still holds a frame, before stopPlayback
            // and release(true).
            showLastFrame(videoView2Release);
            videoView2Release.stopPlayback();
            videoView2Release.release(true);
            if (this.container != null) {
                this.container.removeView(videoView2Release);
            }

            if (this.debugText != null) {
                // debugText was added as a child of the view in createVideoView, so it is removed
                // from that view.
                videoView2Release.removeView(this.debugText);
                this.debugText = null;
            }
        }

        if (this.bufferWatcher != null) {
            this.bufferWatcher.cancel();
            this.bufferWatcher = null;
        }

        handler.removeCallbacksAndMessages(null);
        this.stateCheckTask = null;

        this.context = null;
        Log.i(TAG, "stop out");
    }

    @Override
    public void mute() {

    }

    /**
     * Does nothing once pause has nulled the view; QosReporter is told of the new source before
     * play begins.
     */
    private void startPlayback(String url) {
        if (this.videoView == null) {
            return;
        }

        QosReporter.INSTANCE.switchSource(url);
        this.videoView.setVideoURI(Uri.parse(url));
        this.videoView.start();
    }

    public void hideFrontImage() {
        if (this.frontImage != null) {
            this.frontImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showLastFrame(StarVideoView video) {
        // Needs both the front image and a view; the bitmap becomes visible over the container
        // until the next render.
        if (this.frontImage != null && video != null) {
            Bitmap bitmap = video.getScreenShot();
            this.frontImage.setImageBitmap(bitmap);
            this.frontImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置
     * <p>
     * 释放掉对UI相关的持有，后续需要这个对象，需要重新setup
     */
    @Override
    public void reset() {
        // Only drops the front image; the view, container and handler tasks stay as they are.
        this.frontImage = null;
    }

    /**
     * 更新第二播放源
     *
     * @param url 第二播放源
     */
    @Override
    public void joinRoom(String url, String from) {
        Log.i(TAG, "configSecondaryUrl: " + url);

        // compareTo needs a non-null this.url; a null argument is compared as an empty string, and
        // diff is zero when both URLs match.
        int diff = this.url.compareTo(url == null ? "" : url);
        Analytics.INSTANCE.logEvent("viewer", "kax_configSecondaryUrl", "url=" + url, "diff=" + diff, "scene=" + from);

        this.secondaryUrl = url;
        // Waits 3000 ms; if restartPlayer uses secondaryUrl first, the switch finds it null and
        // does nothing.
        handler.postDelayed(() -> switchToSecondaryUrl(), 3 * 1000);
        // Cancels any pending stream-state check.
        scheduleStateCheck(-1);
    }

    private void switchToSecondaryUrl() {
        // Switches only when a view exists and secondaryUrl is set and differs from url, so
        // joining with the same URL never restarts playback.
        if (this.videoView != null && this.secondaryUrl != null && this.secondaryUrl.compareTo(this.url) != 0) {
            Log.i(TAG, "configSecondaryUrl,trigger delay start ...");

            // Restarted so the next render time is measured from this switch.
            playStartTime = System.currentTimeMillis();

            this.url = this.secondaryUrl;
            this.secondaryUrl = null;
            Analytics.INSTANCE.logEvent("viewer", "kax_playSecondaryUrl", "scene=delay", "url=" + this.url);

            this.videoView.stopPlayback();
            startPlayback(this.url);
        }
    }

    /**
     * 切换新的播放地址
     *
     * @param url 第一播放源
     */
    @Override
    public void setRoomId(String url) {
        Log.i(TAG, "configUrl: " + url);
        // Drops every posted task, including any pending secondary switch and restart resume.
        handler.removeCallbacksAndMessages(null);
        if (this.bufferWatcher != null) {
            // State is forced to IDLE without telling the listener, even if onReconnecting was
            // already sent.
            this.bufferWatcher.state = this.bufferWatcher.STATE_IDLE;
        }

        if (this.videoView != null) {
            this.url = url;
            this.secondaryUrl = null;
            Analytics.INSTANCE.logEvent("viewer", "kax_configUrl", "url=" + this.url);

            this.videoView.addIjkVideoViewListener(null);
            this.videoView.stopPlayback();
            // The state-check task was removed from the handler but is still referenced; -1 nulls
            // it so start's scheduleStateCheck(8000) is not skipped.
            scheduleStateCheck(-1);

            // The next audio render counts as a first render again and sends onHeartbeat.
            firstRenderPending = true;

            // A fresh PlayerEventListener starts with restarting false, so events are no longer
            // muted by an unfinished restart.
            this.videoView.addIjkVideoViewListener(new PlayerEventListener());
            start();
        }
    }

    /**
     * 切换新的容器
     *
     * @param videoContainer 新的用于放置播放器的Fragment View根结点
     */
    @Override
    public void attachView(ViewGroup videoContainer) {
        // Moves the existing view into the given container as is, without looking up
        // ijkview_frame; the old container loses all its children.
        Log.i(TAG, "switchFloatMode in");

        this.context = App.INSTANCE.getApplicationContext();

        showLastFrame(this.videoView);
        if (this.container != null) {
            this.container.removeAllViews();
        }
        this.container = videoContainer;
        this.container.addView(this.videoView);
        this.container.setVisibility(View.VISIBLE);
        Log.i(TAG, "switchFloatMode out");

    }

    @Override
    public long getPosition() {
        // Returns 0 when no view exists, for example after pause.
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    /**
     * Unlike attachView, finds the front image and ijkview_frame inside the new root; the view
     * must already have a parent, whose children are all removed.
     */
    public void reattachView(ViewGroup videoContainer) {
        this.context = App.INSTANCE.getApplicationContext();

        ((ViewGroup) this.videoView.getParent()).removeAllViews();

        frontImage = videoContainer.findViewById(R.id.jikview_front);
        FrameLayout frameLayout = videoContainer.findViewById(R.id.ijkview_frame);
        frameLayout.setVisibility(View.VISIBLE);
        this.container = frameLayout;

        this.container.addView(this.videoView);
        this.container.setVisibility(View.VISIBLE);
        videoContainer.invalidate();
    }

    @Override
    public void setRoomListener(LiveRoomListener callback) {
        this.callback = callback;
    }

    /**
     * restarting mutes most player events between stopping the player and starting it again.
     */
    class PlayerEventListener implements StarVideoView.IjkVideoViewListener {
        /**
         * With a differing secondaryUrl it switches to it and resumes after 1 ms; otherwise it
         * replays the same url after 3000 ms.
         */
        private void restartPlayer() {
            Log.i(TAG, "restart player...");
            restarting = true;

            int resetDelay = 1;
            // With a watcher the listener is told only after five minutes; with none, as after
            // release or pause, onReconnecting is sent at once.
            if (callback != null) {
                if (bufferWatcher != null) {
                    bufferWatcher.notifyBufferingStart();
                } else {
                    callback.onReconnecting();
                }
            }

            // Without a view nothing is posted and restarting stays true, so later events from
            // this listener are ignored.
            if (videoView != null) {
                videoView.stopPlayback();

                if (secondaryUrl != null && secondaryUrl.compareTo(url) != 0) {
                    Log.i(TAG, "restart player,try play secondary url: " + secondaryUrl);
                    url = secondaryUrl;
                    secondaryUrl = null;
                    Analytics.INSTANCE.logEvent("viewer", "kax_playSecondaryUrl", "scene=restart", "url=" + url);
                } else {
                    resetDelay = 3 * 1000;
                }

                handler.postDelayed(() -> resumePlayback(), resetDelay);
            }
        }

        private void resumePlayback() {
            Log.i(TAG, "restart player,now: " + url);
            // Cleared before starting so render and error events from the new attempt are handled.
            restarting = false;

            startPlayback(url);
            playStartTime = System.currentTimeMillis();
            // If nothing renders within 5000 ms, checkStreamState sends onClosed, unless a check
            // is already pending.
            scheduleStateCheck(5000);
        }

        boolean restarting = false;

        @Override
        public void onRenderingStart(boolean hasAudio) {
            if (restarting) {
                return;
            }

            Log.i(TAG, "onRenderingStart");
            // Positive only once per start, so the render time is logged once.
            if (playStartTime > 0) {
                long duration = System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
                Analytics.INSTANCE.logEvent("viewer", "kax_video_render_start", "duration=" + duration, "url=" + url, "video=" + hasAudio);
            }

            QosReporter.INSTANCE.onRender(hasAudio);
            // The stream is rendering, so the pending check is cancelled.
            scheduleStateCheck(-1);

            if (frontImage != null) {
                frontImage.setVisibility(View.INVISIBLE);
            }

            if (videoView != null) {
                // The view was created at alpha 0 and only shows from its first render on.
                videoView.setAlpha(1.0f);
                videoView.bringToFront();
            }

            // Only renders with audio reach the listener: the first sends onHeartbeat and saves
            // hosts; later ones close the buffering period.
            if (callback != null && hasAudio) {
                if (firstRenderPending) {
                    firstRenderPending = false;
                    callback.onHeartbeat();
                    HostCache.saveHostCache();
                } else {
                    if (bufferWatcher == null) {
                        callback.onKicked();
                    } else {
                        bufferWatcher.notifyBufferingEnd();
                    }
                }
            }
        }

        @Override
        public void onIjkplayerCompleted() {
            if (restarting) {
                return;
            }

            QosReporter.INSTANCE.onError(-99, "onIjkplayerCompleted");
            Log.i(TAG, "onIjkplayerCompleted");
            Analytics.INSTANCE.logEvent("viewer", "kax_onIjkplayerCompleted", "url=" + url);
            restartPlayer();
        }

        @Override
        public void onError(int error, int detail) {
            if (restarting) {
                return;
            }

            QosReporter.INSTANCE.onError(error, "implError_" + detail);
            Log.i(TAG, "onIJKError," + error + "," + detail);
            Analytics.INSTANCE.logEvent("viewer", "kax_onIjkplayerError", "url=" + url, "error=" + error, "detail=" + detail);
            restartPlayer();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // Buffering progress is not used beyond the restarting check.
            if (restarting) {
                return;
            }
        }

        @Override
        public void onBufferingStart() {
            if (restarting) {
                return;
            }

            QosReporter.INSTANCE.onBuffering(true);
            // A differing secondary URL is tried at once through restartPlayer, which resumes
            // after 1 ms.
            if (secondaryUrl != null && secondaryUrl.compareTo(url) != 0) {
                Log.i(TAG, "onBufferingStart,restart,try secondary url...");
                restartPlayer();
            } else {
                if (callback != null) {
                    if (bufferWatcher != null) {
                        bufferWatcher.notifyBufferingStart();
                    } else {
                        callback.onReconnecting();
                    }
                }
                // Adds a 10000 ms check only if none is pending; for example, an unfinished 8000
                // ms check from start stays in place.
                scheduleStateCheck(10000);
            }
        }

        @Override
        public void onBufferingEnd() {
            if (restarting) {
                return;
            }

            QosReporter.INSTANCE.onBuffering(false);
            if (callback != null) {
                if (bufferWatcher != null) {
                    bufferWatcher.notifyBufferingEnd();
                } else {
                    callback.onKicked();
                }
            }
            scheduleStateCheck(-1);
        }

        @Override
        public void onUrlSwitch(String url) {
            Log.i(TAG, "onUrlSwitch," + url);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
            // Works only when debugText was created, the preference is on and both sizes are
            // positive.
            if (debugText != null && width > 0 && height > 0 && AppPreferences.INSTANCE.getPlayerShowResolution()) {
                debugText.setText(String.format("video: %d x %d", width, height));
            }
        }

        @Override
        public void onVideoSeiData(int seiType, long ts100Nnano, byte[] data) {
            JSONObject seiData = SeiFilter.parseSeiPayload(seiType, data);
            if (seiData != null) {
                SeiFilter.SeiPacket packet = SeiFilter.toPacket(seiData);
                if (packet != null && callback != null) {
                    Iterator<Map.Entry<Integer, Object>> entries = packet.entries.iterator();
                    while (entries.hasNext()) {
                        Map.Entry<Integer, Object> entry = entries.next();
                        // getKey() is an Integer compared with an int literal, so it is unboxed
                        // and compared by value.
                        if (entry.getKey() == 1) {
                            callback.onConnectResult((boolean) entry.getValue(), packet.timestamp, packet.uid);
                        } else if (entry.getKey() == 2) {
                            LyricSeiSource.LyricSnapshot snapshot = (LyricSeiSource.LyricSnapshot) entry.getValue();

                            dispatchStreamEvent(packet.uid, packet.timestamp, ts100Nnano, snapshot);
                        }
                    }
                }
            }
        }

        /**
         * act 0, 1 and 2 map to onRoomJoined, onRoomLeft and onRoomUpdated; any other act is
         * dropped, and ts100nanno passes through unchanged.
         */
        private void dispatchStreamEvent(String uid, long timestamp, long ts100nanno, LyricSeiSource.LyricSnapshot snapshot) {
            if (snapshot.act == 0) {
                callback.onRoomJoined(uid, timestamp, ts100nanno, snapshot.songId, snapshot.pos);
            } else if (snapshot.act == 1) {
                callback.onRoomLeft(uid, timestamp, ts100nanno, snapshot.songId, snapshot.pos);
            } else if (snapshot.act == 2) {
                callback.onRoomUpdated(uid, timestamp, ts100nanno, snapshot.songId, snapshot.pos);
            }
        }
    }

    private void checkStreamState() {
        // Cleared first so a new check can be scheduled even from inside the listener call.
        stateCheckTask = null;

        if (callback != null) {
            Analytics.INSTANCE.logEvent("viewer", "kax_notifyCheckStreamState", "url=" + url);
            Log.i(TAG, "setupVideoStateWatcher,call onCheckStreamState");
            callback.onClosed();
        }
    }

    // A delay <= 0 cancels the pending check; otherwise a check is scheduled unless one is already pending
    private void scheduleStateCheck(int delay) {
        Log.i(TAG, "setupVideoStateWatcher,delay:" + delay);

        if (delay <= 0) {
            if (stateCheckTask != null) {
                handler.removeCallbacks(stateCheckTask);
                stateCheckTask = null;
            }
            return;
        }

        if (stateCheckTask != null) {
            return;
        }

        stateCheckTask = () -> checkStreamState();
        handler.postDelayed(stateCheckTask, delay);
    }

    /**
     * Passes "2" to Stream in debug mode and "5" otherwise; "" + 5 yields the string "5".
     */
    public void setSegmentTimeout(boolean debug) {
        if (debug) {
            Stream.setFlagsOption("kax_segment_timeout_duration", "2");
        } else {
            Stream.setFlagsOption("kax_segment_timeout_duration", "" + 5);
        }
    }

    private StarVideoView createVideoView() {
        // MATCH_PARENT for both width and height fills the container.
        int flags = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(flags, flags);

        StarVideoView videoView = new StarVideoView(this.context);
        videoView.setLayoutParams(lp);
        videoView.addIjkVideoViewListener(new PlayerEventListener());
        videoView.setVisibility(View.VISIBLE);

        String placeholder;
        // On API levels above 19 a non-empty value is passed, else an empty string.
        if (Build.VERSION.SDK_INT > 19) {
            placeholder = "fcc-_es2";
        } else {
            placeholder = "";
        }

        videoView.setParams(1, placeholder, false, false, false, true);
        // Kept transparent until onRenderingStart sets alpha to 1.
        videoView.setAlpha(0f);

        videoView.setFocusable(false);
        videoView.clearFocus();

        videoView.setStreamType(Stream.Type.LIVE);

        // Only SEI of this type reaches onVideoSeiData.
        videoView.subscribeSEIType(5);

        // show debug info
        if (AppPreferences.INSTANCE.getPlayerShowResolution()) {
            this.debugText = new TextView(this.context);
            this.debugText.setTextColor(Color.BLUE);
            videoView.addView(this.debugText);
        }
        return videoView;
    }

    /**
     * Static, so shared by all instances: cachedHostMap holds the last saved map to skip repeat
     * writes, and cachedHost holds the user id already loaded, so loading runs once per user per
     * process.
     */
    static class HostCache {
        static private Map<String, String> cachedHostMap;
        static private String cachedHost;

        static void saveHostCache() {
            Log.d(TAG, "saveCacheHost");
            HostCacheEntry hostCacheEntry = new HostCacheEntry();
            // Stream.getHosts fills the map and returns an id; it is saved only if that id is
            // non-empty, matches the current user and the map has entries.
            String uid = Stream.getHosts(hostCacheEntry.hostMap);

            if (!TextUtils.isEmpty(uid)
                    && hostCacheEntry.hostMap.size() > 0
                    && uid.compareTo(UserPreferences.INSTANCE.getCurrentUserId()) == 0) {
                if (hostCacheEntry.hostMap.equals(cachedHostMap)) {
                    return;
                }

                String jsonStr = JsonUtils.toJson(hostCacheEntry);
                if (jsonStr != null) {
                    // Recorded only after a successful JSON encoding, so a failed encoding is
                    // retried on the next save.
                    cachedHostMap = hostCacheEntry.hostMap;
                    SharedPreferences sp = UserPreferences.INSTANCE.getMPreferences();
                    if (sp != null) {
                        sp.edit().putString("KEY_KAX_STREAM_HOST", jsonStr).apply();
                    }
                }
            }
        }

        static void loadHostCache() {
            Log.d(TAG, "loadCacheHost");
            // Skips work when this user's cache was already loaded in this process.
            if (cachedHost != null && cachedHost.compareTo(UserPreferences.INSTANCE.getCurrentUserId()) == 0) {
                return;
            }

            cachedHost = UserPreferences.INSTANCE.getCurrentUserId();
            SharedPreferences sp = UserPreferences.INSTANCE.getMPreferences();
            // A missing SharedPreferences is treated as nothing stored, so sp is non-null wherever
            // jsonStr is.
            String jsonStr = sp != null ? sp.getString("KEY_KAX_STREAM_HOST", null) : null;
            if (jsonStr == null) {
                return;
            }

            HostCacheEntry cachedEntry = JsonUtils.fromJson(jsonStr, HostCacheEntry.class);
            if (cachedEntry != null
                    && !TextUtils.isEmpty(cachedEntry.host)
                    && cachedEntry.hostMap != null
                    && !cachedEntry.hostMap.isEmpty()
                    && cachedEntry.host.compareTo(UserPreferences.INSTANCE.getCurrentUserId()) == 0) {
                Stream.setHosts(UserPreferences.INSTANCE.getCurrentUserId(), UserPreferences.INSTANCE.getOauthToken(), cachedEntry.hostMap);

                // Overwrites the stored value with an empty string, so a saved entry is applied
                // once.
                sp.edit().putString("KEY_KAX_STREAM_HOST", "").apply();
            }
        }

        /**
         * The stored JSON shape; host defaults to the current user id when created, so a saved
         * entry records the user it belongs to.
         */
        static class HostCacheEntry {
            String host = UserPreferences.INSTANCE.getCurrentUserId();
            Map<String, String> hostMap = new HashMap<>();
        }
    }
}
