/*
 * Declares the microphone selection screen's operations: loading the config with an initial
 * choice, changing the choice, and reading the chosen microphone and shop link, with
 * MicrophoneView as the view type.
 */
package com.lorrenia.recorder.recorderlib.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel

abstract class MicrophonePresenter : BasePresenter<MicrophoneView>() {

    override fun getViewClass(): Class<*> = MicrophoneView::class.java

    abstract fun loadMicrophoneConfig(selectedModel: String?)

    abstract fun selectMicrophone(model: String)

    abstract fun getSelectedMicrophone(): MicrophoneItemModel?

    abstract fun getShopUrl(): String?
}
