/*
 * Runs the battery app's provider through the socket's binder interface the way a consumer would,
 * and also checks its debug screen and launcher entry. Each test starts from a reported battery
 * state, an installed socket service and a connection acknowledged for consumer com.a.
 * TestProcess.end then clears consumers and databases so the next test starts fresh.
 */
package net.quaritor.smartbattery.bluebird

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Binder
import android.widget.ListView
import java.util.concurrent.CopyOnWriteArrayList
import net.quaritor.smartbattery.bluebird.database.BluebirdDatabase
import net.quaritor.smartbattery.bluebird.ui.DebugActivity
import net.quaritor.smartbattery.bluebird.ui.MainActivity
import net.quaritor.smartbattery.bluebird.utils.Util
import net.quaritor.testing.TestProcess
import net.quaritor.xtsocket.ipc.IRequest
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.ipc.model.Request
import net.quaritor.xtsocket.ipc.model.XTSResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidHost
import stubs.AndroidHost.onBinderThread
import stubs.DeviceBattery

@RunWith(RobolectricTestRunner::class)
class ProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var request: IRequest

    @Before
    fun bind() {
        DeviceBattery.report(app)
        request = IRequest.Stub.asInterface(AndroidHost.installSocketService(app))
        onBinderThread { request.connectACK(Consumer("com.a", Binder())) }
    }

    @After
    fun end() = TestProcess.end()

    /**
     * Asks for one feature by name and returns the value of the answer keyed by that name;
     * getValue fails the test if that key is missing.
     */
    private fun poll(name: String) = onBinderThread { request.requestData("com.a", listOf(Request(name))) }.getValue(name).value

    @Test
    fun aPollAnswersTheBatteryAsItIsNow() {
        assertEquals("87", poll("currentCharge"))
        // Level 30 of scale 60 is half the scale, so the next poll answers 50; the rated capacity
        // does not follow the charge.
        DeviceBattery.report(app, mapOf("level" to "30", "scale" to "60"))
        assertEquals("50", poll("currentCharge"))
        assertEquals("4620", poll("ratedCapacity"))
    }

    @Test
    fun aBatteryChangeIsPublishedToSubscribers() {
        val events = CopyOnWriteArrayList<String>()
        onBinderThread {
            request.registerCallBack("com.a", object : IResponse.Stub() {
                override fun onEvent(eventData: XTSResponse) { events += "${eventData.key}=${eventData.value}" }
            })
            request.subscribe("com.a", listOf("cycleCount"))
        }
        // Subscribing already brings one event with the current count, 212, before any change is
        // reported.
        assertTrue(AndroidHost.runUntil { events.isNotEmpty() })

        DeviceBattery.report(app, mapOf("cycleCount" to "213"))
        assertTrue(AndroidHost.runUntil { events.size == 2 })
        // The list is a CopyOnWriteArrayList because events arrive on another thread while the
        // test reads it.
        assertEquals(listOf("cycleCount=212", "cycleCount=213"), events)
    }

    @Test
    fun initStoresTheParametersThenUpdatesThem() {
        val dao = BluebirdDatabase.getInstance(app).initInfoDAO()
        onBinderThread { request.init("com.a", """{"interval":60}""") }
        val first = onBinderThread { dao.get("com.a") }!!
        assertEquals("""{"interval":60}""", first.parameters)

        onBinderThread { request.init("com.a", """{"interval":5}""") }
        val second = onBinderThread { dao.get("com.a") }!!
        // A second init for the same consumer changes the stored row's parameters rather than
        // adding a row, so the id stays the same.
        assertEquals(first.id, second.id)
        assertEquals("""{"interval":5}""", second.parameters)
    }

    @Test
    fun debugActivityListsTheConnectedConsumers() {
        val list = Robolectric.buildActivity(DebugActivity::class.java).setup().get().requireViewById<ListView>(R.id.connections)
        // Only com.a, connected in bind, appears in the list.
        assertEquals(listOf("com.a"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun theLauncherEntryIsHiddenAndShown() {
        val main = ComponentName(app, MainActivity::class.java)
        // Passing true leaves the launcher activity disabled and false enables it again, as the
        // two assertions require.
        Util.appInLauncher(true)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(main))
        Util.appInLauncher(false)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(main))
    }
}
