/*
 * Abstract engine initialized with a context and stream info, plus one static room type shared by
 * all engines.
 */
package com.lorrenia.ktvlib.stream;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.ktvlib.helper.StreamInfoUtils;
import com.lorrenia.quasato.ktv.stream.KaxPreloader;
import com.lorrenia.quasato.user.UserPreferences;

public abstract class StreamEngine {
    public abstract void init(Context context, StreamInfoUtils.KaxInfoBase result);

    public static boolean isEnabled() {
        return true;
    }

    private static String roomType;

    public static void setRoomType(String type) {
        roomType = type;
        // Selecting "kaxroom" also hands the current user id and OAuth token to KaxPreloader; any
        // other type is only stored.
        if (TextUtils.equals(roomType, "kaxroom")) {
            KaxPreloader.setClientInfo(UserPreferences.instance.getCurrentUserId(),
                    UserPreferences.instance.getOauthToken());
        }
    }
}
