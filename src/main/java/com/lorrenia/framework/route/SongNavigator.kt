package com.lorrenia.framework.route

import android.app.Activity
import android.content.Context
import com.lorrenia.framework.module.bridge.PreferenceStore

/**
 * Opens the app's publish, edit and recording pages for a part that does not know them: each call
 * goes to the "app" module through the module bridge, under its own path, with the arguments as
 * they are given.
 */
object SongNavigator {

    /** The publish page for a capture (info is the capture's CaptureInfo). */
    fun toPublish(activity: Activity, info: Any?) {
        open("/toPublish", activity, info)
    }

    /** The video publish page for a video capture. */
    fun toVideoPublish(activity: Activity, info: Any?) {
        open("/toVideoPublish", activity, info)
    }

    /** The post page for a changed capture. */
    fun toCapturePost(activity: Activity, info: Any?) {
        open("/toCapturePost", activity, info)
    }

    /** The publish page for picked media (bean is a PublishMediaBean). */
    fun jumpToPublish(activity: Activity, bean: Any?) {
        open("/jumpToPublish", activity, bean)
    }

    /** The recording's video editor, answering to requestCode. */
    fun toEditRecordVideo(activity: Activity, requestCode: Int) {
        open("/toEditRecordVideo", activity, requestCode)
    }

    /** The recording's audio editor, answering to requestCode. */
    fun toEditRecordAudio(activity: Activity, requestCode: Int) {
        open("/toEditRecordAudio", activity, requestCode)
    }

    /** The saved-recording page for a recording just saved (info is its SongRecordInfo). */
    fun navigateToSaved(activity: Activity, info: Any?) {
        open("/navigateToSaved", activity, info)
    }

    /** The published-recording page for a recording just published. */
    fun navigateToPublished(activity: Activity, info: Any?) {
        open("/navigateToPublished", activity, info)
    }

    /** The draft of a recording, by the recording's id. */
    fun openRecordingDraft(activity: Activity, recordingId: Long) {
        open("/openRecordingDraft", activity, recordingId)
    }

    /** The cover picker, answering to requestCode. */
    fun openCoverPicker(activity: Activity, requestCode: Int) {
        open("/openCoverPicker", activity, requestCode)
    }

    /** The video picker, answering to requestCode. */
    fun openVideoPicker(activity: Activity, requestCode: Int) {
        open("/openVideoPicker", activity, requestCode)
    }

    /** The record module's first-time set-up, done by the app. */
    fun initialize() {
        open("/initialize")
    }

    /** An album's page (album is a UserAlbum). */
    @JvmStatic
    fun openAlbum(activity: Activity, album: Any?) {
        open("/openAlbum", activity, album)
    }

    /** A recording's page, by the recording's id. */
    @JvmStatic
    fun openRecording(activity: Activity, recordingId: Long) {
        open("/openRecording", activity, recordingId)
    }

    /** The result page of a publish, for the media type published. */
    @JvmStatic
    fun openPublishResult(activity: Activity, mediaType: String?, record: Any?) {
        open("/openPublishResult", activity, mediaType, record)
    }

    /** The app's answer to whether the family page's background playback is on (false when it gives none). */
    fun queryFamilyFeature(): Boolean = PreferenceStore.LogBridge.call("app", "/queryFamilyFeature") == true

    /** Turns the family page's background playback on. */
    fun openFamilyFeature() {
        open("/openFamilyFeature")
    }

    /** The recordings kept on the device (the drafts page), after a take was saved there. */
    @JvmStatic
    fun openLocalRecordings(activity: Activity) {
        open("/openLocalRecordings", activity)
    }

    /** The post page for a take kept to be posted (record: its PublishRecordBean), muted or not. */
    @JvmStatic
    fun openPublish(activity: Activity, muted: Boolean, record: Any?) {
        open("/openPublish", activity, muted, record)
    }

    /** Tells the app how the post of the recording with this local id ended. */
    @JvmStatic
    fun notifyPublishResult(success: Boolean, id: Long, title: String?, detail: String?) {
        open("/notifyPublishResult", success, id, title, detail)
    }

    /** Whether the app's main page is open under the recorder's pages. */
    @JvmStatic
    fun isMainActivityAlive(): Boolean = PreferenceStore.LogBridge.call("app", "/isMainActivityAlive") == true

    /** The page the app returns to after the recorder's pages. */
    @JvmStatic
    fun jumpToDefault(context: Context) {
        open("/jumpToDefault", context)
    }

    /** The songs recommended after a take of this song (bean) was dropped, from the page loc. */
    @JvmStatic
    fun jumpToRecommend(context: Context, bean: Any?, loc: String?) {
        open("/jumpToRecommend", context, bean, loc)
    }

    private fun open(path: String, vararg args: Any?) {
        PreferenceStore.LogBridge.call("app", path, *args)
    }
}
