/*
 * Holds a lookup table from ZorroRtcEngine.ErrorCode ordinals to case numbers 1 to 3, filled once
 * when the class loads, so a switch can branch on the login-timeout, call-setup-timeout and kicked
 * errors.
 */
package com.lorrenia.voicechat.rtc;

import media.ushow.zorro.ZorroRtcEngine;

// Maps RTC engine error codes to switch branch numbers
public final class RtcErrorCodeMapping {
    public static final int[] $SwitchMap$media$ushow$zorro$ZorroRtcEngine$ErrorCode = new int[ZorroRtcEngine.ErrorCode.values().length];

    static {
        $SwitchMap$media$ushow$zorro$ZorroRtcEngine$ErrorCode[ZorroRtcEngine.ErrorCode.ERROR_LOGIN_TIMEOUT.ordinal()] = 1;
        $SwitchMap$media$ushow$zorro$ZorroRtcEngine$ErrorCode[ZorroRtcEngine.ErrorCode.ERROR_SETUP_CALL_TIMEOUT.ordinal()] = 2;
        $SwitchMap$media$ushow$zorro$ZorroRtcEngine$ErrorCode[ZorroRtcEngine.ErrorCode.ERROR_KICKED_BY_REMOTE.ordinal()] = 3;
    }
}
