/*
 * Keeps the fields of an FLV video tag header, namely frame type, codec id, AVC packet type and
 * composition time, in Java fields. It hands them to a native JNIVideoDataHeader only when
 * encoding or decoding. decode reads the values back through one-element out-parameter arrays and
 * returns an int that VideoData uses as the offset of the body. The no-argument constructor
 * describes an AVC key-frame sequence header with composition time 0, and the three-argument form
 * fixes the codec id to AVC.
 */
package sdk.stari.flv;

import java.io.IOException;

public class VideoDataHeader {
    public class FrameType {
        public static final int AVC_KEY_FRAME                   = 1;
        public static final int AVC_INTER_FRAME                 = 2;
        public static final int H263_DISPOSABLE_INTER_FRAME     = 3;
        public static final int GENERATED_KEY_FRAME             = 4;
        public static final int VIDEO_INFO                      = 5;
    }

    public class CodecId {
        public static final int SORENSON_H263               = 2;
        public static final int SCREEN_VIDEO                = 3;
        public static final int ON2_VP6                     = 4;
        public static final int ON2_VP6_WITH_ALPHA_CHANNEL  = 5;
        public static final int SCREEN_VIDEO_VERSION_2      = 6;
        public static final int AVC                         = 7;
    }

    public class AvcPacketType {
        /**
         * Unlike the other constant groups, these are bytes; they widen to int when passed to the
         * constructors or to setAvcPacketType.
         */
        public static final byte AVC_SEQUENCE_HEADER = 0;
        public static final byte AVC_NALU            = 1;
        public static final byte AVC_END_OF_SEQUENCE = 2;
    }

    private JNIVideoDataHeader  _header;
    private int                 _frameType;
    private int                 _codecId;
    private int                 _avcPacketType;
    /**
     * Stored as a long and passed to the native encode unchanged; no range is checked here.
     */
    private long                _compositionTime;

    public VideoDataHeader() {
        this(FrameType.AVC_KEY_FRAME, AvcPacketType.AVC_SEQUENCE_HEADER, 0);
    }

    public VideoDataHeader(int frameType, int avcPacketType, long compositionTime) {
        this(frameType, CodecId.AVC, avcPacketType, compositionTime);
    }

    public VideoDataHeader(int frameType, int codecId, int avcPacketType, long compositionTime) {
        _header         = new JNIVideoDataHeader();
        _frameType      = frameType;
        _codecId        = codecId;
        _avcPacketType  = avcPacketType;
        _compositionTime = compositionTime;
    }

    public int getFrameType() {
        return _frameType;
    }

    public void setFrameType(int frameType) {
        _frameType = frameType;
    }

    public int getCodecId() {
        return _codecId;
    }

    public void setCodecId(int codecId) {
        _codecId = codecId;
    }

    public int getAvcPacketType() {
        return _avcPacketType;
    }

    public void setAvcPacketType(int avcPacketType) {
        _avcPacketType = avcPacketType;
    }

    public long getCompositionTime() {
        return _compositionTime;
    }

    public void setCompositionTime(long compositionTime) {
        _compositionTime = compositionTime;
    }

    public byte[] encode() {
        // All four fields are sent on every call, so whatever the setters last stored is what gets
        // written.
        return _header.encode(_frameType, _codecId, _avcPacketType, _compositionTime);
    }

    public int decode(byte[] data) throws IOException {
        int frameType[] = new int[1];
        int codecId[] = new int[1];
        int avcPacketType[] = new int[1];
        long compositionTime[] = new long[1];

        // The native call fills index 0 of each array. A negative result throws IOException before
        // any field changes, so a failed decode keeps the old header values.
        int res = _header.decode(data, frameType, codecId, avcPacketType, compositionTime);
        if (res < 0) {
            throw new IOException();
        }

        _frameType = frameType[0];
        _codecId = codecId[0];
        _avcPacketType = avcPacketType[0];
        _compositionTime = compositionTime[0];

        // A non-negative result is returned unchanged as the header's length in the tag, and
        // VideoData takes the body from this offset.
        return res;
    }
}
