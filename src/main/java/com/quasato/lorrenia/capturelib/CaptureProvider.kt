/*
 * Implements the capture service that other modules call into. init must run first: it registers a
 * data factory, initializes DBFlow with the capture draft database, and adds three routes. The
 * draft methods look a draft up by id through CaptureDraftDao and convert it with
 * CaptureInfoConverter. They then launch a screen with the info under "extra_capture_info",
 * synthesize a video from it, or delete its files and row. The draft's sourceType is state shared
 * between them: 1 means composition is still needed, and composition writes 2 on success and 3 on
 * failure. The other methods pass their arguments to dialog, fragment, activity and checker
 * factories.
 */
package com.quasato.lorrenia.capturelib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.config.capturelibGeneratedDatabaseHolder
import com.quavarex.router.RouteRule
import com.quavarex.service.annotation.ExportedMethod
import com.quavarex.service.annotation.ServiceClass
import com.quavarex.lego.LegoRegistry
import com.quavarex.lego.factory.CaptureDataFactory
import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturefacade.CaptureCallback2
import com.quasato.lorrenia.capturefacade.ICaptureService
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureComposeResult
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.capture.draft.CaptureDraftDao
import com.quasato.lorrenia.capturelib.capture.draft.CaptureDraft
import com.quasato.lorrenia.capturelib.capture.draft.CaptureDraftTable
import com.quasato.lorrenia.capturelib.capture.draft.CaptureInfoConverter
import com.quasato.lorrenia.capturelib.capture.ui.CaptureActivity
import com.quasato.lorrenia.capturelib.capture.ui.CaptureFragment
import com.quasato.lorrenia.capturelib.capture.ui.CaptureFragment2
import com.quasato.lorrenia.capturelib.capture.ui.DownloadBgmDialog as GroupTemplateDownloadDialog
import com.quasato.lorrenia.capturelib.group.utils.TemplateValidator
import com.quasato.lorrenia.capturelib.pickbgm.ui.BgmDownloadDialog
import com.quasato.lorrenia.capturelib.pickbgm.ui.DownloadBgmDialog
import com.quasato.lorrenia.capturelib.previewandedit.ui.CapturePreviewActivity
import com.quasato.lorrenia.capturelib.previewandedit.ui.VideoCoverActivity
import com.quasato.lorrenia.capturelib.storage.CaptureSettings
import com.quasato.lorrenia.capturelib.storage.MediaTypeChecker
import com.quasato.lorrenia.capturelib.storage.VideoUsabilityChecker
import com.quasato.lorrenia.capturelib.synthesis.CaptureSynthesizer
import com.quasato.lorrenia.capturelib.synthesis.SynthesisConfig
import com.quasato.lorrenia.capturelib.trimmer.TrimmerActivity
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.SizeParser
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.model.Props
import java.io.File

@ServiceClass
class CaptureProvider : ICaptureService {

    @ExportedMethod
    override fun init() {

        LegoRegistry.register(CaptureDataFactory::class.java)
        // DBFlow has to be initialized here before any CaptureDraftDao call. The draft table is
        // put in its own database named "capture", built on the application context.
        FlowManager.init(FlowConfig.builder(App.INSTANCE)
                .addDatabaseHolder(capturelibGeneratedDatabaseHolder::class.java)
                .addDatabaseConfig(DatabaseConfig.builder(CaptureDraftTable::class.java).databaseName("capture").build())
                .build())

        registerRoutes()
    }

    private fun registerRoutes() {
        // Each rule is a regex anchored at the start with an optional trailing slash, so both
        // "/publish/library" and "/publish/library/" match.
        AppRouter.registerRoute(RouteRule("^/publish/library/?", SMMediaBridgeActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/publish/previewcapture/?", CapturePreviewActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/pick/bgm/?", CaptureActivity::class.java), true)
    }

    override fun getCaptureInfo(draftId: Long?): CaptureInfo? {
        // A null draftId, or an id with no stored draft, returns null without calling the
        // converter.
        return draftId?.run { CaptureDraftDao.findById(this) }?.run { CaptureInfoConverter.toCaptureInfo(this) }
    }

    override fun openVideoCover(activity: Activity, captureInfo: CaptureInfo?) {
        VideoCoverActivity.launch(activity, captureInfo)
    }

    override fun saveCaptureDraft(captureInfo: CaptureInfo, draftId: Long?): Long? {
        return CaptureDraft.createDraft(captureInfo, draftId)
    }

    override fun createPickBgmFragment(bgmId: String?, urls: MutableList<String>, callback: CaptureCallback?): BaseFragment {
        return BgmDownloadDialog.create(bgmId, urls, callback)
    }

    override fun createPropsBgmFragment(props: Props, listener: PropsDownloader.DownloadListener?): BaseFragment {
        return DownloadBgmDialog.newInstance(props, listener)
    }

    override fun createGroupTemplateFragment(groupId: Long, groupTpl: GroupTplBean?, callback: CaptureCallback2?): BaseFragment {
        return GroupTemplateDownloadDialog.newInstance(groupId, groupTpl, callback)
    }

    @ExportedMethod
    override fun previewVideoById(context: Context, draftId: Long): Boolean {
        // Unlike getCaptureInfo, this passes the lookup result straight to the converter. It
        // returns false only when the converter yields null, and true once the preview activity
        // has been started.
        val info = CaptureInfoConverter.toCaptureInfo(CaptureDraftDao.findById(draftId))
        return info?.let {
            val intent = Intent(context, CapturePreviewActivity::class.java)
            intent.putExtra("extra_capture_info", it)
            context.startActivity(intent)
            true
        } ?: false
    }

    override fun previewVideo(context: Context, captureInfo: CaptureInfo) {
        context.startActivity(Intent(context, CapturePreviewActivity::class.java).putExtra("extra_capture_info", captureInfo))
    }

    @ExportedMethod
    fun previewVideoByVideoPath(context: Context, videoPath: String): Boolean {
        // Builds a fresh type 1 CaptureInfo around a bare file, with no draft behind it. The file
        // becomes the original video output and, when a vocal model exists, the selected vocal
        // track. The method always returns true.
        val captureInfo = CaptureInfo()
        captureInfo.type = 1
        captureInfo.videoInfo.run {
            originVideoOutputFilePath = videoPath
            audioVocal?.run {
                path = videoPath
                isSelected = true
            }
        }
        val intent = Intent(context, CapturePreviewActivity::class.java)
        intent.putExtra("extra_capture_info", captureInfo)
        context.startActivity(intent)
        return true
    }

    @ExportedMethod
    override fun isVideo(videoPath: String): Boolean {
        return MediaTypeChecker.isVideo(videoPath)
    }

    @ExportedMethod
    override fun isVideoUsable(videoPath: String): Boolean {
        return VideoUsabilityChecker.isUsable(videoPath)
    }

    @ExportedMethod
    override fun trimVideo(activity: Activity, videoPath: String, isForResult: Boolean): Boolean {
        return TrimmerActivity.start(activity, videoPath, isForResult)
    }

    @ExportedMethod
    override fun composeCaptureVideoDraft(draftId: Long): CaptureComposeResult {
        // A missing draft returns failure with an empty path and an IllegalStateException, and no
        // draft state is changed.
        val captureDraft = CaptureDraftDao.findById(draftId)
                ?: return CaptureComposeResult("", false, IllegalStateException("Can not find draft from this draft id!"))

        val info = CaptureInfoConverter.toCaptureInfo(captureDraft)
        val videoInfo = info?.videoInfo

        // Every field falls back when the draft has no video info: width and height become 0,
        // duration 0L and cropping false. Cropping is allowed only when the lyric display flag is
        // set. businessType 1 turns on both vocal recording and keeping the original audio; any
        // other value, or null, turns both off.
        val config = SynthesisConfig().apply {
            workDir = videoInfo?.filesDir
            vocalModel = videoInfo?.audioVocal
            accompanyModel = videoInfo?.audioBGM
            setAllowCropping(videoInfo?.needShowLyric ?: false)
            videoWidth = videoInfo?.outputVideoWidth ?: 0
            videoHeight = videoInfo?.outputVideoHeight ?: 0
            durationMs = videoInfo?.duration ?: 0L
            videoPath = videoInfo?.originVideoOutputFilePath
            outputPath = videoInfo?.composedVideoOutputFilePath
            setHasVocalRecording(info?.businessType == 1)
            isKeepOriginalAudio = info?.businessType == 1
            groupModel = videoInfo?.groupInfo
        }

        // Synthesis runs with an empty progress callback, and the returned result is checked at
        // once.
        val result = CaptureSynthesizer(config).synthesize { }

        return if (result.isSuccess) {
            try {
                // A failure while writing file info is swallowed, so it cannot turn a successful
                // synthesis into a failure. A missing businessType is passed as 0.
                File(config.outputPath).run { SizeParser.writeFileInfo(this, info?.videoInfo?.sourceVideoPath, info?.businessType ?: 0) }
            } catch (e: Exception) {
            }

            // On success sourceType becomes 2, and it is saved so needComposeCaptureVideoDraft
            // then reports false for this draft.
            captureDraft.sourceType = 2
            captureDraft.save()
            CaptureComposeResult(result.data, true)
        } else {
            // On failure sourceType becomes 3, which also leaves needComposeCaptureVideoDraft
            // false. The synthesizer's error is returned.
            captureDraft.sourceType = 3
            captureDraft.save()
            CaptureComposeResult("", false, result.error)
        }
    }

    @ExportedMethod
    override fun needComposeCaptureVideoDraft(draftId: Long): Boolean {
        // Returns true only for an existing draft whose sourceType is 1, so a missing draft gives
        // false.
        return CaptureDraftDao.findById(draftId)?.sourceType == 1
    }

    @ExportedMethod
    override fun deleteCaptureDraft(draftId: Long): Boolean {
        CaptureDraftDao.findById(draftId)?.run {
            // Reads the draft's content once. The image and video working directories are each
            // deleted only when set, and this happens before the row itself is removed.
            val content = content
            content?.image?.filesDir?.run {
                FileUtils.deletePath(this)
            }
            content?.video?.filesDir?.run {
                FileUtils.deletePath(this)
            }
            // The result is whatever the draft's delete returns; an id with no draft returns false
            // at the end.
            return delete()
        }
        return false
    }

    @ExportedMethod
    fun takeBGMToCaptureActivity(context: Context, bgmModel: CaptureAudioModel): Boolean {
        // Rejects the model before launching anything. For example, duration 0, id -1, a null or
        // empty path, or a non-Activity context each return false.
        if (bgmModel.id < 0 || bgmModel.duration <= 0 || bgmModel.path.isNullOrEmpty() || context !is Activity)
            return false
        val intent = Intent(context, CaptureActivity::class.java)
        // Opens the capture screen in mode 3 with the album flag. The model is cast to Parcelable
        // so it goes through the Parcelable putExtra overload.
        intent.putExtra("mode", 3)
        intent.putExtra("album", true)
        intent.putExtra("key_bgm_model", bgmModel as Parcelable)
        context.startActivity(intent)

        return true
    }

    @ExportedMethod
    fun saveIsSupportDitto(supported: Boolean) {
        CaptureSettings.setDittoSupported(supported)
    }

    @ExportedMethod
    override fun isDeviceSupportGroup(): Boolean {
        return TemplateValidator.isSupported()
    }


    @ExportedMethod
    override fun createCaptureFragment(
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
    ) : BaseFragment2 {
        // The argument order differs from this method's parameters: groupId comes after the two
        // models, sourceId after recordController, and filePath last.
        val fragment = CaptureFragment.newInstance(
            mode, isAlbum, isPreview, audioModel, groupModel, groupId,
            currentPageName, sourceName, recordController, sourceId, filePath
        )
        // The outward listener becomes the fragment's surfaceProvider, and the record engine
        // callback is passed to setRecordToolsView.
        fragment.surfaceProvider = captureFragmentOutListener
        fragment.setRecordToolsView(baseRecordFragmentListener)
        return fragment
    }


    @ExportedMethod
    fun getSMCaptureFragment(): Fragment{
        return CaptureFragment2.create()
    }


    @ExportedMethod
    fun launchBridgeActivity(context: Context, mediaType: Int){
        // The media type is passed on as an Int; launch turns it into the string extra that
        // onCreate reads.
        SMMediaBridgeActivity.launch(context, mediaType)
    }
}
