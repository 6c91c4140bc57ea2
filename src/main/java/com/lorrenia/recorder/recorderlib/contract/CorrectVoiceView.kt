/*
 * Lists the display callbacks a presenter may invoke on the voice correction screen: sentence
 * list, loading state, intonation data, level and repaired sentence indices.
 */
package com.lorrenia.recorder.recorderlib.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList.CorrectSentenceItem
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationData

interface CorrectVoiceView : MvpView {

    fun showSentenceList(list: List<CorrectSentenceItem>)

    fun showLoading(isLoading: Boolean)

    fun showIntonation(intonationData: IntonationData)

    fun showLevel(level: Int)

    fun showRepairSentences(list: List<Int>?)
}
