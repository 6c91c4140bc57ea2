/*
 * setData rebuilds the children as one cropped ImageView per image, each click bound to that
 * image's index. onMeasure then gives every child the same cell size and sizes the grid by its
 * rows, and onLayout places the children from those sizes. The setters only store a value and
 * request layout.
 */
package com.lorrenia.quasato.element

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorrenia.quasato.general.bean.tweet.ImageRespBean

/**
 * A post's images: one image alone, two or four in two columns, any other number in three columns.
 * With aspect 0 every cell is square; with aspect 1 a single image keeps its own shape. Clicking
 * an image tells the item click listener its place.
 */
class ImagesElement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ElementView(context, attrs, defStyleAttr) {

    private val images = ArrayList<ImageRespBean>()
    private var aspect = 0
    private var fixedWidth = 0
    /**
     * Gap between cells in pixels, 2dp truncated: 4 on a density-2 screen.
     */
    private val spacing = (2 * resources.displayMetrics.density).toInt()

    fun setAspect(aspect: Int) {
        this.aspect = aspect
        requestLayout()
    }

    /** The width (px) the grid takes; 0 takes the width it is given. */
    fun setWidth(width: Int) {
        fixedWidth = width
        requestLayout()
    }

    fun setData(data: List<ImageRespBean>?) {
        images.clear()
        data?.let { images.addAll(it) }
        removeAllViews()
        images.forEachIndexed { index, image ->
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setOnClickListener { itemClickListener?.onItemClick(it, index) }
            addView(view)
            Glide.with(this).load(image.url).into(view)
        }
        requestLayout()
    }

    /**
     * Four images get two columns so they form a 2x2 block; three, five or more fill rows of
     * three.
     */
    private fun columns(): Int = when (images.size) {
        1 -> 1
        2, 4 -> 2
        else -> 3
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (fixedWidth > 0) fixedWidth else MeasureSpec.getSize(widthMeasureSpec)
        if (images.isEmpty() || width <= 0) {
            setMeasuredDimension(width, 0)
            return
        }
        val columns = columns()
        // Spacing sits only between columns, e.g. width 300, spacing 4, three columns: (300 - 8) /
        // 3 = 97.
        val cell = (width - spacing * (columns - 1)) / columns
        var cellHeight = cell
        if (images.size == 1 && aspect == 1 && images[0].width > 0 && images[0].height > 0) {
            // Keeps the image's ratio at the cell width, e.g. 800x600 in 300 px gives 300 * 600 /
            // 800 = 225.
            cellHeight = cell * images[0].height / images[0].width
        }
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
            )
        }
        // Rounds up: five images in three columns take two rows, 2 * 97 + 4 = 198 high.
        val rows = (images.size + columns - 1) / columns
        setMeasuredDimension(width, rows * cellHeight + (rows - 1) * spacing)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val columns = columns()
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            // Uses the child's measured size, so it relies on onMeasure having sized every child
            // alike.
            val x = (i % columns) * (child.measuredWidth + spacing)
            val y = (i / columns) * (child.measuredHeight + spacing)
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
