/*
 * Runs a consumer app against the battery app's socket on one simulated device. It reports battery
 * values, installs the socket service, then discovers and connects. Over the connection it reads
 * the schema, polls two features, registers an event receiver and subscribes. It waits for one
 * event before a battery change and one after, then sends init parameters and disconnects. Socket
 * calls are wrapped in onBinderThread, and waits for events go through AndroidHost.runUntil.
 */
package host

import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.controllers.XTSocket
import net.quaritor.xtsocket.ipc.model.Request
import net.quaritor.xtsocket.ipc.model.XTSResponse
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidHost
import stubs.AndroidHost.onBinderThread
import stubs.DeviceBattery
import stubs.OtherApp

/**
 * A consumer app of the battery app's socket, on the same device: it discovers the socket,
 * connects, reads the schema, polls, takes events and sends its init parameters.
 */
@RunWith(RobolectricTestRunner::class)
class ConsumerExample {

    @Test
    fun run() {
        val device = RuntimeEnvironment.getApplication()
        DeviceBattery.report(device)
        AndroidHost.installSocketService(device)
        val consumer = OtherApp(device, "com.example.batterywatch")

        val sockets = XTSocket.discover(consumer, "smartbattery", "bluebird")
        println("discovered: ${sockets.values}")
        // first() throws if discovery found no socket, and !! fails the run if connect yields
        // null.
        val ipc = onBinderThread { runBlocking { XTSocket.connect(consumer, sockets.keys.first()) } }!!

        println("schema: ${onBinderThread { ipc.getSchema() }?.value}")

        val requests = listOf(Request("currentCharge"), Request("serialNo"))
        // On the provider, ConnectionService answers each requested name on its own, so the map
        // holds one entry per distinct name.
        onBinderThread { ipc.requestData(requests) }?.forEach { (key, response) -> println("requestData $key: ${response.value}") }
        println("getInfo: ${onBinderThread { ipc.getInfo(requests) }?.value}")

        // A thread-safe queue hands events from the receiver's callback to the test thread that
        // polls it.
        val events = LinkedBlockingQueue<XTSResponse>()
        val receiver = object : IResponse.Stub() {
            override fun onEvent(eventData: XTSResponse) {
                events.add(eventData)
            }
        }
        println("registerEventReceiver: ${onBinderThread { ipc.registerEventReceiver(receiver) }}")
        println("subscribe: status ${onBinderThread { ipc.subscribe(listOf("currentCharge")) }?.status}")
        AndroidHost.runUntil { events.isNotEmpty() }
        println("event: ${events.poll()?.let { "${it.key} = ${it.value}" }}")

        println("the battery drains to 42 %")
        DeviceBattery.report(device, mapOf("level" to "42"))
        AndroidHost.runUntil { events.isNotEmpty() }
        println("event: ${events.poll()?.let { "${it.key} = ${it.value}" }}")

        // ConnectionService passes these parameters on to XTSController.init, and the status
        // reports only success or the error's code.
        println("init: status ${onBinderThread { ipc.init(JSONObject().put("interval", 60)) }?.status}")
        println("disconnect: ${onBinderThread { ipc.disconnect() }}")
    }
}
