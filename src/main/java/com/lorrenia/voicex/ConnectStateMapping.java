package com.lorrenia.voicex;

import com.lorrenia.quasato.online.smgateway.server.ConnectionState;

/**
 * 连接状态映射
 */
public final class ConnectStateMapping {
    /**
     * Indexed by ConnectionState ordinal and sized from values(), so any state not listed below reads
     * as 0 and matches no case.
     */
    public static final int[] $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState = new int[ConnectionState.values().length];

    static {
        $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState[ConnectionState.NOT_CONNECT.ordinal()] = 1;
        $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState[ConnectionState.CONNECTING.ordinal()] = 2;
        $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState[ConnectionState.CONNECTED.ordinal()] = 3;
    }
}
