package com.lorrenia.quasato.online.bean

/**
 * The app server's gateway info: whether the gateway is open, where it is (addr "host:port") and
 * in which group, the heartbeat interval, and the messages of the gateway's error codes.
 */
class GatewayResponseBean {
    var dm_error: Int = 0
    var error_msg: String? = null
    var data: Data? = null

    class Data {
        var isOpen: Boolean = false
        var gatewayInfo: GatewayInfo? = null
        var heartInterval: Int? = null
        var codeList: Map<String, CodeInfo>? = null
    }

    class GatewayInfo {
        var addr: String? = null
        var group: Int? = null
    }

    class CodeInfo {
        var msg: String? = null
    }
}
