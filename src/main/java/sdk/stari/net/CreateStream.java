/*
 * Asks the native layer, on a thread the constructor starts, to create a stream session on the
 * access host registered for the type, then reports the outcome once through the listener.
 * Callbacks run on that worker thread while holding the instance lock, which cancel also takes, so
 * once cancel returns no further callback is made.
 */
package sdk.stari.net;

public class CreateStream extends Thread {
    private Stream.Type _type;
    private String _sessionId;
    private String _region;
    private String[] _protocols;
    private int _timeout;

    private Listener _listener;

    public interface Listener {
        public void onCreateSuccess(CreateStream self, String pushUrl, String url);
        public void onFailed(CreateStream self, int httpStatus, String body);
    }

    public CreateStream(Stream.Type type, String sessionId, String region, String[] protocols, int timeout, Listener listener) {
        super("CreateStreamThread");

        _sessionId = sessionId;
        _type = type;
        _region = region;
        _protocols = protocols;
        _timeout = timeout;
        _listener = listener;

        start();
    }

    public synchronized void cancel() {
        _listener = null;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public Stream.Type type() {
        return _type;
    }

    public String getRegion() {
        return _region;
    }

    public String[] getProtocols() {
        return _protocols;
    }

    @Override
    public void run() {
        JNIStream stream = new JNIStream();
        String host = Stream.getStreamAccessHost(_type);
        // Fails with status 0 when no access host is registered for this type, and the native call
        // is skipped.
        if (host == null) {
            synchronized (this) {
                if (_listener != null) {
                    _listener.onFailed(this, 0, "host not set");
                }
            }
            return;
        }

        // The same JNIStream also receives result, reason, pushUrl and streamUrl, which are read
        // below.
        int ret = stream.createStream(host.getBytes(),
                                      _sessionId.getBytes(),
                                      _type == Stream.Type.KTV,
                                      _region.getBytes(),
                                      _protocols,
                                      _timeout,
                                      stream);

        synchronized (this) {
            if (_listener != null) {
                if (ret == 0) {
                    // Success needs ret 0, status 200 and an empty reason. Any other status or
                    // reason is passed through, and a nonzero ret reports status 0.
                    if (stream.result == 200 && stream.reason.length() == 0) {
                        _listener.onCreateSuccess(this, stream.pushUrl, stream.streamUrl);
                    } else {
                        _listener.onFailed(this, stream.result, stream.reason);
                    }
                } else {
                    _listener.onFailed(this, 0, "jni create stream failed");
                }
            }
        }
    }
}
