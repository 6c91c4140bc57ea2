/*
 * Declares an empty class that has no members or behavior.
 */
package com.lorrenia.quasato.trend.channel

class TrendChannelHolder {

}
