/*
 * Logger whose output hook does nothing, leaving only the debug-log output.
 */
package com.lorrenia.framework.smgateway.log;

public class NoopLogger extends GatewayLogger {
    @Override
    public void output(String msg, Object... args) {
        // do nothing;
    }
}
