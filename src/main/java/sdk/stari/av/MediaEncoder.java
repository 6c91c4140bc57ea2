/*
 * Encoders that push each encoded unit to a caller-supplied Sink. The Sink receives the unit's
 * format, its Flags, pts, dts and the data. create maps a Type to its implementation, and
 * SOFTWARE_VIDEO_ENCODER is the only one. prepare and reset take a MediaFormat and return a
 * Surface.
 */
package sdk.stari.av;

import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * An encoder that hands each encoded unit to its Sink.
 */
public interface MediaEncoder {
    enum Type {
        SOFTWARE_VIDEO_ENCODER
    }

    enum Flags {
        VIDEO,
        KEY_FRAME,
        CODEC_CONFIG
    }

    interface Sink {
        void sink(MediaFormat format, EnumSet<Flags> flags, long pts, long dts, ByteBuffer buffer);
    }

    static MediaEncoder create(Type type, Sink sink) {
        switch (type) {
            case SOFTWARE_VIDEO_ENCODER:
                return new SoftwareVideoEncoder(sink);
            default:
                // Reached only by a Type constant that has no case here.
                throw new IllegalArgumentException("unknown encoder " + type);
        }
    }

    void write(long timestamp, ByteBuffer buffer);

    void flush();

    Surface prepare(MediaFormat format) throws java.io.IOException;

    Surface reset(MediaFormat format) throws java.io.IOException;

    int format();

    void render();

    void release();
}
