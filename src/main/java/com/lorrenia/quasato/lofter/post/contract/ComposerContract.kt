/*
 * Declares the MVP contract for the post composer screen. ComposerView is the display side: it
 * shows location, images, text, sound, title, hint, progress, duration and cover.
 * ComposerPresenter is the action side that the screen calls. getEditableText is the only view
 * method that returns data, which lets the presenter read the editor's live text.
 */
package com.lorrenia.quasato.lofter.post.contract

import android.app.Activity
import android.text.Editable
import android.text.Spannable
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.lofter.composer.image.ImageListModel
import com.lorrenia.quasato.lofter.composer.video.VideoAttachment

interface ComposerContract {

    interface ComposerView : MvpView {

        fun showLocation(location: LocationInfo?)
        fun showImages(images: List<ImageListModel.ImageItem>?)
        fun showText(text: CharSequence?)
        fun showMedia(model: VideoAttachment.SoundModel?)
        fun showTitle(title: String)
        fun showHint(hint: CharSequence?)
        fun showProgress()
        fun showEmptyState()
        fun showDuration(max: Int, duration: Long)
        fun setLoading(loading: Boolean)
        fun hideProgress()
        fun showCoverPath(path: String?)
        /**
         * Returns the editor's live Editable rather than a copy of its text; it may be null.
         */
        fun getEditableText(): Editable?
    }

    abstract class ComposerPresenter : BasePresenter<ComposerView>() {

        abstract fun openLocationPicker(activity: Activity, requestCode: Int, light: Boolean)
        abstract fun applySpan(span: Spannable?)
        abstract fun applyCover(coverModel: EditVideoCoverModel)
        abstract fun isReady(): Boolean
        abstract fun removeSpan(span: Spannable?)
        abstract fun setSaving(saving: Boolean)
        /**
         * Nullable, so callers must handle the case where no capture data is present.
         */
        abstract fun getCaptureInfo(): CaptureInfo?
        abstract fun applyLocation(location: LocationInfo?)
        abstract fun submit()
    }
}
