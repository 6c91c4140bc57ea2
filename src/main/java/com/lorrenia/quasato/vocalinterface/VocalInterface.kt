package com.lorrenia.quasato.vocalinterface

import android.content.Context
import com.lorrenia.zeldaplugin.provider.Service2

/**
 * 人声功能入口: forwards to the registered [IVocalService]. Without one, calls do nothing and
 * queries answer "no" (false, 0).
 */
object VocalInterface {

    /**
     * Resolved once, on first access; a missing service stays null.
     */
    private val service: IVocalService? by lazy {
        Service2.get(IVocalService::class.java)
    }

    @JvmStatic
    fun init() {
        service?.init()
    }

    @JvmStatic
    fun isVocalActivity(clazz: Class<*>): Boolean {
        return service?.isVocalActivity(clazz) ?: false
    }

    @JvmStatic
    fun getFailedCount(): Long {
        return service?.getFailedCount() ?: 0L
    }

    @JvmStatic
    fun startVocalRecord(context: Context, source: String) {
        service?.startVocalRecord(context, source)
    }

    @JvmStatic
    fun startVocalSearch(context: Context) {
        service?.startVocalSearch(context)
    }
}
