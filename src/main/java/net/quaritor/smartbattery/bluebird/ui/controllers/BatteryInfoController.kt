/*
 * Builds the battery information rows and hands them to a RawDataView. processData creates a fresh
 * BatteryCollector, wraps it in one RawData per title, and passes the whole list to updateView in
 * a single call.
 */
package net.quaritor.smartbattery.bluebird.ui.controllers

import net.quaritor.smartbattery.bluebird.collectors.BatteryCollector
import net.quaritor.smartbattery.bluebird.interfaces.RawDataView
import net.quaritor.smartbattery.bluebird.models.RawData

class BatteryInfoController(private val iRawDataView: RawDataView) {

    fun processData() {
        iRawDataView.updateView(getList())
    }

    private fun getList() : List<RawData> {
        // One collector instance feeds every row, so all values come from the same source object.
        val bData = BatteryCollector()
        val dataList : MutableList<RawData> = ArrayList()
        // The order of adds is the order passed to updateView. Each title must match a branch in
        // RawData or that row's value stays unset.
        dataList.add(RawData("Manufacture Date", bData))
        dataList.add(RawData("Serial Number", bData))
        dataList.add(RawData("Health Percentage", bData))
        dataList.add(RawData("Cycle Count", bData))
        dataList.add(RawData("Rated Capacity", bData))
        dataList.add(RawData("Current Capacity", bData))
        dataList.add(RawData("Current Charge", bData))
        // Part Number sits here although it is last in RawData's match; only this list's order
        // matters.
        dataList.add(RawData("Part Number", bData))
        dataList.add(RawData("First Used Date", bData))
        dataList.add(RawData("Time to Empty", bData))
        dataList.add(RawData("Time to Full", bData))
        dataList.add(RawData("Decommission Status", bData))
        dataList.add(RawData("Base Cumulative Charge", bData))
        dataList.add(RawData("Backup Voltage", bData))
        return dataList
    }
}
