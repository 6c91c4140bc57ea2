/*
 * Shared mutable gateway settings; protocolVersion also serves as the heartbeat interval in
 * seconds.
 */
package com.lorrenia.framework.smgateway.settings;

import com.lorrenia.config.AppConfig;

public class GatewayDefaults {
    public static boolean debugEnabled = AppConfig.INSTANCE.isDebugMode();

    public static int protocolVersion = 10;
}
