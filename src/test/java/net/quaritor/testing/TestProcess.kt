package net.quaritor.testing

import androidx.room.RoomDatabase
import net.quaritor.smartbattery.bluebird.database.BluebirdDatabase
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.database.XTSDatabase

/** Ends what a device's process would take with it, but the JVM keeps between Robolectric tests. */
object TestProcess {
    fun end() {
        ConnectionService.consumers.clear()
        XTSApplication.instance.runningEventFeatures = emptyList()
        listOf(XTSDatabase::class.java to "xtsDatabase", BluebirdDatabase::class.java to "database").forEach { (type, name) ->
            val field = type.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as RoomDatabase?)?.close()
            field.set(null, null)
        }
    }
}
