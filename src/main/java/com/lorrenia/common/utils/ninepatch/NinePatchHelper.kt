package com.lorrenia.common.utils.ninepatch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Builds a NinePatchDrawable from a bitmap loaded at run time (a bubble or a name plate from the server).
 * A bitmap that carries a compiled nine-patch chunk uses it; a raw .9.png (with its one-pixel border of black
 * marks) is read: the top and left marks give the stretchable parts, the bottom and right marks the padding,
 * and the border is cut off. A bitmap without marks stretches as a whole.
 */
object NinePatchHelper {

    private const val NO_COLOR = 0x00000001

    @JvmStatic
    fun createNinePatchDrawable(context: Context, bitmap: Bitmap, srcName: String?): NinePatchDrawable {
        val chunk = bitmap.ninePatchChunk
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return NinePatchDrawable(context.resources, bitmap, chunk, Rect(), srcName)
        }
        if (hasBorderMarks(bitmap)) {
            val content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.width - 2, bitmap.height - 2)
            content.density = bitmap.density
            val xDivs = readDivs(bitmap, horizontal = true, line = 0)
            val yDivs = readDivs(bitmap, horizontal = false, line = 0)
            val padX = readDivs(bitmap, horizontal = true, line = bitmap.height - 1)
            val padY = readDivs(bitmap, horizontal = false, line = bitmap.width - 1)
            val padding = Rect(
                padX.firstOrNull() ?: 0,
                padY.firstOrNull() ?: 0,
                if (padX.size >= 2) content.width - padX[1] else 0,
                if (padY.size >= 2) content.height - padY[1] else 0
            )
            return NinePatchDrawable(context.resources, content, buildChunk(xDivs, yDivs, padding), padding, srcName)
        }
        val whole = Rect()
        return NinePatchDrawable(context.resources, bitmap,
            buildChunk(intArrayOf(0, bitmap.width), intArrayOf(0, bitmap.height), whole), whole, srcName)
    }

    @JvmStatic
    fun createDrawable(context: Context, bitmap: Bitmap, srcName: String?): NinePatchDrawable =
        createNinePatchDrawable(context, bitmap, srcName)

    @JvmStatic
    fun createNinePatch(context: Context, bitmap: Bitmap, srcName: String?): NinePatchDrawable =
        createNinePatchDrawable(context, bitmap, srcName)

    /** A raw nine-patch: the corners clear, every border pixel clear or opaque black, some top and left marks. */
    private fun hasBorderMarks(bitmap: Bitmap): Boolean {
        if (bitmap.width < 3 || bitmap.height < 3) return false
        val w = bitmap.width
        val h = bitmap.height
        for (corner in listOf(bitmap.getPixel(0, 0), bitmap.getPixel(w - 1, 0), bitmap.getPixel(0, h - 1), bitmap.getPixel(w - 1, h - 1))) {
            if (Color.alpha(corner) != 0) return false
        }
        fun ok(c: Int) = Color.alpha(c) == 0 || c == Color.BLACK
        for (x in 1 until w - 1) if (!ok(bitmap.getPixel(x, 0)) || !ok(bitmap.getPixel(x, h - 1))) return false
        for (y in 1 until h - 1) if (!ok(bitmap.getPixel(0, y)) || !ok(bitmap.getPixel(w - 1, y))) return false
        return readDivs(bitmap, true, 0).isNotEmpty() && readDivs(bitmap, false, 0).isNotEmpty()
    }

    /**
     * The start and end (exclusive) of each run of black marks along one border line, in the coordinates of
     * the content without its border.
     */
    private fun readDivs(bitmap: Bitmap, horizontal: Boolean, line: Int): IntArray {
        val length = if (horizontal) bitmap.width - 2 else bitmap.height - 2
        val divs = ArrayList<Int>()
        var inMark = false
        for (i in 0 until length) {
            val pixel = if (horizontal) bitmap.getPixel(i + 1, line) else bitmap.getPixel(line, i + 1)
            val mark = pixel == Color.BLACK
            if (mark != inMark) {
                divs.add(i)
                inMark = mark
            }
        }
        if (inMark) divs.add(length)
        return divs.toIntArray()
    }

    /** The serialized Res_png_9patch chunk that NinePatch reads. */
    private fun buildChunk(xDivs: IntArray, yDivs: IntArray, padding: Rect): ByteArray {
        val colors = (xDivs.size + 1) * (yDivs.size + 1)
        val buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size + yDivs.size + colors)).order(ByteOrder.nativeOrder())
        buffer.put(1.toByte())
        buffer.put(xDivs.size.toByte())
        buffer.put(yDivs.size.toByte())
        buffer.put(colors.toByte())
        buffer.putInt(0)
        buffer.putInt(0)
        buffer.putInt(padding.left)
        buffer.putInt(padding.right)
        buffer.putInt(padding.top)
        buffer.putInt(padding.bottom)
        buffer.putInt(0)
        xDivs.forEach { buffer.putInt(it) }
        yDivs.forEach { buffer.putInt(it) }
        repeat(colors) { buffer.putInt(NO_COLOR) }
        return buffer.array()
    }
}
