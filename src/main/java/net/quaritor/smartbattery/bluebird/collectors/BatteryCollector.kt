/*
 * Reads the battery's values from a battery intent's extras, and reads each one once, when the
 * collector is built. A missing text value becomes "" and a missing number becomes -1.
 * currentCharge is worked out on each access from the standard level and scale. With no intent
 * given, the collector takes the current sticky ACTION_BATTERY_CHANGED intent through
 * BluebirdApplication.instance, so it needs the app's onCreate to have run.
 */
package net.quaritor.smartbattery.bluebird.collectors

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.smartbattery.bluebird.interfaces.IBatteryData

/** Reads the battery's values from the extras of an ACTION_BATTERY_CHANGED intent, by default the sticky one. */
class BatteryCollector(intent: Intent? = stickyBatteryIntent()) : IBatteryData {

    /**
     * A null intent or an intent without extras gives an empty Bundle, so every value falls to its
     * default.
     */
    private val extras: Bundle = intent?.extras ?: Bundle()

    override val mfdDate = text("mfdDate")
    override val serialNo = text("serialNo")
    override val partNo = text("partNo")
    override val firstUsedDate = text("firstUsedDate")
    override val healthPercentage = number("healthPercentage")
    override val cycleCount = number("cycleCount")
    override val ratedCapacity = number("ratedCapacity")
    override val currentCapacity = number("currentCapacity")
    override val timeToEmptyRaw = number("timeToEmpty")
    override val timeToFullRaw = number("timeToFull")
    override val decomStat = number("decomStatus")
    override val baseCumulativeCharge = number("baseCumulativeCharge")
    override val backupVoltage = number("backupVoltage")

    /** Percent of a full charge, from the standard level and scale. */
    override val currentCharge: Int
        get() {
            val level = number(BatteryManager.EXTRA_LEVEL)
            val scale = number(BatteryManager.EXTRA_SCALE)
            // Example: level 42 with scale 100 gives 42, and level 21 with scale 50 also gives 42.
            // Integer division truncates, so 1 of 3 gives 33. A missing level, or a scale of 0 or
            // less, gives -1 and avoids dividing by zero.
            return if (level < 0 || scale <= 0) -1 else level * 100 / scale
        }

    /**
     * The untyped Bundle.get lets a value of any type become text through toString.
     */
    @Suppress("DEPRECATION")
    private fun text(key: String) = extras.get(key)?.toString() ?: ""

    private fun number(key: String) = extras.getInt(key, -1)

    companion object {
        // Registering a null receiver registers nothing and only returns the current sticky
        // intent, or null if none has been sent yet.
        private fun stickyBatteryIntent(): Intent? =
            BluebirdApplication.instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }
}
