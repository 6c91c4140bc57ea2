/*
 * Reads a one-off battery snapshot. Registering a null receiver for ACTION_BATTERY_CHANGED returns
 * the last sticky broadcast, and its extras are copied into a BatteryStatus.
 */
package com.lorrenia.common.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * 电池状态帮助类
 */
object BatteryHelper {

    fun getBatteryStatus(context: Context?): BatteryStatus? {
        // Returns null when the context is null or when no sticky broadcast comes back.
        if (context == null) {
            return null
        }
        val batteryIntent = IntentFilter()
        batteryIntent.addAction(Intent.ACTION_BATTERY_CHANGED)
        val intent = context.registerReceiver(null, batteryIntent)
        if (intent != null) {
            // A missing extra defaults to 0, except temperature, which defaults to 100. Charging
            // means any plug value above 0.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
            val tem = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 100)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) > 0
            return BatteryStatus(level, voltage, tem, plugged)
        }
        return null
    }

    data class BatteryStatus(
        val level: Int,
        val voltage: Int,
        val temperature: Int,
        val isCharging: Boolean
    )
}
