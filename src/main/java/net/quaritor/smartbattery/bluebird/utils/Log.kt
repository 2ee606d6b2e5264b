package net.quaritor.smartbattery.bluebird.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import net.quaritor.smartbattery.bluebird.BluebirdApplication

object Log {
    private const val TAG = "Bluebird"
    private val fileWriter = Executors.newSingleThreadExecutor()

    /** The folder of the daily log files. */
    val logDir: File
        get() = File(BluebirdApplication.instance.noBackupFilesDir, "logs").apply { mkdirs() }

    /** Logs the message; while file logging is on, or where [toFile] asks for it, it goes to the day's file too. */
    fun d(message: String, toFile: Boolean = false) {
        android.util.Log.d(TAG, message)
        if (toFile || PrefUtil.getDisplayLog()) {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(Date())
            fileWriter.execute(LogFileUtil("$time $message\n"))
        }
    }
}
