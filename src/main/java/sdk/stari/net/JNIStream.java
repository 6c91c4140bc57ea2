/*
 * Static natives set process-wide stream settings: access hosts, flag options, client info and the
 * host list. JNIHostInfo carries that host list both ways, filled by getHosts and read by
 * setHosts. Text goes in as byte arrays. createStream reports through the fields of the JNIStream
 * passed to it.
 */
package sdk.stari.net;

/**
 * Native side of Stream and CreateStream. createStream fills the result fields of the object
 * that it is given.
 */
class JNIStream {
    static class JNIHostInfo {
        String uid;
        String token;
        String[] hostids;
        String[] hosturls;
    }

    /**
     * The native side writes these fields through JNI, so their names and types must stay as they
     * are.
     */
    int result;
    String reason;
    String pushUrl;
    String streamUrl;

    static native boolean addStreamAccessHost(byte[] host);

    static native void removeStreamAccessHost(byte[] host);

    static native void setFlagsOption(byte[] key, byte[] value);

    static native void setClientInfo(byte[] uid, byte[] token, byte[] version, byte[] sversion,
                                     byte[] reachability, byte[] device, byte[] carrier, byte[] language);

    static native void setHosts(JNIHostInfo info);

    static native void getHosts(JNIHostInfo info);

    static native long register(Object mediaPlayer, byte[] host, byte[] sessionKey);

    native int createStream(byte[] host, byte[] sessionId, boolean ktv, byte[] region, String[] protocols,
                            int timeout, JNIStream result);
}
