/*
 * Gives Glide a fresh CoverModelLoader sharing this factory's context each time build is called.
 */
package com.lorrenia.glidesdk.cover

import android.content.Context
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

class CoverModelLoaderFactory(private val context: Context) : ModelLoaderFactory<CoverModel, InputStream> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<CoverModel, InputStream> {
        return CoverModelLoader(context)
    }

    /**
     * Nothing to release, since the factory holds no state besides the context.
     */
    override fun teardown() {

    }
}
