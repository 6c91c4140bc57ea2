package com.lorrenia.recorder.recorderlib

import android.content.Context
import com.quavarex.b.a.a_2
import com.quavarex.b.a.c_2
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.recorder.recorderlib.helper.RecordTaskStarter
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment
import com.lorrenia.recorderinterfacelib.IRecorderService
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.SMMediaBean

@c_2
class RecorderProvider : IRecorderService {
    @a_2
    override fun init() {
    }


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
    @a_2
    override fun createSongRecordFragment(mMediaBean: SMMediaBean?,
                                          mRecordDataController: RecordController?,
                                          songRecordFragmentListener: AudioStateListener,
                                          baseRecordFragmentListener: RecordEngineCallback,
                                          mSongId: Long,
                                          mJsonPath: String?,
                                          mSongName: String?,
                                          mMusicPath: String?): BaseFragment2 {
        // The nullable bean, controller and paths are passed straight to newInstance unchecked.
        // The two callbacks are set on the instance afterwards instead of going through
        // newInstance.
        val mSingReserveRecordFragment = SongRecordFragment.newInstance(mMediaBean, mRecordDataController,  mSongId, mJsonPath, mSongName, mMusicPath)
        mSingReserveRecordFragment.onAudioDataReady(songRecordFragmentListener)
        mSingReserveRecordFragment.setRecordEngineCallback(baseRecordFragmentListener)
        return mSingReserveRecordFragment
    }

    @a_2
    override fun getRecorderPage(): String {
        // Page and source are read from SMRecordActivity, not kept on this provider.
        return SMRecordActivity.recordPage
    }

    @a_2
    override fun getRecorderSource(): String {
        return SMRecordActivity.recordSource
    }

    @a_2
    override fun executeComposeTask(taskId: Long) {
        // Returns nothing, so a caller cannot tell from here whether the task started.
        RecordTaskStarter.startRecordTask(taskId)

    }

    /**
     * 录制页面启动方法
     */
    @a_2
    fun launchMe(context: Context, recordingBean: SMMediaBean, source: String?) {
        // This is not part of IRecorderService, so only code holding a RecorderProvider can reach
        // it.
        SMRecordActivity.start(context, recordingBean, source)
    }


    /**
     * 设置录音的page ,source ，扩展属性
     */
    @a_2
    override fun initPageSourceAndIndex(page: String?, source: String, index: Int) {
        // Forwarded to a SongRecordFragment class-level method, not to any one fragment instance.
        SongRecordFragment.initDefaults(page, source, index)
    }

    @a_2
    override fun getRecordActivityClassName(): String {
        // The fully qualified class name lets callers refer to the activity by string.
        return SMRecordActivity::class.java.name
    }
}
