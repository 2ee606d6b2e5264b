/*
 * Pairs a display title with one formatted battery value read from an IBatteryData source. The
 * constructor matches the title against a fixed set of strings and formats the matching property
 * through Util.getResource with its string resource. A title outside that set leaves value at its
 * initial default.
 */
package net.quaritor.smartbattery.bluebird.models

import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.interfaces.IBatteryData
import net.quaritor.smartbattery.bluebird.utils.Util

class RawData(val title: String, bc: IBatteryData) {
    var value: String = ""

    init {
        // The match is exact and case-sensitive, so callers must spell titles identically; for
        // example "Cycle Count" formats bc.cycleCount with R.string.cycle_count, while "cycle
        // count" matches no branch.
        when (title) {
            "Manufacture Date" -> value = Util.getResource(R.string.mfg_date, bc.mfdDate)
            "Serial Number" -> value = Util.getResource(R.string.serial_no, bc.serialNo)
            "Health Percentage" -> value = Util.getResource(R.string.health_percent, bc.healthPercentage)
            "Cycle Count" -> value = Util.getResource(R.string.cycle_count, bc.cycleCount)
            "Rated Capacity" -> value = Util.getResource(R.string.rated_cap, bc.ratedCapacity)
            "Current Capacity" -> value = Util.getResource(R.string.current_cap, bc.currentCapacity)
            "Current Charge" -> value = Util.getResource(R.string.current_chrg, bc.currentCharge)
            "First Used Date" -> value = Util.getResource(R.string.first_used_date, bc.firstUsedDate)
            "Time to Empty" -> value = Util.getResource(R.string.time_empty, bc.timeToEmptyRaw)
            "Time to Full" -> value = Util.getResource(R.string.time_full, bc.timeToFullRaw)
            "Decommission Status" -> value = Util.getResource(R.string.decom_stat, bc.decomStat)
            "Base Cumulative Charge" -> value = Util.getResource(R.string.base_cum_chrg, bc.baseCumulativeCharge)
            "Backup Voltage" -> value = Util.getResource(R.string.backup_volt, bc.backupVoltage)
            "Part Number" -> value = Util.getResource(R.string.part_no, bc.partNo)
        }
    }
}
