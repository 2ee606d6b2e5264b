package net.quaritor.testing

import net.quaritor.smartbattery.bluebird.database.BluebirdDatabase
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.controllers.SubscriptionController
import net.quaritor.xtsocket.transform.database.XTSDatabase
import org.robolectric.shadows.ShadowLog
import stubs.AndroidHost

/** Ends what a device's process would take with it, but the JVM keeps between Robolectric tests: the next test opens its own databases. */
object TestProcess {

    /**
     * Waits for the restart of subscribed features that the app's start launches on another thread:
     * it has logged its beginning, and no thread is still in it. Then it can no longer start a feature
     * or overwrite the running list under a test.
     */
    fun awaitStart() {
        val restart = SubscriptionController::class.java.name + "\$restartEventFeatures"
        check(AndroidHost.runUntil {
            ShadowLog.getLogsForTag("XTremeSocket").any { it.msg == "restartEventFeatures: " } &&
                Thread.getAllStackTraces().values.none { stack -> stack.any { it.className.startsWith(restart) } }
        }) { "the app's restart of subscribed features did not end" }
    }

    fun end() {
        awaitStart()
        ConnectionService.consumers.clear()
        XTSApplication.instance.runningEventFeatures = emptyList()
        listOf(XTSDatabase::class.java to "xtsDatabase", BluebirdDatabase::class.java to "database").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}
