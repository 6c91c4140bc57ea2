/*
 * Computes Adler-32 checksums with java.util.zip over a whole array or over a checked subrange.
 */
package com.lorrenia.framework.smgateway.k;

import java.util.zip.Adler32;
import java.util.zip.Checksum;

/**
 * 校验和工具类
 *
 */

public class ChecksumUtils {

    /**
     * 计算data的adler32校验和
     */
    public static long adler32(byte[] data) {
        Checksum checksum = new Adler32();
        checksum.update(data, 0, data.length);
        return checksum.getValue();
    }

    public static long adler32Range(byte[] data, int offset, int length) {
        // An invalid range, including zero length, returns 0 instead of throwing; example: offset
        // 4 and length 8 on a 10-byte array gives 0.
        if(offset < 0 || length <= 0 || offset + length > data.length) {
            return 0;
        }
        Checksum checksum = new Adler32();
        checksum.update(data, offset, length);
        return checksum.getValue();
    }
}
