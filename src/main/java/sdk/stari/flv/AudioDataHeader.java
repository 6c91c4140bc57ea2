/*
 * Keeps the fields of an FLV audio tag header as plain Java ints and uses a native
 * JNIAudioDataHeader only to write them as bytes or parse them from bytes. Values go to the native
 * side as arguments and come back through one-element arrays. The nested classes hold the numeric
 * codes for each field. The no-argument constructor describes an AAC sequence header at the
 * HZ_44000 rate code, 16-bit and stereo; the one-argument form changes only the AAC packet type.
 * The int that decode returns is what AudioData uses as the start of the body.
 */
package sdk.stari.flv;

import java.io.IOException;

public class AudioDataHeader {
    /**
     * The inner classes serve only to group the constants. Since these are compile-time constants,
     * they can be read as SoundFormat.AAC without an enclosing instance.
     */
    public class SoundFormat {
        public static final int LINEAR_PCM_PE        = 0;
        public static final int ADPCM                = 1;
        public static final int MP3                  = 2;
        public static final int LINEAR_PCM_LE        = 3;
        public static final int NELLYMOSER_16K_MONO  = 4;
        public static final int NELLYMOSER_8K_MONO   = 5;
        public static final int NELLYMOSER           = 6;
        public static final int G711_A_LAW_PCM       = 7;
        public static final int G711_MU_LAW_PCM      = 8;
        public static final int DEVICE_SPECIFIC_SOUND
                                                     = 15;
        public static final int AAC                  = 10;
        public static final int SPEEX                = 11;
        public static final int MP3_8K               = 14;
    }

    public class SoundRate {
        public static final int HZ_5500  = 0;
        public static final int HZ_11000 = 1;
        public static final int HZ_22000 = 2;
        public static final int HZ_44000 = 3;
    }

    public class SoundSize {
        public static final int SAMPLES_8BIT  = 0;
        public static final int SAMPLES_16BIT = 1;
    }

    public class SoundType {
        public static final int MONO_SOUND   = 0;
        public static final int STEREO_SOUND = 1;
    }

    public class AacPacketType {
        public static final int AAC_SEQUENCE_HEADER = 0;
        public static final int AAC_RAW             = 1;
    }

    /**
     * Used only by encode and decode, which pass in the five fields below on every call.
     */
    private JNIAudioDataHeader _header;
    private int _soundFormat;
    private int _soundRate;
    private int _soundSize;
    private int _soundType;
    private int _aacPacketType;

    public AudioDataHeader() {
        this(AacPacketType.AAC_SEQUENCE_HEADER);
    }

    public AudioDataHeader(int aacPacketType) {
        this(SoundFormat.AAC, SoundRate.HZ_44000, SoundSize.SAMPLES_16BIT, SoundType.STEREO_SOUND, aacPacketType);
    }

    public AudioDataHeader(int soundFormat, int soundRate, int soundSize, int soundType, int aacPacketType) {
        _header = new JNIAudioDataHeader();

        _soundFormat = soundFormat;
        _soundRate = soundRate;
        _soundSize = soundSize;
        _soundType = soundType;
        _aacPacketType = aacPacketType;
    }

    public int getSoundFormat() {
        return _soundFormat;
    }

    public void setSoundFormat(int soundFormat) {
        _soundFormat = soundFormat;
    }

    public int getSoundRate() {
        return _soundRate;
    }

    public void setSoundRate(int soundRate) {
        _soundRate = soundRate;
    }

    public int getSoundSize() {
        return _soundSize;
    }

    public void setSoundSize(int soundSize) {
        _soundSize = soundSize;
    }

    public int getSoundType() {
        return _soundType;
    }

    public void setSoundType(int soundType) {
        _soundType = soundType;
    }

    public int getAacPacketType() {
        return _aacPacketType;
    }

    public void setAacPacketType(int aacPacketType) {
        _aacPacketType = aacPacketType;
    }

    public byte[] encode() {
        // Setters do no range checks, so whatever values were set are passed to the native encode
        // as they are.
        return _header.encode(_soundFormat, _soundRate, _soundSize, _soundType, _aacPacketType);
    }

    public int decode(byte[] data) throws IOException {
        // Each one-element array is an out-parameter that the native decode fills at index 0.
        int soundFormat[] = new int[1];
        int soundRate[] = new int[1];
        int soundSize[] = new int[1];
        int soundType[] = new int[1];
        int aacPacketType[] = new int[1];

        int res = _header.decode(data, soundFormat, soundRate, soundSize, soundType, aacPacketType);
        // Fields are assigned only after the native call succeeds. A failed decode therefore
        // throws IOException and leaves the previous values in place.
        if (res < 0) {
            throw new IOException();
        }

        _soundFormat = soundFormat[0];
        _soundRate = soundRate[0];
        _soundSize = soundSize[0];
        _soundType = soundType[0];
        _aacPacketType = aacPacketType[0];

        // A non-negative result is returned as is, and AudioData treats it as the offset where the
        // body begins.
        return res;
    }
}
