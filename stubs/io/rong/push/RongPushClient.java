package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

/** Stand-in for RongCloud Push's client: keeps the push config; with no RongCloud server, no push arrives. */
public class RongPushClient {

    public enum ConversationType { NONE, PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM }

    private static PushConfig config;

    public static void setPushConfig(PushConfig pushConfig) {
        config = pushConfig;
    }

    public static PushConfig getPushConfig() {
        return config;
    }
}
