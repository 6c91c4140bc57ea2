package com.lorrenia.quasato.vocalinterface

import android.content.Context
import com.lorrenia.zeldaplugin.provider.Service2

/**
 * The vocal (voice post) feature as a service. No implementation is in this app, so the interface
 * names none and [VocalInterface] falls back when the registry has none.
 */
interface IVocalService : Service2 {

    fun init()

    /** Whether [clazz] is one of the vocal feature's pages. */
    fun isVocalActivity(clazz: Class<*>): Boolean

    /** How many vocal posts failed to upload. */
    fun getFailedCount(): Long

    fun startVocalRecord(context: Context, source: String)

    fun startVocalSearch(context: Context)
}
