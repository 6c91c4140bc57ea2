/*
 * Runs one-time startup migrations keyed by integer id and records completion in shared
 * preferences under keyPrefix followed by the id. Migrations are registered in init. runMigrations
 * walks them in ascending key order, skips any already marked complete, runs the rest, and marks
 * only those that return without throwing. A migration that fails is therefore tried again on the
 * next run. All completion marks are written through a single editor apply at the end.
 */
package com.lorrenia.quasato.config

import android.content.SharedPreferences
import android.util.SparseArray
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeviceInfo
import com.lorrenia.framework.utils.Logger
import java.util.ConcurrentModificationException

class MigrationRunner {
    /**
     * SparseArray keeps its keys sorted, so index order in runMigrations is ascending id order.
     */
    private val migrations = SparseArray<() -> Unit>()
    private val keyPrefix = "key_migrate_"
    /**
     * With prefix "key_migrate_" and id 1, the completion flag is "key_migrate_1". Changing either
     * value makes the migration look unfinished, so it runs again.
     */
    private val migrationId = 1

    private val preferences: SharedPreferences = AppPreferences.preferences

    init {
        migrations.put(migrationId) { ensureDeviceId() }
    }

    fun runMigrations() {
        val editor = preferences.edit()
        val size = migrations.size()
        for (index in 0 until size) {
            // the migration list must not change while it is being run
            if (size != migrations.size()) {
                throw ConcurrentModificationException()
            }
            val key = migrations.keyAt(index)
            val migrate = migrations.valueAt(index)
            val complete = preferences.getBoolean("$keyPrefix$key", false)
            if (!complete) {
                try {
                    migrate()
                    editor.putBoolean("$keyPrefix$key", true)
                } catch (e: Throwable) {
                    // The completion flag is left unset, so this migration runs again the next
                    // time runMigrations is called.
                    Logger.log("", e)
                }
            }
        }
        editor.apply()
    }

    private fun ensureDeviceId() {
        // Only fills an empty id and keeps an existing one, so running it a second time changes
        // nothing.
        if (AppPreferences.deviceId.isEmpty()) {
            AppPreferences.deviceId = DeviceInfo.getDeviceId()
        }
    }
}
