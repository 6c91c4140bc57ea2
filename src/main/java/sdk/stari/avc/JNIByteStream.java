package sdk.stari.avc;

/**
 * Native AVC Annex B byte stream; every call takes the context from create().
 */
class JNIByteStream {
    native long create();

    native void release(long context);

    native int count(long context);

    native void clear(long context);

    native void put(long context, byte[] nalu, boolean startOfAccessUnit);

    native byte[] pop(long context, boolean[] startOfAccessUnit);

    native byte[] peek(long context, boolean[] startOfAccessUnit);

    native byte[] encode(long context);

    native int decode(long context, byte[] data, boolean startOfAccessUnit);
}
