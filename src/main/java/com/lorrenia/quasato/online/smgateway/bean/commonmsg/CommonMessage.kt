package com.lorrenia.quasato.online.smgateway.bean.commonmsg

/**
 * A room's common message (sent as common notify type 9): what kind it is and its JSON content.
 */
class CommonMessage(var type: Int, var content: String?)
