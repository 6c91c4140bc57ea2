/*
 * Wraps one native AVCDecoderConfigurationRecord held by the handle from create(). The getters and
 * setters reach the record's single-value fields. The SPS and PPS lists are read by index, with
 * the counts giving how many there are, and are filled by put and emptied by clear. encode
 * serialises the record to bytes, and decode parses bytes into it.
 */
package sdk.stari.avc;

/**
 * Native AVCDecoderConfigurationRecord; every call takes the context from create().
 */
class JNIDecoderConfigurationRecord {
    native long create();

    native void release(long context);

    native int getConfigurationVersion(long context);

    native void setConfigurationVersion(long context, int configurationVersion);

    native int getProfileIndicator(long context);

    native void setProfileIndicator(long context, int profileIndicator);

    native int getProfileCompatibility(long context);

    native void setProfileCompatibility(long context, int profileCompatibility);

    native int getLevelIndicator(long context);

    native void setLevelIndicator(long context, int levelIndicator);

    native int getLengthSize(long context);

    native void setLengthSize(long context, int lengthSize);

    native int getSPSCount(long context);

    native int getPPSCount(long context);

    native byte[] getSPS(long context, int index);

    native byte[] getPPS(long context, int index);

    native void putSPS(long context, byte[] data);

    native void putPPS(long context, byte[] data);

    native void clearSPS(long context);

    native void clearPPS(long context);

    native byte[] encode(long context);

    native int decode(long context, byte[] data);
}
