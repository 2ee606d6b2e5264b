/*
 * Stand-in for Android's part between apps on one device, under Robolectric: another app's
 * context, the binder between processes, and binder threads. The provider's ConnectionService
 * is created as Android creates it, and a bind aimed at it gets its binder as another process
 * sees it, so every call is parcelled through IRequest's Proxy and Stub.
 */
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import java.util.concurrent.FutureTask
import net.quaritor.xtsocket.ipc.services.ConnectionService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Another app on the same device: a context with its own package name. */
class OtherApp(base: Context, private val name: String) : ContextWrapper(base) {
    override fun getPackageName() = name
    override fun getApplicationContext() = this
}

object AndroidHost {

    /** Creates the provider's ConnectionService and lets other apps bind it; answers its binder as they get it. */
    fun installSocketService(app: Application): IBinder {
        val service = Robolectric.buildService(ConnectionService::class.java).create().get()
        val binder = RemoteBinder(service.onBind(Intent()))
        val component = ComponentName(app.packageName, ConnectionService::class.java.name)
        // Only a bind aimed at this service gets its binder; a bind to any other package gets none.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, binder)
        return binder
    }

    /** Runs [block] on another thread, as a binder call runs, while the main looper keeps going. */
    fun <T> onBinderThread(block: () -> T): T {
        val task = FutureTask(block)
        Thread(task).start()
        runUntil { task.isDone }
        return task.get()
    }

    /** Keeps the main looper going until [done], for ten seconds at most. */
    fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /** The service's binder as a binder of another process: no local interface, calls are parcelled. */
    private class RemoteBinder(private val service: IBinder) : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
            service.transact(code, data, reply, flags)
    }
}
