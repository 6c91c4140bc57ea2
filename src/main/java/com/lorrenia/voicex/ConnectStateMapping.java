package com.lorrenia.voicex;

import com.lorrenia.quasato.online.smgateway.connection.ConnectState;

/**
 * 连接状态映射
 */
public final class ConnectStateMapping {
    /**
     * Indexed by ConnectState ordinal and sized from values(), so any state not listed below reads
     * as 0 and matches no case.
     */
    public static final int[] $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState = new int[ConnectState.values().length];

    static {
        $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState[ConnectState.NOT_CONNECT.ordinal()] = 1;
        $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState[ConnectState.CONNECTING.ordinal()] = 2;
        $SwitchMap$com$lorrenia$quasato$online$smgateway$connection$ConnectState[ConnectState.CONNECTED.ordinal()] = 3;
    }
}
