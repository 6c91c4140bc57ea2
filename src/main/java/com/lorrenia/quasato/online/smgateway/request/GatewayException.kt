/*
 * Carries a gateway error code and message, formatted as "code=…,msg=…".
 */
package com.lorrenia.quasato.online.smgateway.request

class GatewayException(var errCode: Int, msg: String) : Throwable("code=$errCode,msg=$msg") {
    var errMsg: String = msg

    companion object
}
