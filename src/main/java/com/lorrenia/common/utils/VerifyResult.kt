/*
 * Holds the chosen verification type, the returned token and any error code.
 */
package com.lorrenia.common.utils

class VerifyResult(var serviceType: Int = 2) {
    var token: String = ""
    var errorCode: String = ""
}
