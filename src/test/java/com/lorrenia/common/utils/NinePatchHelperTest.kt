/*
 * Checks that NinePatchHelper builds a drawable whose padding and intrinsic size come from the
 * picture itself. A raw nine-patch with black border marks should lose its one-pixel frame and
 * take its padding from the bottom and right marks. A plain bitmap should keep its size and have
 * no padding. rawNinePatch builds the marked picture in memory, so each test works from pixels
 * alone.
 */
package com.lorrenia.common.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import org.robolectric.RuntimeEnvironment
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NinePatchHelperTest {

    /** A 12x10 raw .9.png: stretch marks on top and left, padding marks on the bottom and right. */
    private fun rawNinePatch(): Bitmap {
        // The one-pixel frame on every side of 12x10 leaves 10x8 of content, which is the
        // intrinsic size the first test expects.
        val bitmap = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        for (x in 1..10) for (y in 1..8) bitmap.setPixel(x, y, Color.RED)
        for (x in 4..6) bitmap.setPixel(x, 0, Color.BLACK)      // stretch x 3..6 of the content
        for (y in 3..4) bitmap.setPixel(0, y, Color.BLACK)      // stretch y 2..4
        for (x in 3..8) bitmap.setPixel(x, 9, Color.BLACK)      // content x 2..8 of 10
        for (y in 2..6) bitmap.setPixel(11, y, Color.BLACK)     // content y 1..6 of 8
        return bitmap
    }

    @Test
    fun aRawNinePatchLosesItsBorderAndTakesItsPaddingFromTheMarks() {
        val drawable = NinePatchHelper.createNinePatchDrawable(RuntimeEnvironment.getApplication(), rawNinePatch(), null)
        val padding = Rect()
        drawable.getPadding(padding)
        // Rect holds left, top, right, bottom. The bottom marks cover content columns 2 to 7,
        // leaving 2 on the left and 10 − 8 = 2 on the right. The right marks cover content rows 1
        // to 5, leaving 1 on top and 8 − 6 = 2 below.
        assertEquals(Rect(2, 1, 2, 2), padding)
        assertEquals(10, drawable.intrinsicWidth)
        assertEquals(8, drawable.intrinsicHeight)
    }

    @Test
    fun aPictureWithoutMarksKeepsItsPixelsAndHasNoPadding() {
        val plain = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // This goes through createDrawable rather than createNinePatchDrawable, and a picture
        // without marks is expected to give an empty Rect and its full width of 6.
        val drawable = NinePatchHelper.createDrawable(RuntimeEnvironment.getApplication(), plain, null)
        val padding = Rect()
        drawable.getPadding(padding)
        assertEquals(Rect(), padding)
        assertEquals(6, drawable.intrinsicWidth)
    }
}
