/*
 * Declares the presenter side of the voice correction screen as abstract operations. Concrete
 * classes run the correction, track repaired and unrepaired sentences, and expose timing and the
 * output path, with the bound view typed as CorrectVoiceView.
 */
package com.lorrenia.recorder.recorderlib.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.recorder.recorderlib.bean.CorrectVoiceModel
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList.CorrectSentenceItem
import com.lorrenia.quasato.audio.SMNoteInfo

/**
 * 修正干音
 */
abstract class CorrectVoicePresenter : BasePresenter<CorrectVoiceView>() {

    /**
     * Must stay in step with the generic argument CorrectVoiceView given to BasePresenter.
     */
    override fun getViewClass(): Class<*> = CorrectVoiceView::class.java

    /**
     * 进行干音矫正
     */
    abstract fun correctVoice(
        vocalAudioPath: String?,
        tempoRate: Long, level: Int,
        lyrics: String?, noteInfo: SMNoteInfo?,
        correctVoiceModels: Map<Int, CorrectVoiceModel>?, endtime: Long
    )

    abstract fun releaseCorrect()

    abstract fun startCorrectTask()

    abstract fun repairSentence(index: Int)

    abstract fun cancel()

    /**
     * 开始矫正的时间
     */
    abstract fun getStartCorrectTime(): Long

    /**
     * 结束矫正的时间
     */
    abstract fun getEndCorrectTime(): Long

    abstract fun setUnRepairSentences(unRepairSentences: ArrayList<Int>)

    /**
     * 获取句子数目
     */
    abstract fun getSentenceCount(): Int

    /**
     * 获取句子的结束时间
     */
    abstract fun getSentenceTime(index: Int): Long

    abstract fun getOutputPath(): String

    abstract fun getRepairSentenceCount(): Int

    abstract fun startCorrect(correctTime: Long, sentenceItem: List<CorrectSentenceItem>?)

    abstract fun setLevel(level: Int)
}
