package com.lorrenia.photoalbum

import android.app.Activity
import android.content.Intent
import com.lorrenia.photoalbum.engine.ImageLoader
import com.lorrenia.photoalbum.filter.Filter
import com.lorrenia.photoalbum.internal.entity.AlbumConfig
import com.lorrenia.photoalbum.internal.entity.ImageLoaderHolder
import com.lorrenia.photoalbum.internal.entity.SelectionSpec
import com.lorrenia.photoalbum.listener.ActivityListener
import java.lang.ref.WeakReference

/**
 * Opens the album to pick pictures and videos, set up step by step:
 * `PhotoAlbum.from(activity).mimeTypes(...).maxSelectable(9)...listeners(...)`.
 *
 * The listeners are told, in their order: [0] a picked video, [1] a tap on the camera cell (with
 * the request code and the capture type 0), [2] picked pictures. Each gets the album screen and a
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

    fun filter(filter: Filter) = apply { SelectionSpec.filters.add(filter) }

    fun config(config: AlbumConfig) = apply { SelectionSpec.config = config }

    /**
     * A camera cell leads the grid (when a listener for it is given).
     */
    fun showCamera(show: Boolean) = apply { SelectionSpec.showCamera = show }

    fun theme(themeId: Int) = apply { SelectionSpec.themeId = themeId }

    fun maxSelectable(max: Int) = apply { SelectionSpec.maxSelectable = max }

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
