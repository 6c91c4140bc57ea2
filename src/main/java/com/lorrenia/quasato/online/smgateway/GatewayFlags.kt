/*
 * Holds three process-wide booleans that setFlags writes together and resetFlags clears to false;
 * of the three, only gatewayEnabled can be read back, through isGatewayEnabled.
 */
package com.lorrenia.quasato.online.smgateway

object GatewayFlags {
    private var firstFlag = false
    private var secondFlag = false
    private var gatewayEnabled = false
    fun isGatewayEnabled(): Boolean {
        return gatewayEnabled
    }

    fun setFlags(firstFlag: Boolean, secondFlag: Boolean, gatewayEnabled: Boolean) {
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        this.gatewayEnabled = gatewayEnabled
    }

    fun resetFlags() {
        this.firstFlag = false
        this.secondFlag = false
        this.gatewayEnabled = false
    }
}
