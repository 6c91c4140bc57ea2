package com.lorrenia.framework.utils;

import java.util.Arrays;

/**
 * Hash codes for hashCode() implementations.
 */
public class HashUtils {

    /**
     * Combines the values' hash codes in order (nulls count as 0), as Arrays.hashCode does.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
