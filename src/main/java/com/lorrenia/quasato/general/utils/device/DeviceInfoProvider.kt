package com.lorrenia.quasato.general.utils.device

import android.content.Context
import android.os.Build

/**
 * A one-line description of the device for reports: maker, model, Android version and screen.
 */
object DeviceInfoProvider {

    fun getDeviceInfo(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} " +
                "(API ${Build.VERSION.SDK_INT}), ${metrics.widthPixels}x${metrics.heightPixels} " +
                "@${metrics.densityDpi}dpi"
    }
}
