package sdk.stari.flv;

/**
 * Native packing of an FLV video tag header.
 */
class JNIVideoDataHeader {
    native byte[] encode(int frameType, int codecId, int avcPacketType, long compositionTime);

    /**
     * Returns the header length, or a negative value for bad data.
     */
    native int decode(byte[] data, int[] frameType, int[] codecId, int[] avcPacketType, long[] compositionTime);
}
