package com.lorrenia.quasato.shortbadger;

import android.content.ComponentName;
import android.content.Context;

/**
 * Clears the unread count on the launcher icon when the user opens the app.
 */
public class ShortBadgerHelper {

    public static void clearBadge(Context context, ComponentName component) {
        BadgeHelper.removeCount(context, component);
    }
}
