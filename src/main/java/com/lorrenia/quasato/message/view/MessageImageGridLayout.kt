/*
 * Lays out a message's recording covers as equal squares in a row. setContainerWidth must run
 * before setImages for the squares to be sized from it. A tap passes the id at the cover's index
 * to the listener.
 */
package com.lorrenia.quasato.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.message.holder.MessageMultiImageHolder

/**
 * The covers of a message's recordings in one row, splitting the container width; a tap on a
 * cover hands the listener the entry of the first list at that place.
 */
class MessageImageGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var containerWidth = 0
    private var listener: MessageMultiImageHolder.ImageClickListener? = null

    fun setContainerWidth(width: Int) {
        containerWidth = width
    }

    fun setMultiImageItemClickListener(listener: MessageMultiImageHolder.ImageClickListener?) {
        this.listener = listener
    }

    fun setImages(ids: List<String?>?, covers: List<String?>?) {
        removeAllViews()
        val count = covers?.size ?: 0
        if (count == 0) return
        // The width is divided by at least MAX_COLUMNS. With a width of 800, two covers get 200
        // each, not 400, and six covers get 133. With no width set, the images wrap their content.
        val side = if (containerWidth > 0) containerWidth / maxOf(count, MAX_COLUMNS) else LayoutParams.WRAP_CONTENT
        covers!!.forEachIndexed { index, cover ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(image, LayoutParams(side, side))
            ImageLoader2.with(image).load(cover).into(image)
            // A cover with no id at its index still shows but ignores taps. The listener is read
            // at tap time, so setting it later still takes effect.
            val id = ids?.getOrNull(index)
            image.setOnClickListener { if (id != null) listener?.onImageClick(id) }
        }
    }

    companion object {
        private const val MAX_COLUMNS = 4
    }
}
