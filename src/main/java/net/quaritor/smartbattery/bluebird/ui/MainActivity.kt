/*
 * Builds the app's single screen and also acts as the view for three controllers. onCreate
 * inflates the layout, then lets MainController register its XTS receiver, fill the views and
 * start logging. BatteryInfoController then fills the battery list. The logging radio group is
 * restored from preferences, and every later change goes to LogConfigController, as does the
 * save-zip button. The receiver registered in onCreate is unregistered in onDestroy. Each update
 * method writes one formatted string into one TextView.
 */
package net.quaritor.smartbattery.bluebird.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.interfaces.LogConfigView
import net.quaritor.smartbattery.bluebird.interfaces.MainView
import net.quaritor.smartbattery.bluebird.interfaces.RawDataView
import net.quaritor.smartbattery.bluebird.models.RawData
import net.quaritor.smartbattery.bluebird.prefs.PrefManager
import net.quaritor.smartbattery.bluebird.ui.controllers.BatteryInfoController
import net.quaritor.smartbattery.bluebird.ui.controllers.LogConfigController
import net.quaritor.smartbattery.bluebird.ui.controllers.MainController

/** The one screen: device and battery summary, socket connection, battery values and the logging period. */
class MainActivity : Activity(), MainView, RawDataView, LogConfigView {

    private lateinit var mainController: MainController
    /**
     * Set in onCreate, so checkDisableRadio before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logConfig: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before the controllers call back into show and requireViewById.
        setContentView(R.layout.activity_main)
        mainController = MainController(this)
        mainController.registerXtsReceiver()
        mainController.updateViews()
        mainController.runLogging(this)
        BatteryInfoController(this).processData()

        LogConfigController.initDebugView(this)
        logConfig = requireViewById(R.id.log_config)
        val savedRadio = PrefManager.getInt("CONFIG_BUTTON_ID ")
        // A saved value of -1 falls back to the disable radio.
        logConfig.check(if (savedRadio == -1) R.id.radio_disable else savedRadio)
        // Attached after the restoring check, so restoring the saved choice does not fire
        // processLogConfig.
        logConfig.setOnCheckedChangeListener { _, id -> LogConfigController.processLogConfig(id, this) }
        requireViewById<Button>(R.id.save_zip).setOnClickListener { LogConfigController.saveZip() }
    }

    override fun onDestroy() {
        mainController.unregisterXtsReceiver()
        super.onDestroy()
    }

    private fun show(id: Int, text: String) {
        // requireViewById throws IllegalArgumentException if the layout has no view with this id.
        requireViewById<TextView>(id).text = text
    }

    override fun updateModel(model: String) = show(R.id.model, getString(R.string.model, model))
    override fun updateOsVersion(osVersion: String) = show(R.id.os_version, getString(R.string.os_version, osVersion))
    override fun updateManufacturer(manufacturer: String) = show(R.id.manufacturer, getString(R.string.manufacturer, manufacturer))
    override fun updateSerialNo(serialNo: String) = show(R.id.serial_no, getString(R.string.serial_label, serialNo))
    override fun updatePartNo(partNo: String) = show(R.id.part_no, getString(R.string.part_label, partNo))
    override fun updateMfdDate(mfdDate: String) = show(R.id.mfd_date, getString(R.string.mfd_label, mfdDate))
    override fun updateRatedCapacity(ratedCapacity: Int) = show(R.id.rated_capacity, getString(R.string.rated_label, ratedCapacity))
    override fun updateAppVersion(appVersion: String?) = show(R.id.app_version, getString(R.string.app_version, appVersion))
    override fun updateXTSocketVersion(socketInfo: String) = show(R.id.socket_version, getString(R.string.socket_version, socketInfo))
    override fun onConnected() = show(R.id.connection, getString(R.string.connected))
    override fun onDisconnected() = show(R.id.connection, getString(R.string.disconnected))

    override fun updateView(rawData: List<RawData>) {
        val list = requireViewById<LinearLayout>(R.id.battery_list)
        // Clearing first makes each update replace the list instead of appending to it.
        list.removeAllViews()
        rawData.forEach {
            // Inflates with the list as parent but not attached, so the row gets the list's layout
            // params and addView adds it once; the cast fails if list_view's root is not a
            // TextView.
            val row = layoutInflater.inflate(R.layout.list_view, list, false) as TextView
            row.text = getString(R.string.raw_data, it.title, it.value)
            list.addView(row)
        }
    }

    /**
     * May be called off the main thread, so the view change is posted to the UI thread.
     */
    override fun checkDisableRadio() = runOnUiThread { logConfig.check(R.id.radio_disable) }

    override fun updateSaveZipStatus() = runOnUiThread { show(R.id.zip_status, getString(R.string.zip_saved)) }
}
