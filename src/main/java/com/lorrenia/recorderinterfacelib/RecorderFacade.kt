/*
 * Gives static entry points that forward each call to the IRecorderService found through Service2.
 * The lookup is deferred until the first call and then reused. When the lookup yields null,
 * setters do nothing and getters return null.
 */
package com.lorrenia.recorderinterfacelib

import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.zeldaplugin.provider.Service2

object RecorderFacade {
    /**
     * Kotlin lazy runs the lookup once, synchronized by default, and keeps the result, null
     * included, so a failed lookup is not retried.
     */
    private val serviceLazy = lazy { Service2.get(IRecorderService::class.java) }

    /**
     * JvmStatic lets Java callers use these methods without going through INSTANCE.
     */
    @JvmStatic
    fun initRecorderPage(page: String?, source: String, index: Int) {
        // Hands page, source and index to the service, whose contract is to record them for the
        // recording screen.
        serviceLazy?.value?.initPageSourceAndIndex(page, source, index)
    }

    @JvmStatic
    fun getRecordActivityClass(): String? {
        return serviceLazy?.value?.getRecordActivityClassName()
    }

    @JvmStatic
    fun executeCompose(taskId: Long) {
        serviceLazy?.value?.executeComposeTask(taskId)
    }

    /**
     * 录歌界面的page参数
     */
    @JvmStatic
    fun getRecorderPage(): String? {
        return serviceLazy?.value?.getRecorderPage()
    }

    /**
     * 录歌界面的source参数
     */
    @JvmStatic
    fun getRecorderSource(): String? {
        return serviceLazy?.value?.getRecorderSource()
    }

    @JvmStatic
    fun createSongRecordFragment(media: SMMediaBean?, recordController: RecordController?, songRecordFragmentListener: AudioStateListener, baseRecordFragmentListener: RecordEngineCallback, id: Long, source: String?, page: String?, tag: String?): BaseFragment2? {
        // All eight arguments are passed in the same order; null comes back when the service or
        // its result is null.
        return serviceLazy?.value?.createSongRecordFragment(media, recordController, songRecordFragmentListener, baseRecordFragmentListener, id, source, page, tag)
    }

    @JvmStatic
    fun getRecorderTag(): String? {
        return serviceLazy?.value?.getRecorderTag()
    }
}
