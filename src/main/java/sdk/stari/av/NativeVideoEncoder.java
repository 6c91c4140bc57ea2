/*
 * Java face of one native encoder, whose handle is created in the constructor and passed by every
 * wrapper method. The native side calls the private onEvent with an event ordinal. onEvent turns
 * that ordinal back into an Event and forwards it, with the buffer and timestamps, to the
 * Callback.
 */
package sdk.stari.av;

import android.graphics.Point;

import java.nio.ByteBuffer;

/**
 * The native software H.264 encoder. It reads frames from a GL texture (render) and reports each
 * encoded unit through onEvent.
 */
class NativeVideoEncoder {
    enum Event {
        kTypeCodecConfig,
        kTypeKeyFrame,
        kTypeInterFrame
    }

    interface Callback {
        void onEvent(Event event, ByteBuffer buffer, long pts, long dts);
    }

    private final Callback mCallback;
    private long mContext;

    NativeVideoEncoder(Callback callback) {
        mCallback = callback;
        mContext = nativeCreate();
    }

    void configure(String config) {
        nativeConfigure(mContext, config);
    }

    void start() {
        nativeStart(mContext);
    }

    void stop() {
        nativeStop(mContext);
    }

    void release() {
        nativeRelease(mContext);
        // Zeroed after release, so the freed handle is not passed again; later calls hand 0 to
        // native code.
        mContext = 0;
    }

    void renderStart(Point dimension) {
        nativeRenderStart(mContext, dimension.x, dimension.y);
    }

    void renderStop() {
        nativeRenderStop(mContext);
    }

    void render(long timestamp, int texture, int target, Point dimension) {
        // The texture's size is unpacked into width and height for the native call.
        nativeRender(mContext, timestamp, texture, target, dimension.x, dimension.y);
    }

    // Called from native code; event is the ordinal of Event.
    private void onEvent(int event, ByteBuffer buffer, long pts, long dts) {
        // The ordinal indexes the enum's declared order, so 1 gives kTypeKeyFrame. That order must
        // match the native numbering. An ordinal outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        mCallback.onEvent(Event.values()[event], buffer, pts, dts);
    }

    private native long nativeCreate();

    private native void nativeConfigure(long context, String config);

    private native void nativeStart(long context);

    private native void nativeStop(long context);

    private native void nativeRelease(long context);

    private native void nativeRenderStart(long context, int width, int height);

    private native void nativeRenderStop(long context);

    private native void nativeRender(long context, long timestamp, int texture, int target, int width, int height);
}
