package sdk.stari.net;

import android.media.MediaFormat;
import android.net.Uri;

import java.util.Map;

import sdk.stari.Stari;

/**
 * Base for streamers; both create() methods build a KaxStreamer.
 */
public abstract class Streamer {
    public static void initialize() {
        Stari.load();
    }

    /**
     * Returns null instead of throwing when the constructor rejects its arguments with
     * IllegalArgumentException. Other exceptions propagate.
     */
    public static Streamer create(Stream.Type type, String sessionId, String region, int timeout,
                                  Map<String, Object> options, Map<String, Object> extraOptions,
                                  Listener listener) {
        try {
            return new KaxStreamer(type, listener, sessionId, region, options, extraOptions, timeout);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Same as above, but takes the stream details from a Uri.
     */
    public static Streamer create(Stream.Type type,
                                  Uri streamInfo,
                                  int timeout,
                                  Map<String, Object> options,
                                  Map<String, Object> extraOptions,
                                  Listener listener) {
        try {
            return new KaxStreamer(type, listener, streamInfo, options, extraOptions, timeout);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public abstract void sendVideoData(long pts, byte[] data, boolean isKeyFrame);
    public abstract void sendAudioData(long pts, byte[] data);

    public interface Listener {
        /**
         * called when this streamer is closed
         * @param event : one of CLOSE_EVENT
         */
        public void onClose(Streamer streamer, final int event, final String errorInfo);

        /**
         * session is established
         *
         * @param publishUrl publish url
         * @param playUrl play url
         */
        public void onConnected(Streamer streamer, String publishUrl, String playUrl);
        public void onForceVideoKeyFrame(Streamer streamer);

        /**
         * called when bitrate should change
         * @param anchor : the old bitrate
         * @param target : the target bitrate
         * @param fps : related fps
         */
        public void onBitrateChange(Streamer streamer,
                                    int anchor,
                                    int target,
                                    final int fps);
    }

    /**
     * Keys for the option maps; their value types are not defined here.
     */
    public static final String INIT_BITRATE = "init-bitrate";
    public static final String MIN_BITRATE = "min-bitrate";
    public static final String MAX_BITRATE = "max-bitrate";
    public static final String MIN_FPS = "min-fps";
    public static final String MAX_FPS = "max-fps";

    public static final String MAX_DELAY = "max-delay";

    public static final String EXTRATS_MAX_DELAY = "extrats-max-delay";

    public static final String INTERNAL_BITRATE_CONTROL = "internal-bitrate-control";

    public static String[] getProtocols() {
        return JNIKaxStreamer.getProtocols();
    }

    /**
     * close a streamer; when closed, onClose will be called back
     */
    abstract public void close();

    /**
     * return the qos (quality of service) of video data
     * @return qos
     */
    public abstract Qos getVideoQos();

    /**
     * return the qos (quality of service) of audio data
     * @return qos
     */
    public abstract Qos getAudioQos();

    /**
     * Values passed as the event argument of Listener.onClose.
     */
    public static final int CLOSE_EVENT_CLOSED = 0;
    public static final int CLOSE_EVENT_REJECTED = 1;
    public static final int CLOSE_EVENT_CLOSE = 2;

    /**
     * switch the play url
     */
    public abstract boolean switchPlayUrl(String baseUrl, int delay);

    /**
     * change video params(fps, resolution)
     */
    public abstract void changeVideoParams(Map<String,Object>livingParams);

    /**
     * send supplemental data
     */
    public abstract boolean sendExtraTime(long dts, long delay);

    public abstract void  setVideoSequenceHeader(byte[] data, MediaFormat parameter);

    public abstract void  setAudioSequenceHeader(byte[] data, MediaFormat parameter);
}
