/*
 * Loads the lock-screen background as a bitmap inside an RxJava Single, so loading runs only when
 * it is subscribed, on the subscribing thread.
 */
package com.lorrenia.quasato.locker.suggest

import android.graphics.Bitmap
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.WallpaperHelper
import com.lorrenia.quasato.R
import io.reactivex.Single

class WallpaperLoader {

    fun load(): Single<Bitmap> {
        return Single.create<Bitmap> { emitter ->
            // Falls back to the bundled default wallpaper when the system one can't be loaded
            val wallpaperBitmap = WallpaperHelper.loadWallpaperScaled(App.INSTANCE, false)
                    ?: ResourceUtils.getBitmap(R.drawable.locker_default_wallpaper)
            // This branch is reached only when both the system wallpaper and the bundled drawable
            // return null, so subscribers must handle onError.
            if (null != wallpaperBitmap) {
                emitter.onSuccess(wallpaperBitmap)
            } else {
                emitter.onError(NullPointerException())
            }
        }
    }

}
