package sdk.stari.avc;

/**
 * Native AVC sample (length-prefixed NAL units); every call takes the context from create().
 */
class JNISample {
    native long create(int lengthSize);

    native void release(long context);

    native int count(long context);

    native void clear(long context);

    native void put(long context, byte[] nalu);

    native byte[] get(long context, int index);

    native byte[] encode(long context);

    native int decode(long context, byte[] data);
}
