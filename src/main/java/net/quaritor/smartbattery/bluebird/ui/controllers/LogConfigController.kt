/*
 * Turns the user's logging-duration choice into preferences plus a scheduled alarm, and exports
 * the log directory and the database file as a timestamped zip in the public Downloads folder. The
 * view registered through initDebugView sits in a shared field and is told to tick the disable
 * option or that a zip was saved; calls made before registration are dropped silently. saveZip
 * runs writeZip on the IO dispatcher, which opens the output file and hands the stream to
 * putFilesToZip for the entry-by-entry copy.
 */
package net.quaritor.smartbattery.bluebird.ui.controllers

import android.content.Context
import android.os.Environment
import androidx.annotation.VisibleForTesting
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.interfaces.LogConfigView
import net.quaritor.smartbattery.bluebird.scheduler.AlarmUtil
import net.quaritor.smartbattery.bluebird.utils.Log
import net.quaritor.smartbattery.bluebird.utils.PrefUtil

object LogConfigController {

    /**
     * Held by the singleton, so the last registered view stays referenced until another one
     * replaces it.
     */
    private var logConfigView: LogConfigView? = null

    fun initDebugView(logConfigView: LogConfigView) {
        this.logConfigView = logConfigView
    }

    /**
     * Button ids other than the four handled do nothing. The timed options store an absolute end
     * time, so choosing one hour at 10:00 stores and schedules 11:00. The always and disable
     * options remove any alarm left by an earlier timed choice.
     */
    fun processLogConfig(selectedBtnId: Int, context: Context) {

        when (selectedBtnId) {

            R.id.radio_always -> {
                AlarmUtil.removeAlarm(context)
                PrefUtil.updateLogConfig(R.id.radio_always)
                PrefUtil.setDisplayLog(true)

            }

            R.id.radio_one_hour -> {
                val logEndTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60)
                AlarmUtil.createAlarm(context, logEndTime)
                PrefUtil.updateLogConfig(R.id.radio_one_hour, logEndTime)
                PrefUtil.setDisplayLog(true)

            }

            R.id.radio_one_day -> {
                val logEndTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
                AlarmUtil.createAlarm(context, logEndTime)
                PrefUtil.updateLogConfig(R.id.radio_one_day, logEndTime)
                PrefUtil.setDisplayLog(true)
            }

            R.id.radio_disable -> {
                AlarmUtil.removeAlarm(context)
                PrefUtil.updateLogConfig()
                PrefUtil.setDisplayLog(false)
            }
        }
    }

    fun updateDisableRadio() {
        logConfigView?.checkDisableRadio()
    }

    /**
     * The launched job is not kept, so callers cannot wait for or cancel it, and failures only
     * reach the log.
     */
    fun saveZip() {
        CoroutineScope(Dispatchers.IO).launch { writeZip() }
    }


    @VisibleForTesting
    internal fun writeZip() {

        // The name has minute resolution, so two saves within the same minute target the same
        // path.
        val fileToSave = File(getDownloadPath(), getZipFileName())
        val files = getFilesToSave()
        try {

            val zipOutputStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(fileToSave)))
            // use closes the stream after putFilesToZip, which has already closed it in its own
            // finally block.
            zipOutputStream.use { putFilesToZip(files, it) }

        } catch (e: FileNotFoundException) {
            Log.d(e.stackTraceToString())
        } catch (e: SecurityException) {
            Log.d(e.stackTraceToString())
        }
    }

    /**
     * saved turns true only when every existing item is copied without an exception, and only then
     * is the view notified. Missing items are skipped. The first failure stops the whole loop and
     * leaves a partial archive.
     */
    private fun putFilesToZip(files: List<File>, out: ZipOutputStream) {

        var saved = false
        try {

            loop@ for (file in files) {
                if (!file.exists()) continue@loop // Ignore the non-existent file/folder

                if (file.isDirectory) {    //Includes the files and folders in the directory
                    loopDirectory@ for (child in file.walkTopDown()) {
                        // The entry name is the path relative to noBackupFilesDir, and a directory
                        // gets a trailing slash so zip readers treat it as a folder. A child
                        // outside that directory keeps its absolute path minus the leading slash.
                        val zipName = removeNoBackupPath(child) + if (child.isDirectory) "/" else ""
                        out.putNextEntry(ZipEntry(zipName))
                        if (!child.isFile)
                            continue@loopDirectory // Ignore the folder
                        child.inputStream().use { it.copyTo(out) }
                    }
                } else { // For the single file
                    // A single file is stored under its bare name, with no directory part.
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                }
            }
            saved = true

        } catch (e: SecurityException) {
            Log.d(e.stackTraceToString())
        } catch (e: ZipException) {
            Log.d(e.stackTraceToString())
        } catch (e: IOException) {
            Log.d(e.stackTraceToString())
        } catch (e: NullPointerException) {
            Log.d(e.stackTraceToString())
        } catch (e: IllegalArgumentException) {
            Log.d(e.stackTraceToString())
        } catch (e: Exception) {
            Log.d(e.stackTraceToString())
        } finally {
            try {
                // Closing writes the end of the archive, so the view hears of success only after
                // the zip is complete. If close throws, no notification is sent.
                out.close()
                if (saved) logConfigView?.updateSaveZipStatus()
            } catch (e: ZipException) {
                Log.d(e.stackTraceToString())
            } catch (e: IOException) {
                Log.d(e.stackTraceToString())
            }
        }
    }

    private fun getFilesToSave() = listOf(
        File(Log.logDir.path),
        File(BluebirdApplication.instance.noBackupFilesDir.path, BluebirdApplication.instance.getString(R.string.db_file))
    )

    /**
     * For example, with noBackupFilesDir at /data/x/no_backup, /data/x/no_backup/logs/a.txt
     * becomes logs/a.txt.
     */
    private fun removeNoBackupPath(file: File) = file.absolutePath.removePrefix(BluebirdApplication.instance.noBackupFilesDir.path).removePrefix("/")

    private fun getDownloadPath(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /**
     * Formatting uses the default locale and time zone, so a save at 14:05 gives a name ending in
     * _14-05.zip.
     */
    private fun getZipFileName() = "xts_${SimpleDateFormat("yyyy-MM-dd_HH-mm").format(Calendar.getInstance().time)}.zip"
}
