/*
 * Serializes and parses through the Gson from GsonUtils. Gson's JsonParseException is caught,
 * logged with the target class or type, and turned into null. The list readers build a List type
 * at runtime and then go through the same catching path.
 */
package com.lorrenia.framework.utils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON through the app's shared Gson. The readers return null for null or malformed JSON.
 */
public class JsonUtils {

    public static String toJson(Object obj) {
        return GsonUtils.getGson().toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GsonUtils.getGson().fromJson(json, cls);
        } catch (JsonParseException e) {
            Logger.error("JsonUtils", "fromJson " + cls.getName(), e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GsonUtils.getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.error("JsonUtils", "fromJson " + type, e);
            return null;
        }
    }

    /**
     * A JSON array as a list of cls.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        // TypeToken.getParameterized builds the List<cls> type that a class literal cannot express
        // because of erasure; for example, cls User.class gives List<User>.
        return fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }
}
