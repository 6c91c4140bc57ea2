package com.quasato.lorrenia.capturefacade

import android.app.Activity
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.zeldaplugin.provider.Service2
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureComposeResult
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.model.Props

/**
 * The app's way into the capture library: forwards to the registered [ICaptureService]. Without
 * it, capture counts as unsupported and there are no drafts.
 */
object CaptureFacade {

    private val service: ICaptureService? by lazy { Service2.get(ICaptureService::class.java) }

    /** Whether capture can be used at all here. */
    @JvmStatic
    fun isSupported(): Boolean = service != null

    /** Saves the capture as a draft (under draftId when given); the draft's id, or null. */
    @JvmStatic
    fun saveCaptureDraft(captureInfo: CaptureInfo, draftId: Long?): Long? = service?.saveCaptureDraft(captureInfo, draftId)

    /** Whether the file at path is a video the capture pages can take. */
    @JvmStatic
    fun isSupported(path: String): Boolean = service?.isVideo(path) ?: false

    @JvmStatic
    fun isGroupCaptureSupported(): Boolean = service?.isDeviceSupportGroup() ?: false

    @JvmStatic
    fun hasCaptureDraft(draftId: Long): Boolean = service?.getCaptureInfo(draftId) != null

    /** The capture draft kept under draftId; null when there is none or no capture library. */
    @JvmStatic
    fun getCaptureInfo(draftId: Long?): CaptureInfo? = service?.getCaptureInfo(draftId)

    /** Plays the capture on the capture library's preview page. */
    @JvmStatic
    fun openPreview(activity: Activity, captureInfo: CaptureInfo?) {
        captureInfo?.let { service?.previewVideo(activity, it) }
    }

    /** Composes the capture draft; null without the capture library. */
    @JvmStatic
    fun compose(draftId: Long): CaptureComposeResult? = service?.composeCaptureVideoDraft(draftId)

    @JvmStatic
    fun deleteCaptureDraft(draftId: Long): Boolean = service?.deleteCaptureDraft(draftId) ?: false

    /**
     * Starts publishing a picked video: it goes through the trimmer first (isVip gives the longer
     * limit). False when the video can't be taken or there is no capture library.
     */
    @JvmStatic
    fun startPublish(activity: Activity, mediaPath: String, isVip: Boolean): Boolean =
        service?.trimVideo(activity, mediaPath, isVip) ?: false

    /** A dialog that downloads urls (in order) and hands their local paths to callback; null without the capture library. */
    @JvmStatic
    fun createDownloadDialog(id: String?, urls: List<String>, callback: CaptureCallback?): BaseFragment? =
        service?.createPickBgmFragment(id, urls.toMutableList(), callback)

    /**
     * The dialog that fetches what a props needs before it can be used (listener hears the
     * download); null without the capture library.
     */
    @JvmStatic
    fun getPropsCaptureIfNeed(props: Props, listener: PropsDownloader.DownloadListener?): BaseFragment? =
        service?.createPropsBgmFragment(props, listener)

    /** The dialog that downloads a group's video template and hands it to callback; null without the capture library. */
    @JvmStatic
    fun downloadTemplate(groupId: Long, groupTpl: GroupTplBean?, callback: CaptureCallback2?): BaseFragment? =
        service?.createGroupTemplateFragment(groupId, groupTpl, callback)

    /** The capture page as a fragment for a host page (mix recording); null without the capture library. */
    @JvmStatic
    fun createCaptureFragment(
        mode: Int,
        useAlbum: Boolean,
        hasRequestCode: Boolean,
        propsId: Long,
        promotionId: String?,
        bgmModel: CaptureAudioModel?,
        groupModel: CaptureGroupModel?,
        fromPage: String,
        sourceName: String,
        entrance: String?,
        controller: RecordController?,
        hostCallback: com.quasato.lorrenia.capturefacade.callback.CaptureCallback,
        engineCallback: RecordEngineCallback
    ): BaseFragment2? = service?.createCaptureFragment(
        mode, useAlbum, hasRequestCode, propsId, promotionId, bgmModel, groupModel,
        fromPage, sourceName, entrance, controller, hostCallback, engineCallback
    )
}
