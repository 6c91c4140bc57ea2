/*
 * Defines the publish-edit screen's contract. The view side takes loading, location, hashtag and
 * completion callbacks. The presenter side takes page lifecycle, cover, location-click,
 * activity-result, back and submit events from the screen.
 */
package com.lorrenia.quasato.publish.edit

import android.app.Activity
import android.content.Intent
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.publish.edit.cover.CoverSource

interface PublishEditContract {

    interface View2 : MvpView {

        /**
         * Has the same parameter list, in the same order, as UploadRecordingCoverService.start.
         * RecordingPublishPresenter calls it once per cover path emitted while a ready cover is
         * uploaded.
         */
        fun publishRecording(
                recordingId: String?,
                coverPath: String?,
                source: String?,
                songId: String?,
                changeCoverType: Int,
                isChangeCover: Boolean,
                needAddToMv: Boolean)

        fun showLoading()

        fun hideLoading()

        fun finishPublish()

        fun showLocation(locationInfo: LocationInfo?)

        fun showHashtag(hashtagText: CharSequence?)

        /**
         * RecordingPublishPresenter calls exactly one of onChorusInviteDone or
         * onRecordingSavedDraft, chosen by its isChorusInvite flag, and then calls finishPublish.
         */
        fun onChorusInviteDone(recordingId: String?, bean: PublishRecordBean?)

        fun onRecordingSavedDraft(recordingId: String?, bean: PublishRecordBean?)

    }

    abstract class Presenter : BasePresenter<View2>() {
        abstract fun onPageResume(activity: Activity)

        abstract fun setCoverSource(coverSource: CoverSource)

        abstract fun canPublish(): Boolean

        abstract fun submit()

        abstract fun onHashtagPageResume(activity: Activity)

        abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        abstract fun onLocationClick(activity: Activity)

        abstract fun onPageLeave(activity: Activity)

        abstract fun onBackPressed()

    }

}
