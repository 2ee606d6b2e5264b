/*
 * Checks what MainActivity shows once it is created from a reported battery state: the summary
 * fields, the list of formatted battery values and the connection state driven by socket
 * broadcasts.
 */
package net.quaritor.smartbattery.bluebird.ui

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.testing.TestProcess
import net.quaritor.xtsocket.ipc.controllers.XTSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DeviceBattery

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun end() = TestProcess.end()

    private fun start(): MainActivity {
        DeviceBattery.report(app)
        // setup runs the activity through create, start and resume, so its views are filled before
        // the test reads them.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Reads a view's text as a plain string so it can be compared with assertEquals.
     */
    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun startShowsTheSummary() {
        val screen = start()
        assertEquals("Model: robolectric", screen.text(R.id.model))
        assertEquals("Serial number: T4512", screen.text(R.id.serial_no))
        assertEquals("Part number: BT-000352-01", screen.text(R.id.part_no))
        assertEquals("Manufacture date: 2023-04-11", screen.text(R.id.mfd_date))
        assertEquals("Rated capacity: 4620 mAh", screen.text(R.id.rated_capacity))
        assertEquals("App version: 1.0.4", screen.text(R.id.app_version))
        assertEquals("Socket: smartbattery.bluebird:1.1.20", screen.text(R.id.socket_version))
    }

    @Test
    fun theBatteryListShowsEachValueFormatted() {
        val list = start().requireViewById<LinearLayout>(R.id.battery_list)
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // There is one row per value; the indexes checked pick rows in the list's fixed order,
        // with Backup Voltage as the last of the 14.
        assertEquals(14, rows.size)
        assertEquals("Current Charge: 87 %", rows[6])
        assertEquals("Time to Empty: 415 min", rows[9])
        assertEquals("Backup Voltage: 3010 mV", rows[13])
    }

    @Test
    fun theConnectionStateFollowsTheSocket() {
        val screen = start()
        app.sendBroadcast(Intent(XTSocket.XTS_CONNECTED))
        // Broadcasts are queued on the main looper; idling it delivers them to the activity before
        // its text is read.
        shadowOf(app.mainLooper).idle()
        assertEquals(app.getString(R.string.connected), screen.text(R.id.connection))

        app.sendBroadcast(Intent(XTSocket.XTS_DISCONNECTED))
        shadowOf(app.mainLooper).idle()
        assertEquals(app.getString(R.string.disconnected), screen.text(R.id.connection))
    }
}
