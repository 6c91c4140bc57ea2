package com.lorrenia.recorderinterfacelib.bean

/**
 * Why a publish ended as it did, for the publish log: the reason shown and where it happened.
 */
class LogPublishReasonEntity @JvmOverloads constructor(
    val isSuccess: Boolean,
    val reason: String? = null,
    val msg: String? = null
)
