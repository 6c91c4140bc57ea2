/*
 * Hosts the song-editing screen. It resolves a SongRecordInfo either from the launch intent or,
 * given a recording id, from a stored draft. It then places a SongEditFragment in the layout
 * container and registers itself as that fragment's PreviewCallback. The fragment calls back to
 * save (onSongChanged) or publish (onSongPrepared). Both paths check the recorded length, require
 * login, try to build a cover on the io scheduler and then navigate on the main thread whether or
 * not the cover succeeds. Failures appear as dialogs and are sent to RecordStatsReporter through
 * reportResult, which reads the shared recordInfo and the fragment's flags; initRecordInfo must
 * run before attachFragment because it creates the fragment.
 */
package com.lorrenia.recorder.recorderlib.preview.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lorrenia.baserecord.callback.RecordActionListener
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.route.SongNavigator
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs
import com.lorrenia.recorder.recorderlib.helper.RecordTimeLimits
import com.lorrenia.recorder.recorderlib.preview.contract.PreviewCallback
import com.lorrenia.recorderinterfacelib.model.SongRecordDraftInfo
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AECustomParam
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.utils.GradeFormatter
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.utils.AudioEngineProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The overridden callbacks below come from RecordActionListener and PreviewCallback, and the
 * fragment drives them once attachFragment has registered this activity.
 */
class SongEditActivity : BaseActivity(), RecordActionListener, PreviewCallback {

    /**
     * 录制Info
     */
    var recordInfo: SongRecordInfo? = null
        /**
         * Only this class assigns recordInfo, in initRecordInfo; other classes can read it but not
         * replace it.
         */
        private set
    /**
     * Built on first access, so no progress view exists until onPrepared or onRetry touches it.
     */
    private val mLoading by lazy { STProgress(this) }
    /**
     * Created in initRecordInfo and left null when no record info could be resolved, which is why
     * every use goes through a safe call.
     */
    private var editFragment: SongEditFragment? = null
    /**
     * Private and never assigned in this class, so both reports in reportResult send null for it.
     */
    private var sessionId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A false result means closeEditor has already been called, so onCreate stops before
        // setting a layout or attaching a fragment.
        val inited = initRecordInfo()
        if (!inited) return

        // A status bar height of zero makes the window fullscreen.
        if (ScreenUtils.getStatusBarHeight() == 0) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        // Black navigation bar on devices that have one
        if (ScreenUtils.hasNavigationBar(this@SongEditActivity)) {
            // Both catches only log, so a failure here leaves the default navigation bar colours
            // and onCreate carries on.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.navigationBarColor = ResourceUtils.getColor(R.color.black)
                }
                // Level 28 is the first API level with navigationBarDividerColor.
                if (Build.VERSION.SDK_INT >= 28) {
                    window.navigationBarDividerColor = ResourceUtils.getColor(R.color.black)
                }
            } catch (e: Exception) {
                Logger.e("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (e: Error) {
                Logger.e("set navigationBarColor or navigationBarDividerColor exception", e)
            }

        }

        // The layout must exist before attachFragment, because the transaction targets
        // fl_container_recorderlib_activity_edit inside it.
        setContentView(R.layout.recorderlib_activity_edit)
        // Posts an IntWrapper event on the shared RxBus every time the editor is created.
        RxBus.getInstance().post(IntWrapper(4))


        attachFragment()

    }

    /**
     * Resolves recordInfo and builds editFragment. A parcelable in the intent wins, and the draft
     * lookup only runs when key_recording_id is positive and no parcelable was passed. Example: id
     * 42 with recordVersion 1 parses draftJson, tags the info with draftId 42 and sets fromDraft.
     * With recordVersion 0, the id goes to SongNavigator.openRecordingDraft, recordInfo stays null
     * and this screen closes. Returns true only when a fragment was created.
     */
    private fun initRecordInfo(): Boolean {
        val recordingId = intent.getLongExtra("key_recording_id", 0)
        this.recordInfo = intent.getParcelableExtra<SongRecordInfo>("extra_capture_info")
        var fromDraft = false
        if (recordingId > 0 && this.recordInfo == null) {
            val recording = RecordingManager.getInstance().getRecording(recordingId)
            // Version 1 and above hold a JSON draft, and the parser receives the version as a
            // string.
            if (recording.recordVersion >= 1) {
                val draftInfo =
                    SongRecordDraftInfo.fromJsonStr(recording.draftJson, recording.recordVersion.toString())
                if (draftInfo != null) {
                    this.recordInfo = draftInfo.songRecordInfo

                }
                // Runs even when parsing failed; recordInfo is then null, the safe call does
                // nothing and the null check below closes the editor.
                this.recordInfo?.draftId = recordingId//带上id
                fromDraft = true
            } else {
                // Older recordings are opened through the navigator instead, and this activity
                // then closes because recordInfo stays null.
                SongNavigator.openRecordingDraft(this, recordingId)
            }
        }
        val info = this.recordInfo
        if (info == null) {
            closeEditor()
            return false
        }
        // isFromDraft tells the fragment that the info came from a stored recording rather than
        // the intent.
        editFragment = SongEditFragment.newInstance(info, isFromDraft = fromDraft)
        return true
    }

    /**
     * Replaces the container contents with the fragment. commitAllowingStateLoss lets the commit
     * go ahead even after state was saved. The callback is set right after the transaction is
     * queued, so it is in place before the commit executes on the main thread.
     */
    private fun attachFragment() {
        if (recordInfo == null) return
        if (editFragment == null) return
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_container_recorderlib_activity_edit,
            editFragment as Fragment
        ).commitAllowingStateLoss()

        editFragment?.setPreviewCallback(this)
    }

    /**
     * Back presses go to the fragment without calling super, so this method does not finish the
     * activity; closing is left to the fragment's handling.
     */
    override fun onBackPressed() {
        editFragment?.handleBackPress()

    }

    /**
     * Detaches the callback first so the fragment cannot call back into a finishing activity, then
     * finishes after any shared-element return transition. When called from initRecordInfo,
     * editFragment is still null and the first step does nothing.
     */
    fun closeEditor() {
        editFragment?.setPreviewCallback(null)
        supportFinishAfterTransition()
    }

    /**
     * The fragment's prepared signal starts the publish path.
     */
    override fun onSongPrepared(info: SongRecordInfo) {
        publishSong(info)
    }

    /**
     * Save path. The length check uses the "save" tag, so failures are reported as save events.
     * Login uses the default tip; once allowed, a cover is generated with generateCover(true) and
     * the info opens in the saved screen. coverUrl is set only on success. On error, or when there
     * is no fragment or cover stream, navigation still happens without a new cover.
     */
    override fun onSongChanged(songRecordInfo: SongRecordInfo) {
        if (checkRecordLength(songRecordInfo, "save")) {
            LoginStatusHelper(this).requireLogin(false, UserLoginConfig.defaultTip)
                .subscribe { shouldContinue ->
                    if (shouldContinue) {
                        editFragment?.generateCover(true)
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe({ cover ->
                                songRecordInfo.audioInfo?.audioVocal?.coverUrl = cover
                                SongNavigator.navigateToSaved(this, songRecordInfo)
                            }, {
                                SongNavigator.navigateToSaved(this, songRecordInfo)
                            }) ?: SongNavigator.navigateToSaved(this, songRecordInfo)
                    }
                }
        }

    }


    /**
     * Publish path. After the length check, a missing network calls showRetryDialog and returns
     * before any login prompt. Otherwise it generates a cover with iFSong false and navigates to
     * the published screen, with the same fallbacks as the save path.
     */
    private fun publishSong(songRecordInfo: SongRecordInfo) {
        if (checkRecordLength(songRecordInfo, "public")) {
            if (!NetworkUtils.isNetworkAvailable(App.INSTANCE.applicationContext)) {
                showRetryDialog(
                    "public",
                    "error:has no network!!!",
                    songRecordInfo
                )
                return
            }
            LoginStatusHelper(this).requireLogin(false, UserLoginConfig.postTip)
                .subscribe { shouldContinue ->
                    if (shouldContinue) {
                        // Cleared only after login succeeds, so a declined login leaves the flag
                        // as it was.
                        UserPreferences.userFirstEnterRecordPreview = false
                        editFragment?.generateCover(iFSong = false)
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe({
                                songRecordInfo.audioInfo?.audioVocal?.coverUrl = it
                                SongNavigator.navigateToPublished(this, songRecordInfo)
                            }, {
                                SongNavigator.navigateToPublished(this, songRecordInfo)
                            }) ?: SongNavigator.navigateToPublished(this, songRecordInfo)
                    }
                }
        }
    }

    /**
     * Returns true when the vocal span meets the rule for its mode. Otherwise it shows an error
     * dialog, reports the failure under the from tag and returns false. The length is endTime
     * minus startTime, or -1 when info, audioInfo or audioVocal is missing, and -1 fails each
     * minimum-length check.
     */
    private fun checkRecordLength(info: SongRecordInfo?, from: String?): Boolean {
        val length =
            if (info != null && info.audioInfo != null && info.audioInfo?.audioVocal != null) {
                info.audioInfo?.audioVocal!!.endTime - info.audioInfo?.audioVocal!!.startTime
            } else {
                -1L
            }
        // Chorus invites are checked first, then solo hook; any other mode, including a null info,
        // falls to the default minimum.
        if (info?.isChorusInvite() == true) {
            //时长检测
            if (info.isFreeStyle() == true) {
                // Minimums are in seconds and multiplied by 1000 to match the millisecond span; a
                // minimum of 10 needs at least 10000 ms.
                if (length < RecordTimeLimits.freeStyleChorusInviteMinTimes() * 1000) {
                    val text = ResourceUtils.getString(
                        R.string.recorderlib_preview_dialog_too_short_text,
                        RecordTimeLimits.freeStyleChorusInviteMinTimes()
                    )
                    showErrorDialog(from, text, "error:time too short!!!")
                    return false
                }
            } else {
                // A non-freestyle chorus invite must match the song duration within 1000 ms either
                // way. A 180000 ms song accepts 179000 to 181000, and a missing duration counts as
                // 0.
                if (Math.abs(length - (info.mediaInfo?.song?.duration ?: 0)) > 1000) {
                    //允许1s误差
                    val text =
                        ResourceUtils.getString(R.string.recorderlib_preview_dialog_collab_invite_too_short_text)
                    showErrorDialog(from, text, "error:time too short!!!")
                    return false
                }
            }
        } else if (info?.isSoloHook() == true) {
            if (length < RecordTimeLimits.soloHookRecordMinTimes() * 1000) {
                //Hook模式
                val text = ResourceUtils.getString(
                    R.string.recorderlib_preview_dialog_too_short_text,
                    RecordTimeLimits.soloHookRecordMinTimes()
                )
                showErrorDialog(from, text, "error:time too short!!!")
                return false
            }
        } else {
            //正常录制
            if (info?.isSoloHook() != true && length < RecordTimeLimits.defaultRecordMinTimes() * 1000) {
                val text = ResourceUtils.getString(
                    R.string.recorderlib_preview_dialog_too_short_text,
                    RecordTimeLimits.defaultRecordMinTimes()
                )
                showErrorDialog(from, text, "error:time too short!!!")
                return false
            }
        }
        return true
    }

    /**
     * OK only dismisses the dialog, while the restart button calls reset on the fragment. The
     * dialog is shown only while the activity is still active, but the failure is reported either
     * way.
     */
    private fun showErrorDialog(
        from: String?,
        message: String,
        reason: String?
    ) {
        val dialog: AlertDialog? = DialogUtils.showConfirmDialog(this,
            null,
            message,
            ResourceUtils.getString(R.string.recorderlib_ok),
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface?.dismiss()
            },
            ResourceUtils.getString(R.string.recorderlib_dialog_restart),
            DialogInterface.OnClickListener { _, _ ->
                editFragment?.reset()
            }, null)
        if (ActivityUtils.isContextActive(this) && dialog != null) {
            dialog.show()
        }
        reportResult(from, reason)
    }

    /**
     * Reached when isNetworkAvailable failed. If isNetworkConnected also reports offline, the
     * network error dialog's button builds a song cover and goes to the saved screen instead of
     * publishing. The failure is reported under the given tag whether or not a dialog appears.
     */
    private fun showRetryDialog(from: String?, reason: String?, songRecordInfo: SongRecordInfo) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            RecordDialogs.showNetworkErrorDialog(
                this,
                MaterialDialog.SingleButtonCallback { _, _ ->
                    editFragment?.generateCover(iFSong = true)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({
                            songRecordInfo.audioInfo?.audioVocal?.coverUrl = it
                            SongNavigator.navigateToSaved(this, songRecordInfo)
                        }, {
                            SongNavigator.navigateToSaved(this, songRecordInfo)
                        }) ?: SongNavigator.navigateToSaved(this, songRecordInfo)
                })
        }
        reportResult(from, reason)
    }

    override fun onSelectCover() {
        SongNavigator.openCoverPicker(this, REQUEST_CODE_COVER)
    }

    override fun onSelectVideo() {
        SongNavigator.openVideoPicker(this, REQUEST_CODE_VIDEO)
    }

    /**
     * Results other than RESULT_OK are dropped. Accepted ones reach the fragment with their
     * request code, REQUEST_CODE_COVER or REQUEST_CODE_VIDEO, unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        editFragment?.onActivityResult(requestCode, resultCode, data)

    }

    override fun onPrepared() {
        // The loading view is shown here and dismissed in onRetry.
        mLoading.show(false, false)
    }

    override fun onRetry() {
        mLoading.dismiss()
    }

    /**
     * Reports success under publishType, but reportResult only sends events for "save" and
     * "public".
     */
    override fun onVideoPathChanged(publishType: String) {
        reportResult(publishType, "success")
    }

    /**
     * Finishes directly, without detaching the fragment callback as closeEditor does.
     */
    override fun onRelease() {
        finish()
    }


    fun initPage() {
    }

    fun onPageShow() {
    }

    /**
     * Sends one stats event for "save" or "public"; any other tag sends nothing. Reverb values
     * stay -1 unless the vocal effect is CUSTOM with AECustomParam parameters. Missing fields fall
     * back to 0, -1, false or an empty song id. Any exception is printed rather than thrown, so
     * reporting cannot interrupt saving or publishing.
     */
    private fun reportResult(from: String?, reason: String?) {
        try {
            val systemAudioInfo = AudioEngineProvider.getSystemAudioInfo(this)
            val audioDeviceType = systemAudioInfo?.audioDeviceType ?: 0
            val latencyInfo = RecordDataUtils.getInstance().latencyInfo
            val latencyEndValue = latencyInfo?.latencyDefault ?: 0


            var reverbWet = -1f
            var reverbSize = -1f
            val param = recordInfo?.audioInfo?.audioVocal?.effect?.effectParam
            if (recordInfo?.audioInfo?.audioVocal?.effect?.effectType == AudioEffectType.CUSTOM) {
                if (param is AEParam && param is AECustomParam) {
                    reverbWet = param.reverbWet
                    reverbSize = param.roomSize
                }
            }
            val userId = UserManager.getCurrentUserId()


            // The save status is "success" only when reason is exactly "success"; every other
            // reason maps to "failed".
            if ("save" == from) {
                RecordStatsReporter.report(
                    getRecordTypeName(),
                    "save",
                    recordInfo?.mediaInfo?.songId ?: "",
                    SongRecordFragment.AudioType,
                    getLogRInfo(),
                    if ("success" != reason) "failed" else "success",
                    reason,
                    audioDeviceType,
                    latencyEndValue,
                    RecordDataUtils.getInstance().lastMode,
                    editFragment?.isVideoRecord ?: false,
                    recordInfo?.videoInfo?.filter?.filterType ?: -1,
                    recordInfo?.videoInfo?.beauty?.filterType ?: -1,
                    editFragment?.isBeautyOn ?: false,
                    reverbWet,
                    editFragment?.isEarBackOn ?: false,
                    reverbSize,
                    recordInfo?.audioInfo?.currentSelectMicrophone?.model,
                    userId, sessionId, recordInfo?.mediaTypeString, GradeFormatter.format(recordInfo?.scoreModel?.grade ?: 0)
                )
            } else if ("public" == from) {
                // Tone shift is read from the background track's effect and reported as 0 when
                // that effect is not a tone shift.
                val toneShiftParam = recordInfo?.audioInfo?.audioBGM?.effect?.effectParam as? AEToneShiftParam
                // Song and vocal durations are converted from milliseconds to whole seconds by
                // truncation, so 185400 ms becomes 185.
                RecordStatsReporter.report(
                    getRecordTypeName(),
                    "publish",
                    SongRecordFragment.PageSource,
                    SongRecordFragment.AudioType,
                    recordInfo?.mediaInfo?.songId ?: "",
                    SongRecordFragment.cachedLevel,
                    recordInfo?.recordType,
                    recordInfo?.videoInfo?.filter?.filterType ?: -1,
                    recordInfo?.audioInfo?.audioVocal?.effect?.effectType?.name,
                    getRecordCount(),
                    1,
                    0,
                    0,
                    TimeUnit.SECONDS.convert((recordInfo?.mediaInfo?.song?.duration ?: 0), TimeUnit.MILLISECONDS),
                    TimeUnit.SECONDS.convert((recordInfo?.audioInfo?.audioVocal?.duration
                        ?: 0), TimeUnit.MILLISECONDS),
                    reason,
                    audioDeviceType,
                    latencyEndValue,
                    RecordDataUtils.getInstance().lastMode,
                    editFragment?.isVideoRecord ?: false,
                    RecordDialogs.isVerticalRotation(recordInfo?.videoInfo?.videoRotate
                        ?: -1),
                    recordInfo?.videoInfo?.beauty?.filterType ?: -1,
                    toneShiftParam?.toneShift ?: 0,
                    recordInfo?.audioInfo?.isEarBackEnable ?: false,
                    editFragment?.isBeautyOn ?: false,
                    reverbWet,
                    editFragment?.isEarBackOn ?: false,
                    reverbSize,
                    getLogRInfo(),
                    -1, 0, 0L,
                    0,
                    0,
                    recordInfo?.audioInfo?.currentSelectMicrophone?.model,
                    userId, sessionId, GradeFormatter.format(recordInfo?.scoreModel?.grade ?: 0), recordInfo?.mediaInfo?.duetSource
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the count kept by RecordDataUtils rather than anything tracked by this activity.
     */
    private fun getRecordCount(): Int {
        return RecordDataUtils.getInstance().lastCount
    }

    private fun getLogRInfo(): String {
        return recordInfo?.logRecordParams?.rInfo ?: ""
    }

    /**
     * Sent as the record type in both the save and publish reports.
     */
    fun getRecordTypeName(): String {
        return "recording"
    }

    /**
     * Request codes passed to the cover and video pickers, then forwarded to the fragment in
     * onActivityResult.
     */
    companion object {
        private const val REQUEST_CODE_COVER = 1000
        private const val REQUEST_CODE_VIDEO = 1001
    }
}
