/*
 * Reads and writes whole text files by bare name inside the context's no-backup files directory,
 * which getXTSFile resolves. Both I/O methods catch every exception, print its stack trace and
 * report failure as false or null instead of throwing. Each closes its stream in finally.
 */
package net.quaritor.xtsocket.transform.utils

import android.content.Context
import net.quaritor.xtsocket.utils.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FileUtil(private val context: Context) {

    private val TAG = "XTremeSocket"

    /**
     * Writes string to file system
     * Params:
     *  fileName - destination filename
     *  content - string content to write to
     * Returns: success
     */
    fun writeFile(fileName: String, content: String): Boolean {
        // Overwrites any existing file, since FileOutputStream opens in non-append mode.
        // toByteArray encodes the content as UTF-8 by default.
        Log.d(TAG, "writeFile: $fileName")
        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(getXTSFile(fileName))
            fos.write(content.toByteArray())
             true
        } catch(e: Exception) {
            e.printStackTrace()
            false
        } finally {
            // Runs on both success and failure. A close error is printed but does not change the
            // result already chosen.
            fos?.run {
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Reads string from file
     * Params:
     *  fileName - source filename
     * Returns:
     *  string content
     *  null on error.
     */
    fun readFile(fileName: String): String? {
        Log.d(TAG, "readFile: $fileName")
        var fis: FileInputStream? = null
        return try {
            fis = FileInputStream(getXTSFile(fileName))
            // Decodes the whole file as UTF-8. A missing file raises FileNotFoundException, which
            // ends in null.
            fis.bufferedReader().use { it.readText() }
        } catch(e: Exception) {
            e.printStackTrace()
            null
        } finally {
            fis?.run {
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Only builds the path and never creates the file, so callers check exists() themselves.
     */
    fun getXTSFile(fileName: String) = File(getXTSDir(), fileName)

    fun getXTSDir(): File = context.noBackupFilesDir

}
