package com.lorrenia.quasato.util;

import android.content.Context;

/**
 * Work the start does for the util helpers before the first page: the audio output facts that
 * recording pages read are looked up once, here, rather than on the first recording.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    public static void init(Context context) {
        AudioUtils.getSystemAudioInfo(context);
    }
}
