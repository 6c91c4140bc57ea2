/*
 * Copies a whole byte array into, or fills one from, another array at an offset; System.arraycopy
 * throws when the range does not fit.
 */
package com.lorrenia.framework.smgateway.k;

/**
 * byte[]工具类
 *
 */
public class ByteArrayUtils {

    public static void copyToOffset(byte[] src, byte[] dest, int offset) {
        System
                .arraycopy(src, 0, dest, offset, src.length);
    }

    public static void copyFromOffset(byte[] src, int offset, byte[] dest) {
        System.arraycopy(src, offset, dest, 0, dest.length);
    }
}
