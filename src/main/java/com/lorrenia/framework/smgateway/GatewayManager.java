/*
 * Tracks one current GatewayClient in a static field and routes gateway log lines. open logs out
 * any existing client before replacing it. close clears the field only when given that current
 * client. Log output prefers the app-wide AppLogger and otherwise falls back to the logger created
 * by initialize.
 */
package com.lorrenia.framework.smgateway;

import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.smgateway.settings.GatewayDefaults;
import com.lorrenia.framework.smgateway.log.GatewayLogger;
import com.lorrenia.framework.smgateway.log.NoopLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ScreenUtils2;

public final class GatewayManager {

    private static GatewayLogger logger;
    private static GatewayClient client;

    public static void setDebugEnabled(boolean isDebug) {
        GatewayDefaults.debugEnabled = isDebug;
    }

    public static void initialize() {
        Logger2.debug("SMGateway", "gateway initialize");
        if (logger == null) {
            logger = new NoopLogger();
        }
    }

    public static GatewayClient open(GatewayConfig config) {
        if (client != null) {
            Logger2.debug("SMGateway", "gateway open with close pre client");
            close(client);
        }
        client = new GatewayClient(config);
        return client;
    }

    public static void close(GatewayClient client) {
        if (client != null) {
            client.logout();

            // Closing a client that was already replaced logs it out but leaves the newer client
            // registered.
            if (GatewayManager.client == client) {
                GatewayManager.client = null;
            }
        }
    }

    public static void log(String msg, Object... args) {
        if (AppLogger.isInitialized() && AppLogger.enabled.get()) {
            AppLogger.log("SMGateway", msg, args);
        } else {
            // With AppLogger inactive, messages logged before initialize runs are dropped.
            if (logger != null) {
                logger.log(msg, args);
            }
        }
    }

    /**
     * The app's version code, sent with the login.
     */
    public static int getAppVersion() {
        return ScreenUtils2.getAppVersionCode();
    }

    // Shifts the value into the gateway's id range
    public static int generateId() {
        return 200000000 + ScreenUtils2.randomInt();
    }
}
