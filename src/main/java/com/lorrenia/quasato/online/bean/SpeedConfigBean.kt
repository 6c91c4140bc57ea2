package com.lorrenia.quasato.online.bean

/**
 * How to test the upload speed: where to upload, how many megabytes, within how many seconds.
 */
class SpeedConfigBean {
    @JvmField
    var url: String? = null

    @JvmField
    var size: Int = 0

    @JvmField
    var time: Int = 0
}
