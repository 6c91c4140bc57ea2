package com.lorrenia.photoalbum

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorrenia.photoalbum.engine.ImageLoader
import com.lorrenia.photoalbum.filter.Filter
import com.lorrenia.photoalbum.internal.entity.ImageLoaderHolder
import com.lorrenia.photoalbum.internal.entity.SelectionSpec

/**
 * The picker as a fragment opens it: the same settings as [PhotoAlbum], and [forResult] starts the
 * album from the fragment, so that its onActivityResult gets the picked paths ([obtainResult]).
 */
class PhotoPicker private constructor(private val fragment: Fragment) {

    fun mimeTypes(mimeTypes: Set<MimeType>) = apply { SelectionSpec.mimeTypes = mimeTypes }

    fun countable(countable: Boolean) = apply { SelectionSpec.countable = countable }

    /** The album's toolbar stays shown. */
    fun autoHideToolbar(hide: Boolean) = this

    fun spanCount(spanCount: Int) = apply { SelectionSpec.spanCount = spanCount }

    fun theme(themeId: Int) = apply { SelectionSpec.themeId = themeId }

    fun thumbnailScale(scale: Float) = apply { SelectionSpec.thumbnailRatio = scale }

    fun addFilter(filter: Filter) = apply { SelectionSpec.filters.add(filter) }

    fun restrictOrientation(orientation: Int) = apply { SelectionSpec.orientation = orientation }

    fun imageEngine(loader: ImageLoader) = apply { ImageLoaderHolder.get().loader = loader }

    fun showSingleMediaType(single: Boolean) = this

    fun maxSelectable(max: Int) = apply { SelectionSpec.maxSelectable = max }

    fun forResult(requestCode: Int) {
        val context = fragment.context ?: return
        SelectionSpec.requestCode = requestCode
        fragment.startActivityForResult(Intent(context, MatisseActivity::class.java), requestCode)
    }

    companion object {
        @JvmStatic
        fun from(fragment: Fragment): PhotoPicker {
            SelectionSpec.reset()
            return PhotoPicker(fragment)
        }

        /** The paths of the photos picked, from the result's extras. */
        @JvmStatic
        fun obtainResult(extras: Bundle?): List<String> = PhotoAlbumHelper.getPathList(extras)
    }
}
