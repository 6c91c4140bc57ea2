/*
 * Lets Glide load a CoverModel: it accepts only models with two usable paths and builds a cache
 * key plus a fetcher for each request size.
 */
package com.lorrenia.glidesdk.cover

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

class CoverModelLoader(private val context: Context) : ModelLoader<CoverModel, InputStream> {
    override fun handles(model: CoverModel): Boolean {
        // A null or empty path on either side makes Glide skip this loader for the model.
        return !model.firstCoverPath.isNullOrEmpty() && !model.secondCoverPath.isNullOrEmpty()
    }

    override fun buildLoadData(model: CoverModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        // The cache key is the two paths joined, followed by the width and height.
        return ModelLoader.LoadData<InputStream>(
                ObjectKey("${model.firstCoverPath}${model.secondCoverPath}:${width}x${height}"),
                CoverBitmapFetcher(context, model, width, height))
    }
}
