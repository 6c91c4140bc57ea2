package io.rong.push;

import android.content.Context;

/**
 * Stand-in for RongCloud Push's PushManager: the FCM token and raw pushes that the app hands it. With no RongCloud
 * server the token is only kept, and a raw push is not one of RongCloud's, so nothing is shown for it.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void onTokenRefresh(Context context, PushType type) {
    }

    public void onPushRawData(Context context, PushType type, String data) {
    }
}
