/*
 * Lists what the microphone presenter can show: the item list, an error with an optional cause,
 * and whether a shop entrance appears.
 */
package com.lorrenia.recorder.recorderlib.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.recorder.recorderlib.ui.component.MicrophoneChooseContract.MicrophoneListItem

interface MicrophoneView : MvpView {

    fun showMicrophoneList(list: List<MicrophoneListItem>)

    fun showError(msg: String, tr: Throwable? = null)

    fun showShopEntrance(hasEntrance: Boolean)
}
