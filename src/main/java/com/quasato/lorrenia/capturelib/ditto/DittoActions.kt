/*
 * Contract for checking whether audio is ready and for starting a capture from an audio model and
 * an optional topic.
 */
package com.quasato.lorrenia.capturelib.ditto

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.lorrenia.quasato.general.bean.TopicModel

interface DittoActions {
    fun isAudioReady():Boolean
    fun startCapture(audio: CaptureAudioModel,topic:TopicModel?)
}
