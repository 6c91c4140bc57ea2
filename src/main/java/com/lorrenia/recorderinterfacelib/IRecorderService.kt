/*
 * Declares the recorder module's service contract, looked up at run time through Service2. It
 * covers module setup, building the song recording fragment, compose tasks and the page, source
 * and tag values of the recording screen. Callers in this document reach it through
 * RecorderFacade.
 */
package com.lorrenia.recorderinterfacelib

import com.quavarex.service.api.annotation.InitialTag
import com.quavarex.service.api.annotation.ServiceProvider
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.zeldaplugin.provider.Service2

/**
 * The implementing class is named by a string, so moving or renaming that class means changing
 * this value too.
 */
@ServiceProvider(implementation = "com.lorrenia.recorder.recorderlib.RecorderProvider")
interface IRecorderService : Service2 {
    /**
     *  录音模块初始化
     */
    @InitialTag()
    fun init()

    /**
     * 创建SongRecordFragment.
     */
    fun createSongRecordFragment(media: SMMediaBean?, recordController: RecordController?, songRecordFragmentListener: AudioStateListener, baseRecordFragmentListener: RecordEngineCallback, id: Long, source: String?, page: String?, tag: String?): BaseFragment2?
    fun getRecordActivityClassName(): String?
    fun executeComposeTask(taskId: Long)

    /**
     * 录歌界面的page参数
     */
    fun getRecorderPage(): String?

    /**
     * 录歌界面的source参数
     */
    fun getRecorderSource(): String?

    /**
     * 记录录歌界面的page、source和index
     */
    fun initPageSourceAndIndex(page: String?, source: String?, index: Int)
    /**
     * Read through RecorderFacade.getRecorderTag and may be null.
     */
    fun getRecorderTag(): String?
}
