/*
 * Stand-in for the device's battery (there is no device here): it reports the values of a
 * properties file as Android's sticky ACTION_BATTERY_CHANGED broadcast, whose extras the app reads.
 * Whole numbers go as int extras, the rest as strings. Relative paths are taken from the
 * repository's root; -Dbattery=FILE names the file, stubs/battery.properties unless set.
 */
package stubs

import android.content.Context
import android.content.Intent
import java.io.File
import java.util.Properties

object DeviceBattery {

    fun file(path: String = System.getProperty("battery") ?: "stubs/battery.properties"): File =
        File(path).let { if (it.isAbsolute) it else File(System.getProperty("repo.root", "."), path) }

    /** Sends the file's values, with [changes] over them, as the sticky battery broadcast. */
    fun report(context: Context, changes: Map<String, String> = emptyMap(), file: File = file()) {
        val values = Properties().apply { file.reader().use { load(it) } }
        changes.forEach { (key, value) -> values.setProperty(key, value) }
        val intent = Intent(Intent.ACTION_BATTERY_CHANGED)
        for (key in values.stringPropertyNames()) {
            val value = values.getProperty(key)
            value.toIntOrNull()?.let { intent.putExtra(key, it) } ?: intent.putExtra(key, value)
        }
        @Suppress("DEPRECATION")
        context.sendStickyBroadcast(intent)
    }
}
