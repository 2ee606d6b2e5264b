/*
 * Schedules and cancels a single exact wake-up alarm that fires AlarmReceiver. Both paths build
 * the PendingIntent identically, with request code 1111 and the same explicit intent. So
 * removeAlarm cancels what createAlarm set, and a later createAlarm replaces the earlier alarm.
 */
package net.quaritor.smartbattery.bluebird.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import net.quaritor.smartbattery.bluebird.receivers.AlarmReceiver
import net.quaritor.smartbattery.bluebird.utils.Log
import net.quaritor.smartbattery.bluebird.utils.PrefUtil

object AlarmUtil {

    /**
     * time is wall-clock milliseconds since the epoch, as RTC_WAKEUP requires.
     */
    fun createAlarm(context: Context, time: Long) {
        Log.d("createAlarm: $time", true)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From API 23 the alarm may also fire while the device is idle in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context))
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context))
        }
    }

    fun removeAlarm(context: Context) {
        Log.d("removeAlarm:", true)
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(getPendingIntent(context))
        PrefUtil.updateLogConfig()
    }

    private fun getPendingIntent(context: Context): PendingIntent {
        // FLAG_IMMUTABLE is added only from API 23, where the flag exists.
        return PendingIntent.getBroadcast(context,
            1111,
            Intent(context, AlarmReceiver::class.java),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
