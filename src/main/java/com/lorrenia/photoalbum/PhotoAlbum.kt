package com.lorrenia.photoalbum

import android.app.Activity
import android.content.Intent
import com.lorrenia.photoalbum.engine.ImageLoader
import com.lorrenia.photoalbum.filter.Filter
import com.lorrenia.photoalbum.internal.entity.AlbumConfig
import com.lorrenia.photoalbum.internal.entity.CaptureStrategy
import com.lorrenia.photoalbum.internal.entity.ImageLoaderHolder
import com.lorrenia.photoalbum.internal.entity.PendingTransition
import com.lorrenia.photoalbum.internal.entity.SelectionSpec
import com.lorrenia.photoalbum.listener.ActivityListener
import java.lang.ref.WeakReference

/**
 * Opens the album to pick pictures and videos, set up step by step:
 * `PhotoAlbum.from(activity).mimeTypes(...).maxSelectable(9)...listeners(...)`.
 *
 * The listeners are told, in their order: [0] a picked video, [1] a tap on the camera cell (with
 * the request code and the capture type 0; with none, a [captureStrategy] takes the picture), [2]
 * picked pictures. Each gets the album screen and a
 * bundle whose paths [PhotoAlbumHelper.getPathList] reads. With a request code of 0 or more the
 * album is started for a result instead, which carries the same bundle.
 */
class PhotoAlbum private constructor(activity: Activity) {

    private val activity = WeakReference(activity)

    fun mimeTypes(mimeTypes: Set<MimeType>) = apply { SelectionSpec.mimeTypes = mimeTypes }

    /**
     * Picked items show their order (1, 2, ...) instead of a tick.
     */
    fun countable(countable: Boolean) = apply { SelectionSpec.countable = countable }

    /**
     * The album lists only the given types already, so it shows a single kind of media whenever
     * the types are of one kind; there is nothing more to set.
     */
    fun showSingleMediaType(single: Boolean) = this

    fun filter(filter: Filter) = apply { SelectionSpec.filters.add(filter) }

    fun config(config: AlbumConfig) = apply { SelectionSpec.config = config }

    /**
     * A camera cell leads the grid (when a listener for it is given).
     */
    fun showCamera(show: Boolean) = apply { SelectionSpec.showCamera = show }

    /**
     * With no listener for the camera cell, the album takes the picture itself as [strategy] says
     * and hands it over like a picked picture.
     */
    fun captureStrategy(strategy: CaptureStrategy) = apply { SelectionSpec.captureStrategy = strategy }

    /**
     * The animations of the album's opening and closing.
     */
    fun animations(transition: PendingTransition) = apply { SelectionSpec.transition = transition }

    fun theme(themeId: Int) = apply { SelectionSpec.themeId = themeId }

    fun maxSelectable(max: Int) = apply { SelectionSpec.maxSelectable = max }

    /**
     * As many columns as cells of about this width (px) fit the screen; it takes the place of
     * [spanCount].
     */
    fun gridExpectedSize(size: Int) = apply { SelectionSpec.gridExpectedSize = size }

    /**
     * The album's screen orientation (an ActivityInfo.SCREEN_ORIENTATION_ value).
     */
    fun restrictOrientation(orientation: Int) = apply { SelectionSpec.orientation = orientation }

    fun spanCount(spanCount: Int) = apply { SelectionSpec.spanCount = spanCount }

    fun requestCode(requestCode: Int) = apply { SelectionSpec.requestCode = requestCode }

    /**
     * Thumbnails are decoded at this share of a cell's width.
     */
    fun thumbnailRatio(ratio: Float) = apply { SelectionSpec.thumbnailRatio = ratio }

    fun imageLoader(loader: ImageLoader) = apply { ImageLoaderHolder.get().loader = loader }

    /**
     * Opens the album.
     */
    fun listeners(vararg listeners: ActivityListener?) {
        SelectionSpec.listeners = listeners.toList()
        val activity = activity.get() ?: return
        val intent = Intent(activity, MatisseActivity::class.java)
        if (SelectionSpec.requestCode >= 0) {
            activity.startActivityForResult(intent, SelectionSpec.requestCode)
        } else {
            activity.startActivity(intent)
        }
        SelectionSpec.transition?.let {
            activity.overridePendingTransition(it.activityOpenEnterAnimationResId, it.activityOpenExitAnimationResId)
        }
    }

    companion object {
        /**
         * Starts a new set-up; the settings of an earlier album are dropped.
         */
        @JvmStatic
        fun from(activity: Activity): PhotoAlbum {
            SelectionSpec.reset()
            return PhotoAlbum(activity)
        }
    }
}
