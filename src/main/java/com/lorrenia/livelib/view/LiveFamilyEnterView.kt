/*
 * Family entrance banner. show stores the model and loads its cover as a bitmap; when the load
 * finishes for the model that is still current, it fills in a rounded gradient background, the
 * icon and the title, then makes the view visible unless a PK is in progress. The model field
 * links a pending load to the view: reset clears it so a load in flight is dropped, while hide
 * only changes visibility.
 */
package com.lorrenia.livelib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.quasato.live.model.LiveFamilyEnterModel

class LiveFamilyEnterView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attr, defStyleAttr) {
    private val iconView: ImageView
    private val titleView: TextView
    private var model: LiveFamilyEnterModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.live_family_enter, this, true)
        iconView = findViewById(R.id.family_icon)
        titleView = findViewById(R.id.family_title)
    }

    fun show(model: LiveFamilyEnterModel?, tag: String?, listener: View.OnClickListener?) {
        // While the view is visible, every call is ignored, including calls with a different model
        // or with null, so callers must hide or reset first.
        if (visibility == View.VISIBLE) {
            return
        }
        if (model == null) {
            reset()
            return
        }
        this.model = model
        ImageLoader2.with(context).asBitmap().load(model.coverUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The check compares by identity: a later show or a reset replaces the field,
                    // so the result of an earlier load is discarded instead of overwriting newer
                    // content.
                    if (this@LiveFamilyEnterView.model !== model) {
                        return
                    }
                    background = createBackground(model.startColor, model.endColor)
                    iconView.setImageBitmap(resource)
                    titleView.text = model.title
                    visibility = if (LivePkManager.instance.isPkInProgress()) {
                        GONE
                    } else {
                        VISIBLE
                    }
                }
            })
        // The listener is set at once, before the cover has loaded and while the view may still be
        // hidden.
        setOnClickListener(listener)
    }

    /**
     * hide keeps the model, so a load still pending from show can make the view visible again
     * afterwards.
     */
    fun hide() {
        visibility = View.GONE
    }

    fun reset() {
        model = null
        setOnClickListener(null)
        iconView.setImageBitmap(null)
        hide()
    }

    fun createBackground(startColor: String?, endColor: String?): Drawable {
        // resize receives the drawable's size, but the gradient uses the dimension resources
        // instead. It runs from (width dimen, 0) to (0, height dimen), so from the top-right
        // toward the bottom-left, and is clamped beyond that.
        val factory: ShapeDrawable.ShaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(ResourceUtils.getDimension(R.dimen.live_random_family_enter_width).toFloat(), 0f, 0f, ResourceUtils.getDimension(R.dimen.live_random_family_enter_height).toFloat(), parseColors(startColor, endColor), null, Shader.TileMode.CLAMP)
            }
        }
        val drawable = PaintDrawable()
        drawable.setShape(RectShape())
        drawable.setCornerRadius(DensityUtils.dpToPx(4f).toFloat())
        drawable.setShaderFactory(factory)
        return drawable
    }

    /**
     * If either parse throws, both entries take the fixed pair. For example, a valid start with a
     * bad end still yields both fallback colors, because the catch overwrites colors[0] too.
     */
    private fun parseColors(startColor: String?, endColor: String?): IntArray {
        val colors = IntArray(2) // 起止两个渐变色，解析失败时使用默认色
        try {
            colors[0] = Color.parseColor(startColor)
            colors[1] = Color.parseColor(endColor)
        } catch (e: Exception) {
            colors[0] = Color.parseColor("#717BF1")
            colors[1] = Color.parseColor("#8C53E9")
        }
        return colors
    }

    companion object
}
