package com.lorrenia.framework.utils;

import com.google.gson.Gson;

/**
 * The app's shared Gson (the one GsonUtils holds).
 */
public class Gsons {

    public static Gson defaultGson() {
        return GsonUtils.getGson();
    }
}
