package com.quasato.lorrenia.capturefacade

import android.app.Activity
import android.content.Context
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.model.Props
import com.lorrenia.zeldaplugin.provider.Service2
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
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

    /** Opens the trimmer for a picked video; false when the video can't be trimmed. */
    fun trimVideo(activity: Activity, videoPath: String, isForResult: Boolean): Boolean

    fun openVideoCover(activity: Activity, captureInfo: CaptureInfo?)

    fun saveCaptureDraft(captureInfo: CaptureInfo, draftId: Long?): Long?

    fun previewVideoById(context: Context, draftId: Long): Boolean

    /** Plays a capture (not yet kept as a draft) on the preview page. */
    fun previewVideo(context: Context, captureInfo: CaptureInfo)

    fun isVideoUsable(videoPath: String): Boolean

    fun needComposeCaptureVideoDraft(draftId: Long): Boolean

    /** A dialog that downloads a prop's package. */
    fun createPropsBgmFragment(props: Props, listener: PropsDownloader.DownloadListener?): BaseFragment

    /** A dialog that downloads a group template and hands it to callback. */
    fun createGroupTemplateFragment(groupId: Long, groupTpl: GroupTplBean?, callback: CaptureCallback2?): BaseFragment

    /** A dialog that downloads the files at urls and hands their paths to callback. */
    fun createPickBgmFragment(bgmId: String?, urls: MutableList<String>, callback: CaptureCallback?): BaseFragment

    fun createCaptureFragment(
        mode: Int,
        isAlbum: Boolean,
        isPreview: Boolean,
        groupId: Long,
        filePath: String?,
        audioModel: CaptureAudioModel?,
        groupModel: CaptureGroupModel?,
        currentPageName: String,
        sourceName: String,
        sourceId: String?,
        recordController: RecordController?,
        captureFragmentOutListener: com.quasato.lorrenia.capturefacade.callback.CaptureCallback,
        baseRecordFragmentListener: RecordEngineCallback
    ): BaseFragment2
}
