/*
 * Runs the host's start as two chained requests guarded by the starting flag: a start tap sets it,
 * a successful prepare passes the returned live to startLive, and each refusal or error that the
 * observers report clears it so start can be tapped again. Taps only reach the listener once one
 * is set, and start stays disabled from construction until onPreviewReady. The cover goes out
 * through the listener together with this view's PrepareHandler; the path comes back on the main
 * thread into setCover, which keeps it in coverPath for startLive. release cuts both the handler's
 * link back to the view and the listener.
 */
package com.lorrenia.livelib.room.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.live.model.response.BaseResponse;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveModelResponse;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.sdk.StreamTypeHelper;
import com.lorrenia.quasato.live.model.LiveModel;

import java.io.File;

/**
 * The host's page before going live, over the camera's preview: the live's title and cover, the
 * camera switch, beauty and filter buttons, close, and start. Start prepares the live on the
 * server (/live/live/pre, with the stream types that the app can publish), starts it with the
 * title and cover (/live/live/start) and hands the live to the listener; a start that the server
 * refuses shows its reason. The cover is taken with the camera: the listener gets the handler, and
 * the cropped photo's path comes back to it as message 3.
 */
public class LiveRoomPrepareView extends FrameLayout implements View.OnClickListener {

    public interface PrepareListener {
        void onLiveCreated(LiveModel liveModel, String shareOption);

        void onCoverOptionSelected(int option, PrepareHandler prepareHandler);

        void onEarbackChanged(boolean isHeadsetPlugged);

        void onLivePrepareCancel();

        void onSwitchCamera();

        void onBeautyClick();

        void onFilterClick();
    }

    /** Takes the cropped cover's path as message 3. */
    public static class PrepareHandler extends Handler {
        /**
         * Cleared by release, so a photo path that arrives after the view is released is dropped
         * instead of loading into a released view.
         */
        private LiveRoomPrepareView view;

        PrepareHandler(LiveRoomPrepareView view) {
            // Bound to the main looper, so handleMessage, and with it setCover's image load, runs
            // on the UI thread whichever thread sends the message.
            super(Looper.getMainLooper());
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code, or a payload that is not a String, is ignored.
            if (msg.what == 3 && view != null && msg.obj instanceof String) {
                view.setCover((String) msg.obj);
            }
        }
    }

    private final EditText titleView;
    private final ImageView coverView;
    private final View controls;
    private final View startView;
    /**
     * One handler for the view's whole life; the same instance goes to the listener on each cover
     * tap.
     */
    private final PrepareHandler handler = new PrepareHandler(this);
    private PrepareListener listener;
    private String coverPath;
    /**
     * True from a start tap until a request fails; it stays true after a success, so further taps
     * never send a second prepare.
     */
    private boolean starting;

    public LiveRoomPrepareView(Context context) {
        this(context, null);
    }

    public LiveRoomPrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_room_prepare_view, this, true);
        titleView = findViewById(R.id.live_prepare_title);
        coverView = findViewById(R.id.live_prepare_cover);
        controls = findViewById(R.id.live_prepare_controls);
        startView = findViewById(R.id.live_prepare_start);
        for (int id : new int[]{R.id.live_prepare_close, R.id.live_prepare_cover, R.id.live_prepare_switch_camera,
                R.id.live_prepare_beauty, R.id.live_prepare_filter, R.id.live_prepare_start}) {
            findViewById(id).setOnClickListener(this);
        }
        // Start stays off until onPreviewReady reports the camera preview.
        startView.setEnabled(false);
    }

    public void setPrepareListener(PrepareListener listener) {
        this.listener = listener;
    }

    /** The camera shows: the live may start. */
    public void onPreviewReady() {
        startView.setEnabled(true);
    }

    public void showControls() {
        controls.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        controls.setVisibility(View.GONE);
    }

    /** Back on the page cancels the preparing. */
    public boolean onBackPressed() {
        // Returns false when the page is hidden or has no listener, leaving the back press to the
        // caller.
        if (getVisibility() == View.VISIBLE && listener != null) {
            listener.onLivePrepareCancel();
            return true;
        }
        return false;
    }

    public void release() {
        // Drops queued messages first, then unlinks the view, so neither a pending path nor a
        // later one reaches setCover.
        handler.removeCallbacksAndMessages(null);
        handler.view = null;
        listener = null;
    }

    void setCover(String path) {
        coverPath = path;
        // The path is kept even if the image fails to load, and startLive sends it as the cover.
        ImageLoader2.with(getContext()).load(new File(path)).into(coverView);
    }

    @Override
    public void onClick(View v) {
        // Without a listener each tap, start included, does nothing and starting stays false.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.live_prepare_close) {
            listener.onLivePrepareCancel();
        } else if (id == R.id.live_prepare_cover) {
            listener.onCoverOptionSelected(1, handler);
        } else if (id == R.id.live_prepare_switch_camera) {
            listener.onSwitchCamera();
        } else if (id == R.id.live_prepare_beauty) {
            listener.onBeautyClick();
        } else if (id == R.id.live_prepare_filter) {
            listener.onFilterClick();
        } else if (id == R.id.live_prepare_start && !starting) {
            starting = true;
            prepareLive(titleView.getText().toString().trim());
        }
    }

    private void prepareLive(String title) {
        // Sends the device's model fields and core count, and the stream types as one string with
        // a comma between each pair, so two types give one comma.
        LiveApiRepository.INSTANCE.prepareLive(title, Build.DEVICE, Build.MANUFACTURER, Build.HARDWARE,
                Runtime.getRuntime().availableProcessors(), 0, TextUtils.join(",", StreamTypeHelper.INSTANCE.getActiveStreamTypes()),
                new BaseObserver<LiveModelResponse>() {
                    @Override
                    public void onSuccess(LiveModelResponse response) {
                        if (response.live == null) {
                            // A success without a live is routed into onError, so it clears
                            // starting and shows the same failure toast.
                            onError(new IllegalStateException("no live"));
                        } else {
                            startLive(response.live, title);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        starting = false;
                        ToastUtilsKt.showToastResId(R.string.live_prepare_failed);
                    }
                });
    }

    private void startLive(LiveModel live, String title) {
        if (!TextUtils.isEmpty(title)) {
            // An empty title keeps the name the prepared live came with; a missing cover likewise
            // keeps its photo.
            live.name = title;
        }
        if (coverPath != null) {
            live.live_photo = coverPath;
        }
        // live_id must parse as a decimal long here. The live object is changed in place, so the
        // listener later receives the same title and cover that were sent.
        LiveApiRepository.INSTANCE.startLive(Long.parseLong(live.live_id), live.name, live.live_photo, 0, 0, null, 0,
                new BaseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // the server refused to start it (dm_error): its reason shows, and start may be tapped again
                        if (response.dm_error != 0) {
                            starting = false;
                            if (TextUtils.isEmpty(response.error_msg)) {
                                ToastUtilsKt.showToastResId(R.string.live_prepare_failed);
                            } else {
                                ToastUtilsKt.showToast(response.error_msg);
                            }
                        } else if (listener != null) {
                            // starting is not cleared here, so start stays blocked once the
                            // listener takes over.
                            listener.onLiveCreated(live, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse error gets the generic toast, unlike a refusal, which
                        // can show the server's own text.
                        starting = false;
                        ToastUtilsKt.showToastResId(R.string.live_prepare_failed);
                    }
                });
    }
}
