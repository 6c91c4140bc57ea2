/*
 * Holds a nullable label and a count; Java callers may omit count, which defaults to 0.
 */
package com.lorrenia.livelib.event

class LiveLabelEvent @JvmOverloads constructor(val label:String?, val count:Int = 0) {
}
