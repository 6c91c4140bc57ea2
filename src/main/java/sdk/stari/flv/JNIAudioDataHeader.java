package sdk.stari.flv;

/**
 * Native packing of an FLV audio tag header.
 */
class JNIAudioDataHeader {
    native byte[] encode(int soundFormat, int soundRate, int soundSize, int soundType, int aacPacketType);

    /**
     * Returns the header length, or a negative value for bad data.
     */
    native int decode(byte[] data, int[] soundFormat, int[] soundRate, int[] soundSize, int[] soundType,
                      int[] aacPacketType);
}
