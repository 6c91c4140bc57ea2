/*
 * Holds three nullable read-only values: label, flag and extra.
 */
package com.lorrenia.quasato.trend.pin

class TrendPinResult(
    val label: String?,
    val flag: Boolean?,
    val extra: String?
) {

}
