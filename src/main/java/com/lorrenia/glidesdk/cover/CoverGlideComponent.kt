/*
 * Registers CoverModelLoaderFactory so Glide can turn a CoverModel into an InputStream; append
 * puts it after any loaders already registered for that pair.
 */
package com.lorrenia.glidesdk.cover

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.LibraryGlideModule
import java.io.InputStream

class CoverGlideComponent : LibraryGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(CoverModel::class.java, InputStream::class.java, CoverModelLoaderFactory(context))
    }
}
