/*
 * Treats a null collection the same as an empty one.
 */
package com.lorrenia.framework.utils;

import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
