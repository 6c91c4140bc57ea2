/*
 * Holds one key's show count and the time in milliseconds of its last show.
 */
package com.lorrenia.quasato.push

class ShowTimesBean(
        var timestamp : Long = 0,
        var count : Int = 0
)
