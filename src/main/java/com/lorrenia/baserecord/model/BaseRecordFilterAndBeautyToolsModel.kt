package com.lorrenia.baserecord.model

import com.lorrenia.quasato.video.model.RecordFilterBean

/**
 * The filter, beauty and countdown settings that the record screens hand to each other when the
 * user switches between singing and capturing, so both keep the same look.
 */
class BaseRecordFilterAndBeautyToolsModel(
    val filterBean: RecordFilterBean?,
    val beautyBean: RecordFilterBean?,
    val countDownTime: Int
)
