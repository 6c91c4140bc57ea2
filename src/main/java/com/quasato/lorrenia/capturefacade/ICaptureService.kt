package com.quasato.lorrenia.capturefacade

import com.lorrenia.zeldaplugin.provider.Service2
import com.quasato.lorrenia.capturefacade.bean.CaptureComposeResult
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quavarex.service.api.annotation.InitialTag
import com.quavarex.service.api.annotation.ServiceProvider

/**
 * The capture library as a service (shooting, editing and composing videos), implemented by its
 * provider.
 */
@ServiceProvider(implementation = "com.quasato.lorrenia.capturelib.CaptureProvider")
interface ICaptureService : Service2 {

    @InitialTag
    fun init()

    fun getCaptureInfo(draftId: Long?): CaptureInfo?

    fun isVideo(videoPath: String): Boolean

    fun composeCaptureVideoDraft(draftId: Long): CaptureComposeResult

    fun deleteCaptureDraft(draftId: Long): Boolean

    fun isDeviceSupportGroup(): Boolean
}
