package com.lorrenia.imsdk.entity

/**
 * status is 0 for a missive not read yet and 1 for a read one (own missives start read).
 */
data class ReadStatus(val status: Int)
