package com.lorrenia.imsdk

/**
 * State of the IM connection; value is the code that IMService2.getConnectStateCode hands out.
 */
enum class ConnectState(val value: Int) {
    CHAOTIC(0),
    CONNECTING(1),
    CONNECTED(2),
    ABNORMAL(3),
    MISCARRY(4),
    DISCONNECT(5),
    FAREWELL(6)
}
