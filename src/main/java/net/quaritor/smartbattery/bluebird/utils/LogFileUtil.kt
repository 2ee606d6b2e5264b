/*
 * Appends one log string per run to a text file in Log.logDir named after the current date. The
 * first write of a day creates that file and then prunes older files in the directory.
 */
package net.quaritor.smartbattery.bluebird.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogFileUtil(private val log: String) : Runnable {
    override fun run() {
        val logFile = File(Log.logDir, getLogFileName())
        if (!logFile.exists()) {
            logFile.createNewFile()
            deleteOldLogFiles()
        }
        logFile.appendText(log)
    }

    private fun getLogFileName(): String {
        // Locale.ROOT keeps the yyyy-MM-dd digits independent of the device locale, so names sort
        // in date order.
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        return dateFormat.format(Date()) + ".txt"
    }

    // Keeps at most seven log files by removing the least recently modified one
    private fun deleteOldLogFiles() {
        val logs: Array<String>? = Log.logDir.list()
        // list() returns null for a missing or unreadable directory; with eight entries, the
        // single oldest one is deleted, leaving seven.
        if (logs != null && logs.size > 7) {
            var outdatedFile: File = File(Log.logDir, logs[0])
            var modifiedTime: Long = outdatedFile.lastModified()

            for (log in logs) {
                val file: File = File(Log.logDir, log)
                val lastModified: Long = file.lastModified()
                if (lastModified < modifiedTime) {
                    modifiedTime = lastModified
                    outdatedFile = file
                }
            }
            outdatedFile.delete()
        }
    }
}
