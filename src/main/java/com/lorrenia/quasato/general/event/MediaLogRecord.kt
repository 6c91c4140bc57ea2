/*
 * Pairs a media bean with its log record bean, both exposed to Java as plain fields.
 */
package com.lorrenia.quasato.general.event

import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.quasato.general.bean.SMMediaBean

class MediaLogRecord(
    @JvmField val mediaBean: SMMediaBean,
    @JvmField val logRecordBean: LogRecordBean
)
