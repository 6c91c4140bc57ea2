package sdk.stari.net;

/**
 * Native kax publishing connection. The native side reports through onConnected and onClose,
 * which hand on to the listener.
 */
class JNIKaxStreamer {
    interface Listener {
        void onConnected(JNIKaxStreamer s);

        void onClose(JNIKaxStreamer s, int errType, String description);
    }

    private final Listener _listener;

    JNIKaxStreamer(Listener listener) {
        _listener = listener;
    }

    static native String[] getProtocols();

    native long create(byte[] url, boolean enableAudio, boolean enableVideo);

    native void sendAudio(long context, long timestamp, byte[] data, int maxDelay, int eof);

    native void sendVideo(long context, long timestamp, byte[] data, int maxDelay, int eof);

    native void sendData(long context, long timestamp, byte[] data, int maxDelay);

    native void disconnect(long context);

    native void dispose(long context);

    /**
     * args holds {current, min, max, audio bitrates...}; the estimate is written into args[0].
     */
    native boolean estimateBitrate(long context, int[] args);

    // Called from native code.
    private void onConnected() {
        _listener.onConnected(this);
    }

    // Called from native code.
    private void onClose(int errType, String description) {
        _listener.onClose(this, errType, description);
    }
}
