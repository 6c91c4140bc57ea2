/*
 * Shows up to three album photos as one row of equal squares. setData replaces the child image
 * views, loading each photo's cloud URL or else its local URI, and asks for a new layout.
 * onMeasure sizes every child to the same square, and onLayout places them left to right with a
 * fixed gap. A click reports the photo's index in the given list.
 */
package com.lorrenia.quasato.trend.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.element.BaseElement
import com.lorrenia.quasato.general.bean.UserAlbum

/**
 * The album photos of a recording in the feed: a row of up to [MAX_PHOTOS] square photos. Clicking
 * a photo tells the item click listener its place.
 */
class TrendAudioImagesElement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseElement(context, attrs, defStyleAttr) {

    /**
     * This is 2 dp as whole pixels: on a density of 2.75 it is 5 px.
     */
    private val spacing = (2 * resources.displayMetrics.density).toInt()

    fun setData(photos: List<UserAlbum.UserAlbumPhoto>?) {
        removeAllViews()
        photos.orEmpty().take(MAX_PHOTOS).forEachIndexed { index, photo ->
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setOnClickListener { itemClickListener?.onItemClick(it, index) }
            addView(view)
            ImageLoader2.with(this).load(photo.cloudUrl ?: photo.localUri).into(view)
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (childCount == 0 || width <= 0) {
            setMeasuredDimension(width, 0)
            return
        }
        // The side is always worked out for three photos, so one or two photos keep the same size.
        // A width of 1080 with 5 px gaps gives (1080 - 10) / 3 = 356, which is also the row's
        // height.
        val cell = (width - spacing * (MAX_PHOTOS - 1)) / MAX_PHOTOS
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, cell)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var x = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(x, 0, x + child.measuredWidth, child.measuredHeight)
            x += child.measuredWidth + spacing
        }
    }

    companion object {
        private const val MAX_PHOTOS = 3
    }
}
