/*
 * Sets the application's default Glide request options: decode to RGB_565, no hardware bitmaps, no
 * animations and AT_LEAST downsampling. The log level is raised to debug only when DEBUG is true,
 * and manifest parsing is turned off.
 */
package com.lorrenia.glidesdk

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class QuasaToGlideModule : AppGlideModule() {

    companion object {
        private val downsampleStrategy = DownsampleStrategy.AT_LEAST
        private const val DEBUG = false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .disallowHardwareConfig()
                .dontAnimate()
                .downsample(downsampleStrategy))
        if (DEBUG) {
            builder.setLogLevel(Log.DEBUG)
        }
    }

    /**
     * Returning false stops Glide from also looking for modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
