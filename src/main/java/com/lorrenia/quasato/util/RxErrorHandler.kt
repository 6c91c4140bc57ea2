/*
 * Global RxJava error consumer that logs each throwable and reports it to Bugly.
 */
package com.lorrenia.quasato.util

import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.framework.utils.Logger
import io.reactivex.functions.Consumer

/**
 * Rxjava 全局错误监听处理
 */
class RxErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        reportError(t)
    }

    /**
     * Logs under a fixed tag, then posts it as a caught exception.
     */
    fun reportError(t: Throwable) {
        Logger.e("RxJavaPluginErrorHandler::accept()", t)
        CrashReport.postCatchedException(t)
    }
}
