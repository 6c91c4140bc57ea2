/*
 * Exposes the recorder module through IRecorderService without keeping any state: methods forward
 * to SongRecordFragment, MixRecordActivity or RecordTaskStarter. createSongRecordFragment builds
 * the fragment from the song data and wires both listeners into it before handing it back. Page,
 * source and index defaults are stored on SongRecordFragment through initPageSourceAndIndex, and
 * the page and source getters read static values from that class.
 */
package com.lorrenia.recorder.recorderlib

import android.content.Context
import com.quavarex.service.annotation.ExportedMethod
import com.quavarex.service.annotation.ServiceClass
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.recorder.recorderlib.helper.RecordTaskStarter
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment
import com.lorrenia.recorderinterfacelib.IRecorderService
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity

@ServiceClass
class RecorderProvider : IRecorderService {
    @ExportedMethod
    override fun init() {
    }


    /**
     * Returns a fixed tag string.
     */
    override fun getRecorderTag() = "x"

    /**
     * 创建录歌 Fragment
     * @param mMediaBean                   SMMediaBean
     * @param mRecordDataController        RecordController
     * @param songRecordFragmentListener   AudioStateListener
     * @param baseRecordFragmentListener   RecordEngineCallback
     * @param mSongId                      Long
     * @param mJsonPath                    String
     * @param mSongName                    String
     * @param mMusicPath                   String
     */
    @ExportedMethod
    override fun createSongRecordFragment(mMediaBean: SMMediaBean?,
                                          mRecordDataController: RecordController?,
                                          songRecordFragmentListener: AudioStateListener,
                                          baseRecordFragmentListener: RecordEngineCallback,
                                          mSongId: Long,
                                          mJsonPath: String?,
                                          mSongName: String?,
                                          mMusicPath: String?): BaseFragment2 {
        // newInstance takes everything except the two listeners; media bean, controller and paths
        // may be null and pass through as given.
        val mSingReserveRecordFragment = SongRecordFragment.newInstance(mMediaBean, mRecordDataController,  mSongId, mJsonPath, mSongName, mMusicPath)
        // Listeners are attached before the return, so the caller receives a fragment already
        // wired to both callbacks.
        mSingReserveRecordFragment.onAudioDataReady(songRecordFragmentListener)
        mSingReserveRecordFragment.setRecordEngineCallback(baseRecordFragmentListener)
        return mSingReserveRecordFragment
    }

    @ExportedMethod
    override fun getRecorderPage(): String {
        // Page and source are the recorder's (SongRecordFragment's), not kept on this provider.
        return SongRecordFragment.AudioType
    }

    @ExportedMethod
    override fun getRecorderSource(): String {
        return SongRecordFragment.PageSource
    }

    @ExportedMethod
    override fun executeComposeTask(taskId: Long) {
        // Hands the task id straight to RecordTaskStarter; nothing comes back to the caller.
        RecordTaskStarter.startRecordTask(taskId)

    }

    /**
     * 录制页面启动方法
     */
    @ExportedMethod
    fun launchMe(context: Context, recordingBean: SMMediaBean, source: String?) {
        // Starts MixRecordActivity with a constant first argument and the given bean.
        MixRecordActivity.start(context, 1.toString(), recordingBean)
    }


    /**
     * 设置录音的page ,source ，扩展属性
     */
    @ExportedMethod
    override fun initPageSourceAndIndex(page: String?, source: String?, index: Int) {
        // Stored by SongRecordFragment, not on this provider.
        SongRecordFragment.initDefaults(page, source, index)
    }

    @ExportedMethod
    override fun getRecordActivityClassName(): String {
        // Fully qualified name of the same activity that launchMe starts.
        return MixRecordActivity::class.java.name
    }
}
