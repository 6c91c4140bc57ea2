package com.lorrenia.photoalbum.internal.entity

import android.content.pm.ActivityInfo
import com.lorrenia.photoalbum.MimeType
import com.lorrenia.photoalbum.filter.Filter
import com.lorrenia.photoalbum.listener.ActivityListener

/**
 * The settings of the album that is open (one at a time): what it lists and how, how many items
 * may be picked, and who is told what was picked.
 */
internal object SelectionSpec {
    var mimeTypes: Set<MimeType> = MimeType.ofAll()
    var countable = false
    val filters = mutableListOf<Filter>()
    var config = AlbumConfig(true, null, null, null)
    var showCamera = false
    var themeId = 0
    var maxSelectable = 1
    var spanCount = 3
    var requestCode = -1
    var thumbnailRatio = 0.5f
    var gridExpectedSize = 0
    var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    var captureStrategy: CaptureStrategy? = null
    var transition: PendingTransition? = null
    var listeners: List<ActivityListener?> = emptyList()

    fun reset() {
        mimeTypes = MimeType.ofAll()
        countable = false
        filters.clear()
        config = AlbumConfig(true, null, null, null)
        showCamera = false
        themeId = 0
        maxSelectable = 1
        spanCount = 3
        requestCode = -1
        thumbnailRatio = 0.5f
        gridExpectedSize = 0
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        captureStrategy = null
        transition = null
        listeners = emptyList()
        ImageLoaderHolder.get().loader = com.lorrenia.photoalbum.engine.impl.ImageLoaderImpl()
    }
}
