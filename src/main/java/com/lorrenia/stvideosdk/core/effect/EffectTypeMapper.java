/*
 * Translates blend-mode names and algorithm tag names from effect index files into numeric code
 * strings, through two fixed static tables filled once at class load. IndexLoader looks up each
 * layer's BLEND_TYPE and ALGORITHM_TAG here and writes the returned strings straight into its
 * comma-separated event payloads. Keeping the codes as strings lets them go into %s fields
 * unchanged.
 */
package com.lorrenia.stvideosdk.core.effect;

import java.util.HashMap;

public class EffectTypeMapper {
    /**
     * Keys are case-sensitive, and "7" is not assigned, so the blend codes run 0 to 6 and then 8
     * to 10.
     */
    private static HashMap<String, String> blendCodes = new HashMap<>();

    static {
        blendCodes.put("normal", "0");
        blendCodes.put("multiply", "1");
        blendCodes.put("multiply_and_gray", "2");
        blendCodes.put("screen", "3");
        blendCodes.put("gray", "4");
        blendCodes.put("softlight", "5");
        blendCodes.put("overlay", "6");
        blendCodes.put("lipNormal", "8");
        blendCodes.put("lipYC", "9");
        blendCodes.put("videoMix", "10");
    }

    /**
     * Tag codes fall into three disjoint ranges, 1 to 20, 501 to 505 and 1001 to 1004, so each
     * code belongs to exactly one tag name.
     */
    private static HashMap<String, String> gifCodes = new HashMap<>();

    static {
        gifCodes.put("GifTriangles_01", "1");
        gifCodes.put("GifTriangles_02", "2");
        gifCodes.put("GifTriangles_03", "3");
        gifCodes.put("GifTriangles_04", "4");
        gifCodes.put("GifTriangles_05", "5");
        gifCodes.put("GifTriangles_06", "6");
        gifCodes.put("GifTriangles_07", "7");
        gifCodes.put("GifTriangles_08", "8");
        gifCodes.put("GifTriangles_09", "9");
        gifCodes.put("GifTriangles_10", "10");
        gifCodes.put("GifTriangles_11", "11");
        gifCodes.put("GifTriangles_12", "12");
        gifCodes.put("GifTriangles_13", "13");
        gifCodes.put("GifTriangles_14", "14");
        gifCodes.put("GifTriangles_15", "15");
        gifCodes.put("GifTriangles_16", "16");
        gifCodes.put("GifTriangles_17", "17");
        gifCodes.put("GifTriangles_18", "18");
        gifCodes.put("GifTriangles_19", "19");
        gifCodes.put("GifTriangles_20", "20");
        gifCodes.put("GifScene_01", "1001");
        gifCodes.put("GifScene_02", "1002");
        gifCodes.put("GifScene_03", "1003");
        gifCodes.put("GifScene_04", "1004");
        gifCodes.put("GifEye", "501");
        gifCodes.put("GifEyebrow", "502");
        gifCodes.put("GifEyebrowReplace", "503");
        gifCodes.put("GifUpperlip", "504");
        gifCodes.put("GifLowerlip", "505");
    }

    /**
     * Returns null for an unknown or null name instead of failing; IndexLoader then formats that
     * null as the text "null".
     */
    public static String getBlendCode(String type) {
        return blendCodes.get(type);
    }

    /**
     * Same lookup rules as getBlendCode, against the tag table.
     */
    public static String getGifCode(String type) {
        return gifCodes.get(type);
    }
}
