package com.lorrenia.stvideosdk.core.util;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class JsonUtil {

    /**
     * Collects the keys of a JSONObject (its keys() iterator) in their order.
     */
    public static Set<String> toSet(Iterator<String> keys) {
        Set<String> set = new LinkedHashSet<>();
        while (keys.hasNext()) {
            set.add(keys.next());
        }
        return set;
    }
}
