/*
 * Holds the setters for the screen's device, battery, version and connection texts; MainActivity
 * formats each into a string resource and shows it in its own view.
 */
package net.quaritor.smartbattery.bluebird.interfaces

interface MainView {
    fun updateModel(model: String)
    fun updateOsVersion(osVersion: String)
    fun updateManufacturer(manufacturer: String)
    fun updateSerialNo(serialNo: String)
    fun updatePartNo(partNo: String)
    fun updateMfdDate(mfdDate: String)
    fun updateRatedCapacity(ratedCapacity: Int)
    fun updateAppVersion(appVersion: String?)
    fun updateXTSocketVersion(socketInfo: String)
    fun onConnected()
    fun onDisconnected()
}
