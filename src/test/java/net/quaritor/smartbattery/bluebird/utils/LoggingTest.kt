/*
 * Covers the app's log settings and log files: the radio buttons that pick a logging period, the
 * alarm that ends a period, the restore of a period at start, the rotation of daily log files and
 * the zip export. Every test starts with logging off and the log config reset, and ends by
 * clearing the process state.
 */
package net.quaritor.smartbattery.bluebird.utils

import android.app.AlarmManager
import android.os.Environment
import android.widget.RadioGroup
import android.widget.TextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.database.BluebirdDatabase
import net.quaritor.smartbattery.bluebird.prefs.PrefManager
import net.quaritor.smartbattery.bluebird.receivers.AlarmReceiver
import net.quaritor.smartbattery.bluebird.ui.MainActivity
import net.quaritor.testing.TestProcess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidHost
import stubs.AndroidHost.onBinderThread
import stubs.DeviceBattery

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets tests read the next alarm the app scheduled and fire its PendingIntent.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun loggingOff() {
        DeviceBattery.report(app)
        PrefUtil.updateLogConfig()
        PrefUtil.setDisplayLog(false)
    }

    @After
    fun end() = TestProcess.end()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.press(id: Int) {
        requireViewById<TextView>(id).performClick()
        // The click may post work to the main looper; idling it lets stored settings and alarms
        // settle before the assertions.
        shadowOf(app.mainLooper).idle()
    }

    private fun MainActivity.checkedRadio() = requireViewById<RadioGroup>(R.id.log_config).checkedRadioButtonId

    private fun storedRadio() = PrefManager.getInt("CONFIG_BUTTON_ID ")

    @Test
    fun eachRadioSetsTheLoggingPeriod() {
        val screen = start()

        val before = System.currentTimeMillis()
        screen.press(R.id.radio_one_day)
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm must fall one day after the press, with five seconds allowed for the time
        // spent between reading before and scheduling.
        assertTrue(alarm.triggerAtTime - before in TimeUnit.DAYS.toMillis(1)..TimeUnit.DAYS.toMillis(1) + 5000)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals(R.id.radio_one_day, storedRadio())
        // The stored end time equals the alarm's trigger time, and it is the same value the
        // restore at start reads back.
        assertEquals(alarm.triggerAtTime, PrefManager.getLong("LOG_END_TIME"))
        assertTrue(PrefUtil.getDisplayLog())

        screen.press(R.id.radio_always)
        // Always has no end, so choosing it cancels the one-day alarm; disable also leaves no
        // alarm and stores -1.
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(R.id.radio_always, storedRadio())
        assertTrue(PrefUtil.getDisplayLog())

        screen.press(R.id.radio_disable)
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(-1, storedRadio())
        assertFalse(PrefUtil.getDisplayLog())
    }

    @Test
    fun theAlarmEndsThePeriod() {
        val screen = start()
        screen.press(R.id.radio_one_hour)

        // Firing the alarm's PendingIntent stands for the period running out; the screen that is
        // already open switches its radio to disable.
        alarms.nextScheduledAlarm!!.operation!!.send()
        shadowOf(app.mainLooper).idle()
        assertEquals(-1, storedRadio())
        assertFalse(PrefUtil.getDisplayLog())
        assertEquals(R.id.radio_disable, screen.checkedRadio())
    }

    @Test
    fun theStartRestoresAPeriodThatHasNotEnded() {
        val end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10)
        PrefUtil.updateLogConfig(R.id.radio_one_hour, end)
        assertEquals(R.id.radio_one_hour, start().checkedRadio())
        // A period that has not ended is restored with its alarm at the saved end time, ten
        // minutes ahead.
        assertEquals(end, alarms.nextScheduledAlarm!!.triggerAtTime)
        assertTrue(PrefUtil.getDisplayLog())

        PrefUtil.setDisplayLog(false)
        PrefUtil.updateLogConfig(R.id.radio_one_day, System.currentTimeMillis() - 1000)
        // An end one second in the past is treated as over: no alarm, stored id -1 and logging
        // off.
        assertEquals(R.id.radio_disable, start().checkedRadio())
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(-1, storedRadio())
        assertFalse(PrefUtil.getDisplayLog())
    }

    @Test
    fun logLinesGoToTheDaysFileAndSevenFilesStay() {
        val old = (1..7).map { day ->
            File(Log.logDir, "2020-01-0$day.txt").apply { writeText("old\n"); setLastModified(day * 100_000L) }
        }
        val today = File(Log.logDir, SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date()) + ".txt")

        // This line is written while logging is off, so it must not reach today's file.
        Log.d("not kept")
        PrefUtil.setDisplayLog(true)
        Log.d("battery at 87")
        assertTrue(AndroidHost.runUntil { today.exists() && today.readText().contains("battery at 87") })
        assertFalse(today.readText().contains("not kept"))

        // Seven old files plus today's make eight; the one with the oldest modification time, the
        // day 1 file, is removed to keep seven.
        assertEquals(7, Log.logDir.list()!!.size)
        assertFalse(old.first().exists())
        assertTrue(old.drop(1).all { it.exists() })
    }

    @Test
    fun saveZipTakesTheLogsAndTheDatabase() {
        PrefUtil.setDisplayLog(true)
        Log.d("to be saved")
        // Opening the writable database makes sure its file exists to be zipped.
        onBinderThread { BluebirdDatabase.getInstance(app).openHelper.writableDatabase }
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        val screen = start()

        screen.press(R.id.save_zip)
        assertTrue(AndroidHost.runUntil { screen.requireViewById<TextView>(R.id.zip_status).text.isNotEmpty() })
        // single fails unless the export wrote exactly one file into Downloads.
        val entries = ZipFile(downloads.listFiles()!!.single()).use { zip -> zip.entries().toList().map { it.name } }
        assertTrue(entries.toString(), entries.any { it.startsWith("logs/") && it.endsWith(".txt") })
        assertTrue(entries.toString(), app.getString(R.string.db_file) in entries)
    }
}
