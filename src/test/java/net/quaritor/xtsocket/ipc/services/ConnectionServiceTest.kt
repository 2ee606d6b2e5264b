/*
 * Drives the socket's ConnectionService through its binder interface, with consumers connected
 * under package names such as com.a. Tests cover connecting and disconnecting, the death of a
 * consumer's binder, the schema, counting of event features across subscribers, per-key answers
 * and errors, event delivery to callbacks, restart of subscribed features and the XTSocket
 * discover and connect calls. Some tests swap XTSApplication's iFeature for a wrapper around the
 * app's provider, so that starts, stops or failures can be observed.
 */
package net.quaritor.xtsocket.ipc.services

import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.testing.TestProcess
import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.error.exceptions.InvalidPackageName
import net.quaritor.xtsocket.ipc.IRequest
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.controllers.Event
import net.quaritor.xtsocket.ipc.controllers.XTSocket
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.ipc.model.Request
import net.quaritor.xtsocket.ipc.model.XTSResponse
import net.quaritor.xtsocket.ipc.model.toJSON
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.feature.FeatureDirectory
import net.quaritor.xtsocket.transform.interfaces.IFeature
import net.quaritor.xtsocket.transform.interfaces.IType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidHost
import stubs.AndroidHost.onBinderThread
import stubs.DeviceBattery
import stubs.OtherApp

@RunWith(RobolectricTestRunner::class)
class ConnectionServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var request: IRequest
    /**
     * These are thread-safe lists, since feature starts and stops may be recorded off the test
     * thread.
     */
    private val started = CopyOnWriteArrayList<String>()
    private val stopped = CopyOnWriteArrayList<String>()

    /** The app's provider, with its event starts and stops recorded. */
    private val recording = object : IFeature by BluebirdApplication.instance {
        override fun startEvent(feature: String) { started += feature }
        override fun stopEvent(feature: String) { stopped += feature }
    }

    @Before
    fun bind() {
        // Lets the restart launched by the app's start finish first, so its feature starts do not
        // land in this test's records.
        TestProcess.awaitStart()
        DeviceBattery.report(app)
        request = IRequest.Stub.asInterface(AndroidHost.installSocketService(app))
    }

    @After
    fun end() = TestProcess.end()

    private fun <T> call(block: IRequest.() -> T) = onBinderThread { request.block() }

    private fun connect(name: String, binder: IBinder = Binder()) = call { connectACK(Consumer(name, binder)) }

    /**
     * Reads the consumer's stored subscription; getValue fails the test if the consumer is not
     * connected.
     */
    private fun subscription(name: String) = onBinderThread { ConnectionService.consumers.getValue(name).subscription }

    /**
     * The last intent the app broadcast, used to check connect and disconnect notices.
     */
    private fun lastBroadcast() = shadowOf(app).broadcastIntents.last()

    @Test
    fun connectAndDisconnectAreAcknowledged() {
        connect("com.a")
        assertTrue("com.a" in ConnectionService.consumers)
        assertEquals(XTSocket.XTS_CONNECTED, lastBroadcast().action)
        assertEquals("com.a", lastBroadcast().getStringExtra(XTSocket.PACKAGE_NAME))

        call { subscribe("com.a", listOf("currentCharge")) }
        call { disconnectACK("com.a") }
        assertTrue(ConnectionService.consumers.isEmpty())
        assertEquals(XTSocket.XTS_DISCONNECTED, lastBroadcast().action)
        // Disconnecting com.a also drops its currentCharge subscription, leaving no subscribed
        // features.
        assertEquals(emptyList<String>(), onBinderThread { ConnectionService.subscribedFeatures })
    }

    @Test
    fun aDeadConsumerIsRemoved() {
        val recipients = mutableListOf<IBinder.DeathRecipient>()
        // The binder records the death recipient the service links, so the test can report the
        // consumer's death itself.
        connect("com.a", object : Binder() {
            override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) { recipients += recipient }
        })

        // single also checks that connecting linked exactly one recipient.
        recipients.single().binderDied()
        assertTrue(ConnectionService.consumers.isEmpty())
        assertEquals(XTSocket.XTS_DISCONNECTED, lastBroadcast().action)
        assertEquals("com.a", lastBroadcast().getStringExtra(XTSocket.PACKAGE_NAME))
    }

    @Test
    fun getSchemaAnswersTheAppsFeatures() {
        val schema = JSONObject(call { getSchema() }.value!!)
        // There is one entry for each feature the app advertises: 14.
        assertEquals(14, schema.length())
        assertEquals("EVENT", schema.getJSONObject("currentCharge").getString("featureType"))
    }

    @Test
    fun anEventFeatureStartsWithItsFirstSubscriberAndStopsWithItsLast() {
        XTSApplication.instance.iFeature = recording
        connect("com.a")
        connect("com.b")

        call { subscribe("com.a", listOf("currentCharge", "noSuchFeature")) }
        // noSuchFeature is not in the schema and is dropped from the stored subscription.
        assertEquals(listOf("currentCharge"), subscription("com.a"))
        call { subscribe("com.b", listOf("currentCharge", "serialNo")) }
        // currentCharge starts once although two consumers subscribe; serialNo does not start.
        assertEquals(listOf("currentCharge"), started)

        call { subscribe("com.a", emptyList()) }
        // com.b still subscribes to currentCharge, so com.a leaving does not stop it; only the
        // last subscriber leaving does.
        assertEquals(emptyList<String>(), stopped)
        call { subscribe("com.b", listOf("serialNo")) }
        assertEquals(listOf("currentCharge"), stopped)
    }

    @Test
    fun requestDataAnswersEachKeyOnItsOwn() {
        XTSApplication.instance.iFeature = object : IFeature by BluebirdApplication.instance {
            override fun poll(feature: String) =
                if (feature == "partNo") throw IllegalStateException("unreadable") else BluebirdApplication.instance.poll(feature)
        }
        // Three keys give three outcomes, a value, an unknown key and a provider failure, and none
        // of them stops the others.
        val answers = call { requestData("com.a", listOf(Request("currentCharge"), Request("nope"), Request("partNo"))) }

        assertEquals("87", answers.getValue("currentCharge").value)
        assertEquals(XTSStatus.SCHEMA_ERROR.code, answers.getValue("nope").status)
        assertEquals(XTSStatus.UNKNOWN.code, answers.getValue("partNo").status)
        assertEquals("unreadable", answers.getValue("partNo").error!!.message)
    }

    @Test
    fun getInfoAnswersTheRequestsAsOneJson() {
        val requests = listOf(Request("serialNo"), Request("nope"))
        val info = call { getInfo("com.a", requests) }
        val answers = call { requestData("com.a", requests) }

        assertEquals(XTSStatus.SUCCESS.code, info.status)
        // getInfo wraps the same answers as requestData in one JSON text with a SUCCESS status,
        // even though one key failed.
        assertEquals(answers.toJSON().toString(), info.value)
        assertEquals("T4512", JSONObject(info.value!!).getJSONObject("values").getString("serialNo"))
    }

    @Test
    fun initFromAnUnknownConsumerIsRefused() {
        // com.stranger never connected, so init is refused with INVALID_CONSUMER.
        assertEquals(XTSStatus.INVALID_CONSUMER.code, call { init("com.stranger", "{}") }.status)
    }

    @Test
    fun eventsReachOnlyRegisteredSubscribers() {
        val received = CopyOnWriteArrayList<String>()
        fun callback(name: String) = object : IResponse.Stub() {
            override fun onEvent(eventData: XTSResponse) { received += "$name ${eventData.key}=${eventData.value}" }
        }
        listOf("com.a", "com.b", "com.c").forEach { connect(it) }
        call { subscribe("com.a", listOf("currentCharge")) }
        call { subscribe("com.b", listOf("cycleCount")) }
        call { subscribe("com.c", listOf("currentCharge")) }
        call { registerCallBack("com.a", callback("a")) }
        call { registerCallBack("com.b", callback("b")) }
        call { registerCallBack("com.c", callback("c")) }
        // com.c keeps its subscription but has no callback; com.b has a callback but subscribes to
        // cycleCount only.
        call { unregisterCallBack("com.c") }

        Event().onEventData("currentCharge", IType { 55 })
        AndroidHost.runUntil { received.isNotEmpty() }
        // Waits a little longer so that a delivery to b or c, had one come, would be in the list
        // before it is compared.
        Thread.sleep(200)
        assertEquals(listOf("a currentCharge=55"), received)
    }

    @Test
    fun aDeadCallbackIsDropped() {
        connect("com.a")
        call { subscribe("com.a", listOf("currentCharge")) }
        call {
            registerCallBack("com.a", object : IResponse.Stub() {
                override fun onEvent(eventData: XTSResponse) = throw DeadObjectException()
            })
        }

        Event().onEventData("currentCharge", IType { 55 })
        // A callback that throws DeadObjectException is removed by clearing the consumer's
        // iResponse.
        assertTrue(AndroidHost.runUntil { ConnectionService.consumers.getValue("com.a").iResponse == null })
    }

    @Test
    fun subscriptionsAreFoundAgainAfterARestart() {
        connect("com.a")
        call { subscribe("com.a", listOf("currentCharge", "serialNo")) }
        // Clearing the running list puts the process in the state of a fresh start while the
        // consumer and its subscription stay stored.
        XTSApplication.instance.runningEventFeatures = emptyList()

        FeatureDirectory().restartSubscribedFeatures(app, recording)
        assertTrue(AndroidHost.runUntil { started.isNotEmpty() })
        // Only currentCharge is started again, not serialNo.
        assertEquals(listOf("currentCharge"), started)
    }

    @Test
    fun consumersDiscoverAndConnectThroughXTSocket() {
        val consumer = OtherApp(app, "com.example.watch")
        // The consumer app finds the provider by package name; the two extra arguments narrow the
        // search, and with other nothing matches.
        assertEquals(setOf(app.packageName), XTSocket.discover(consumer).keys)
        assertEquals(setOf(app.packageName), XTSocket.discover(consumer, "smartbattery", "bluebird").keys)
        assertEquals(emptySet<String>(), XTSocket.discover(consumer, "smartbattery", "other").keys)
        // The provider app itself discovers no provider.
        assertEquals(emptySet<String>(), XTSocket.discover(app).keys)
        // Connecting to its own package throws InvalidPackageName; an unknown package gives null
        // instead of a connection.
        assertThrows(InvalidPackageName::class.java) { runBlocking { XTSocket.connect(app, app.packageName) } }
        assertNull(onBinderThread { runBlocking { XTSocket.connect(consumer, "org.nobody") } })

        val ipc = onBinderThread { runBlocking { XTSocket.connect(consumer, app.packageName) } }!!
        assertTrue("com.example.watch" in ConnectionService.consumers)
        // The connection returned by XTSocket.connect answers requests the way the binder
        // interface does.
        assertEquals("T4512", onBinderThread { ipc.requestData(listOf(Request("serialNo"))) }!!.getValue("serialNo").value)
    }
}
