package com.lorrenia.quasato.general.recorder.callback

/**
 * 录制监听
 */
interface RecorderStateListener : RecorderBaseListener {
    /**
     * 阶段开始
     */
    fun onStageStarted(stageType: Int)
    /**
     * 阶段结束
     */
    fun onStageFinished(stageType: Int)
}
