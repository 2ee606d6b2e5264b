package net.quaritor.smartbattery.bluebird.ui.controllers

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.collectors.BatteryCollector
import net.quaritor.smartbattery.bluebird.interfaces.MainView
import net.quaritor.smartbattery.bluebird.prefs.PrefManager
import net.quaritor.smartbattery.bluebird.receivers.XtsConnectionReceiver
import net.quaritor.smartbattery.bluebird.scheduler.AlarmUtil
import net.quaritor.smartbattery.bluebird.utils.PrefUtil
import net.quaritor.smartbattery.bluebird.utils.Util
import net.quaritor.xtsocket.ipc.controllers.XTSocket

class MainController(private val iMainView: MainView) {

    private var connectionReceiver: XtsConnectionReceiver? = null

    /** Register for XtsSocket connect and disconnect event */
    fun registerXtsReceiver() {       // Handles XtSocket send signals only after registering here
        connectionReceiver = XtsConnectionReceiver(iMainView)
        val filter = IntentFilter()
        with(filter) {
            addAction(XTSocket.XTS_CONNECTED)
            addAction(XTSocket.XTS_DISCONNECTED)
        }
        BluebirdApplication.instance.registerReceiver(connectionReceiver, filter)
    }

    fun unregisterXtsReceiver(){
        // Unregister for XtsSocket event. Stop receiving connect and disconnect events
        if (connectionReceiver != null) {
            BluebirdApplication.instance.unregisterReceiver(connectionReceiver)
        }
    }

    fun updateViews(){
        val batteryInfo = BatteryCollector()

        with (iMainView) {
            //To update device model
            updateModel(Build.MODEL)
            //To update device OS info
            updateOsVersion(Build.VERSION.RELEASE)
            // To update manufacturer
            updateManufacturer(Build.MANUFACTURER)
            //To update battery serial number
            updateSerialNo(batteryInfo.serialNo)
            //To update battery part number
            updatePartNo(batteryInfo.partNo)
            //To update battery MFD date
            updateMfdDate(batteryInfo.mfdDate)
            // To update battery rated capacity
            updateRatedCapacity(batteryInfo.ratedCapacity)
            // To update our app version
            updateAppVersion(Util.getAppVersionName())
            // To update XtSocket version
            updateXTSocketVersion(Util.getSockInfo())
        }
    }

    fun runLogging(context: Context){
        when (PrefManager.getInt("CONFIG_BUTTON_ID ")) {
            R.id.radio_always -> PrefUtil.setDisplayLog(true)
            R.id.radio_one_day, R.id.radio_one_hour -> {
                val logEndTime = PrefManager.getLong("LOG_END_TIME")

                if (System.currentTimeMillis() < logEndTime) {
                    PrefUtil.setDisplayLog(true)
                    AlarmUtil.createAlarm(context, logEndTime)
                } else {
                    AlarmUtil.removeAlarm(context)
                }
            }
        }
    }

}
