/*
 * Builds one cover out of two. Each path is loaded as a bitmap at the requested size, and the
 * middle half of each is drawn side by side onto a new RGB_565 bitmap. The result reaches Glide as
 * a JPEG stream. loadData blocks until both loads finish, and their futures are kept in fields so
 * cancel can stop them.
 */
package com.lorrenia.glidesdk.cover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.request.FutureTarget
import com.lorrenia.glidesdk.ImageLoader2
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

class CoverBitmapFetcher(
        private val context: Context,
        private val model: CoverModel,
        private val width: Int,
        private val height: Int
) : DataFetcher<InputStream> {

    /**
     * Null until loadData submits the loads, so a cancel that arrives before then does nothing.
     */
    private var firstFuture: FutureTarget<Bitmap>? = null
    private var secondFuture: FutureTarget<Bitmap>? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Sizes are passed as (width, height) here and in createBitmap below. The output is
        // therefore width pixels wide and height pixels tall.
        val firstCoverFuture = ImageLoader2.with(context).asBitmap().load(model.firstCoverPath).submit(width, height)
        val secondCoverFuture = ImageLoader2.with(context).asBitmap().load(model.secondCoverPath).submit(width, height)
        firstFuture = firstCoverFuture
        secondFuture = secondCoverFuture
        try {
            // Both loads were submitted before either get, so they can run at the same time while
            // this thread waits.
            val firstCover = firstCoverFuture.get()
            val secondCover = secondCoverFuture.get()

            if (firstCover == null || firstCover.isRecycled || secondCover == null || secondCover.isRecycled) {
                throw IllegalStateException("cover bitmap is null or be recycled")
            }

            val coverOutputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val coverCanvas = Canvas(coverOutputBitmap)
            val coverPaint = Paint()
            coverPaint.isAntiAlias = true
            // 取得封面从1/4开始到3/4结束的位置的图片
            coverCanvas.drawBitmap(firstCover, Rect(firstCover.width / 4, 0, firstCover.width * 3 / 4, firstCover.height),
                    RectF(0f, 0f, width / 2f, height.toFloat()), coverPaint)
            // Example: a 400 px wide first cover gives the source strip x 100 to 300, scaled into
            // the left half of the output; the second cover's strip fills width / 2 to width.
            coverCanvas.drawBitmap(secondCover, Rect(secondCover.width / 4, 0, secondCover.width * 3 / 4, secondCover.height),
                    RectF(width / 2f, 0f, width.toFloat(), height.toFloat()), coverPaint)

            if (coverOutputBitmap == null || coverOutputBitmap.isRecycled) {
                throw IllegalStateException("compressed cover bitmap is null or be recycled")
            }
            callback.onDataReady(toJpegStream(coverOutputBitmap))
        } catch (ex: Exception) {
            // Any failure, including the exception a pending get throws after cancel, is reported
            // to Glide instead of escaping.
            callback.onLoadFailed(ex)
        } finally {
            // Runs on success and failure alike, releasing both source bitmaps back to Glide,
            // since only the JPEG bytes are needed afterwards.
            Glide.with(context).clear(firstCoverFuture)
            Glide.with(context).clear(secondCoverFuture)
        }
    }

    override fun cleanup() {
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    override fun cancel() {
        // cancel(true) makes a get still waiting in loadData throw, and the catch block passes
        // that to onLoadFailed.
        firstFuture?.cancel(true)
        secondFuture?.cancel(true)
    }

    private fun toJpegStream(bm: Bitmap): InputStream {
        val baos = ByteArrayOutputStream()
        // Compresses at quality 90 and holds the whole JPEG in memory as a byte array.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        return ByteArrayInputStream(baos.toByteArray())
    }
}
