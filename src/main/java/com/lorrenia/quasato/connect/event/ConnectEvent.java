/*
 * Event types for account connection results: a base with a consumed flag and a resultCode, plus
 * no-op and cancel variants and bind and unbind events that carry the affected platform.
 */
package com.lorrenia.quasato.connect.event;

import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;

public class ConnectEvent {
    public boolean consumed;
    /**
     * Starts at -1 until whoever posts the event sets a real code.
     */
    public int resultCode = -1;

    public static class ConnectNoopEvent extends ConnectEvent {
    }

    public static class ConnectCancelEvent extends ConnectEvent {
    }

    public static class AccountBindEvent extends ConnectEvent {
        public SocialPlatform account;

        public AccountBindEvent(SocialPlatform platform) {
            account = platform;
        }
    }

    public static class AccountUnbindEvent extends ConnectEvent {
        public SocialPlatform account;

        public AccountUnbindEvent(SocialPlatform platform) {
            account = platform;
        }
    }

}
