/*
 * Shows a special ID number as text painted with a vertical two-color gradient, placed over a
 * nine-patch background loaded from a URL. setSuperSid sets the text and builds the shader from
 * the model's start and end colors. It then loads the background for the current layout direction
 * and, when the bitmap arrives, sets it as a nine-patch drawable.
 */
package com.lorrenia.quasato.user.view

import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.quasato.user.R
import com.bumptech.glide.request.transition.Transition

class SuperSidView @kotlin.jvm.JvmOverloads constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: kotlin.Int = 0) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // The default style is applied first, so the paint's text size is known before setSuperSid
        // builds its gradient.
        setTextAppearance(context, R.style.default_super_sid)
    }

    fun setSuperSid(sid: Long, superSidModel: com.lorrenia.quasato.user.model.SuperSidModel) {
        this.text = sid.toString()
        // If either model color fails to parse, both fall back to the fixed pair.
        val colors = try {
            intArrayOf(android.graphics.Color.parseColor(superSidModel.textColorStart), android.graphics.Color.parseColor(superSidModel.textColorEnd))
        } catch (e: Exception) {
            e.printStackTrace()
            intArrayOf(android.graphics.Color.parseColor("#FFF3F5EC"), android.graphics.Color.parseColor("#FFFFC952"))
        }
        // The gradient runs top to bottom over one text size and is clamped beyond it; with a 42px
        // text size the colors blend across 0 to 42px.
        val gradient = android.graphics.LinearGradient(0f, 0f, 0f, paint.textSize, colors, null, android.graphics.Shader.TileMode.CLAMP)
        paint.shader = gradient
        // Right-to-left layouts use the model's separate background.
        val background = if (com.lorrenia.framework.utils.ResourceUtils.isRtl()) {
            superSidModel.backgroundRtL
        } else {
            superSidModel.background

        }
        // The bitmap is requested in ARGB_8888 without a hardware config, so its pixels stay in
        // normal memory, where they can be read.
        com.lorrenia.glidesdk.ImageLoader2.with(context).asBitmap().load(background).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig().into(object : com.bumptech.glide.request.target.SimpleTarget<android.graphics.Bitmap>() {
            override fun onResourceReady(resource: android.graphics.Bitmap, transition: Transition<in android.graphics.Bitmap>?) {
                // Marking the bitmap as xxhigh density (480dpi) makes the drawable scale as if the
                // image were made for that density.
                resource.density = android.util.DisplayMetrics.DENSITY_XXHIGH
                val drawable = NinePatchHelper.createNinePatchDrawable(context, resource, null)
                this@SuperSidView.background = drawable
            }
        })
    }

    companion object
}
