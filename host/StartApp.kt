package host

import android.app.AlarmManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import net.quaritor.smartbattery.bluebird.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidHost
import stubs.DeviceBattery

/**
 * The start: the app on a device whose battery reports the values of a properties file
 * (-Dbattery=FILE, else stubs/battery.properties). Robolectric starts BluebirdApplication and
 * MainActivity as Android starts them, and every text that the screen shows is printed.
 * -Dtap=a,b,.. then presses the views of those ids, or fires the logging alarm ("alarm"),
 * printing the screen after each.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("battery: ${DeviceBattery.file()}")
        DeviceBattery.report(app)
        // a device has a Downloads folder; Robolectric's storage starts empty
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        printScreen(activity.window.decorView)

        System.getProperty("tap").orEmpty().split(",").filter { it.isNotBlank() }.forEach { name ->
            println("\n-- $name")
            if (name == "alarm") {
                val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
                alarm?.operation?.send() ?: println("no alarm is set")
            } else {
                activity.requireViewById<View>(app.resources.getIdentifier(name, "id", app.packageName)).performClick()
            }
            AndroidHost.runUntil { true }
            Thread.sleep(500) // the zip and the log files are written off the main thread
            AndroidHost.runUntil { true }
            printScreen(activity.window.decorView)
        }
    }

    private fun printScreen(view: View) {
        when (view) {
            is CompoundButton -> println("(${if (view.isChecked) "x" else " "}) ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> for (i in 0 until view.childCount) printScreen(view.getChildAt(i))
        }
    }
}
