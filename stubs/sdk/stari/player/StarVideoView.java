package sdk.stari.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sdk.stari.net.Stream;

/**
 * Stand-in for the streaming SDK's native player view (sdk.stari.player.StarVideoView), which no
 * registry serves: it keeps the state that its callers set (address, mute, stream type, listeners)
 * and the play clock; it fetches, decodes and plays nothing. Started, it tells its listeners that
 * rendering began and hands its player context (a number of its own) to the custom listener.
 * A FrameLayout, as the SDK's view is a ViewGroup: its callers add a debug text over the picture.
 */
public class StarVideoView extends FrameLayout {

    /** Told the player's native context once the player is made. */
    public interface CustomListener {
        void onPlayerContextReady(long context);
    }

    public interface IjkVideoViewListener {
        void onRenderingStart(boolean isFirst);

        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

        void onVideoSeiData(int typeLength, long millisecond, byte[] uuidContent);

        void onIjkplayerCompleted();

        void onError(int what, int extra);

        void onBufferingUpdate(int percent);

        void onBufferingStart();

        void onBufferingEnd();

        void onUrlSwitch(String url);
    }

    private static long nextContext = 1;

    private final List<IjkVideoViewListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CustomListener customListener;
    private Uri uri;
    private Stream.Type streamType;
    private boolean muted;
    private long startedAt = -1;

    public StarVideoView(Context context) {
        super(context);
    }

    public void addIjkVideoViewListener(IjkVideoViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCustomListener(CustomListener listener) {
        customListener = listener;
    }

    public void setParams(int decoder, String format, boolean a, boolean b, boolean c, boolean d) {
    }

    public void setStreamType(Stream.Type type) {
        streamType = type;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setWaitSurfaceCreated(boolean wait) {
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
    }

    public void start() {
        if (uri == null) {
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        final long context = nextContext++;
        handler.post(() -> {
            if (customListener != null) {
                customListener.onPlayerContextReady(context);
            }
            for (IjkVideoViewListener listener : new ArrayList<>(listeners)) {
                listener.onRenderingStart(true);
            }
        });
    }

    public void stopPlayback() {
        startedAt = -1;
        handler.removeCallbacksAndMessages(null);
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        listeners.clear();
        customListener = null;
    }

    /** How long (ms) the stream has played since it started; 0 while stopped. */
    public long getExtraTime() {
        return startedAt < 0 ? 0 : SystemClock.elapsedRealtime() - startedAt;
    }

    /** The play position (ms): for a live stream, how long it has played; 0 while stopped. */
    public long getCurrentPosition() {
        return getExtraTime();
    }

    /** The last frame shown: none, as the stand-in renders nothing. */
    public android.graphics.Bitmap getScreenShot() {
        return null;
    }

    /** Asks for the stream's SEI messages of this type: the stand-in receives none. */
    public void subscribeSEIType(int type) {
    }
}
