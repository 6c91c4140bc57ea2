/*
 * Base for gateway loggers: log writes to the debug log only when GatewayDefaults.debugEnabled is
 * true, splitting long text into chunks. It then passes the raw message and arguments to the
 * subclass output hook.
 */
package com.lorrenia.framework.smgateway.log;

import android.text.TextUtils;

import com.lorrenia.framework.smgateway.settings.GatewayDefaults;
import com.lorrenia.framework.utils.Logger2;

public abstract class GatewayLogger {

    private static int maxChunkLength = 300;

    public final void log(String msg, Object... args) {
        try {
            if (GatewayDefaults.debugEnabled) {
                if (args == null || args.length == 0) {
                    writeChunked("SMGateway", (msg));
                } else {
                    // Arguments are applied with String.format; a malformed pattern throws and is
                    // caught below, skipping output.
                    writeChunked("SMGateway", String.format(msg, args));
                }
                output(msg, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    private void writeChunked(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        int strLength = msg.length();
        int maxLogSize = maxChunkLength;
        int start = 0;
        // Example with 700 characters: chunks 0-300 and 300-600 go to tags SMGateway0 and
        // SMGateway1, and the remaining 600-700 goes to the plain tag.
        if (strLength > maxLogSize) {
            int count = strLength / maxLogSize;
            for (int i = 0; i <= count; i++) {
                if (strLength > maxLogSize) {
                    Logger2.debug(tag + i, msg.substring(start, maxLogSize));
                    start = maxLogSize;
                    maxLogSize += maxChunkLength;
                } else {
                    Logger2.debug(tag, msg.substring(start, strLength));
                    break;
                }
            }
        } else {
            Logger2.debug(tag, msg);
        }
    }

    public abstract void output(String msg, Object... args);
}
