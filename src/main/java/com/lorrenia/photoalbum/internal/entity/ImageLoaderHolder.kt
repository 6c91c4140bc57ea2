package com.lorrenia.photoalbum.internal.entity

import com.lorrenia.photoalbum.engine.ImageLoader
import com.lorrenia.photoalbum.engine.impl.ImageLoaderImpl

/**
 * The image loader that the album screens draw with: the one the caller chose, else Glide.
 */
class ImageLoaderHolder private constructor() {

    var loader: ImageLoader = ImageLoaderImpl()

    companion object {
        private val INSTANCE = ImageLoaderHolder()

        @JvmStatic
        fun get(): ImageLoaderHolder = INSTANCE
    }
}
