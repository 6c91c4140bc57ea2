package com.lorrenia.framework.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Collections for event parameters and the like. The map builders take keys and values in turn:
 * buildMap("id", 1, "name", "a") is {id=1, name=a}; a trailing key without a value is dropped.
 */
public class CollectionUtils {

    public static HashMap<String, Object> buildMap(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public static HashMap<String, Object> mapOf(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    public static HashMap<String, Object> toMap(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    /** A map of the one key to the values, e.g. a request body {"members": [...]}. */
    public static <V> Map<String, List<V>> wrap(String key, List<V> values) {
        HashMap<String, List<V>> map = new HashMap<>();
        map.put(key, values);
        return map;
    }

    public static HashMap<String, Object> buildParams(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    public static HashMap<String, Object> makeMap(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    public static HashMap<String, Object> newMap(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    public static HashMap<String, Object> arrayToMap(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    public static HashMap<String, Object> createMap(Object... keysAndValues) {
        return buildMap(keysAndValues);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * The items' texts joined by separator; "" for null or empty.
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * True when both lists hold equal items in the same order; null counts as empty.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (isEmpty(a) && isEmpty(b)) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!Objects.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
