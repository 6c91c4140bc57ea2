/*
 * Reads the current system wallpaper as a bitmap, and can scale it to the screen size.
 * loadWallpaper returns the bitmap only when the drawable is a BitmapDrawable whose bitmap exists
 * and is not recycled. It returns null otherwise, or on any exception. loadWallpaperScaled builds
 * on it.
 */
package com.lorrenia.framework.utils

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * wallpaper helper
 */
class WallpaperHelper {

    companion object {

        /**
         * 获取
         */
        fun loadWallpaper(context: Context): Bitmap? {
            val wallpaperManager = WallpaperManager.getInstance(context)
            try {
                val wallpaperDrawable = wallpaperManager.drawable
                if (wallpaperDrawable is BitmapDrawable) {
                    val bitmap = if (wallpaperDrawable.bitmap != null && !wallpaperDrawable.bitmap.isRecycled) wallpaperDrawable.bitmap else null
                    return bitmap
                }
            } catch (error: Exception) {
                Logger2.e(" getWallpaper")
            } finally {
                // Runs on every path, including the early return, so the manager forgets its
                // loaded wallpaper after each read.
                wallpaperManager?.forgetLoadedWallpaper()
            }
            return null
        }

        /**
         * 获取当前背景图片,[scale] 是否缩放为全屏尺寸
         */
        fun loadWallpaperScaled(context: Context, scale: Boolean): Bitmap? {
            val bitmap = loadWallpaper(context)
            return if (scale && bitmap != null)
                // Scales to the full screen width and height, but only when scaling is asked for
                // and a bitmap was found.
                BitmapUtils.scaleBitmap(bitmap, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            else
                bitmap
        }
    }
}
