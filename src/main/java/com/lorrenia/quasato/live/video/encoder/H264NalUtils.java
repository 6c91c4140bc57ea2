/*
 * Scans Annex B H.264 byte streams for 00 00 01 start codes. ensureStartCode drops everything
 * before the first IDR NAL unit (type 5) and puts a 4-byte start code in front of it. A frame with
 * no IDR unit is returned unchanged.
 */
package com.lorrenia.quasato.live.video.encoder;

public class H264NalUtils {

    private static byte[] START_CODE = new byte[]{0x00, 0x00, 0x00, 0x01};

    public static byte[] ensureStartCode(byte[] frame) {
        int offset = 0;

        do {
            offset = findNalUnitStart(frame, offset);
            if (offset >= frame.length)
                return frame;

            // The low five bits of the NAL header byte are the unit type.
            int nalUnitType = frame[offset] & 0x1F;
            if (nalUnitType == 5) {
                // Example: an IDR header at offset 30 in a 1000-byte frame gives 4 + 970 = 974
                // bytes.
                byte[] conv = new byte[frame.length - offset + START_CODE.length];
                System.arraycopy(START_CODE, 0, conv, 0,  START_CODE.length);
                System.arraycopy(frame, offset, conv, START_CODE.length, conv.length - START_CODE.length);
                frame = conv;
                break;
            }
        } while (offset < frame.length);

        return frame;
    }

    /**
     * Returns the index just past the first 00 00 01 at or after offset, which is the NAL header
     * byte, or frame.length if none is found. For 00 00 00 01 67 it returns 4. Only two zeros are
     * checked, so 3-byte and 4-byte start codes both match.
     */
    public static int findNalUnitStart(byte[] frame, int offset) {
        int i = offset;
        for (; i < frame.length; ) {
            i++;
            if (!isOneByte(frame[i - 1]))
                continue;

            if (i - 3 >= 0 && isZeroByte(frame[i - 3]) &&
                    i - 2 >= 0 && isZeroByte(frame[i - 2])) {
                return i;
            }
        }
        return i;
    }


    private static boolean isZeroByte(int b) {
        return b == 0;
    }

    private static boolean isOneByte(int b) {
        return b == 1;
    }

}
