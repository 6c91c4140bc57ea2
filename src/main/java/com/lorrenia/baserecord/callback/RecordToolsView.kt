/*
 * Contract for a tools view that holds a beauty level and a filter-and-beauty model, and that
 * controls audio recording. startAudioRecord is declared to throw SMAudioException, so callers
 * must handle it. Pause and resume act on the recording.
 */
package com.lorrenia.baserecord.callback

import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.quasato.audio.exception.SMAudioException

/**
 * 美颜,滤镜等工具视图
 */
interface RecordToolsView {
    /**
     *
     * 美颜等级
     *
     * @param level 美颜等级
     */
    fun setBeautyLevel(level: Int)

    /**
     * 设置美颜,滤镜配置
     *
     * @param model 配置信息
     */
    fun setFilterAndBeautyModel(model: BaseRecordFilterAndBeautyToolsModel?)

    /**
     * 获取美颜,滤镜配置
     */
    fun getFilterAndBeautyModel(): BaseRecordFilterAndBeautyToolsModel?

    @Throws(SMAudioException::class)
    fun startAudioRecord()

    fun stopAudioRecord()

    fun pauseRecord()

    fun resumeRecord()
}
