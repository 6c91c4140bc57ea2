/*
 * Translates integer filter ids to names and list positions to ids, using the ids the scheduler's
 * switchFilter accepts. Unknown ids fall back to the name NONE, and unknown positions to id 10002,
 * which itself maps to NONE.
 */
package com.lorrenia.quasato.video.filter;

public class FilterIdMapper {
    /**
     * Ids 10000, 10003 and 10004 have names here, but no position in indexToFilterId maps to them.
     */
    public static String filterIdToName(int id) {
        switch (id) {
            case 10007:
                return "CREMA";
            case 10005:
                return "GINGHAMQ";
            case 10002:
                return "NONE";
            case 10003:
                return "ORIGIN";
            case 10006:
                return "VINTAGE";
            case 10004:
                return "WHITENING";
            case 10008:
                return "GRAYSCALE";
            case 10009:
                return "QUASATO";
            case 10000:
                return "COOL";
            case 10001:
                return "THIN_FACE";
            default:
                return "NONE";
        }
    }

    /**
     * Positions 0 to 6 each map to a different id; any other value, negatives included, gives
     * 10002, the same as position 0.
     */
    public static int indexToFilterId(int index) {
        switch (index) {
            case 0:
                return 10002;
            case 1:
                return 10001;
            case 4:
                return 10007;
            case 3:
                return 10006;
            case 2:
                return 10005;
            case 5:
                return 10008;
            case 6:
                return 10009;
            default:
                return 10002;
        }
    }
}
