package com.lorrenia.common.view.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.lorrenia.common.R
import com.lorrenia.common.view.avatar.decoration.AvatarDecoration
import com.lorrenia.common.view.avatar.render.AvatarRegistry
import com.lorrenia.glidesdk.ImageLoader2

/**
 * A user's round avatar: the picture (a placeholder until it loads), an optional border, the decoration
 * that the user wears (drawn by the renderer registered for its type) and a verified mark at the corner.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val verifiedView = ImageView(context).apply {
        setImageResource(R.drawable.common_icon_verified)
        visibility = GONE
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()
    private var decoration: AvatarDecoration? = null

    init {
        setWillNotDraw(false)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val mark = (resources.displayMetrics.density * 14).toInt()
        addView(verifiedView, LayoutParams(mark, mark, Gravity.END or Gravity.BOTTOM))
        loadImage(R.drawable.common_avatar_placeholder)
    }

    /** Loads the avatar picture from [url]; with no url the placeholder stays. */
    fun loadAvatar(url: String?) {
        if (url.isNullOrEmpty()) {
            loadImage(R.drawable.common_avatar_placeholder)
            return
        }
        ImageLoader2.with(this).load(url).circleCrop()
            .placeholder(R.drawable.common_avatar_placeholder)
            .error(R.drawable.common_avatar_placeholder)
            .into(imageView)
    }

    fun load(url: String?) = loadAvatar(url)

    fun setAvatar(url: String?) = loadAvatar(url)

    fun setAvatarUrl(url: String?) = loadAvatar(url)

    /** Shows a picture of the app's own (a drawable resource) as the avatar. */
    fun loadImage(resId: Int) {
        ImageLoader2.with(this).load(resId).circleCrop().into(imageView)
    }

    fun setImage(resId: Int) = loadImage(resId)

    /** Shows [drawable] as the avatar picture. */
    fun loadImage(drawable: Drawable?) {
        ImageLoader2.with(this).load(drawable).circleCrop().into(imageView)
    }

    /** A border of the colour resource [colorRes], [widthDp] wide. */
    fun setBorder(colorRes: Int, widthDp: Float) {
        borderPaint.color = ContextCompat.getColor(context, colorRes)
        borderPaint.strokeWidth = widthDp * resources.displayMetrics.density
        invalidate()
    }

    fun setBorder(colorRes: Int, widthDp: Int) = setBorder(colorRes, widthDp.toFloat())

    /** Shows the verified mark for a verified type above 0, and hides it otherwise. */
    fun setVerifiedType(verifiedType: Int?) {
        verifiedView.visibility = if (verifiedType != null && verifiedType > 0) VISIBLE else GONE
    }

    fun showVerifiedIcon(verifiedType: Int?) = setVerifiedType(verifiedType)

    fun hideVerifiedIcon() {
        verifiedView.visibility = GONE
    }

    fun setDecoration(decoration: AvatarDecoration?) {
        this.decoration = decoration
        invalidate()
    }

    fun setSize(width: Int, height: Int) {
        val params = layoutParams ?: LayoutParams(width, height)
        params.width = width
        params.height = height
        layoutParams = params
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        if (borderPaint.strokeWidth > 0f) {
            val half = borderPaint.strokeWidth / 2f
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), minOf(width, height) / 2f - half, borderPaint)
        }
        decoration?.let { d -> AvatarRegistry.get(d.type)?.draw(canvas, bounds, d) }
    }

    companion object {
        private val SIZES_DP = floatArrayOf(24f, 32f, 40f, 48f, 56f, 64f, 80f, 100f)

        /** The avatar sizes that the app's screens use, in pixels of this device. */
        @JvmStatic
        fun getSizeList(): List<Float> {
            val density = android.content.res.Resources.getSystem().displayMetrics.density
            return SIZES_DP.map { it * density }
        }
    }
}
