/*
 * Base holder for a lazily created parameter map: putAll copies each entry, with later values
 * replacing the same keys, and getParams returns that live map or, before anything was put, a new
 * empty map whose changes are not kept.
 */
package com.lorrenia.ktvlib.settings;

import java.util.HashMap;
import java.util.Map;

public class ParamsHolder {
    protected HashMap<String, Object> params;

    public void putAll(Map<String, Object> paramsSrc) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (paramsSrc != null) {
            for (Map.Entry<String, Object> entry : paramsSrc.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public HashMap<String, Object> getParams() {
        return params == null ? new HashMap<>() : params;
    }
}
