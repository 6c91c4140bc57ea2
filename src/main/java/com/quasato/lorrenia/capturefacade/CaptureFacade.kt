package com.quasato.lorrenia.capturefacade

import com.lorrenia.zeldaplugin.provider.Service2
import com.quasato.lorrenia.capturefacade.bean.CaptureComposeResult

/**
 * The app's way into the capture library: forwards to the registered [ICaptureService]. Without
 * it, capture counts as unsupported and there are no drafts.
 */
object CaptureFacade {

    private val service: ICaptureService? by lazy { Service2.get(ICaptureService::class.java) }

    /** Whether capture can be used at all here. */
    @JvmStatic
    fun isSupported(): Boolean = service != null

    /** Whether the file at path is a video the capture pages can take. */
    @JvmStatic
    fun isSupported(path: String): Boolean = service?.isVideo(path) ?: false

    @JvmStatic
    fun isGroupCaptureSupported(): Boolean = service?.isDeviceSupportGroup() ?: false

    @JvmStatic
    fun hasCaptureDraft(draftId: Long): Boolean = service?.getCaptureInfo(draftId) != null

    /** Composes the capture draft; null without the capture library. */
    @JvmStatic
    fun compose(draftId: Long): CaptureComposeResult? = service?.composeCaptureVideoDraft(draftId)

    @JvmStatic
    fun deleteCaptureDraft(draftId: Long): Boolean = service?.deleteCaptureDraft(draftId) ?: false
}
