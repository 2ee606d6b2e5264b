package net.quaritor.smartbattery.bluebird.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import net.quaritor.smartbattery.bluebird.ui.controllers.LogConfigController
import net.quaritor.smartbattery.bluebird.utils.Log
import net.quaritor.smartbattery.bluebird.utils.PrefUtil

/** The end of a logging period: logging stops and the screen shows it off. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("AlarmReceiver: logging period ended", true)
        PrefUtil.updateLogConfig()
        PrefUtil.setDisplayLog(false)
        LogConfigController.updateDisableRadio()
    }
}
