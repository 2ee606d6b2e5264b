/*
 * Lists the battery values that one snapshot exposes. BatteryCollector implements them with "" or
 * -1 for missing values, and BluebirdApplication maps each one to a socket feature.
 */
package net.quaritor.smartbattery.bluebird.interfaces

/** The battery's values, as the device reports them. */
interface IBatteryData {
    val mfdDate: String
    val serialNo: String
    val partNo: String
    val firstUsedDate: String
    val healthPercentage: Int
    val cycleCount: Int
    val ratedCapacity: Int
    val currentCapacity: Int
    val currentCharge: Int
    val timeToEmptyRaw: Int
    val timeToFullRaw: Int
    val decomStat: Int
    val baseCumulativeCharge: Int
    val backupVoltage: Int
}
