/*
 * Engine that only stores the Android context for KtvPlaybackController's player view; init
 * ignores the info argument. It also holds the tag sets that StreamCreator passes when creating
 * streams.
 */
package com.lorrenia.ktvlib.stream.sdk;

import android.content.Context;

import com.lorrenia.ktvlib.helper.StreamInfoUtils;
import com.lorrenia.ktvlib.stream.StreamEngine;

public class KtvStreamEngine extends StreamEngine {
    /**
     * StreamCreator uses primaryTags for the backup stream and extendedTags, which adds "ssrt",
     * for the primary stream.
     */
    public static String[] primaryTags = new String[]{"sax", "iax", "srt"};

    public static String[] extendedTags = new String[]{"sax", "iax", "srt", "ssrt"};

    public Context context;

    @Override
    public void init(Context context, StreamInfoUtils.KaxInfoBase info) {
        this.context = context;
    }
}
