package net.quaritor.testing

import net.quaritor.smartbattery.bluebird.database.BluebirdDatabase
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.database.XTSDatabase

/** Ends what a device's process would take with it, but the JVM keeps between Robolectric tests: the next test opens its own databases. */
object TestProcess {
    fun end() {
        ConnectionService.consumers.clear()
        XTSApplication.instance.runningEventFeatures = emptyList()
        listOf(XTSDatabase::class.java to "xtsDatabase", BluebirdDatabase::class.java to "database").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}
