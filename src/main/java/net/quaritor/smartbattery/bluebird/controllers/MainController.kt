/*
 * Connects a MainView to socket connection broadcasts and device details. registerXtsReceiver
 * attaches an XtsConnectionReceiver, built with the same view, on the application context, and
 * unregisterXtsReceiver removes it. updateViews pushes build and battery values into the view.
 */
package net.quaritor.smartbattery.bluebird.controllers

import android.content.IntentFilter
import android.os.Build
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.smartbattery.bluebird.collectors.BatteryCollector
import net.quaritor.smartbattery.bluebird.interfaces.MainView
import net.quaritor.smartbattery.bluebird.receivers.XtsConnectionReceiver
import net.quaritor.smartbattery.bluebird.utils.Util
import net.quaritor.xtsocket.ipc.controllers.XTSocket

class MainController(private val iMainView: MainView) {

    private var connectionReceiver: XtsConnectionReceiver? = null

    fun registerXtsReceiver() {
        connectionReceiver = XtsConnectionReceiver(iMainView)
        // One filter carries both actions, so a single receiver instance handles both the
        // connected and the disconnected broadcasts.
        val filter = IntentFilter()
        filter.addAction(XTSocket.XTS_CONNECTED)
        filter.addAction(XTSocket.XTS_DISCONNECTED)
        BluebirdApplication.instance.registerReceiver(connectionReceiver, filter)
    }

    fun unregisterXtsReceiver() {
        // The null check skips unregistering if registerXtsReceiver was never called.
        if (connectionReceiver != null)
            BluebirdApplication.instance.unregisterReceiver(connectionReceiver)
    }

    fun updateViews() {
        // A new collector is made on each call. Its serial, part, date and capacity values go to
        // the view along with the Build fields.
        val batteryCollector = BatteryCollector()
        iMainView.updateModel(Build.MODEL)
        iMainView.updateOsVersion(Build.VERSION.RELEASE)
        iMainView.updateManufacturer(Build.MANUFACTURER)
        iMainView.updateSerialNo(batteryCollector.serialNo)
        iMainView.updatePartNo(batteryCollector.partNo)
        iMainView.updateMfdDate(batteryCollector.mfdDate)
        iMainView.updateRatedCapacity(batteryCollector.ratedCapacity)
        iMainView.updateAppVersion(Util.getAppVersionName())
        iMainView.updateXTSocketVersion(Util.getSockInfo())
    }
}
