/*
 * Holds a single Gson, built once when the class loads, and hands it out through five getters that
 * all return it. The three converters call it directly, so a malformed string throws from Gson
 * here, while JsonUtils catches the error and returns null.
 */
package com.lorrenia.framework.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The one Gson instance that the app shares, and shortcuts through it.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson get() {
        return GSON;
    }

    public static Gson gson() {
        return GSON;
    }

    public static Gson defaultGson() {
        return GSON;
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
