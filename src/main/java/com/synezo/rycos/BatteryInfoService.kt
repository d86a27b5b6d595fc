/*
 * Reads the battery charge percent and the charging flag from the system BatteryManager on each
 * getBatteryInfo call; nothing is cached between calls.
 */
package com.synezo.rycos

import android.content.Context
import android.os.BatteryManager

/** Battery level (percent) and charging state from the system's BatteryManager. */
class BatteryInfoService(private val context: Context) {

    data class BatteryInfo(val level: Int, val isCharging: Boolean)

    /**
     * The service is looked up again on every call rather than kept in a field.
     */
    fun getBatteryInfo(): BatteryInfo {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return BatteryInfo(
            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
            isCharging = bm.isCharging,
        )
    }
}
